/*
 * Shows the logged-in user's chat files, loaded from ChatDAO. The user can filter the list by name
 * and open or download single files. In batch mode the user selects files to download, forward or
 * delete. onCreate finds the views, attaches listeners, then starts GetFilesTask, which fills both
 * `files` and `files_search`; every FileAdapter built here displays `files_search`, so filtering
 * and deleting edit that one list in place. Downloads run through ChatContentDownLoad: each
 * DownloadListener posts messages to DownloaderHandler, which updates the row's progress bar on
 * the main thread, and `views` maps message ids to rows so batch downloads can find those bars.
 */
package com.evlenor.ecloud.im.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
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
import com.evlenor.ecloud.model.ChatContentModel;
import com.evlenor.ecloud.model.ChatFileModel;
import com.evlenor.ecloud.model.ChatModel;
import com.evlenor.ecloud.store.ChatDAO;
import com.evlenor.ecloud.utils.ChatContentDownLoad;
import com.evlenor.ecloud.utils.FileHelper;
import com.evlenor.ecloud.utils.ImageUtil;
import com.evlenor.ecloud.utils.OpenFiles;
import com.evlenor.ecloud.utils.ValidUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 文件助手
 */
public class FileHelperDetailActivity extends BaseActivity {
    /**
     * Returned by getTAG for BaseActivity.
     */
    public static final String TAG = "FileHelperActivity";

    /**
     * The order matters: init finds the views and creates the shared collections, setListener
     * attaches to those views, and loadData runs last so the task's onPostExecute finds listFile
     * and progressBar already set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_helper);
        init();
        setListener();
        loadData();
    }

    /**
     * The initialization.
     */
    private void init(){
        // The DAO and the logged-in user id are kept so GetFilesTask and the delete dialog can
        // query files for this user.
        app = (com.evlenor.ecloud.ECloudApp) getApplicationContext();
        chatDAO = ChatDAO.getInstance();
        userId = app.getLoginInfo().getUserid();

        // These are created before loadData so GetFilesTask can addAll into files_search; views
        // starts empty and is filled as rows are bound.
        files_search = new ArrayList<ChatFileModel>();
        views = new HashMap<Long, View>();
        // Created on the main thread during onCreate, so the handler is bound to the main looper
        // and its handleMessage may touch views.
        downloaderHandler = new DownloaderHandler();

        initHeader();
        setTopTitle(R.string.file_selection);
        // The function button's label doubles as the mode flag that call reads, so starting with
        // the batch label means the list starts in normal mode.
        setFunctionText(getString(R.string.batch));
        tv_download = (TextView) findViewById(R.id.tv_download);
        tv_forwarding = (TextView) findViewById(R.id.tv_forwarding);
        tv_delete = (TextView) findViewById(R.id.tv_delete);
        layoutButton = (LinearLayout) findViewById(R.id.layout_button);
        editSearch = (EditText) findViewById(R.id.et_search);
        listFile = (ListView) findViewById(R.id.list_file);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
    }

