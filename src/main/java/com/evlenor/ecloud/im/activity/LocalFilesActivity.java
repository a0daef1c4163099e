/*
 * Shows the files exchanged in one chat as a searchable list. The user can open, download, pause
 * or resume each file, or, in edit mode, select several to download, forward or delete. A
 * background task reads the files from ChatDAO into two lists: files holds every file of the chat
 * newest first, and files_search holds the filtered subset that the adapter displays. Downloads go
 * through a ChatContentDownLoad whose listener callbacks post numbered messages to
 * DownloaderHandler, which updates progress bars, stored download status and toasts and then
 * refreshes the list. Files in flight are tracked in a static list of id strings, and rows are
 * found again through a map from file id to the last row view bound for it.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evlenor.ecloud.BaseActivity;
import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.communication.NetworkUtil;
import com.evlenor.ecloud.ec.brower.OpenFileUtil;
import com.evlenor.ecloud.im.collection.BaseDialog;
import com.evlenor.ecloud.im.collection.ChooseDialog;
import com.evlenor.ecloud.model.ChatCloudFileModel;
import com.evlenor.ecloud.model.ChatContentModel;
import com.evlenor.ecloud.model.ChatFileModel;
import com.evlenor.ecloud.store.ChatDAO;
import com.evlenor.ecloud.utils.ChatCloudFile2Json;
import com.evlenor.ecloud.utils.ChatContentDownLoad;
import com.evlenor.ecloud.utils.CustomSubmitDialogUitl;
import com.evlenor.ecloud.utils.FileHelper;
import com.evlenor.ecloud.utils.ImageUtil;
import com.evlenor.ecloud.utils.LogHelper;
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
 * Implements the downloader's listener so completion, progress and errors come back to this
 * activity; onCreate sets the listener before calling startDownload.
 */
