/*
 * Shows the signed-in user's chat attachments in a searchable list, lets the user tick files, and
 * returns them to the caller as ChatContentModel items in a RESULT_OK intent. A background
 * GetFilesTask loads the files from ChatDAO and sorts them into files, then copies them into
 * files_search, which backs the FileAdapter. Searching refills files_search from files in place.
 * Row buttons start, pause or resume downloads through ChatContentDownLoad, whose callbacks post
 * messages to DownloaderHandler so that row state changes on the main thread. The static
 * fileDownLoadCache of id strings decides whether a row counts as downloading, and bottomBarStatus
 * recomputes the send count and total size after each change.
 */
package com.evlenor.ecloud.im.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evlenor.ecloud.BaseActivity;
import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.ImageViewActivity;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.communication.NetworkUtil;
import com.evlenor.ecloud.ec.brower.OpenFileUtil;
import com.evlenor.ecloud.link.LinkManager;
import com.evlenor.ecloud.link.model.UserInfo;
import com.evlenor.ecloud.model.ChatCloudFileModel;
import com.evlenor.ecloud.model.ChatContentModel;
import com.evlenor.ecloud.model.ChatFileModel;
import com.evlenor.ecloud.model.ChatModel;
import com.evlenor.ecloud.store.ChatDAO;
import com.evlenor.ecloud.utils.ChatCloudFile2Json;
import com.evlenor.ecloud.utils.ChatContentDownLoad;
import com.evlenor.ecloud.utils.CustomSubmitDialogUitl;
import com.evlenor.ecloud.utils.FileHelper;
import com.evlenor.ecloud.utils.ImageUtil;
import com.evlenor.ecloud.utils.LogHelper;
import com.evlenor.ecloud.utils.OpenFiles;
import com.evlenor.ecloud.utils.ValidUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Downloader callbacks are turned into Handler messages, so list rows and toasts change only
 * inside DownloaderHandler.handleMessage.
 */
public class FileSelectActivity extends BaseActivity implements ChatContentDownLoad.ContentDownloadListener {

    /**
     * Returned from getTAG for the base activity.
     */
    public static final String TAG = "FileSelectionActivity";

    /** 文件列表总和 */
    private List<ChatFileModel> files = new ArrayList<ChatFileModel>();
    /**
     * Rows currently displayed. The adapter is built on this list object, so filtering must clear
     * and refill it rather than reassign it. Selection, sending and the totals all read this list
     * rather than files.
     */
    private List<ChatFileModel> files_search;

    private ListView listFile;

    /**
     * Stays null until the first GetFilesTask finishes, which is why the search watcher checks it
     * before notifying.
     */
    private FileAdapter adapter;
    private ECloudApp app;
    private ChatDAO chatDAO;
    private Button btnBack;
    /** 发送按钮 */
    private TextView btnSend;
    /**
     * Loading spinner, hidden once the first file list arrives.
     */
    private ProgressBar progressBar;

    private TextView tvTitle;
    /** 文件总大小 */
    private TextView tvSize;

    /**
     * Number of ticked rows in files_search, recomputed by bottomBarStatus. On a non-mobile
     * connection the send button acts only when this is above zero.
     */
    private int fileAmount;

    /** 文件总大小 */
    private long size;

    /**
     * Login user id read in init; used both to load the file list and to look up each row's chat.
     */
    private int userId;

    /** 判断是否为单选 */
    private boolean isSingle;

    /** 附件下载 */
    private ChatContentDownLoad contentDownLoad;
    /**
     * Created in init during onCreate on the main thread, so its messages are handled there;
     * download callbacks and pause or resume taps all pass through it.
     */
    private DownloaderHandler downloaderHandler;
    /** 记录正在下载的附件ID */
    private static List<String> fileDownLoadCache = new ArrayList<String>();
    /** 文件ID 对应的列表项 View */
    private HashMap<Integer, Object> downloadItemView = new HashMap<Integer, Object>();

    /** 搜索框 */
    private LinearLayout search_layout;
    /**
     * Edit bar that swaps places with search_layout: showSearchView and hideSearchView each set
     * one of the two GONE and the other VISIBLE.
     */
    private LinearLayout search_edit_layout;
    private EditText editSearch;
    private ImageView iv_clear_input;
    private TextView tv_search_cancel;

