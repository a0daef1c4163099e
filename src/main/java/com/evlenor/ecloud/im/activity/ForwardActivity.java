/*
 * Shows a picker of recent conversations and sends the content handed to this activity to the one
 * the user picks. The content can come from several places: intent extras with a batch of chat
 * messages, a batch of file maps or a single item; files or links shared from other apps; or a
 * path saved in preferences. LoadChatTask fills listData, which is shared with ForwardAdapter. A
 * search runs QueryTask, which replaces that list through onQueryResult. Picking a target, either
 * from the list or through the contact-book callback, opens showForwardDialog, whose send button
 * calls sendMsgsForward or sendForwardMessage on the controller. The controller reports each
 * finished send to sendMsgFinsh, which closes the activity after the last one.
 */
package com.evlenor.ecloud.im.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.evlenor.ecloud.BaseActivity;
import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.communication.NetworkUtil;
import com.evlenor.ecloud.controller.IMForwarController;
import com.evlenor.ecloud.function.links.LinksModel;
import com.evlenor.ecloud.im.activity.adapter.ForwardAdapter;
import com.evlenor.ecloud.link.LinkManager;
import com.evlenor.ecloud.link.method.Callback2;
import com.evlenor.ecloud.link.model.UserInfo;
import com.evlenor.ecloud.link.util.AvatarUtil;
import com.evlenor.ecloud.manager.IMManager;
import com.evlenor.ecloud.model.ChatContentModel;
import com.evlenor.ecloud.model.ChatMemberModel;
import com.evlenor.ecloud.model.ChatModel;
import com.evlenor.ecloud.model.ConstantModel;
import com.evlenor.ecloud.service.aidl.ICommunicationService;
import com.evlenor.ecloud.store.ChatDAO;
import com.evlenor.ecloud.store.OrganizationDAO;
import com.evlenor.ecloud.ui.ForwardScreen;
import com.evlenor.ecloud.utils.CustomConfirmDialogUitl;
import com.evlenor.ecloud.utils.DBLog;
import com.evlenor.ecloud.utils.FileHelper;
import com.evlenor.ecloud.utils.ImageUtil;
import com.evlenor.ecloud.utils.LogHelper;
import com.evlenor.ecloud.utils.Utils;
import com.evlenor.ecloud.utils.ValidUtils;
import com.evlenor.ecloud.utils.YunOperatorUtil;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the ForwardScreen for IMForwarController, receiving send results and search results. It
 * is also the cloud-drive upload listener for YunOperatorUtil.
 */