public class LocalFilesActivity extends BaseActivity implements ChatContentDownLoad.ContentDownloadListener {
    public static final String TAG = "LocalFilesActivity";
    private ListView listFile;
    private FileAdapter adapter;
    private Button btnBack;
    private TextView tvTitle;
    /**
     * Every file of the chat, newest first; it is replaced wholesale after a delete and is the
     * source each time the search text changes.
     */
    private List<ChatFileModel> files = new ArrayList<>();
    /**
     * The filtered list shown in the list view. The adapter keeps this same list object, so
     * filtering and deleting change it in place; assigning a new list here would leave the adapter
     * showing the old one.
     */
    private List<ChatFileModel> files_search;
    private LinearLayout layoutButton;
    private TextView tv_download, tv_forwarding, tv_delete;
    private int userId;
    private String chatid;
    private ECloudApp app;
    private ChatDAO chatDAO;
    /**
     * True while edit mode is on; getView reads it to show checkboxes instead of the open button,
     * and row taps toggle selection only while it is set.
     */
    private boolean batch;
    private ProgressBar progressBar;
    private ImageView iv_clear_input;
    private LinearLayout search_layout, search_edit_layout;
    private TextView tv_search_cancel;
    private EditText editSearch;
    private ChatContentDownLoad contentDownLoad;
    private DownloaderHandler downloaderHandler;
    /**
     * Maps a file id to the row view last bound for it in getView. Because rows are recycled, one
     * view can sit under several ids, and a file never scrolled into view has no entry; the
     * download handler drops messages for ids not found here.
     */
    private HashMap<Integer, View> downloadItemView = new HashMap<>();
    private RelativeLayout files_rl, otherFiles_rl, imageFiles_rl;
    /**
     * String forms of the ids of files being downloaded. Being static, it is shared by every
     * instance of this activity in the process; it is emptied when the search text changes and in
     * onDestroy.
     */
    private static List<String> fileDownLoadCache = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_helper);
        // On recreation chatid comes from the saved state, otherwise from the launching intent;
        // onSaveInstanceState writes it back under the same key.
        if (savedInstanceState != null) {
            chatid = savedInstanceState.getString("chatid");
        } else {
            Intent intent = getIntent();
            chatid = intent.getStringExtra("chatid");
        }
        // The downloader is built first, and its listener is set and it is started only after init
        // has created the views and the handler that its callbacks use.
        contentDownLoad = new ChatContentDownLoad(this, ECloudApp.i().getLoginInfo());
        init();
        setListener();
        contentDownLoad.setDownloadListener(this);
        contentDownLoad.startDownload();
        // The spinner is hidden here and is not shown again while the list loads in the
        // background.
        progressBar.setVisibility(View.GONE);
        // Runs on the thread pool executor, so this load does not wait behind other AsyncTasks
        // queued on the serial executor.
        new GetFilesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("chatid", chatid);
    }

    private void init() {
        app = (ECloudApp) getApplicationContext();
        chatDAO = ChatDAO.getInstance();
        userId = app.getLoginInfo().getUserid();
        files_search = new ArrayList<>();
        downloadItemView = new HashMap<>();
        initHeader();
        setTopTitle(R.string.file_selection);
        setFunctionText(getString(R.string.edit));
        search_layout = (LinearLayout) findViewById(R.id.search_layout);
        search_edit_layout = (LinearLayout) findViewById(R.id.search_edit_layout);
        editSearch = (EditText) findViewById(R.id.et_search_input);
        iv_clear_input = (ImageView) findViewById(R.id.iv_clear_input);
        tv_search_cancel = (TextView) findViewById(R.id.tv_search_cancel);
        search_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearchView();
            }
        });
        // Clearing the text fires the text watcher with an empty query, which refills files_search
        // with every file before the search bar is hidden.
        tv_search_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editSearch.setText("");
                hideSearchView();
            }
        });
        iv_clear_input.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editSearch.setText("");
                iv_clear_input.setVisibility(View.INVISIBLE);
            }
        });
        tv_download = (TextView) findViewById(R.id.tv_download);
        tv_forwarding = (TextView) findViewById(R.id.tv_forwarding);
        tv_delete = (TextView) findViewById(R.id.tv_delete);
        layoutButton = (LinearLayout) findViewById(R.id.layout_button);
        listFile = (ListView) findViewById(R.id.list_file);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Created here, on the main thread, so its messages are handled on the main thread, where
        // the views may be touched.
        downloaderHandler = new DownloaderHandler(listFile);
    }

    private void hideSearchView() {
        search_edit_layout.setVisibility(View.GONE);
        search_layout.setVisibility(View.VISIBLE);
        hideSoftInput();
    }

    private void showSearchView() {
        search_layout.setVisibility(View.GONE);
        search_edit_layout.setVisibility(View.VISIBLE);
        iv_clear_input.setVisibility(View.INVISIBLE);
        showInput();
    }

    /**
     * 显示输入法面板
     */
    private void showInput() {
        // Focus is requested first so the keyboard attaches to the search field.
        editSearch.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(editSearch, 0);
    }

    private void setListener() {
        tv_download.setOnClickListener(clickListener);
        tv_forwarding.setOnClickListener(clickListener);
        tv_delete.setOnClickListener(clickListener);

        editSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The query and each file name are lower-cased before the substring test, so
                // matching ignores case: "Rep" becomes "rep" and matches "Q3_Report.pdf". An empty
                // query adds every file.
                String content = s.toString().toLowerCase();
                if (ValidUtils.isValid(content)) {
                    iv_clear_input.setVisibility(View.VISIBLE);
                } else {
                    iv_clear_input.setVisibility(View.INVISIBLE);
                }
                files_search.clear();
                if (files == null) {
                    return;
                }
                // Filtering clears the in-flight markers and stops the downloader, then restarts
                // it once the list is rebuilt. Rows drawn after a search therefore take their
                // label from the stored status, not from a running download.
                fileDownLoadCache.clear();
                contentDownLoad.stopDownload();
                for (int i = 0; i < files.size(); i++) {
                    ChatFileModel chatFileModel = files.get(i);
                    if (!ValidUtils.isValid(content)) {
                        files_search.add(chatFileModel);
                    } else {
                        if (ValidUtils.isValid(chatFileModel.getFileName())) {
                            if (chatFileModel.getFileName().toLowerCase().contains(content))
                                files_search.add(chatFileModel);
                        }
                    }
                }
                // The adapter is null until GetFilesTask finishes, so a query typed before the
                // load completes only changes files_search.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                contentDownLoad.startDownload();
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
    protected void call() {
        super.call();
        // The mode is read from the function button's text. Showing the edit string means edit
        // mode is off, so this branch turns it on and clears every earlier selection in the
        // visible list; the other branch turns it off and leaves selections as they are.
        if (getString(R.string.edit).equals(funTextButton.getText())) {
            layoutButton.setVisibility(View.VISIBLE);
            setFunctionText(getString(R.string.cancel));
            for (ChatFileModel file : files_search) {
                file.setSelect(false);
            }
            batch = true;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else {
            layoutButton.setVisibility(View.GONE);
            setFunctionText(getString(R.string.edit));
            batch = false;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 隐藏键盘
     */
    private void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = getCurrentFocus();
        // With no focused view there is no window token to hide the keyboard from, so the method
        // returns.
        if (focus == null) {
            return;
        }
        imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that reach the activity, meaning those no child view consumed, close the
        // keyboard on press.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            hideSoftInput();
        }
        return super.onTouchEvent(event);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btn_back) {
                finish();
            } else if (v.getId() == R.id.tv_download) {
                int selectedCount = 0;
                int toDownloadCount = 0;
                for (ChatFileModel file : files_search) {
                    if (file.isSelect()) {
                        selectedCount++;
                        if (file.isDownload() && !TextUtils.isEmpty(file.getFilePath())) {

                        } else {
                            toDownloadCount++;
                            View itemView = downloadItemView.get(file.getId());
                            // A download starts only for a file whose row has been bound at least
                            // once. A selected file without a row is counted but not started.
                            if (null != itemView) {
                                download(itemView, file);
                            }
                        }
                    }
                }
                if (selectedCount < 1) {
                    Toast.makeText(LocalFilesActivity.this, "还没选择文件", Toast.LENGTH_SHORT).show();
                    return;
                }
                // toDownloadCount == 0 means every selected file is already downloaded.
                if (toDownloadCount == 0 && files_search.size() > 0) {
                    Toast.makeText(LocalFilesActivity.this, ECloudApp.i().getResources()
                            .getString(R.string.select_already_download), Toast.LENGTH_SHORT).show();
                }
            } else if (v.getId() == R.id.tv_forwarding) {
                int i = 0;
                for (ChatFileModel file : files_search) {
                    if (file.isSelect())
                        i++;
                }
                if (i < 1) {
                    Toast.makeText(LocalFilesActivity.this, "还没选择文件", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Each selected file becomes one map for the forward screen, with keys name,
                // filesize and url and, depending on the case, value, cloudfile and filepath.
                ArrayList<HashMap<String, Object>> batch_files = new ArrayList<>();
                for (ChatFileModel file : files_search) {
                    if (!file.isSelect())
                        continue;
                    HashMap<String, Object> datas = new HashMap<>();
                    if (file.getFileUrl() == null && TextUtils.isEmpty(file.getFileUrl())) {
                        datas.put("value", file.getFilePath());
                    } else if (file.getFileUrl().contains("is_save_to_cloud") && file.getFileUrl().contains("filehash")) {
                        datas.put("cloudfile", true);
                        datas.put("value", file.getFileUrl());
                    }
                    datas.put("filesize", file.getFileSize());
                    datas.put("name", file.getFileName());
                    // FileValidThread sets expireFlag to 1 when the server reports the file
                    // invalid; a flagged file also carries its local path under filepath, next to
                    // the URL.
                    if (file.getExpireFlag() == 0) {
                        datas.put("url", file.getFileUrl());
                    } else {
                        datas.put("filepath", file.getFilePath());
                        datas.put("url", file.getFileUrl());
                    }
                    batch_files.add(datas);
                }
                if (batch_files.size() < 1) {
                    return;
                }
                Intent intent = new Intent(LocalFilesActivity.this, ForwardActivity.class);
                // ForwardActivity receives contentType 4 and the batch_forward list. The list
                // travels as a Serializable extra, which ArrayList and HashMap support.
                intent.putExtra("contentType", 4);
                intent.putExtra("batch_forward", batch_files);
                startActivity(intent);
            } else if (v.getId() == R.id.tv_delete) {
                int i = 0;
                for (ChatFileModel file : files_search) {
                    if (file.isSelect())
                        i++;
                }
                if (i < 1) {
                    Toast.makeText(LocalFilesActivity.this, "还没选择文件", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (files_search.size() < 1) {
                    Toast.makeText(LocalFilesActivity.this, "还没选择文件", Toast.LENGTH_SHORT).show();
                } else {
                    // Files are removed only after the user confirms in the dialog; the negative
                    // button does nothing.
                    new ChooseDialog.Builder(LocalFilesActivity.this)
                            .setContent(ECloudApp.i().getResources().getString(R.string.confirm_file_delete))
                            .setTitle(ECloudApp.i().getResources().getString(R.string.hint))
                            .setPositiveBtn(ECloudApp.i().getResources().getString(R.string.delete_lable),
                                    new BaseDialog.BaseDialogClickListener.OnActiconListener() {
                                        @Override
                                        public void onClick() {
                                            // Removing at index i shifts the next file into slot
                                            // i, so i is stepped back to test that slot again.
                                            // With selected files at 1 and 2, index 1 is removed,
                                            // i returns to 0, and the loop then reaches 1, which
                                            // now holds the former index 2.
                                            for (int i = 0; i < files_search.size(); i++) {
                                                ChatFileModel file = files_search.get(i);
                                                if (file.isSelect()) {
                                                    // The local copy is deleted if its path exists on
                                                    // disk, and the store row is deleted by id in every
                                                    // case, including files never downloaded.
                                                    if (!TextUtils.isEmpty(file.getFilePath())) {
                                                        File f = new File(file.getFilePath());
                                                        if (f.exists()) {
                                                            f.delete();
                                                        }
                                                    }
                                                    files_search.remove(i);
                                                    i--;
                                                    chatDAO.deleteChatFile(file.getId());
                                                }
                                            }
                                            adapter.notifyDataSetChanged();
                                            files.clear();
                                            // The filtered list has already been pruned above; the
                                            // master list is then replaced by what the store
                                            // returns for this chat.
                                            files = chatDAO.loadFileByChat(userId, chatid);
                                            Collections.sort(files, new SortFileByTime());
                                        }
                                    })
                            .setNegativeBtn(ECloudApp.i().getResources().getString(R.string.cancel), new BaseDialog.BaseDialogClickListener.OnCancelListener() {
                                @Override
                                public void onClick() {
                                }
                            })
                            .build().show();
                }
            }
        }
    };


    private class GetFilesTask extends AsyncTask<Void, Void, Void> {
        private final ArrayList<ChatFileModel> loadeds = new ArrayList<>();

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // This runs on a worker thread and fills a private list. Both shared lists and
                // the adapter are filled in onPostExecute, on the main thread.
                loadeds.addAll(chatDAO.loadFileByChat(userId, chatid));
                Collections.sort(loadeds, new SortFileByTime());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Appends rather than replaces, so both lists must be empty when the task starts;
            // onCreate starts it once.
            files.addAll(loadeds);
            if (files_search == null) {
                files_search = new ArrayList<>();
            }
            if (files != null) {
                files_search.addAll(files);
            }
            progressBar.setVisibility(View.GONE);
            // With no files the edit button is hidden, so edit mode cannot be entered on an empty
            // list.
            if (files_search == null || files_search.size() == 0) {
                hiddenFunctionText();
            }
            // The adapter is given files_search itself, which is why the rest of the activity
            // changes that list in place.
            adapter = new FileAdapter(LocalFilesActivity.this, files_search, false);
            listFile.setAdapter(adapter);
        }
    }

    /**
     * Inside this class, files means the list passed to the constructor, which is files_search and
     * not the activity's full list.
     */
    private class FileAdapter extends ArrayAdapter<ChatFileModel> {

        private Context context;
        private List<ChatFileModel> files;
        private SimpleDateFormat format;

        public FileAdapter(Context context, List<ChatFileModel> files, boolean isAll) {
            super(context, 0, files);
            this.context = context;
            this.files = files;
            // Sender times are shown as the date, two spaces, then the 24-hour time.
            this.format = new SimpleDateFormat("yyyy-MM-dd  HH:mm");
        }

        /**
         * getCount and getItem read the same list that the superclass holds, so both follow
         * files_search as it changes.
         */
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
            // The row position doubles as the item id, so ids change when the filter changes.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.list_item_file_helper, null, true);
                holder = new ViewHolder();
                holder.img_type = (ImageView) convertView.findViewById(R.id.img_type);
                holder.img_action = (ImageView) convertView.findViewById(R.id.img_action);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tv_size = (TextView) convertView.findViewById(R.id.tv_size);
                holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                holder.tv_from = (TextView) convertView.findViewById(R.id.tv_from);
                holder.cb_file = (CheckBox) convertView.findViewById(R.id.cb_file);
                holder.btnOpen = (Button) convertView.findViewById(R.id.btn_open);
                holder.tv_cloud_flag = (TextView) convertView.findViewById(R.id.cloud_flag);
                holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressbar_chat_item_file);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final ChatFileModel file = files.get(position);
            int id = file.getId();
            // Each bind records this row under the file id, so the download handler and the
            // download button can reach it later.
            downloadItemView.put(id, convertView);

            // A URL holding both filehash and fullpath marks a cloud file and shows the cloud
            // flag; the same test selects cloud parsing in the download branch below.
            if (file.getFileUrl() != null && file.getFileUrl().contains("filehash") && file.getFileUrl().contains("fullpath"))
                holder.tv_cloud_flag.setVisibility(View.VISIBLE);
            else holder.tv_cloud_flag.setVisibility(View.GONE);

            String filename = file.getFileName();
            int type = ImageUtil.getFileIcon(filename, app);
            holder.img_type.setBackgroundResource(type);
            holder.img_action.setVisibility(View.GONE);
            holder.tv_name.setText(filename);
            holder.tv_size.setText(FileHelper.getFormatSize(file.getFileSize()));
            // Sender time is stored in seconds; multiplying by 1000L in long arithmetic gives the
            // milliseconds Date expects without int overflow.
            long ts = file.getSenderTime() * 1000L;
            String time = format.format(new Date(ts));
            holder.tv_time.setText(time);
            holder.cb_file.setChecked(file.isSelect());
            // The checkbox takes no taps itself; the row's click listener flips it together with
            // the model's selection.
            holder.cb_file.setClickable(false);
            if (batch) {
                holder.cb_file.setVisibility(View.VISIBLE);
                holder.btnOpen.setVisibility(View.GONE);

            } else {
                holder.cb_file.setVisibility(View.GONE);
                holder.btnOpen.setVisibility(View.VISIBLE);
            }
            // The progress bar is shown while the id is in the in-flight list, whatever the stored
            // status says.
            if (isFileDownloading("" + file.getId())) {
                holder.progressBar.setVisibility(View.VISIBLE);
            } else {
                holder.progressBar.setVisibility(View.GONE);
            }
            // 下载状态：0 未下载，1 已下载，2 已暂停，3 下载出错
            int down_status = chatDAO.getFileDownloadStatus("" + file.getId());
            if (isFileDownloading("" + file.getId())) {
                holder.btnOpen.setText(ECloudApp.i().getResources().getString(R.string.pause));
            } else if (down_status == 2) {
                holder.btnOpen.setText(ECloudApp.i().getResources().getString(R.string.already_pause));
            } else {
                if (down_status == 1 ||
                        (!TextUtils.isEmpty(file.getFilePath()) || file.isDownload())) {
                    holder.btnOpen.setText(ECloudApp.i().getResources().getString(R.string.open));
                } else if (down_status == 0 ||
                        down_status == 3) {

                    holder.btnOpen.setText(ECloudApp.i().getResources().getString(R.string.down));
                }
            }
            holder.btnOpen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button's parent is taken as the row view to pass to download.
                    View convertView = (View) v.getParent();
                    ChatContentModel fileModel = file.toChatContentModel();
                    // The tap follows the same priority as the label: pause via message 5, resume
                    // via message 6, open the local file, or, for stored status 0, start a new
                    // download.
                    if (isFileDownloading("" + file.getId())) {
                        Message msg = downloaderHandler.obtainMessage();
                        msg.obj = fileModel;
                        msg.what = 5;
                        downloaderHandler.sendMessage(msg);
                        LogHelper.test("暂停下载,message.what = 5");
                    } else {
                        if (chatDAO.getFileDownloadStatus("" + file.getId()) == 2) {
                            Message msg = downloaderHandler.obtainMessage();
                            msg.obj = fileModel;
                            msg.what = 6;
                            downloaderHandler.sendMessage(msg);
                            LogHelper.test("开始断点下载,message.what = 6");
                        } else {
                            if (chatDAO.getFileDownloadStatus("" + file.getId()) == 1 ||
                                    (!TextUtils.isEmpty(file.getFilePath()) || file.isDownload())) {
                                OpenFileUtil.openFile(files_search.get(position).getFilePath(), files_search.get(position).getId(), LocalFilesActivity.this);
                            } else if (chatDAO.getFileDownloadStatus("" + file.getId()) == 0) {
                                LogHelper.test("普通文件未下载  点击开始下载");
                                ChatFileModel chatFile = files_search.get(position);
                                ChatCloudFileModel cloudFileModel = new ChatCloudFileModel();
                                long filesize = 0;
                                // cloudFileModel starts as a fresh model and is replaced by the
                                // parsed cloud details only when the URL carries filehash and
                                // fullpath. filesize comes from cloudFileModel whenever it is
                                // non-null, and from the chat file only when parsing returned
                                // null.
                                if (ValidUtils.isValid(chatFile.getFileUrl()) && chatFile.getFileUrl().contains("filehash") && chatFile.getFileUrl().contains("fullpath")) {
                                    cloudFileModel = ChatCloudFile2Json.getCloudFileModel(chatFile.getFileUrl());
                                }
                                if (cloudFileModel == null) {
                                    filesize = chatFile.getFileSize();
                                } else {
                                    filesize = cloudFileModel.getFilesize();
                                }
                                // 大于 5MB 的文件在移动网络下先提示
                                boolean needAlert = false;
                                // Integer division floors to whole megabytes before comparing, so
                                // a prompt needs at least 6 MB: 6,291,456 bytes gives 6 and
                                // prompts, while 6,000,000 bytes gives 5 and does not.
                                if ((filesize / 1024 / 1024) > 5) {
                                    needAlert = true;
                                } else {
                                    needAlert = false;
                                }
                                // Nothing happens for a file without a URL. With no network a
                                // toast is shown; on a mobile connection a large file first goes
                                // through the submit dialog, which is handed download as its
                                // action; otherwise the download starts at once.
                                if (!TextUtils.isEmpty(chatFile.getFileUrl())) {
                                    if (NetworkUtil.isNetworkAvailable().equals("none")) {
                                        Toast.makeText(LocalFilesActivity.this, "无法下载附件,请检查网络配置", Toast.LENGTH_SHORT).show();
                                    } else {
                                        if (needAlert && NetworkUtil.isNetworkAvailable().equals("mobile")) {
                                            CustomSubmitDialogUitl.showSubmitDialog(LocalFilesActivity.this, String.format(getResources()
                                                            .getString(R.string.network_type_hint)
                                                    , cloudFileModel == null ? chatFile.getFileName() : cloudFileModel.getFilename())
                                                    , () -> download(convertView, files_search.get(position))
                                            );
                                        } else {
                                            download(convertView, files_search.get(position));
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            });
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Outside edit mode a row tap only closes the keyboard.
                    if (batch) {
                        CheckBox cb = (CheckBox) view.findViewById(R.id.cb_file);
                        boolean isChecked = cb.isChecked();
                        cb.setChecked(!isChecked);
                        files.get(position).setSelect(!isChecked);
                        // Only a file that has just become selected, and whose content type is not
                        // 9, is checked against the server on a new thread; unselecting starts
                        // nothing.
                        if (!isChecked &&
                                files.get(position).getContenttype() != 9) {
                            FileValidThread fileValidThread = new FileValidThread(files.get(position));
                            fileValidThread.start();
                        }
                    }
                    hideSoftInput();
                }
            });

            return convertView;
        }


        private class ViewHolder {
            ImageView img_type, img_action;
            TextView tv_name, tv_size, tv_time, tv_from;
            CheckBox cb_file;
            Button btnOpen;
            ProgressBar progressBar;
            TextView tv_cloud_flag;
        }
    }

    /**
     * Asks the server, off the main thread, whether the file behind a model's URL is still valid,
     * and sets expireFlag to 1 on that same model object when it is not. Nothing is written to the
     * store and the list is not refreshed, so only later reads of the model, such as forwarding,
     * see the flag.
     */
    public static class FileValidThread extends Thread {
        private ChatFileModel model;

        public FileValidThread(ChatFileModel model) {
            this.model = model;
        }

        @Override
        public void run() {
            super.run();
            boolean isFileValidInServer = ChatContentDownLoad.isFileValidInServer(model.getFileUrl());
            if (!isFileValidInServer) {
                // 服务器上文件已失效，标记为过期
                model.setExpireFlag(1);
            }
        }
    }

    /**
     * Marks the id as in flight, queues the file's ChatContentModel with the downloader, and
     * refreshes the list so the row's progress bar and pause label appear.
     */
    private void download(View convertView, ChatFileModel fileModel) {
        if (fileModel.getFileUrl() != null && fileModel.getFileUrl().contains("filehash") && fileModel.getFileUrl().contains("fullpath")) {
            ChatCloudFileModel cloudFileModel = new ChatCloudFileModel();
            cloudFileModel = ChatCloudFile2Json.getCloudFileModel(fileModel.getFileUrl());
        }
        setFileDwonloadId("" + fileModel.getId());
        contentDownLoad.addDownload(fileModel.toChatContentModel());
        adapter.notifyDataSetChanged();
    }

    private class DownloadCloudFileListener {
        View view;
        ProgressBar progressBar;

        DownloadCloudFileListener(View view) {
            this.view = view;
            progressBar = (ProgressBar) view.findViewById(R.id.progressbar_chat_item_file);
            progressBar.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Orders files by sender time, newest first: times 200 and 100 compare as -1, so 200 goes
     * ahead. Equal times give 0, and Collections.sort is stable, so their loaded order is kept.
     */
    private class SortFileByTime implements Comparator {
        @Override
        public int compare(Object arg0, Object arg1) {
            ChatFileModel m1 = (ChatFileModel) arg0;
            ChatFileModel m2 = (ChatFileModel) arg1;
            if (m1.getSenderTime() < m2.getSenderTime()) {
                return 1;
            } else if (m1.getSenderTime() > m2.getSenderTime()) {
                return -1;
            } else {
                return 0;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the downloader and emptying the static in-flight list means a later instance
        // starts with no file marked as downloading.
        if (contentDownLoad != null) {
            contentDownLoad.stopDownload();
        }
        downloadItemView.clear();
        fileDownLoadCache.clear();
    }

    @Override
    public void onComplete(ChatContentModel file) {
        Message msg = downloaderHandler.obtainMessage();
        msg.what = 0;
        Bundle bundle = new Bundle();
        bundle.putString("file_name", file.getAttachmentName());
        msg.setData(bundle);
        msg.obj = file;
        downloaderHandler.sendMessage(msg);
        chatDAO.updateAttachmentByUrl(file.getAttachmentUrl(), file.getAttachment(), 2);
        ChatFileModel fileModel = file.getFileModel();
        removeFileDwonloadId("" + fileModel.getId());
        fileModel.setDownload(true);
        fileModel.setFilePath(file.getAttachment());
        chatDAO.updateChateFile(fileModel);
        LogHelper.test("DownloadListener---onComplete");
    }

    @Override
    public void onTransferred(int percent, ChatContentModel file) {
        Message msg = downloaderHandler.obtainMessage();
        msg.what = 1;
        msg.arg1 = percent;
        msg.obj = file;
        downloaderHandler.sendMessage(msg);
    }

    @Override
    public void onError(ChatContentModel file) {
        removeFileDwonloadId("" + file.getFileModel().getId());
        chatDAO.updateFileDownloadStatus("" + file.getFileModel().getId(), 3);
        Message msg = downloaderHandler.obtainMessage();
        msg.what = 2;
        msg.obj = file;
        downloaderHandler.sendMessage(msg);
    }

    @Override
    public void onPause(ChatContentModel file) {
    }

    /**
     * Handles every download event on the main thread: what 0 is completion, 1 progress, 2 error,
     * 5 pause and 6 resume.
     */
    private class DownloaderHandler extends Handler {
        private ListView listView;
        private long notifyTime;

        DownloaderHandler(ListView listView) {
            this.listView = listView;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every sender sets obj to a ChatContentModel, so the cast holds for all five message
            // kinds.
            ChatContentModel file = (ChatContentModel) msg.obj;
            View item = downloadItemView.get(file.getFileModel().getId());
            // Without a bound row the message is dropped before any branch runs, including the
            // status writes for completion and pause and the requeue for resume.
            if (item == null) {
                return;
            }
            ProgressBar mprogressBar = (ProgressBar) item.findViewById(R.id.progressbar_chat_item_file);
            if (msg.what == 0) {
                Bundle bundle = msg.getData();
                String fileName = "";
                if (bundle != null) {
                    fileName = bundle.getString("file_name");
                }
                if (ValidUtils.isValid(fileName)) {
                    Toast.makeText(LocalFilesActivity.this, "\"" + fileName + "\"" +
                            getResources().getString(R.string.chat_content_file_down_scuess), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(LocalFilesActivity.this, getResources().getString(R.string.chat_content_file_down_scuess), Toast.LENGTH_SHORT).show();
                }
                // Completion stores status 1 under the content model's id.
                chatDAO.updateFileDownloadStatus("" + file.getId(), 1);
                LogHelper.test("下载完成");
            } else if (msg.what == 1) {
                mprogressBar.setProgress(msg.arg1);
                LogHelper.test("下载中,msg.arg1=" + msg.arg1);
            } else if (msg.what == 2) {
                LogHelper.test("下载出错");
                Bundle bundle = msg.getData();
                String fileName = "";
                if (bundle != null) {
                    fileName = bundle.getString("file_name");
                }
                if (ValidUtils.isValid(fileName)) {
                    Toast.makeText(LocalFilesActivity.this, "\"" + fileName + "\"" +
                            getResources().getString(R.string.chat_content_file_down_fail), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(LocalFilesActivity.this, getResources().getString(R.string.chat_content_file_down_fail), Toast.LENGTH_SHORT).show();
                }
            } else if (msg.what == 5) {
                // Pause stops this one download, removes its marker and stores status 2, so the
                // row shows paused and its next tap sends message 6.
                contentDownLoad.stopDownload(true, file);
                removeFileDwonloadId("" + file.getId());
                chatDAO.updateFileDownloadStatus("" + file.getId(), 2);
                LogHelper.test("暂停下载");
            } else if (msg.what == 6) {
                // Resume marks the id in flight again and requeues the same content model with the
                // downloader.
                setFileDwonloadId("" + file.getId());
                contentDownLoad.addDownload(file);
                LogHelper.test("接着下载");
            }
            // 限制刷新频率，避免频繁刷新列表
            if (notifyTime == 0 || (System.currentTimeMillis() - notifyTime) > 100) {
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

    /**
     * Removes one occurrence of the id; it is static, so it can be called without an instance.
     */
    public static void removeFileDwonloadId(String msId) {
        fileDownLoadCache.remove(msId);
    }

    /**
     * Adds the id without checking for an existing copy, so each add needs its own remove before
     * isFileDownloading returns false.
     */
    public void setFileDwonloadId(String msId) {
        fileDownLoadCache.add(msId);
    }

    /**
     * Ids are compared as strings, so callers pass "" + id, matching how the adds build them.
     */
    public boolean isFileDownloading(String msId) {

        return fileDownLoadCache.contains(msId);
    }
}