    /** 两次更新之间相差100ms */
    private long notifyTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_file_selection);
        // The downloader is built before init and setListener because the search watcher
        // registered there calls stopDownload and startDownload on it.
        contentDownLoad = new ChatContentDownLoad(this, ECloudApp
                .i().getLoginInfo());
        init();
        setListener();
        // Runs before any file is loaded, so the button starts as Send(0) with the idle
        // background.
        bottomBarStatus();
        // The listener is attached before startDownload so that callbacks from the started
        // downloader reach this activity.
        contentDownLoad.setDownloadListener(this);
        contentDownLoad.startDownload();
        // Loading runs off the main thread; the list and adapter appear in onPostExecute.
        GetFilesTask task = new GetFilesTask();
        task.execute();
    }

    /**
     * 描述：初始化
     */
    private void init() {
        app = (ECloudApp) getApplicationContext();
        chatDAO = ChatDAO.getInstance();
        userId = app.getLoginInfo().getUserid();
        files_search = new ArrayList<>();
        btnBack = (Button) findViewById(R.id.btn_back);
        btnSend = (TextView) findViewById(R.id.btn_send);
        tvTitle = (TextView) findViewById(R.id.top_title_tv);
        tvSize = (TextView) findViewById(R.id.tv_size);
        listFile = (ListView) findViewById(R.id.list_file);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        search_layout = (LinearLayout) findViewById(R.id.search_layout);
        search_edit_layout = (LinearLayout) findViewById(R.id.search_edit_layout);
        editSearch = (EditText) findViewById(R.id.et_search_input);
        iv_clear_input = (ImageView) findViewById(R.id.iv_clear_input);
        tv_search_cancel = (TextView) findViewById(R.id.tv_search_cancel);

        tvTitle.setText(R.string.my_files);

        downloaderHandler = new DownloaderHandler(listFile);

        // The caller passes "single" = true to allow at most one ticked file; when the extra is
        // absent, several files can be selected.
        isSingle = getIntent().getBooleanExtra("single", false);

        search_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSearchView();
            }
        });
        tv_search_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel restores the full list: the text is cleared, the list is reloaded from
                // ChatDAO and the bar is recomputed before the keyboard is hidden.
                editSearch.setText("");
                GetFilesTask task = new GetFilesTask();
                task.execute();
                bottomBarStatus();
                hideSearchView();
            }
        });

        iv_clear_input.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the field fires the watcher's empty-query branch, which reloads the
                // full list; only the clear icon is hidden here.
                editSearch.setText("");
                iv_clear_input.setVisibility(View.INVISIBLE);
            }
        });

    }

    private void hideSearchView() {
        search_edit_layout.setVisibility(View.GONE);
        search_layout.setVisibility(View.VISIBLE);
        hideSoftInput();
    }

    private void showSearchView() {
        search_layout.setVisibility(View.GONE);
        search_edit_layout.setVisibility(View.VISIBLE);
        // The clear icon starts hidden because the field is empty until typing makes the watcher
        // show it.
        iv_clear_input.setVisibility(View.INVISIBLE);
        showInput();
    }

    private void showInput() {
        editSearch.requestFocus();
        InputMethodManager inputManager =
            (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Focus is requested first because showSoftInput targets the view that takes input.
        inputManager.showSoftInput(editSearch, 0);
    }

    /**
     * 设置监听
     */
    private void setListener() {
        btnBack.setOnClickListener(clickListener);
        btnSend.setOnClickListener(clickListener);
        editSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // The query is lowercased, and so is each file name below, so matching ignores
                // case: "RePort" matches a file named "annual_report.pdf".
                String query = charSequence.toString().toLowerCase();
                if (ValidUtils.isValid(query)) {
                    iv_clear_input.setVisibility(View.VISIBLE);
                    // Running downloads are stopped and the downloading-id list emptied before the
                    // list is rebuilt, so rows are redrawn without progress state; downloading is
                    // started again after filtering.
                    fileDownLoadCache.clear();
                    contentDownLoad.stopDownload();
                    files_search.clear();
                    // Scans the full list and keeps only names that contain the query; a file
                    // whose name fails ValidUtils.isValid is never matched.
                    for (int j = 0; j < files.size(); j++) {
                        if (!ValidUtils.isValid(query)) {
                            files_search.addAll(files);
                        } else {
                            ChatFileModel model = files.get(j);
                            if (ValidUtils.isValid(model.getFileName())) {
                                String fileName = model.getFileName().toLowerCase();
                                if (fileName.contains(query)) {
                                    files_search.add(model);
                                }
                            }
                        }
                    }
                    // An empty result only shows a toast; the list stays empty until the query
                    // changes.
                    if (files_search.size() == 0) {
                        Toast.makeText(FileSelectActivity.this,
                            getResources().getString(R.string.search_no_data),
                            Toast.LENGTH_SHORT).show();
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    contentDownLoad.startDownload();
                    bottomBarStatus();
                } else {
                    // Empty query: the full list is reloaded from ChatDAO in the background
                    // instead of being copied from files, and bottomBarStatus then runs in
                    // onPostExecute.
                    iv_clear_input.setVisibility(View.INVISIBLE);
                    GetFilesTask task = new GetFilesTask();
                    task.execute();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.btn_back) {
                finish();
            } else if (view.getId() == R.id.btn_send) {
                // isNetworkAvailable returns a connection type string; "mobile" routes the send
                // through a confirmation dialog before the result is returned.
                String type = NetworkUtil.isNetworkAvailable();
                if (type.equals("mobile")) {
                    CustomSubmitDialogUitl.showSubmitDialog(FileSelectActivity.this,
                            getResources().getString(R.string.network_type_hint_upload),
                            new CustomSubmitDialogUitl.SubmitClickListener() {
                                @Override
                                public void clickSure() {
                                    // Only ticked rows of the displayed list become
                                    // ChatContentModel items, copying the local path, name, size
                                    // and URL.
                                    List<ChatContentModel> files = new ArrayList<ChatContentModel>();
                                    List<ChatContentModel> path1 = new ArrayList<ChatContentModel>();
                                    for (int i = 0; i < files_search.size(); i++) {
                                        ChatFileModel model = files_search.get(i);
                                        if (model.isSelect()) {
                                            ChatContentModel m = new ChatContentModel();
                                            m.setAttachment(model.getFilePath());
                                            m.setAttachmentName(model.getFileName());
                                            m.setAttachmentSize(model.getFileSize());
                                            m.setAttachmentUrl(model.getFileUrl());
                                            files.add(m);
                                        }
                                    }
                                    Intent intent = new Intent();
                                    if (isSingle) {
                                        // "path1" is put only in single-select mode, as the list
                                        // created above; "paths" is always put and holds the
                                        // ticked files.
                                        intent.putExtra("path1", (ArrayList<ChatContentModel>) path1);
                                    }
                                    intent.putExtra("paths", (ArrayList<ChatContentModel>) files);
                                    // RESULT_OK with this intent hands the selection back to the
                                    // activity that started this one for a result.
                                    setResult(RESULT_OK, intent);
                                    finish();
                                }
                            });
                } else if (fileAmount > 0) {
                    List<ChatContentModel> files = new ArrayList<ChatContentModel>();
                    List<ChatContentModel> path1 = new ArrayList<ChatContentModel>();
                    for (int i = 0; i < files_search.size(); i++) {
                        ChatFileModel model = files_search.get(i);
                        if (model.isSelect()) {
                            ChatContentModel m = new ChatContentModel();
                            m.setAttachment(model.getFilePath());
                            m.setAttachmentName(model.getFileName());
                            m.setAttachmentSize(model.getFileSize());
                            m.setAttachmentUrl(model.getFileUrl());
                            files.add(m);
                        }
                    }
                    Intent intent = new Intent();
                    if (isSingle) {
                        intent.putExtra("path1", (ArrayList<ChatContentModel>) path1);
                    }
                    intent.putExtra("paths", (ArrayList<ChatContentModel>) files);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        }
    };

    /**
     * 描述：底部按钮的状态更新
     */
    private void bottomBarStatus() {
        LogHelper.test("setBottomBar---files_search.size()=" + files_search.size());
        // Totals are reset and summed from scratch on each call, so they follow the current ticks
        // in files_search. Ticking files of 1024 and 2048 gives "Send(2)" and a formatted 3072.
        size = 0;
        fileAmount = 0;
        for (int i = 0; i < files_search.size(); i++) {
            ChatFileModel model = files_search.get(i);
            if (model.isSelect()) {
                size += (long) model.getFileSize();
                fileAmount++;
            }
        }

        btnSend.setText(getResources().getString(R.string.chat_lable_send) + "(" + fileAmount + ")");
        tvSize.setText(getResources().getString(R.string.already_selected) + "：" + FileHelper.getFormatSize(size));

        // No selection shows the idle background with gray text; any selection switches to the
        // pressed background with white text.
        if (fileAmount==0) {
            btnSend.setBackgroundResource(R.drawable.file_send_btn);
            btnSend.setTextColor(getResources().getColor(R.color.text_gray_little));
        } else {
            btnSend.setBackgroundResource(R.drawable.file_send_pressed);
            btnSend.setTextColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * 描述：隐藏键盘
     */
    private void hideSoftInput() {
        InputMethodManager imm =
                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard only when some view has focus and a window token, since
        // hideSoftInputFromWindow needs that token; otherwise nothing happens.
        if (FileSelectActivity.this.getCurrentFocus() != null
                && FileSelectActivity.this.getCurrentFocus().getWindowToken() != null) {
            imm.hideSoftInputFromWindow(FileSelectActivity.this.getCurrentFocus()
                    .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // An activity receives touches here only when no view consumed them, so an ACTION_DOWN on
        // empty space dismisses the keyboard.
        if (event.getAction() == event.ACTION_DOWN) {
            hideSoftInput();
        }
        return super.onTouchEvent(event);
    }

    /** -------------------------------------------------adapter----------------------------------------------------- */

    private class FileAdapter extends ArrayAdapter<ChatFileModel> {

        private Context context;
        /**
         * The same list object as files_search, passed in by GetFilesTask, so changes made by the
         * search watcher show after notifyDataSetChanged.
         */
        private List<ChatFileModel> files;

        /**
         * Pattern for the time column, with two spaces between date and time.
         */
        private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd  HH:mm");

        public FileAdapter(Context context, List<ChatFileModel> files) {
            super(context, 0, files);
            this.context = context;
            this.files = files;
        }

        @Override
        public int getCount() {
            return files.size();
        }

        @Override
        public ChatFileModel getItem(int position) {
            return files.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids do not stay the same across filtering.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Rows are recycled: a new row is inflated and its children cached in a ViewHolder tag
            // only when no old view is offered.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.im_chat_file, null, true);
                holder = new ViewHolder();
                holder.img_type = (ImageView) convertView.findViewById(R.id.img_type);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tv_size = (TextView) convertView.findViewById(R.id.tv_size);
                holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                holder.tv_from = (TextView) convertView.findViewById(R.id.tv_from);
                holder.cb_file = (CheckBox) convertView.findViewById(R.id.cb_file);
                holder.btnOpen = (Button) convertView.findViewById(R.id.btn_open);
                holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressbar_chat_item_files);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final ChatFileModel fileModel = files.get(position);
            // A recycled view may still be mapped to the file it showed before. That one entry is
            // removed first and the view is then mapped to the new id, so DownloaderHandler does
            // not draw another file's progress into this row.
            downloadItemView.values().remove(convertView);
            downloadItemView.put(fileModel.getId(), convertView);

            String filename = fileModel.getFileName();

            // The type icon is chosen from the file name.
            holder.img_type.setBackgroundResource(ImageUtil.getFileIcon(filename, app));

            // A recycled row that is not downloading has its progress reset to 0, so the previous
            // file's bar does not carry over.
            if (isFileDownloading("" + fileModel.getId())) {
                holder.progressBar.setVisibility(View.VISIBLE);
            } else {
                holder.progressBar.setVisibility(View.INVISIBLE);
                holder.progressBar.setProgress(0);
            }
            holder.tv_name.setText(filename);
            holder.tv_size.setText("" + FileHelper.getFormatSize(fileModel.getFileSize()));

            // Sender time is stored in seconds; multiplying by 1000L in long arithmetic gives
            // milliseconds, so 60 becomes 60000.
            long time = fileModel.getSenderTime() * 1000L;
            String dateTime = format.format(new Date(time));
            holder.tv_time.setText(dateTime);
            holder.cb_file.setChecked(fileModel.isSelect());
            // The checkbox is not clickable, so taps reach the row's click listener, which owns
            // the selection toggle.
            holder.cb_file.setClickable(false);

            // The row's chat is looked up for the "from" label. Chat type 0 is a one-to-one chat
            // whose chat id is parsed as the peer's user id; other types use the chat subject.
            ChatModel chatModel = chatDAO.getChatModel(fileModel.getChatid(), userId);
            String roomName = "";
            if (chatModel.getChattype() == 0) {
                // 单聊
                UserInfo userInfo = LinkManager
                        .getUserProxy()
                        .getUserInfo(FileSelectActivity.this,
                                Integer.valueOf(chatModel.getChatid()).intValue());
                if (ValidUtils.isValid(userInfo)) {
                    if (ValidUtils.isValid(userInfo.getUserName())) {
                        roomName = userInfo.getUserName();
                    }
                }
            } else {
                // 群聊
                roomName = chatModel.getSubject();
            }

            if (ValidUtils.isValid(roomName)) {
                // Names longer than 9 characters keep their first 10 characters and get "...". A
                // 12-character name shows 10 characters plus "...", and a 10-character name gets
                // "..." after all 10.
                if (roomName.length() > 9) {
                    roomName = roomName.substring(0, 10) + "...";
                }
                holder.tv_from.setVisibility(View.VISIBLE);
            } else {
                holder.tv_from.setVisibility(View.GONE);
            }

            // Types 1 and 2 are labelled as groups, and type 0 as a person.
            if (chatModel.getChattype() == 1 || chatModel.getChattype() == 2) {
                holder.tv_from.setText("来自群组：" + roomName);
            } else if (chatModel.getChattype() == 0) {
                holder.tv_from.setText("来自个人：" + roomName);
            }

            // Final visibility of the bar: GONE when not downloading, which overrides the
            // INVISIBLE set above.
            if (isFileDownloading("" + fileModel.getId())) {
                holder.progressBar.setVisibility(View.VISIBLE);
            } else {
                holder.progressBar.setVisibility(View.GONE);
            }

            // Stored download status, read for each row: this activity sets 1 on completion, 2 on
            // pause and 3 on error.
            int downloadStatus = chatDAO.getFileDownloadStatus("" + fileModel.getId());

            // Label precedence: an active download shows pause and status 2 shows paused. Next,
            // status 1, a local path or the downloaded flag shows open, and status 0 or 3 shows
            // download. A file with status 3 but a local path therefore shows open.
            if (isFileDownloading("" + fileModel.getId())) {
                holder.btnOpen.setText(ECloudApp.i().getResources()
                        .getString(R.string.pause));
            } else if (downloadStatus == 2) {
                holder.btnOpen.setText(ECloudApp.i().getResources()
                        .getString(R.string.already_pause));
            } else if (downloadStatus == 1 || !TextUtils.isEmpty(fileModel.getFilePath()) || fileModel.isDownload()) {
                holder.btnOpen.setText(ECloudApp.i().getResources()
                        .getString(R.string.open));
            } else if (downloadStatus == 0 || downloadStatus == 3) {
                holder.btnOpen.setText(ECloudApp.i().getResources()
                        .getString(R.string.down));
            }
            holder.btnOpen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final View convertView = (View) view.getParent();
                    final ChatContentModel chatContentModel = fileModel.toChatContentModel();
                    // The status is read again at tap time, and the same precedence as the label
                    // is applied, so the action matches what the label would show now.
                    int downloadStatus = chatDAO.getFileDownloadStatus("" + fileModel.getId());
                    if (isFileDownloading("" + fileModel.getId())) {
                        // Pause (what 5) and resume (what 6) go through the handler instead of
                        // calling the downloader here, so they run in the same place as the
                        // progress updates.
                        Message message = downloaderHandler.obtainMessage();
                        message.obj = chatContentModel;
                        message.what = 5;
                        downloaderHandler.sendMessage(message);
                        LogHelper.test("暂停下载,message.what = 5");
                    } else if (downloadStatus == 2) {
                        Message message = downloaderHandler.obtainMessage();
                        message.obj = chatContentModel;
                        message.what = 6;
                        downloaderHandler.sendMessage(message);
                        LogHelper.test("开始断点下载,message.what = 6");
                    } else {
                        if (downloadStatus == 1 || !TextUtils.isEmpty(fileModel.getFilePath()) || fileModel.isDownload()) {
                            // Opening reads the model from files_search at this position, the same
                            // list the adapter shows.
                            OpenFileUtil.openFile(files_search.get(position).getFilePath(),
                                    files_search.get(position).getId(), FileSelectActivity.this);
                        } else if (downloadStatus == 0 || downloadStatus == 3) {
                            LogHelper.test("普通文件未下载  点击开始下载");
                            ChatFileModel model = files_search.get(position);

                            ChatCloudFileModel cloudFileModel = null;
                            // URLs that hold both "filehash" and "fullpath" are parsed as cloud
                            // files, and the cloud file's own size and name replace the row's
                            // values.
                            if (ValidUtils.isValid(model.getFileUrl())
                                    && model.getFileUrl().contains("filehash") && model.getFileUrl().contains("fullpath")) {
                                cloudFileModel = ChatCloudFile2Json.getCloudFileModel(model.getFileUrl());
                            }
                            long fileskb;
                            if (cloudFileModel == null) {
                                fileskb = model.getFileSize();
                            } else {
                                fileskb = cloudFileModel.getFilesize();
                            }

                            boolean bool = false;
                            // Integer division twice by 1024 must give more than 5. For 6,291,456
                            // this gives 6, so the download needs confirmation on mobile;
                            // 5,767,168 gives 5 and downloads at once.
                            if (fileskb / 1024 / 1024 > 5) {
                                bool = true;
                            }

                            // A file without a URL cannot be fetched, so the tap does nothing.
                            if (!TextUtils.isEmpty(model.getFileUrl())) {
                                final boolean needShowDialog = bool;
                                // "none" stops with a toast. Only large files on "mobile" ask
                                // first; every other case downloads at once.
                                if (NetworkUtil.isNetworkAvailable().equals("none")) {
                                    Toast.makeText(FileSelectActivity.this, "无法下载附件,请检查网络配置", Toast.LENGTH_SHORT).show();
                                    return;
                                }

                                if (needShowDialog && NetworkUtil.isNetworkAvailable().equals("mobile")) {
                                    CustomSubmitDialogUitl.showSubmitDialog(FileSelectActivity.this,
                                            String.format(getResources().getString(R.string.network_type_hint),
                                                    cloudFileModel == null ? model.getFileName() : cloudFileModel.getFilename()),
                                            new CustomSubmitDialogUitl.SubmitClickListener() {
                                                @Override
                                                public void clickSure() {
                                                    download(convertView, files_search.get(position));
                                                }
                                            });
                                } else {
                                    download(convertView, files_search.get(position));
                                }
                            }
                        }
                    }
                }
            });

            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    hideSoftInput();
                    CheckBox cb = (CheckBox) view.findViewById(R.id.cb_file);
                    boolean isChecked = cb.isChecked();
                    // Counts the ticked rows across the whole displayed list before toggling.
                    int num = 0;
                    for (ChatFileModel model : files) {
                        if (model.isSelect()) {
                            num++;
                        }
                    }
                    // Single-select mode with a tick already present: tapping the ticked row
                    // unticks it, and tapping another row shows a toast and changes nothing. For
                    // example, with row 2 ticked, tapping row 5 shows the toast, and tapping row 2
                    // unticks it.
                    if (num >= 1 && isSingle) {
                        cb.setChecked(false);
                        if (files.get(position).isSelect()) {
                            files.get(position).setSelect(false);
                        } else {
                            Toast.makeText(context, "每次只能选取一个附件！", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        cb.setChecked(!isChecked);
                        files.get(position).setSelect(!isChecked);
                    }
                    // notifyDataSetChanged redraws the checkboxes from the models, and
                    // bottomBarStatus refreshes the count and size.
                    notifyDataSetChanged();
                    bottomBarStatus();
                }
            });

            // The icon has its own listener, so tapping it hides the keyboard without toggling the
            // selection.
            holder.img_type.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideSoftInput();
                }
            });

            return convertView;
        }

        private void open(ChatFileModel model) {

            // A missing local file stops with a toast before any type check.
            File currentPath = new File(model.getFilePath());
            if (!currentPath.exists()) {
                Toast.makeText(context,
                        ECloudApp.i().getResources()
                                .getString(R.string.file_not_exist),
                        Toast.LENGTH_SHORT).show();
                return;
            }

            String fileName = currentPath.toString();

            try {
                // Extension groups are tried in a fixed order, from image first to PPT last, and
                // the first match picks the viewer. Images open in ImageViewActivity, and the
                // other types open through an OpenFiles intent.
                if (checkEndsWithInStringArray(fileName,
                        context.getResources().getStringArray(R.array.fileEndingImage))) {
                    Intent in = new Intent(context, ImageViewActivity.class);
                    in.putExtra(ImageViewActivity.IMAGE_SOURCE_TYPE, ImageViewActivity.IMAGE_SOURCE_FILE);
                    in.putExtra(ImageViewActivity.IMAGE_SOURCE_SOURCE, model.getFilePath());
                    in.putExtra(ImageViewActivity.IMAGE_SOURCE_ID, model.getId());
                    context.startActivity(in);
                } else if (checkEndsWithInStringArray(fileName,
                        context.getResources().getStringArray(R.array.fileEndingWebText))) {
                    Intent intent = OpenFiles.getHtmlFileIntent(currentPath);
                    context.startActivity(intent);

                } else if (checkEndsWithInStringArray(fileName,
                        context.getResources().getStringArray(R.array.fileEndingPackage))) {
                    Intent intent = OpenFiles.getApkFileIntent(currentPath);
                    context.startActivity(intent);

                } else if (checkEndsWithInStringArray(fileName,
                        context.getResources().getStringArray(R.array.fileEndingAudio))) {
                    Intent intent = OpenFiles.getAudioFileIntent(currentPath);
                    context.startActivity(intent);

                } else if (checkEndsWithInStringArray(fileName,
                        context.getResources().getStringArray(R.array.fileEndingVideo))) {
                    Intent intent = OpenFiles.getVideoFileIntent(currentPath);
                    context.startActivity(intent);

                } else if (checkEndsWithInStringArray(fileName,
                        context.getResources().getStringArray(R.array.fileEndingText))) {
                    Intent intent = OpenFiles.getTextFileIntent(currentPath);
                    context.startActivity(intent);

                } else if (checkEndsWithInStringArray(fileName,
                        context.getResources().getStringArray(R.array.fileEndingPdf))) {
                    Intent intent = OpenFiles.getPdfFileIntent(currentPath);
                    context.startActivity(intent);

                } else if (checkEndsWithInStringArray(fileName,
                        context.getResources().getStringArray(R.array.fileEndingWord))) {
                    Intent intent = OpenFiles.getWordFileIntent(currentPath);
                    context.startActivity(intent);

                } else if (checkEndsWithInStringArray(fileName,
                        context.getResources().getStringArray(R.array.fileEndingExcel))) {
                    Intent intent = OpenFiles.getExcelFileIntent(currentPath);
                    context.startActivity(intent);

                } else if (checkEndsWithInStringArray(fileName,
                        context.getResources().getStringArray(R.array.fileEndingPPT))) {
                    Intent intent = OpenFiles.getPPTFileIntent(currentPath);
                    context.startActivity(intent);

                } else {
                    Toast.makeText(context, ECloudApp.i().getResources()
                            .getString(R.string.file_cannot_open), Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {
                // Any exception while building or starting the intent, for example when no app
                // handles that type, ends in the same cannot-open toast.
                Toast.makeText(context,
                        ECloudApp.i().getResources()
                                .getString(R.string.file_cannot_open),
                        Toast.LENGTH_SHORT).show();
            }
        }

        private boolean checkEndsWithInStringArray(String checkItsEnd,
                                                   String[] fileEndings) {
            // Only the checked name is lowercased, so endings match only when listed in lowercase:
            // "PHOTO.JPG" matches ".jpg" but not ".JPG".
            for (String aEnd : fileEndings) {
                if (checkItsEnd.toLowerCase().endsWith(aEnd))
                    return true;
            }
            return false;
        }
    }

    /** 按发送时间倒序排序 **/
    private class SortFileByTime implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            // Raw Comparator that casts both arguments, so it can sort only lists of
            // ChatFileModel.
            ChatFileModel s1 = (ChatFileModel) o1;
            ChatFileModel s2 = (ChatFileModel) o2;
            // Returns 1 when s1 is older, so later sender times sort first; equal times return 0.
            if (s1.getSenderTime() < s2.getSenderTime()) {
                return 1;
            }
            if (s1.getSenderTime() > s2.getSenderTime()) {
                return -1;
            }
            return 0;
        }
    }

    /**
     * Caches a row's child views in the row tag so that getView skips findViewById on recycled
     * rows.
     */
    private class ViewHolder {
        ImageView img_type;
        TextView tv_name;
        TextView tv_size;
        TextView tv_time;
        TextView tv_from;
        CheckBox cb_file;
        /** 打开 */
        Button btnOpen;
        ProgressBar progressBar;
    }

    /**
     * 异步---读取会话文件
     */
    private class GetFilesTask extends AsyncTask<Void, Void, Void> {

        /**
         * Filled off the main thread and read only in onPostExecute.
         */
        private List<ChatFileModel> loadeds;

        @Override
        protected Void doInBackground(Void... params) {
            // Loads and sorts a private copy; the shared lists are replaced on the main thread.
            loadeds = new ArrayList<ChatFileModel>(chatDAO.loadChatFile(userId));
            if (loadeds.size() > 1) {
                Collections.sort(loadeds, new SortFileByTime());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The shared lists are refilled in place rather than reassigned. A new adapter is then
            // set over files_search, which replaces any earlier adapter.
            files.clear();
            files.addAll(loadeds);
            files_search.clear();
            files_search.addAll(files);
            progressBar.setVisibility(View.GONE);
            adapter = new FileAdapter(FileSelectActivity.this, files_search);
            listFile.setAdapter(adapter);
            // Totals are recomputed for the freshly loaded rows.
            bottomBarStatus();
        }
    }

    /** -----------------------------------------附件下载监听------------------------------------------------ */

    /** 下载状态更新的处理Handler */
    private class DownloaderHandler extends Handler {
        private ListView listView;

        DownloaderHandler(ListView listView) {
            this.listView = listView;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message must carry a ChatContentModel in obj with a non-null getFileModel,
            // because the row lookup below uses it before any branch.
            ChatContentModel chatContent = (ChatContentModel) msg.obj;
            adapter.getPosition(chatContent.getFileModel());
            View view = (View) downloadItemView.get(chatContent.getFileModel().getId());
            // The row view is looked up by file id from the last getView call. If no row shows
            // that file now, only the progress (1) is skipped.
            ProgressBar itemProgressBar = view == null ? null : (ProgressBar) view.findViewById(R.id.progressbar_chat_item_files);
            // Message codes: 2 error, 0 completed, 1 progress in arg1, 5 user pause, 6 user
            // resume. Codes 0 and 2 read an optional "file_name" string from the data bundle for
            // the toast.
            if (msg.what == 2) {
                LogHelper.test("下载出错");
                Bundle bundle = msg.getData();
                String filename = "";
                if (bundle != null) {
                    filename = bundle.getString("file_name");
                }
                if (ValidUtils.isValid(filename)) {
                    Toast.makeText(FileSelectActivity.this, "\"" + filename + "\"" + getResources().getString(R.string.chat_content_file_down_fail), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(FileSelectActivity.this, getResources().getString(R.string.chat_content_file_down_fail), Toast.LENGTH_SHORT).show();
                }
            } else if (msg.what == 0) {
                Bundle bundle = msg.getData();
                String filename = "";
                if (bundle != null) {
                    filename = bundle.getString("file_name");
                }
                if (ValidUtils.isValid(filename)) {
                    Toast.makeText(FileSelectActivity.this, "\"" + filename + "\"" + getResources().getString(R.string.chat_content_file_down_scuess), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(FileSelectActivity.this, getResources().getString(R.string.chat_content_file_down_scuess), Toast.LENGTH_SHORT).show();
                }
                // Completion stores status 1, which makes the row show open.
                chatDAO.updateFileDownloadStatus("" + chatContent.getId(), 1);
                LogHelper.test("下载完成");
            } else if (msg.what == 1 && itemProgressBar != null) {
                itemProgressBar.setProgress(msg.arg1);
                LogHelper.test("下载中,msg.arg1=" + msg.arg1);
            }else if (msg.what == 5) {
                // 点击暂停下载
                contentDownLoad.stopDownload(true, chatContent);
                // Pause stops this content's transfer, drops its id from the downloading list and
                // stores status 2. The row then shows paused, and the next tap resumes.
                removeFileDwonloadId("" + chatContent.getId());
                chatDAO.updateFileDownloadStatus("" + chatContent.getId(), 2);
                LogHelper.test("暂停下载");
            } else if (msg.what == 6) {
                // 点击重新开始下载
                setFileDwonloadId("" + chatContent.getId());
                // Resume adds the id again before queuing, so the row shows pause immediately.
                contentDownLoad.addDownload(chatContent);
                LogHelper.test("接着下载");
            }

            // Throttles redraws: a refresh is scheduled 100 ms ahead only if more than 100 ms have
            // passed since the last one was scheduled. Messages at t, t+50 and t+150 ms therefore
            // schedule two refreshes, not three; notifyTime is 0 only before the first.
            if (notifyTime == 0 || System.currentTimeMillis() - notifyTime > 100) {
                notifyTime = System.currentTimeMillis();
                downloaderHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                }, 100);
            }

        }
    }

    @Override
    public void onComplete(ChatContentModel chatContent) {
        // Called by the downloader when a transfer ends. The toast and status 1 are applied in
        // handleMessage case 0, while the stored records are updated directly here.
        Message message = downloaderHandler.obtainMessage();
        message.what = 0;
        Bundle bundle = new Bundle();
        bundle.putString("file_name", chatContent.getAttachmentName());
        message.setData(bundle);
        message.obj = chatContent;
        downloaderHandler.sendMessage(message);
        // Stores the finished local path against the attachment URL.
        chatDAO.updateAttachmentByUrl(chatContent.getAttachmentUrl(), chatContent.getAttachment(), 2);
        ChatFileModel fileModel = chatContent.getFileModel();
        // The id is dropped from the downloading list, so the row no longer shows pause.
        removeFileDwonloadId("" + fileModel.getId());
        fileModel.setDownload(true);

        // 更新下载完成之后文件地址
        fileModel.setFilePath(chatContent.getAttachment());
        // The model gets the downloaded flag and local path and is saved, so a later reload shows
        // open.
        chatDAO.updateChateFile(fileModel);

        LogHelper.test("DownloadListener---onComplete");
    }

    /*
     * 更新进度
     */
    @Override
    public void onTransferred(int num, ChatContentModel chatContent) {
        // The progress value travels in arg1 and is applied to the row's bar in case 1.
        Message message = downloaderHandler.obtainMessage();
        message.what = 1;
        message.arg1 = num;
        message.obj = chatContent;
        downloaderHandler.sendMessage(message);
        LogHelper.test("FileSelectionActivity,DownloadListener----onTransferred,num=" + num);
    }

    @Override
    public void onError(ChatContentModel chatContent) {
        LogHelper.test("FileSelectionActivity,DownloadListener----onError");
        // An error drops the id and stores status 3, which the row shows as download so the user
        // can retry. The message carries no file name.
        removeFileDwonloadId("" + chatContent.getFileModel().getId());
        chatDAO.updateFileDownloadStatus("" + chatContent.getFileModel().getId(), 3);
        Message message = downloaderHandler.obtainMessage();
        message.what = 2;
        message.obj = chatContent;
        downloaderHandler.sendMessage(message);
    }

    /**
     * User pauses are recorded in the handler's case 5, so this callback changes nothing.
     */
    @Override
    public void onPause(ChatContentModel chatContent) {
    }

    /**
     * 描述：移除正在下载的队列
     *
     * @param downloadID 附件ID
     */
    public static void removeFileDwonloadId(String downloadID) {
        // List.remove(Object) drops one matching string, comparing ids by value, so "42" removes
        // an entry "42".
        fileDownLoadCache.remove(downloadID);
    }

    /**
     * 描述：加入到正在下载的队列
     *
     * @param downloadID 附件ID
     */
    public void setFileDwonloadId(String downloadID) {
        // The list is static, so the mark is seen by any instance of this activity until it is
        // removed or cleared in onDestroy.
        fileDownLoadCache.add(downloadID);
    }

    /**
     * 描述：判断是否在正在下载队列
     *
     * @param downloadID 附件ID
     */
    public boolean isFileDownloading(String downloadID) {
        // A row counts as downloading while its id string is in the static list.
        return fileDownLoadCache.contains(downloadID);
    }

    /**
     * 描述：附件下载
     *
     * @param convertView listView对应视图
     * @param fileModel   下载的附件
     */
    private void download(View convertView, ChatFileModel fileModel) {
        // The id is marked and the list redrawn right after queuing, so the row switches to pause
        // at once.
        setFileDwonloadId("" + fileModel.getId());
        contentDownLoad.addDownload(fileModel.toChatContentModel());
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any transfer and clears the static id list and the view map, so no later callback
        // or new instance sees stale rows.
        if (contentDownLoad != null) {
            contentDownLoad.stopDownload();
        }
        fileDownLoadCache.clear();
        downloadItemView.clear();
    }

    @Override
    protected String getTAG() {
        return TAG;
    }
}