public class ForwardActivity extends BaseActivity implements ForwardScreen, View.OnClickListener, AdapterView.OnItemClickListener,
        YunOperatorUtil.YunOperatorListener {
    public static final String TAG = "ForwardActivity";
    /**
     * 50 * 1024 * 1024 = 52,428,800 bytes. The send button refuses any existing shared file
     * strictly longer than this, so a file of exactly that length is still sent.
     */
    private static final long FILE_LENGTH = 50 * 1024 * 1024;
    private FrameLayout newChatView;
    private FrameLayout saveToCloud;
    private ListView forwardView;
    private EditText searchText;
    private ImageView clearButton;
    private ProgressBar loadingProgress;
    private TextView searchBtn;
    private ScrollView sv_forward;
    private ForwardAdapter forwardAdapter;
    private ChatDAO chatDAO;
    private OrganizationDAO dao;

    private IMForwarController controller;
    /**
     * Chooses the branch in sendForwardMessage. onCreate may set it to 4, but loadForwardInfo runs
     * later from an idle handler and reassigns it from the "contentType" extra (0 when absent), or
     * to 9 for a cloud-file forward.
     */
    private int contentType;
    /**
     * value, filesize, name and url describe the single item to send. They are written by onCreate
     * and loadForwardInfo, and the type 1/3 batch loop in sendForwardMessage overwrites them for
     * each map.
     */
    private String value;
    private int filesize;
    private String name;
    private String url;
    private int msgType = 0;
    private int receipt = 0;

    /**
     * Non-null only when the intent carries "batch_forward". The keys present in each map
     * ("collectionContentType", "url", "cloudfile", "filepath") decide which controller call
     * sendForwardMessage makes for it.
     */
    private ArrayList<HashMap<String, Object>> batch_files = null;
    /**
     * Set from "msgs_batch_forward". When non-null, the send button uses sendMsgsForward, and
     * sendMsgFinsh waits for one callback per entry before closing.
     */
    private ArrayList<ChatContentModel> forwardList;
    /**
     * Holds a path only when onCreate accepts an EXTRA_STREAM file. The send button size-checks
     * every entry, but sendShareInfo sends only the first.
     */
    private ArrayList<String> filePaths;
    /**
     * True once onCreate accepts a streamed file outside app storage. It makes loadForwardInfo
     * skip its SEND-text branch and lets sendForwardMessage fall through to sendShareInfo.
     */
    private boolean outFileShare;
    private String imageSavePath;
    private String voiceSavePath;

    /**
     * These cloud2 fields are filled only from the forward2WX JSON in loadForwardInfo. If parsing
     * fails partway, the fields read before the bad key keep their new values and the others keep
     * their defaults.
     */
    private String cloud2fullPath;
    private String cloud2fileHash;
    private String cloud2fileName;
    private int cloud2fileType;
    private long cloud2fileSize;
    private int cloud2mount_id;
    /**
     * ForwardAdapter holds this same list object, so it is always changed in place (clear, then
     * addAll) and followed by notifyDataSetChanged; it is never reassigned.
     */
    private List<ChatModel> listData = new ArrayList<ChatModel>();
    private ICommunicationService iCommunicationService;
    private String forward2WXInfo;

    YunOperatorUtil yunUtil = null;
    /**
     * Cached cloud-drive token. YunOperator treats both an empty string and the literal text
     * "null" as no token, and writes this field from its own thread.
     */
    private String yunToken = "";
    private QueryTask queryTask = null;
    /**
     * Created while the activity is constructed on the main thread, so its posts run there.
     * sendShareInfo uses it to report failure.
     */
    private Handler mHandler = new Handler();

    /**
     * Accepts ASCII letters only. For example, 'é' and '7' both return false.
     */
    private static boolean isLetter(char c) {
        if (c >= 'a' && c <= 'z') {
            return true;
        }
        return c >= 'A' && c <= 'Z';
    }

    /**
     * Tests only the first character against U+4E00..U+9FBB, a range inside the CJK Unified
     * Ideographs block. str must be non-empty, otherwise charAt(0) throws
     * StringIndexOutOfBoundsException.
     */
    public static boolean isChinese(String str) {
        char c = str.charAt(0);
        return c >= 0x4E00 && c <= 0x9FBB;
    }

    /**
     * Every send in sendForwardMessage and sendForwardCollectionMessage first checks that this is
     * below 2; the starting value of 1 lets those sends go ahead.
     */
    private int revokNum = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        filePaths = new ArrayList<String>();
        // 外部分享的文件
        Uri imageUri = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
        // A file shared as EXTRA_STREAM is resolved to a filesystem path and kept only when it
        // lies outside this app's private data directory.
        if (imageUri != null) {
            String realFilePath = ImageUtil.getRealFilePath(this, imageUri);
            if (realFilePath != null && !isInsideAppData(realFilePath)) {
                filePaths.add(realFilePath);
                outFileShare = true;
            }
        }

        // Preferences are stored under the package-name string. The "started" and "sharePath" keys
        // are read from them below.
        SharedPreferences settings = getSharedPreferences(getResources().getString(R.string.packagename), MODE_PRIVATE);
        String uri = getIntent().getDataString();
        String path = Uri.decode(uri);
        if (!TextUtils.isEmpty(path)) {
            // Entry method from other apps
            boolean mStarted = settings.getBoolean("started", false);
            // Replaces the intent's data, so later getDataString calls on this intent no longer
            // return the shared path.
            getIntent().setData(Uri.parse(""));
            if (!mStarted) {
                // Not started yet
                finish();
            }
            // A path into private app storage is dropped here, and the rest of onCreate then
            // behaves as if no path had been given.
            if (isInsideAppData(stripFileScheme(path))) {
                path = null;
            }
        } else if (!TextUtils.isEmpty(settings.getString("sharePath", ""))) {
            // With no intent data, a path left under "sharePath" is used once. It is removed with
            // a synchronous commit so a later launch does not pick it up again.
            path = settings.getString("sharePath", "");
            SharedPreferences.Editor editor = settings.edit();
            editor.remove("sharePath");
            editor.commit();
        }

        setContentView(R.layout.im_forward);
        chatDAO = ChatDAO.getInstance();
        // The controller performs the actual sends and reports results back through this activity
        // as its ForwardScreen.
        controller = new IMForwarController(this, this);
        controller.initialize(userid, ECloudApp.i().getLoginInfo().getUsername());

        initHeader();
        initView();

        // Runs loadForwardInfo once the main queue first goes idle, which is after onCreate has
        // finished. Returning false removes the handler, so it runs only once. Because it runs
        // after the path block below, it overwrites contentType, and in several branches value,
        // name and url.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {

                loadForwardInfo();
                return false;
            }
        });

        // A path from intent data or preferences is prepared as a local file. value gets the path
        // without its scheme, filesize the file length cast to int, and url is empty, so
        // sendForwardMessage uses value as a media file path.
        if (!TextUtils.isEmpty(path)) {
            contentType = 4;
            value = stripFileScheme(path);
            File file = new File(value);
            filesize = (int) file.length();
            name = file.getName();
            url = "";
            // yunUtil is created only in this branch; YunOperator relies on it for token and
            // upload calls.
            yunUtil = new YunOperatorUtil(ForwardActivity.this);
            saveToCloud.setVisibility(View.GONE);
        } else {
            saveToCloud.setVisibility(View.GONE);
        }
        // Registered here and unregistered in onDestroy. The two calls must stay paired, because
        // unregisterReceiver throws IllegalArgumentException for a receiver that was never
        // registered.
        registerReceiver(yunOauthBroadCast, new IntentFilter("com.evlenor.ecloud.im.yunoauth"));
        // 加载会话列表数据
        new LoadChatTask().execute(userid);
    }

    private String stripFileScheme(String path) {
        int schemeIndex = path.indexOf("file://");
        return schemeIndex == -1 ? path : path.substring(schemeIndex + "file://".length());
    }

    /**
     * Both paths are made canonical first, so ".." parts and symlinks are resolved before
     * comparing. With dataDir "/data/data/app", "/data/data/app/../app/x" counts as inside.
     * "/data/data/appx" does not, because the separator is appended before startsWith.
     */
    private boolean isInsideAppData(String filePath) {
        try {
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            String canonical = new File(filePath).getCanonicalPath();
            return canonical.equals(dataDir) || canonical.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            // On IOException the path counts as inside, so both callers reject it.
            return true;
        }
    }

    @SuppressWarnings("unchecked")
    private void loadForwardInfo() {
        contentType = getIntent().getIntExtra("contentType", 0);
        String action = getIntent().getAction();
        if (getIntent().hasExtra("msgs_batch_forward")) {
            forwardList = (ArrayList<ChatContentModel>) getIntent().getSerializableExtra("msgs_batch_forward");
        }
        if (getIntent().hasExtra("batch_forward")) {
            batch_files = (ArrayList<HashMap<String, Object>>) getIntent().getSerializableExtra("batch_forward");
        } else if (!TextUtils.isEmpty(action) && action.equals("com.evlenor.ecloud.forward.send_cloud_file")) {
            if (getIntent().hasExtra("forward2WX")) {
                forward2WXInfo = getIntent().getStringExtra("forward2WX");
                JSONObject json = null;
                try {
                    json = new JSONObject(forward2WXInfo);
                    cloud2fileHash = json.getString("filehash");
                    cloud2fileName = json.getString("filename");
                    cloud2fullPath = json.getString("fullpath");
                    cloud2fileType = json.getInt("filetype");
                    cloud2mount_id = json.getInt("mount_id");
                    cloud2fileSize = json.getLong("filesize");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // contentType becomes 9 even when the JSON failed to parse.
                contentType = 9;
            } else if (getIntent().hasExtra("forwardHyperlink2WX")) {
                value = getIntent().getStringExtra("forwardHyperlink2WX");
                try {
                    // On UnsupportedEncodingException, value keeps the undecoded text.
                    value = URLDecoder.decode(value, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        } else if (!outFileShare && !TextUtils.isEmpty(action) && action.equals("android.intent.action.SEND")) {
            //外部分享
            Bundle bundle = getIntent().getExtras();
            // The link is looked for in this order: the vendor-specific share URL extra, a plain
            // "url" extra, then EXTRA_TEXT.
            if (bundle != null) {
                name = (String) bundle.get(Intent.EXTRA_SUBJECT);
                url = (String) bundle.get("com.miui.share.extra.url");
                String otherUrl = (String) bundle.get(Intent.EXTRA_TEXT);
                if (TextUtils.isEmpty(url)) {
                    url = (String) bundle.get("url");
                }
                boolean isUrlNull = false;
                if (TextUtils.isEmpty(url) && !TextUtils.isEmpty(otherUrl)) {
                    if (otherUrl.contains("http")) {
                        int index = otherUrl.lastIndexOf("http");
                        url = otherUrl.substring(index);
                    } else {
                        url = otherUrl;
                    }
                    //if {url, name} is Null, forward use old logic
                    isUrlNull = true;
                }

                // 针对某些第一行是文本，第二行才是链接的链接转发
                if (TextUtils.isEmpty(name) && !TextUtils.isEmpty(otherUrl)) {
                    int index = otherUrl.indexOf("http");
                    if (-1 != index) {
                        url = otherUrl.substring(index);
                        name = otherUrl.substring(0, index);
                    }
                }

                // The title and URL are packed into a LinksModel of type "wxlinkmsg", which
                // NetworkUtil.model2String serialises into value.
                LinksModel model = new LinksModel();
                model.setType("wxlinkmsg");
                model.setIcon("");
                model.setTitle(name);
                model.setUrl(url);
                model.setDetail("");
                if (isUrlNull && TextUtils.isEmpty(otherUrl)) {
                    value = getIntent().getStringExtra("value");
                    filesize = getIntent().getIntExtra("filesize", 0);
                    name = getIntent().getStringExtra("name");
                    url = getIntent().getStringExtra("url");
                } else {
                    value = NetworkUtil.model2String(model);
                    if (filePaths != null) {
                        // Leaves filePaths empty, so the dialog's size check and sendShareInfo
                        // have no file to act on while the link is sent.
                        filePaths.clear();
                    }
                }
            }

        } else {
            // Default case: the item to send is given directly by the plain extras.
            value = getIntent().getStringExtra("value");
            filesize = getIntent().getIntExtra("filesize", 0);
            name = getIntent().getStringExtra("name");
            url = getIntent().getStringExtra("url");
        }
    }

    /**
     * Wires the conversation list, the new-chat and save-to-cloud rows, and the search field. The
     * search field filters typed text and starts a QueryTask when Enter is pressed.
     */
    private void initView() {
        setTopTitle(getResources().getString(R.string.select));
        hiddenFunctionButton();

        sv_forward = (ScrollView) findViewById(R.id.sv_forward);
        newChatView = (FrameLayout) findViewById(R.id.new_chat_view);
        newChatView.setOnClickListener(this);
        saveToCloud = (FrameLayout) findViewById(R.id.save_to_cloud);
        saveToCloud.setOnClickListener(this);

        forwardView = (ListView) findViewById(R.id.forward_list_view);
        forwardAdapter = new ForwardAdapter(this, listData);
        forwardView.setAdapter(forwardAdapter);
        forwardView.setOnItemClickListener(this);

        searchBtn = (TextView) findViewById(R.id.cancel_button);
        searchBtn.setOnClickListener(this);
        searchText = (EditText) findViewById(R.id.et_search);
        clearButton = (ImageView) findViewById(R.id.iv_clear_input);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchText.setText("");
                clearButton.setVisibility(View.GONE);
            }
        });
        loadingProgress = (ProgressBar) findViewById(R.id.loading_progress);

        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A lone newline, that is Enter on an empty field, is erased.
                if (s.toString().equals("\n")) {
                    searchText.setText("");
                    return;
                }

                if (s.length() != 0 && s.toString().trim().length() != 0) {
                    if (s.length() > 0) {
                        String sText = s.toString();
                        // insertedText is everything from the change position to the end. For
                        // example, typing "c" after "ab" gives start 2 and "c".
                        String insertedText = sText.substring(start);
                        if (!ConstantModel.isSymbol(insertedText)) {
                            // When isSymbol rejects the inserted text, the field is cut back to
                            // what preceded it. This setText call re-enters the watcher with the
                            // shorter text.
                            searchText.setText(sText.substring(0, start));
                            searchText.setSelection(start);
                            clearButton.setVisibility(View.VISIBLE);
                            return;
                        } else {
                            if (insertedText.equals("\n")) {
                                // Enter is stripped from the field. A search then runs only if at
                                // least 2 characters remain. For example, "ab\n" has start 2, the
                                // field becomes "ab", and "ab" is searched.
                                searchText.setText(sText.substring(0, start));
                                searchText.setSelection(start);

                                if (sText.substring(0, start).length() >= 2) {
                                    // No search is started while the app's isLoginAndWait flag is
                                    // set.
                                    if (ECloudApp.i().isLoginAndWait) {
                                        return;
                                    }

                                    // A fresh QueryTask is needed for every search, because an
                                    // AsyncTask instance can be executed only once.
                                    queryTask = new QueryTask();
                                    if (queryTask == null) {
                                        return;
                                    }
                                    queryTask.SetHandle(queryTask);
                                    queryTask.execute(searchText.getText().toString().trim());    //开始搜索
                                    clearButton.setVisibility(View.GONE);
                                    loadingProgress.setVisibility(View.VISIBLE);
                                }
                            }
                            clearButton.setVisibility(View.VISIBLE);
                        }
                    } else if (s.length() == 0) {
                        clearButton.setVisibility(View.GONE);
                    }
                } else {
                    // When the text is blank, the search button turns grey and the clear button is
                    // hidden.
                    searchBtn.setTextColor(getResources().getColor(R.color.search_gray));
                    clearButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    protected String getTAG() {
        return TAG;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.new_chat_view:
                // The callback is set before the contact book opens so that the picked chat comes
                // back through it; onDestroy clears it again.
                LinkManager.getUserProxy().setCreateCallback(callback);
                // Passes the current user's maximum group purview, and a one-element list holding
                // the user's own id, to the contact book.
                LinkManager.getUserProxy().toContactBook(
                        this,
                        IMManager.getInstance().getMaxGroupPurview(
                                ECloudApp.i().getLoginInfo()
                                        .getUserid()),
                        false,
                        new ArrayList<Integer>(
                                Collections.singletonList(ECloudApp
                                        .i().getLoginInfo()
                                        .getUserid())));
                break;
            case R.id.save_to_cloud:
                // Builds an attachment model from the current value and name and runs YunOperator
                // with type 0, which fetches a token first if none is cached.
                ChatContentModel model = new ChatContentModel();
                model.setAttachment(value);
                model.setAttachmentName(name);
                app.setBackName("ForwardActivity");
                controller.showProgressDialog();
                new YunOperator("", 0, model).start();
                break;
            // cancel_button serves as the search button. Unlike the Enter path, any non-blank text
            // starts a search, whatever its length.
            case R.id.cancel_button:

                if (ECloudApp.i().isLoginAndWait) {
                    return;
                }

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
                if (TextUtils.isEmpty(searchText.getText().toString().trim())) {
                    return;
                }

                queryTask = new QueryTask();
                if (queryTask == null) {
                    return;
                }
                queryTask.SetHandle(queryTask);
                queryTask.execute(searchText.getText().toString().trim());    //开始搜索
                clearButton.setVisibility(View.GONE);
                loadingProgress.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A chosen chat is shown in the same confirmation dialog as a tapped list row.
        if (resultCode == RESULT_OK) {
            int chattype = data.getIntExtra("chattype", 0);
            String chatid = data.getStringExtra("chatid");
            String subject = data.getStringExtra("subject");
            ChatModel model = new ChatModel();
            model.setSubject(subject);
            model.setChatid(chatid);
            if (TextUtils.isEmpty(subject)) {
                // When no subject is returned, the chat member name is used with its last
                // character removed; for example, "abcd" becomes "abc".
                subject = ChatDAO.getInstance().getChatMemberName(chatid);
                if (!TextUtils.isEmpty(subject)) {
                    model.setSubject(subject.substring(0, subject.length() - 1));
                }
            }
            model.setChattype(chattype);
            showForwardDialog(model);
        }
    }

    /**
     * 通讯录选择监听
     */
    private Callback2<Integer, String> callback = new Callback2<Integer, String>() {

        // Receives the contact-book pick. A model from ChatDAO is used when it has both a chat id
        // and a subject; otherwise one is built from the pick.
        @Override
        public void callback(Integer type, String chatId) {
            // type 0为个人 1 为多人
            final int chattype = type;
            //判断个人或者多人，然后发送消息
            ChatModel model = ChatDAO.getInstance().getChatModel(chatId, userid);
            LogHelper.test("ForwardActivity-callback-" + new Gson().toJson(model) + ",type=" + type + ",chatId=" + chatId);
            DBLog.writeLoseMesage("ForwardActivity-callback-" + new Gson().toJson(model));
            // When building the model, type 0 means chatId is parsed as an int user id and must be
            // numeric. chattype comes from type only in this case; a model loaded from the DAO
            // keeps its own chattype.
            if (model == null || TextUtils.isEmpty(model.getChatid()) || TextUtils.isEmpty(model.getSubject())) {
                model = new ChatModel();
                String subject = null;

                UserInfo user = null;
                if (type.intValue() == 0) {
                    user = LinkManager.getUserProxy().getUserInfo(ForwardActivity.this, Integer.valueOf(chatId).intValue());
                }
                subject = user == null ? null : user.getUserName();
                if (TextUtils.isEmpty(subject)) {
                    subject = ChatDAO.getInstance().getChatMemberName(chatId);
                    if (!TextUtils.isEmpty(subject)) {
                        subject = subject.substring(0, subject.length() - 1);
                    }
                }
                model.setSubject(subject);
                model.setChattype(chattype);
            }

            // chatid is always taken from the callback, whichever way the model was obtained.
            model.setChatid(chatId);
            final ChatModel finalModel = model;
            // The dialog inflates and shows views, so it goes through runOnUiThread; that call
            // runs at once if already on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DBLog.writeLoseMesage("ForwardActivity-callback-showForwardDialog");
                    showForwardDialog(finalModel);
                }
            });

        }
    };

    @Override
    public void onQueryResult(ArrayList<DeptElement> result) {
        List<ChatModel> list = new ArrayList<ChatModel>();
        for (DeptElement deptElement : result) {
            ChatModel model = new ChatModel();

            model.setChatid(String.valueOf(deptElement.getId()));
            model.setContenttype(deptElement.getElementType());
            model.setSubject(deptElement.getTitle());
            model.setSex(deptElement.getSex());
            list.add(model);
        }

        listData.clear();
        listData.addAll(list);
        clearButton.setVisibility(View.VISIBLE);
        loadingProgress.setVisibility(View.GONE);
        forwardAdapter.notifyDataSetChanged();
    }

    @Override
    public void notifyUserStatus(Map users) {

    }

    @Override
    public void removeFreqContact(DeptElement elem) {
    }

    @Override
    public void removeFreqDept(DeptElement elem) {
    }

    private int send_msg_count = 0;

    @Override
    public void sendMsgFinsh(int result) {
        if (forwardList != null) {
            send_msg_count++;
            if (send_msg_count < forwardList.size()) {
                return;
            }
        } else if (batch_files != null) {
            send_msg_count++;
            if (send_msg_count < batch_files.size()) {
                return;
            }
        }
        controller.dismissProgressDialog();
        LogHelper.test("sendMsgFinsh---result=" + result);
        // A result of 0 counts as success; any other value, including the -1 from sendShareInfo,
        // counts as failure.
        if (result == 0) {
            com.rennorex.ecloud.utils.T.show(ForwardActivity.this, "已发送", 1);
        } else {
            com.rennorex.ecloud.utils.T.show(ForwardActivity.this, "发送失败", 1);
        }
        // The activity finishes after the last result, so send_msg_count is never reset.
        finish();
    }

    @Override
    public Object getUiScreen() {
        return this;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ChatModel model = listData.get(position);

        //选择系统通知时弹出提示
        if (model.getChattype() == 100) {
            showConfirmDialog();
        } else {
            showForwardDialog(model);
        }
    }

    /**
     * Builds a custom confirmation dialog with the target's name and avatar. Its send button
     * size-checks shared files and then starts the forward through the controller.
     */
    private void showForwardDialog(ChatModel model) {
        DBLog.writeLoseMesage("forwardactivity-----showForwardDialog--start");
        View view = View.inflate(this, R.layout.im_forward_dialog, null);
        ImageView iv_user_icon = (ImageView) view.findViewById(R.id.iv_user_icon);
        ImageView iv_leave_ico = (ImageView) view.findViewById(R.id.iv_leave_ico);
        TextView negativeButton = (TextView) view.findViewById(R.id.negativeButton);
        TextView positiveButton = (TextView) view.findViewById(R.id.positiveButton);
        iv_leave_ico.setVisibility(View.GONE);
        TextView tv_user_name = (TextView) view.findViewById(R.id.tv_user_name);
        String subject = model.getSubject();
        // The subject is looked up by chat type only when the model has none: a user name for 0, a
        // group name for 2 and a chat subject for 1.
        if (!ValidUtils.isValid(model.getSubject())) {
            if (model.getChattype() == 0) {// 单聊
                 UserInfo userInfo = LinkManager.getUserProxy().getUserInfo(ForwardActivity.this, model.getChatid());
                 if(ValidUtils.isValid(userInfo) && ValidUtils.isValid(userInfo.getUserName())){
                 	subject = userInfo.getUserName();
                 }
            } else if (model.getChattype() == 2) {// 群聊
                subject = ChatDAO.getInstance().getFGroupName(model.getChatid());
            } else if (model.getChattype() == 1) {
                subject = ChatDAO.getInstance().getChatSubject(model.getChatid(), ECloudApp.i().getLoginInfo().getUserid());
            }
        }
        if (ValidUtils.isValid(subject)) {
            tv_user_name.setText(subject);
        } else {
            tv_user_name.setText("");
        }
        // Group chats get a combined avatar from a limited member list; type 2 loads it from the
        // group table and type 1 from the chat member table.
        if (model.getChattype() == 1 || model.getChattype() == 2) {
            //获取成员
            ArrayList<ChatMemberModel> memberlist = null;
            if (model.getChattype() == 2) {
                memberlist = new ArrayList<ChatMemberModel>();
                ChatDAO.getInstance().loadFGroupMemberLimit(model.getChatid(), memberlist);
            } else {
                memberlist = ChatDAO.getInstance().loadChatMemberLimit(model.getChatid());
            }
            AvatarUtil.loadGroup(ForwardActivity.this, model.getChatid(), memberlist, iv_user_icon);
        } else if (model.getChattype() == 0) {
            // For a single chat the chat id must be a numeric user id, otherwise parseInt throws
            // NumberFormatException.
            int userid = Integer.parseInt(model.getChatid());
            UserInfo userInfo = LinkManager.getUserProxy().getUserInfo(ForwardActivity.this, userid);
            AvatarUtil.loadSingle(
                    ForwardActivity.this,
                    userInfo == null ? "未知" : userInfo.getUserName(),
                    Integer.parseInt(model.getChatid()),
                    iv_user_icon,
                    userInfo == null ? 0 : userInfo.getSex());

        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(ForwardActivity.this, R.style.Dialog);
        final AlertDialog d = builder.create();
        d.show();
        // The content view is set after show(), because AlertDialog installs its own content when
        // first shown and this call replaces it.
        d.setContentView(view);
        Window mDialogWindow = d.getWindow();
        WindowManager.LayoutParams lp = mDialogWindow.getAttributes();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // The dialog takes three quarters of the screen width; for example, 1080 px wide gives 810
        // px.
        lp.width = dm.widthPixels * 3 / 4;
        mDialogWindow.setAttributes(lp);

        //取消
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });
        //发送
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DBLog.writeLoseMesage("forwardactivity-----showForwardDialog--positiveButton");
                d.dismiss();
                for (String filePath : filePaths) {
                    File file = new File(filePath);
                    if (file.exists()) {
                        // One oversized file cancels the whole send. filePaths is cleared, so a
                        // second attempt skips the check.
                        if (file.length() > FILE_LENGTH) {
                            Toast.makeText(ForwardActivity.this, "文件大于50M不能分享", Toast.LENGTH_SHORT).show();
                            filePaths.clear();
                            return;
                        }
                    }
                }
                // A batch of chat messages takes priority over the single-item path.
                if (forwardList != null) {
                    sendMsgsForward(model.getChatid(), model.getChattype());
                } else {
                    sendForwardMessage(model.getChatid(), model.getChattype());
                }
                // This progress dialog is dismissed in sendMsgFinsh, or by the cloud callbacks.
                controller.showProgressDialog();
            }
        });
        DBLog.writeLoseMesage("forwardactivity-----showForwardDialog--end");
    }

    @Override
    public void onOperatorSuccess(Map<String, String> param) {
        // Long.valueOf parses the "file_id" string the upload reports.
        Long file_id = Long.valueOf(param.get("file_id"));
        // The success text starts with the current name field, the same name that was given to the
        // upload.
        final String message = name + getResources().getString(R.string.save_cloud_success);
        if (file_id != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    controller.dismissProgressDialog();
                    showMessageDialog(message);
                }
            });
        }
    }

    private void showMessageDialog(String message) {
        AlertDialog.Builder dialog_builder = new AlertDialog.Builder(ForwardActivity.this);
        dialog_builder.setTitle(getResources().getString(R.string.custom_hint_notice));
        dialog_builder.setMessage(message);
        dialog_builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                paramDialogInterface.dismiss();
            }
        });
        dialog_builder.show();
    }

    @Override
    public void onOperatorFail(int necode) {
        // Code 3 is not handled here. Any other code closes the progress dialog and shows the
        // failure message.
        if (necode != 3) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    controller.dismissProgressDialog();
                    showMessageDialog(app.getResources().getString(R.string.save_cloud_failed));
                }
            });
        }
    }

    private BroadcastReceiver yunOauthBroadCast = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // After the cloud authorisation broadcast, the upload runs again with type 2, which
            // uploads without checking the token.
            if (intent != null && "com.evlenor.ecloud.im.yunoauth".equals(intent.getAction())) {
                ChatContentModel model = new ChatContentModel();
                model.setAttachment(value);
                model.setAttachmentName(name);
                new YunOperator("", 2, model).start();
            }
        }
    };

    @Override
    protected void onDestroy() {
        unregisterReceiver(yunOauthBroadCast);
        outFileShare = false;
        // Clears the create callback so the user proxy no longer holds this activity's callback
        // object.
        LinkManager.getUserProxy().setCreateCallback(null);
        super.onDestroy();
    }

    /**
     * Searches organisation members off the main thread and hands the results to onQueryResult.
     */
    private class QueryTask extends AsyncTask<String, Void, ArrayList<DeptElement>> {
        private QueryTask mQueryTask = null;

        public void SetHandle(QueryTask queryTask) {
            mQueryTask = queryTask;
        }

        @Override
        protected ArrayList<DeptElement> doInBackground(String... params) {    /*后台执行，比较耗时的操作*/
            // keyword must be non-empty because charAt(0) is read. Both callers trim the text and
            // skip blank input.
            String keyword = params[0];
            ArrayList<DeptElement> result = new ArrayList<DeptElement>();
            // The first character picks the search mode. A digit or an ASCII letter uses mode 1
            // (both language branches are the same), and a Chinese character uses mode 3. Anything
            // else, such as "_x" or "é", leaves the result empty.
            if (Character.isDigit(keyword.charAt(0))) {
                dao = OrganizationDAO.getInstance();
                dao.searchmember(1, keyword, result);
            } else {
                if (isLetter(keyword.charAt(0))) {
                    if (ECloudApp.i().GetCurrnetLang() == 0) {
                        dao = OrganizationDAO.getInstance();
                        dao.searchmember(1,
                                keyword, result);
                    } else {
                        dao = OrganizationDAO.getInstance();
                        dao.searchmember(1,
                                keyword, result);
                    }
                } else if (isChinese(keyword)) {
                    dao = OrganizationDAO.getInstance();
                    dao.searchmember(3, keyword, result);
                }
            }

            // Callers never pass an empty keyword, so every hit is marked to show its department.
            if (keyword.length() > 0) {
                for (DeptElement elem : result) {
                    elem.setShowUserDept(true);
                }
            } else {
                for (DeptElement elem : result) {
                    elem.setShowUserDept(false);
                }
            }

            return result;
        }

        @Override
        protected void onPostExecute(ArrayList<DeptElement> result) {    /*显示结果*/
            // A cancelled task does not touch the list.
            if (isCancelled()) {
                return;
            }

            onQueryResult(result);
        }
    }

    /**
     * Runs cloud-drive token and upload calls on a worker thread. type 0 checks for a token first
     * and type 2 uploads directly; any other type does nothing.
     */
    private class YunOperator extends Thread {
        private String code = "";
        private int type = -1;
        private ChatContentModel model;
        Map<String, String> temp_params = null;

        public YunOperator(String code, int type, ChatContentModel model) {
            super();
            this.code = code;
            this.type = type;
            this.model = model;
            // The upload parameters are copied from the model when the thread is created, so later
            // changes to value or name do not affect this upload.
            temp_params = new HashMap<String, String>();
            temp_params.put("filename", model.getAttachmentName());
            temp_params.put("attachment", model.getAttachment());
            temp_params.put("id", model.getId() + "");
        }

        @Override
        public void run() {
            super.run();
            switch (type) {
                case 0:
                    // 本地没有保存token，需要获取
                    if (TextUtils.isEmpty(yunToken) || "null".equals(yunToken)) {
                        yunToken = yunUtil.getYunToken(getApplicationContext(), code);
                        if (!TextUtils.isEmpty(yunToken) && !"null".equals(yunToken)) {
                            yunUtil.upLoadFileToYun(getApplicationContext(), temp_params);
                        } else {
                            yunUtil.yunOauth(getApplicationContext());
                        }
                    } else {// 已有token，直接上传到云盘
                        yunUtil.upLoadFileToYun(getApplicationContext(), temp_params);
                    }
                    break;
                case 2:
                    yunUtil.upLoadFileToYun(getApplicationContext(), temp_params);
                    break;

                default:
                    break;
            }
        }
    }

    private void showConfirmDialog() {
        CustomConfirmDialogUitl.showConfirmDialog(this, getResources().getString(R.string.remove_tips));
    }

    /**
     * A ListView inside a ScrollView is given a fixed height equal to all its rows. Each row is
     * measured unconstrained with measure(0, 0), and dividers are added between rows.
     */
    private void setListViewHeightBasedOnChildren(ListView listView) {
        if (listView == null)
            return;
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null)
            return;
        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // For example, 3 rows of 120 px with a 2 px divider give 360 + 2 × 2 = 364 px.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    /**
     * Sends the single item or the batch of file maps to one chat. The branch is chosen first by
     * contentType, then by whether batch_files, value or url is set.
     */
    public void sendForwardMessage(String chat_id, int chat_type) {
        initSavePath(chat_id);

        if (contentType == 4 && revokNum < 2) {
            if (batch_files != null) { // 文件转发
                // Each map in a type 4 batch is sent separately, so sendMsgFinsh expects one
                // result per map.
                for (HashMap<String, Object> hashMap : batch_files) {
                    String temp_value = (String) hashMap.get("value");
                    int temp_file_size = 0;
                    try {
                        Object sizeStr = hashMap.get("filesize");
                        // A missing or non-Integer "filesize" leaves the size at 0, because the
                        // cast failure is caught.
                        if (ValidUtils.isValid(sizeStr)) {
                            temp_file_size = (Integer) hashMap.get("filesize");
                        }
                    } catch (Exception e) {
                    }
                    String temp_name = (String) hashMap.get("name");
                    String temp_url = (String) hashMap.get("url");
                    // Routing order: "collectionContentType" goes to sendForwardCollectionMessage;
                    // "url" without "cloudfile" goes to forwardFile; "cloudfile" goes to
                    // forwardMessage as type 9; a map with neither key is sent from its
                    // "filepath".
                    if (hashMap.containsKey("collectionContentType")) {
                        int content_type = (Integer) hashMap.get("collectionContentType");
                        sendForwardCollectionMessage(chat_id, chat_type, content_type, temp_value, temp_file_size, temp_name, temp_url);
                    } else if (hashMap.containsKey("url") && !hashMap.containsKey("cloudfile")) {
                        controller.forwardFile(chat_id, chat_type, contentType, temp_value,
                                temp_file_size, temp_name, temp_url);
                    } else if (hashMap.containsKey("cloudfile")) {
                        controller.forwardMessage(chat_id, chat_type, 9, temp_value,
                                temp_file_size, temp_url);
                    } else if (!hashMap.containsKey("url") && !hashMap.containsKey("cloudfile")) {
                        controller.sendMediaFile(chat_id, chat_type, (String) hashMap.get("filepath"),
                                temp_file_size, temp_name, 4, msgType, receipt, null);
                    }

                }
            } else if (value != null && value.length() != 0) {  //推送过来的消息
                // A non-empty value is treated as a local path and uploaded; otherwise a valid url
                // re-forwards an existing remote file.
                controller.sendMediaFile(chat_id, chat_type, value,
                        filesize, name, 4, msgType, receipt, url);
            } else if (ValidUtils.isValid(url)) {  //正常转发
                controller.forwardFile(chat_id, chat_type, contentType, value,
                        filesize, name, url);
            }
        } else if (contentType == 1 || (contentType == 3 && revokNum < 2)) {
            if (batch_files != null) { // 文件转发
                for (HashMap<String, Object> hashMap : batch_files) {
                    // The shared fields are overwritten for each map, so after the loop they hold
                    // the last map's values.
                    value = (String) hashMap.get("value");
                    filesize = (Integer) hashMap.get("filesize");
                    name = (String) hashMap.get("name");
                    url = (String) hashMap.get("url");
                    controller.forwardMessage(chat_id, chat_type, contentType, value,
                            filesize, url);
                }
            } else if (value != null && value.length() != 0) {  //推送过来的消息
                controller.sendMediaFile(chat_id, chat_type, value,
                        filesize, name, contentType, msgType, receipt, url);
            } else if (ValidUtils.isValid(url)) {  //正常转发
                controller.forwardFile(chat_id, chat_type, contentType, value,
                        filesize, name, url);
            }

        } else {
            // Other content types forward value itself when it is non-empty. Only when value is
            // empty does a streamed share go through sendShareInfo.
            if (!TextUtils.isEmpty(value) && revokNum < 2) {
                initSavePath(chat_id);
                // Audio (type 2) and image files are first copied into this chat's folder, and
                // value becomes the path of the copy.
                if (contentType == 2) {

                    File file = new File(value);
                    value = FileHelper.copyAudioFile(file, voiceSavePath);

                } else if (contentType == 1) {

                    File file = new File(value);
                    value = FileHelper.copyImageFile(file, imageSavePath);
                }
                controller.forwardMessage(chat_id, chat_type, contentType, value, filesize, null);
            } else {
                if (outFileShare && ValidUtils.isValid(filePaths)) {
                    if (revokNum < 2) {
                        sendShareInfo(chat_id, chat_type);
                    }
                }
            }
        }
    }

    /**
     * Sends only the first shared path. The file is copied first, and the size and name are taken
     * from the copy.
     */
    private void sendShareInfo(String chat_id, int chat_type) {
        try {
            File photo_file = new File(filePaths.get(0));
            File copiedFile = Utils.copyFileToSumimc(photo_file);
            int fileSize = (int) FileHelper.getFileSize(copiedFile);
            LogHelper.test("ln" + "======>>>>>>>>>>>" + "filePath:" + url + "   fileSize:" + fileSize + "   fileName:" + name + " msgType" + msgType + " receipt" + receipt);
            controller.sendMediaFile(chat_id, chat_type, copiedFile.getAbsolutePath(), fileSize,
                    copiedFile.getName(), 4, msgType, receipt, null);
        } catch (Exception e) {
            LogHelper.test("ln" + "文件分享失败！！！" + e);
            DBLog.writeLoseMesage("ChatActivity: " + "文件分享失败！！！" + e);
            // On any failure, sendMsgFinsh(-1) is posted to the main thread, which shows the
            // failure toast and finishes the activity.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    sendMsgFinsh(-1);
                }
            });
        }
    }

    /**
     * The parameters hide the fields of the same names, so the copy paths assigned below change
     * only the local value, not the activity's state.
     */
    public void sendForwardCollectionMessage(String chat_id, int chat_type, int content_type, String value, int filesize, String name, String url) {
        initSavePath(chat_id);
        if (content_type == 4 && revokNum < 2) {
            if (value != null && value.length() != 0) {
                controller.sendMediaFile(chat_id, chat_type, value,
                        filesize, name, 4, msgType, receipt, url);
            } else {  //正常转发
                controller.forwardFile(chat_id, chat_type, content_type, value,
                        filesize, name, url);
            }
        } else {
            if (!TextUtils.isEmpty(value) && revokNum < 2) {
                if (content_type == 2) {
                    File file = new File(value);
                    value = FileHelper.copyAudioFile(file, voiceSavePath);

                } else if (content_type == 1) {
                    File file = new File(value);
                    value = FileHelper.copyImageFile(file, imageSavePath);
                }
                // Unlike the single-item path in sendForwardMessage, this passes the map's url
                // along with the copied file.
                controller.forwardMessage(chat_id, chat_type, content_type, value, filesize, url);
            }
        }
    }

    /**
     * Fills the FileHelper image and voice templates with usercode and the chat id, and creates
     * the folders when missing. Each target chat gets its own copy folders.
     */
    private void initSavePath(String chat_id) {
        imageSavePath = String.format(
                FileHelper.ECLOUD_IMAGE, usercode, chat_id);
        File file = new File(imageSavePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        voiceSavePath = String.format(
                FileHelper.ECLOUD_VOICE, usercode, chat_id);
        file = new File(voiceSavePath);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    public void sendMsgsForward(String chat_id, int chat_type) {
        // Nothing is forwarded to chattype 100, although the caller still shows the progress
        // dialog.
        if (chat_type == 100) {
            // 系统通知不转发
            return;
        }
        if (forwardList != null && controller != null) {
            initSavePath(chat_id);
            for (ChatContentModel contentModel : forwardList) {
                // Type 4 is forwarded by its stored attachment; types 3 and 1 are first copied
                // into the chat's voice or image folder; types 0 and 7 send the text content. Any
                // other type is skipped.
                if (contentModel.getContenttype() == 4) {
                    controller.forwardFile(chat_id, chat_type, contentModel.getContenttype(), contentModel.getAttachment(),
                            contentModel.getAttachmentSize(), contentModel.getAttachmentName(),
                            contentModel.getAttachmentUrl());
                } else if (contentModel.getContenttype() == 3 || contentModel.getContenttype() == 1) {
                    String value = "";
                    if (contentModel.getContenttype() == 3) {
                        File file = new File(contentModel.getAttachment());
                        value = FileHelper.copyAudioFile(file, voiceSavePath);
                    } else if (contentModel.getContenttype() == 1) {
                        File file = new File(contentModel.getAttachment());
                        value = FileHelper.copyImageFile(file, imageSavePath);
                    }
                    LogHelper.test("ForwardActivity" + "sendMsgsForward----model.getAttachmentSize()=" + contentModel.getAttachmentSize() / 1024 + "kb");
                    controller.forwardMessage(chat_id, chat_type, contentModel.getContenttype(), value,
                            contentModel.getAttachmentSize(), contentModel.getAttachmentUrl());
                } else if (contentModel.getContenttype() == 0 || contentModel.getContenttype() == 7) {
                    LogHelper.test("lnLog---多消息转发的文本发送方法执行了==》》》" + contentModel.toString());
                    controller.forwardMessage(chat_id, chat_type, contentModel.getContenttype(), contentModel.getContent(),
                            contentModel.getAttachmentSize(), contentModel.getAttachmentUrl());
                }
            }
        }
    }

    /**
     * Loads recent chats in the background, then fills the list, sizes the ListView to its rows
     * and scrolls the page to the top.
     */
    private class LoadChatTask extends AsyncTask<Integer, Void, ArrayList<ChatModel>> {
        @Override
        protected ArrayList<ChatModel> doInBackground(Integer... params) {
            // This local list hides the field, so the background thread never touches the list the
            // adapter reads.
            ArrayList<ChatModel> listData = new ArrayList<ChatModel>();
            chatDAO.loadRecentChat(listData, params[0]);
            return listData;
        }

        @Override
        protected void onPostExecute(ArrayList<ChatModel> result) {
            //移除系统通知会话
            for (ChatModel chatModel : result) {
                if (chatModel.getChatid().equals("110100")) {
                    // Only the first match is removed. The break is required because removing from
                    // an ArrayList inside a for-each loop would throw
                    // ConcurrentModificationException on the next step.
                    result.remove(chatModel);
                    break;
                }
            }

            listData.clear();
            listData.addAll(result);
            forwardAdapter.notifyDataSetChanged();
            // The height is set after notifyDataSetChanged so the measurement covers the new rows.
            setListViewHeightBasedOnChildren(forwardView);
            sv_forward.smoothScrollTo(0, 0);
            super.onPostExecute(result);
        }
    }
}