    /**
     * Set the listener.
     */
    private void setListener(){
        tv_download.setOnClickListener(clickListener);
        tv_forwarding.setOnClickListener(clickListener);
        tv_delete.setOnClickListener(clickListener);
        // Tapping the search bar swaps it for the edit field, focuses the field and raises the
        // soft keyboard.
        findViewById(R.id.search_layout).setOnClickListener(v -> {
            v.setVisibility(View.GONE);
            editSearch.setVisibility(View.VISIBLE);
            editSearch.requestFocus();
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(editSearch, 0);
        });
        editSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // The match is a case-insensitive substring test; an empty keyword matches every
                // name, because contains("") is true, so clearing the field restores the full
                // list.
                String keyword = charSequence.toString().toLowerCase();
                //按文件名过滤
                if (adapter == null) {
                    return;
                }
                // The list is cleared and refilled in place rather than replaced, because the
                // current FileAdapter holds a reference to this same list object. Example: keyword
                // "rep" over "Report.pdf" and "a.txt" leaves only Report.pdf.
                files_search.clear();
                for (int g = 0 ; g < files.size() ; g++) {
                    ChatFileModel model = files.get(g);
                    if (model.getFileName().toLowerCase().contains(keyword)) {
                        files_search.add(model);
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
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
        // Does nothing while no files are loaded (files null or empty).
        if(files != null && files.size() > 0){
            // A batch label means the list is in normal mode, so this branch switches to batch: it
            // shows the download/forward/delete bar and relabels the button to cancel.
            if(getString(R.string.batch).equals(funTextButton.getText())){
                layoutButton.setVisibility(View.VISIBLE);
                setFunctionText(getString(R.string.cancel));
                // A new adapter is set rather than a flag flipped, so every row rebinds with
                // checkboxes shown and open buttons hidden.
                adapter = new FileAdapter(FileHelperDetailActivity.this, files_search,true);
                listFile.setAdapter(adapter);
            }else{
                layoutButton.setVisibility(View.GONE);
                setFunctionText(getString(R.string.batch));

                // Select flags on the models are not cleared when leaving batch mode, so those
                // files reappear checked the next time batch mode is entered.
                adapter = new FileAdapter(FileHelperDetailActivity.this, files_search, false);
                listFile.setAdapter(adapter);
            }
        }
    }

    private void hideSoftInput(){
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window token comes from the focused view, so nothing is hidden when no view has
        // focus.
        if (getCurrentFocus() != null) imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // An Activity's onTouchEvent only receives touches that no view consumed, so tapping empty
        // space dismisses the keyboard.
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            hideSoftInput();
        }
        return super.onTouchEvent(event);
    }

    /**
     * 下载文件
     * @param view  view
     * @param contentModel  ChatFileModel
     */
    private void download(View view, ChatFileModel contentModel){
        // Each call builds its own downloader with the current login info; batch downloads
        // therefore run one downloader per file.
        ChatContentDownLoad contentDownLoad = new ChatContentDownLoad(this,
                ECloudApp.i().getLoginInfo());
        contentDownLoad.startDownload();

        // A null view (no bound row for this message id) gives a listener without a progress bar;
        // otherwise the constructor makes the row's bar visible.
        DownloadListener downloadListener = new DownloadListener(view);
        contentDownLoad.setDownloadListener(downloadListener);
        // The file model is converted to the chat content form the downloader queues; the listener
        // is attached before the item is added.
        contentDownLoad.addDownload(contentModel.toChatContentModel());
    }

    private void loadData(){
        // The DAO query runs on an AsyncTask background thread, and the list is shown in
        // onPostExecute.
        new GetFilesTask().execute();
    }

    private void loadMoreData(){
    }

    /**
     * Binds a list of ChatFileModel rows; the batch flag is fixed per instance, so changing mode
     * means building a new adapter.
     */
    private class FileAdapter extends BaseAdapter{

        /**
         * Pattern gives month/day, two spaces, then 24-hour hour and minute.
         */
        private SimpleDateFormat format = new SimpleDateFormat("MM/dd  HH:mm");
        /**
         * Shadows the activity's files field; every adapter built in this class receives
         * files_search here.
         */
        private List<ChatFileModel> files;
        private boolean batch;
        private Context context;

        public FileAdapter(Context context, List<ChatFileModel> files, boolean batch){
            this.context = context;
            this.files = files;
            this.batch = batch;
        }

        @Override
        public int getCount() {
            return files.size();
        }

        @Override
        public Object getItem(int i) {
            return files.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position serves as the id, so ids are not stable across filtering.
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // Recycled rows reuse the ViewHolder stored in the tag instead of searching the layout
            // again.
            if(view == null){
                // With a null root the attach flag has no effect and the inflated row is returned
                // unattached.
                view = LayoutInflater.from(context).inflate(R.layout.list_item_file_helper,null,true);
                holder = new ViewHolder();
                holder.img_type = (ImageView) view.findViewById(R.id.img_type);
                holder.img_action = (ImageView) view.findViewById(R.id.img_action);
                holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
                holder.tv_size = (TextView) view.findViewById(R.id.tv_size);
                holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
                holder.tv_from = (TextView) view.findViewById(R.id.tv_from);
                holder.cb_file = (CheckBox) view.findViewById(R.id.cb_file);
                holder.btnOpen = (Button) view.findViewById(R.id.btn_open);
                view.setTag(holder);
            }else{
                holder = (ViewHolder) view.getTag();
            }
            ChatFileModel fileModel = files.get(position);
            long msgId = fileModel.getMessageid();
            // Each row view is kept only under the message id it was last bound to. The batch
            // download looks rows up here by message id to find their
            // progress bar.
            views.values().remove(view);
            views.put(msgId,view);
            String filename = fileModel.getFileName();
            // The icon is chosen from the file name by ImageUtil.
            holder.img_type.setBackgroundResource(ImageUtil.getFileIcon(filename, app));

            holder.tv_name.setText(filename);
            holder.tv_size.setText(ECloudApp.i().getResources().getString(R.string.file_size) + "    " + FileHelper.getFormatSize(fileModel.getFileSize()));

            // The stored time is multiplied by 1000 before reaching Date, which takes
            // milliseconds; a stored 1,000 becomes 1,000,000 ms.
            long time = fileModel.getSenderTime() * 1000L;//根据消息获取时间
            String dateTime = format.format(new Date(time));
            holder.tv_time.setText(dateTime);
            // The checkbox mirrors the model's select flag and is made non-clickable so taps fall
            // through to the row listener, which toggles both together.
            holder.cb_file.setChecked(fileModel.isSelect());
            holder.cb_file.setClickable(false);
            if(batch){
                holder.cb_file.setVisibility(View.VISIBLE);
                holder.btnOpen.setVisibility(View.GONE);
            }else{
                holder.cb_file.setVisibility(View.GONE);
                holder.btnOpen.setVisibility(View.VISIBLE);
            }

            //根据聊天ID获取聊天,再根据聊天获取名称
            ChatModel chatModel = chatDAO.getChatModel(fileModel.getChatid(), userid);
            // Chat type 1 gets the group prefix; any other type, or no chat found, uses the plain
            // prefix, with an empty subject when the chat is null.
            if(ValidUtils.isValid(chatModel) && chatModel.getChattype() == 1){
                holder.tv_from.setText(ECloudApp.i().getResources().getString(R.string.file_from_group) + "：" + chatModel.getSubject());
            }else{
                holder.tv_from.setText(ECloudApp.i().getResources().getString(R.string.file_from) + "：" + (chatModel != null ? chatModel.getSubject() : ""));
            }
            // The click handler reads this label back to choose between opening and downloading,
            // so label and action stay tied to the model's download flag.
            if(fileModel.isDownload()){
                holder.btnOpen.setText(ECloudApp.i().getResources().getString(R.string.open));
            }else{
                holder.btnOpen.setText(ECloudApp.i().getResources().getString(R.string.down));
            }

            // A new listener is attached on every bind so it captures this row's current position.
            holder.btnOpen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button's parent is taken as the row root whose tag holds the ViewHolder,
                    // which requires the button to be a direct child of the inflated row.
                    View view = (View) v.getParent();
                    ViewHolder holder = (ViewHolder) view.getTag();

                    if (ECloudApp.i().getResources().getString(R.string.open).equals(holder.btnOpen.getText())) {
                        open(files_search.get(position));
                    } else {
                        // The row is passed so the download listener can show and update that
                        // row's progress bar.
                        download(view, files_search.get(position));
                    }
                }
            });

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Outside batch mode a row tap only hides the keyboard.
                    if(batch){
                        CheckBox cb_file = (CheckBox) v.findViewById(R.id.cb_file);
                        boolean select = cb_file.isChecked();
                        cb_file.setChecked(!select) ;
                        files.get(position).setSelect(!select);
                        // Only a newly selected file starts a FileValidThread; its result sets
                        // expireFlag, which forwarding reads to choose between sending the URL or
                        // the local path.
                        if(!select){
                            FileValidThread fileValidThread = new FileValidThread(files.get(position));
                            fileValidThread.start();
                        }
                    }
                    hideSoftInput();
                }
            });
            return view;
        }

        private void open(ChatFileModel model){
            // The file is looked up by its stored local path; if nothing exists there, a toast is
            // shown and nothing is opened.
            File currentPath = new File(model.getFilePath());

            if (!currentPath.exists()) {
                Toast.makeText(context,
                        ECloudApp.i().getResources().getString(R.string.file_not_exist),
                        Toast.LENGTH_SHORT).show();
                return;
            }

            String fileName = currentPath.toString();
            try{
                // The ending groups are tested in this order and the first match wins, so a name
                // matching endings from two arrays takes the earlier branch; an exception from
                // building or starting the intent shows the same cannot-open toast as an unknown
                // ending.
                if (checkEndsWithInStringArray(fileName,
                        context.getResources().getStringArray(R.array.fileEndingImage))) {
                    // Images open in the in-app viewer, which is passed the file path and the
                    // model id.
                    Intent imageIntent = new Intent(context, ImageViewActivity.class);
                    imageIntent.putExtra(ImageViewActivity.IMAGE_SOURCE_TYPE,
                            ImageViewActivity.IMAGE_SOURCE_FILE);
                    imageIntent.putExtra(ImageViewActivity.IMAGE_SOURCE_SOURCE,
                            model.getFilePath());
                    imageIntent.putExtra(ImageViewActivity.IMAGE_SOURCE_ID, model.getId());
                    context.startActivity(imageIntent);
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
                    Toast.makeText(context,
                            ECloudApp.i().getResources().getString(R.string.file_cannot_open),
                            Toast.LENGTH_SHORT).show();
                }
            }catch(Exception e){
                Toast.makeText(context,
                        ECloudApp.i().getResources().getString(R.string.file_cannot_open),
                        Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Only the candidate is lowercased; the endings are compared as stored, so an ending with
         * capitals never matches. If an array held "pdf", "Report.PDF" lowercases to "report.pdf"
         * and matches.
         */
        private boolean checkEndsWithInStringArray(String checkItsEnd,
                                                   String[] fileEndings) {
            for (String aEnd : fileEndings) {
                if (checkItsEnd.toLowerCase().endsWith(aEnd))
                    return true;
            }
            return false;
        }

        /**
         * Caches the row's child views so getView avoids repeated lookups.
         */
        private class ViewHolder{
            ImageView img_type, img_action;
            TextView tv_name, tv_size, tv_time, tv_from;
            CheckBox cb_file;
            Button btnOpen;
        }
    }

    //获取文件
    private  class GetFilesTask extends AsyncTask<Void, Void, Void>{
        @Override
        protected Void doInBackground(Void... voids) {
            // pageSize is Integer.MAX_VALUE and num starts at 0, so one query returns every file;
            // files_search is seeded with the same models, so selections made in the filtered view
            // change the shared objects.
            files = chatDAO.loadChatFile(userId, num, pageSize);
            files_search.addAll(files);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the main thread: hides the loading spinner and shows the list in normal
            // mode.
            progressBar.setVisibility(View.GONE);
            List<ChatFileModel> mList = files_search;
            adapter = new FileAdapter(FileHelperDetailActivity.this, mList,false);
            listFile.setAdapter(adapter);
        }
    }

    //下载完成后处理
    private class DownloaderHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // obj carries the row's progress bar, or null when the download had no visible row;
            // what is 0 for complete, 1 for progress and 2 for error.
            ProgressBar progressBar = (ProgressBar) msg.obj;
            if(progressBar == null){
                // A download without a row has no bar; its finish still rebinds the rows.
                if(msg.what == 0){
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            switch (msg.what){
                case 0:
                    // On completion the bar is hidden and all rows rebind, so they read their
                    // models again.
                    progressBar.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                    break;
                case 1:
                    // arg1 carries the count passed to onTransferred, applied on the bar's own
                    // scale.
                    progressBar.setProgress(msg.arg1);
                    break;
                case 2:
                    // On error only the bar is hidden; rows are not rebound.
                    progressBar.setVisibility(View.GONE);
                    break;
            }
        }
    }

    //文件下载监听
    private class DownloadListener implements ChatContentDownLoad.ContentDownloadListener {
        /**
         * Stays null when the listener was built without a row.
         */
        ProgressBar progressBar;
        View view;

        DownloadListener(View view){
            this.view = view;
            if(view != null){
                // Looks up the row's progress bar from the list item layout and shows it as soon
                // as the download is set up.
                progressBar = (ProgressBar) view.findViewById(R.id.progressbar_chat_item_file);
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onComplete(ChatContentModel chatContent) {
            // Posting through downloaderHandler moves the UI change onto the main thread; the
            // database updates below run on whatever thread calls this method.
            Message message = downloaderHandler.obtainMessage();
            message.what = 0;
            message.obj = progressBar;
            downloaderHandler.sendMessage(message);

            String attachmentUrl = chatContent.getAttachmentUrl();
            // Updates the attachment records matched by URL with the saved local path and the
            // value 2.
            chatDAO.updateAttachmentByUrl(attachmentUrl,
                    chatContent.getAttachment(),
                    2);

            ChatFileModel fileModel = chatContent.getFileModel();
            // The file record is marked downloaded with its new local path and saved, so a later
            // load shows it with the open label.
            fileModel.setDownload(true);
            fileModel.setFilePath(chatContent.getAttachment());
            chatDAO.updateChateFile(fileModel);
        }

        @Override
        public void onTransferred(int num, ChatContentModel chatContent) {
            // Progress messages go out on every transfer callback, each with the count in arg1.
            Message message = downloaderHandler.obtainMessage();
            message.what = 1;
            message.arg1 = num;
            message.obj = progressBar;
            downloaderHandler.sendMessage(message);
        }

        @Override
        public void onError(ChatContentModel chatContent) {
            Message message = downloaderHandler.obtainMessage();
            message.what = 2;
            message.obj = progressBar;
            downloaderHandler.sendMessage(message);
        }

        @Override
        public void onPause(ChatContentModel chatContent) {

        }
    }

    //文件是否有效
    public static class FileValidThread extends Thread{
        /**
         * The check runs on its own thread so the server request does not block the UI; it only
         * ever sets expireFlag to 1 and never resets it to 0.
         */
        private ChatFileModel model;

        public FileValidThread(ChatFileModel model){
            this.model = model;
        }

        @Override
        public void run() {
            super.run();
            // A file that fails the server check is flagged, so forwarding sends its local path
            // instead of its URL.
            boolean isValid = ChatContentDownLoad.isFileValidInServer(model.getFileUrl());
            if(!isValid){
                model.setExpireFlag(1);//无效
            }
        }
    }

    private ECloudApp app;
    private Button btnBack;
    private TextView tvTitle;
    private EditText editSearch;
    private LinearLayout layoutButton;
    private TextView tv_download;
    private TextView tv_forwarding;
    private TextView tv_delete;
    private ListView listFile;
    private ProgressBar progressBar;

    private ChatDAO chatDAO;
    /**
     * Set in init from the login info and used for every DAO load.
     */
    private int userId;

    /**
     * Full file list from the DAO; null until GetFilesTask runs, then reloaded after a delete.
     */
    private List<ChatFileModel> files;
    private FileAdapter adapter;
    private int num = 0;
    /**
     * Start offset and page size for loadChatFile; the maximum page size makes one query load
     * everything.
     */
    private int pageSize = Integer.MAX_VALUE;

    /**
     * The list on screen: the filtered subset of files, shared by reference with the current
     * adapter.
     */
    private List<ChatFileModel> files_search;
    private DownloaderHandler downloaderHandler;
    /**
     * Message id to the row view last bound for it; read by the batch download to find progress
     * bars.
     */
    private Map<Long,View> views;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(view.getId() == R.id.btn_back){
                //返回
                finish();
            }else if(view.getId() == R.id.tv_download){
                //下载
                if(files_search != null && files_search.size() > 0){
                    // A non-empty list with nothing selected gets a toast and stops; an empty list
                    // skips this check.
                    boolean flag = false;
                    for(int i = 0; i<files_search.size();i++){
                        ChatFileModel model = files_search.get(i);
                        if(model.isSelect()){
                            flag = true;
                            break;
                        }
                    }
                    if(flag == false){
                        Toast.makeText(FileHelperDetailActivity.this, "请先选中要下载的文件!", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                //下载
                int sum = 0;
                // Only files that are selected and not yet downloaded count. A file with no row on
                // screen is downloaded without a progress bar.
                for(ChatFileModel model : files_search){
                    // Already downloaded files are skipped even when selected.
                    if(model.isSelect() && model.isDownload() == false){
                        sum++;
                        download(views.get(model.getMessageid()),model);
                    }
                }

                // Zero downloads started on a non-empty list means every selected file was already
                // downloaded, so the user is told instead of getting no feedback.
                if(sum == 0 && files_search.size() > 0){
                    Toast.makeText(FileHelperDetailActivity.this, ECloudApp.i().getResources().getString(R.string.select_already_download), Toast.LENGTH_SHORT).show();
                }
            }else if(view.getId() == R.id.tv_forwarding){
                //转发
                if(files_search != null && files_search.size() > 0){
                    boolean flag = false;
                    for(int i = 0; i < files_search.size() ; i++){
                        ChatFileModel model = files_search.get(i);
                        if(model.isSelect()){
                            flag = true ;
                            break;
                        }
                    }
                    if(flag == false){
                        Toast.makeText(FileHelperDetailActivity.this, "请先选中要转发的文件!", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // An empty list returns quietly, since the selection check above is skipped for
                // it.
                if(files_search.size() < 1){
                    return;
                }

                ArrayList<HashMap<String,Object>> batch_files = new ArrayList<HashMap<String,Object>>();
                for(ChatFileModel model : files_search){
                    if(model.isSelect()){
                        HashMap<String,Object> map = new HashMap<String,Object>();
                        map.put("value",model.getFilePath());
                        map.put("filesize",model.getFileSize());
                        map.put("name",model.getFileName());
                        // "value" always carries the local path; a file still valid on the server
                        // also sends its URL, and one flagged as expired sends its local path
                        // under filepath instead.
                        if(model.getExpireFlag() == 0){
                            map.put("url",model.getFileUrl());
                        }else{
                            map.put("filepath",model.getFilePath());
                        }
                        batch_files.add(map);
                    }
                }

                // Guards the case where no model in the list is selected.
                if(batch_files.size() < 1){
                    return;
                }

                Intent intent = new Intent(FileHelperDetailActivity.this, ForwardActivity.class);
                intent.putExtra("contentType", 4);
                // The selection travels as an ArrayList of HashMaps, which the Intent carries as a
                // Serializable extra.
                intent.putExtra("batch_forward",batch_files);
                startActivity(intent);
            }else if(view.getId() == R.id.tv_delete){
                //删除
                if(files_search != null && files_search.size() > 0){
                    boolean flag = false;
                    for(int i = 0 ; i < files_search.size() ; i++){
                        ChatFileModel model = files_search.get(i);
                        if(model.isSelect()){
                            flag = true ;
                            break;
                        }
                    }
                    if(flag == false){
                        Toast.makeText(FileHelperDetailActivity.this, "请先选中要删除的文件!", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                // Deletion happens only after confirmation; cancelling dismisses the dialog with
                // no change.
                AlertDialog.Builder builder = new AlertDialog.Builder(FileHelperDetailActivity.this);
                builder.setTitle(ECloudApp.i().getResources().getString(R.string.hint));
                builder.setMessage(ECloudApp.i().getResources().getString(R.string.confirm_file_delete));
                builder.setPositiveButton(ECloudApp.i().getResources().getString(R.string.delete_lable), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();

                        // The list is edited while iterated: after remove(g), g-- makes the next
                        // pass test the element that slid into slot g. Example: selected files at
                        // 1 and 2; removing index 1 sets g back to 0, and g++ then tests the
                        // former index 2.
                        for(int g =0; g < files_search.size(); g++) {
                            ChatFileModel model = files_search.get(g);
                            if(model.isSelect()){
                                // The result of delete is ignored, so a missing local file still
                                // has its record removed.
                                File file = new File(model.getFilePath());
                                file.delete();
                                files_search.remove(g);
                                g--;
                                chatDAO.deleteChatFile(model.getId());
                            }
                        }

                        // Rows rebind to the trimmed list, and files is reloaded from the DAO so
                        // later filtering draws on the remaining records.
                        adapter.notifyDataSetChanged();
                        files.clear();
                        files = chatDAO.loadChatFile(userId);
                    }
                });
                builder.setNegativeButton(ECloudApp.i().getResources().getString(R.string.cancel),null);
                builder.show();
            }
        }
    } ;
}
