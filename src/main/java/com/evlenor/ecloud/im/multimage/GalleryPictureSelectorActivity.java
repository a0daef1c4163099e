/*
 * Shows one chat's pictures or videos as a grid with date-header rows, and lets the user select
 * entries to download, forward or delete. initData reads the chat id and content type, registers
 * the activity as the PictureController download listener, and starts a worker thread that queries
 * the list. MyHandler then installs that list as mSelectList and builds the adapter on the main
 * thread. The static CLICK_FOR_SELECTED flag switches item clicks between opening a viewer and
 * toggling selection, and toggleSelect also slides the bottom button bar in or out. Download
 * completions come back through onSuccess, which patches the bean and posts DOWNLOAD_SUCCESS so
 * the cell is redrawn on the main thread.
 */
package com.evlenor.ecloud.im.multimage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.Toast;

import com.evlenor.ecloud.BaseActivity;
import com.evlenor.ecloud.ImageViewActivity;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.component.mulittype.me.drakeet.multitype.MultiTypeAdapter;
import com.evlenor.ecloud.im.activity.ForwardActivity;
import com.evlenor.ecloud.im.multimage.I.OnItemClickListener;
import com.evlenor.ecloud.im.multimage.bean.GalleryPictureSelectBean;
import com.evlenor.ecloud.im.multimage.bean.GalleryPictureTimeBean;
import com.evlenor.ecloud.im.multimage.bindler.PictureItemViewBinder;
import com.evlenor.ecloud.im.multimage.bindler.PictureTimeItemViewBinder;
import com.evlenor.ecloud.im.multimage.bindler.VideoItemViewBinder;
import com.evlenor.ecloud.im.multimage.controller.PictureController;
import com.evlenor.ecloud.im.multimage.item_decoration.DividerGridItemDecoration;
import com.evlenor.ecloud.im.video.VideoPlayerActivity;
import com.evlenor.ecloud.model.ChatContentModel;
import com.evlenor.ecloud.utils.CustomSubmitDialogUitl;
import com.evlenor.ecloud.utils.NotifyUtil;
import com.evlenor.ecloud.utils.ValidUtils;
import com.jakewharton.rxbinding.view.RxView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.functions.Action1;

public class GalleryPictureSelectorActivity extends BaseActivity implements OnItemClickListener,PictureController.OnDowanLoadListener {

    /**
     * Message codes for MyHandler; DOWNLOAD, DOWNLOAD_SUCCESS and UPDATE do work there, while
     * VIEW_SHOW and VIEW_HIDE are passed to MyAnimationListener as its type rather than sent as
     * messages.
     */
    private final static int DOWNLOAD = 0;
    private final static int DOWNLOAD_SUCCESS = 1;
    private final static int DOWNLOAD_FAIL = 2;
    private final static int RESTORE_CLICK_EVENTS = 3;
    private final static int UPDATE = 4;
    private final static int VIEW_SHOW = 5;
    private final static int VIEW_HIDE = 6;


    /**
     * Edit-mode flag: while true, a click toggles selection instead of opening a viewer; being
     * static it is shared by every instance, so onCreate resets it to start each screen in browse
     * mode.
     */
    private static boolean CLICK_FOR_SELECTED = false;
    /**
     * 列表数据
     */
    List<Object> mSelectList = new ArrayList<>();

    /**
     * 需要提示的msgid
     */
    private List<Long> mShowToastList = new ArrayList<>();

    /**
     * 下载，转发，删除
     */
    private Button mDownloadBtn, mForwardBtn, mDeleteBtn;
    private RecyclerView mPictureSelectRecycler;	//显示的列表
    /**
     * 适配器
     */
    private MultiTypeAdapter mAdapter;
    private List<Object> mDatas = new ArrayList<>();
    private GridLayoutManager mLayoutManager;

    /**
     * 对话的chatid
     */
    private String mCharId ;
    /**
     * Loads the list, downloads files, checks whether a file is on disk and deletes entries;
     * downloads report back through the listener registered in initData.
     */
    private PictureController mPictureController = new PictureController();
    /**
     * Created in initData on the main thread before downloadImage starts its worker, so the worker
     * always finds it set and its messages are handled on the main looper.
     */
    MyHandler myHandler ;
    /**
     * Taken from the "contentType" extra, defaulting to 1; 1 selects pictures (4 columns,
     * PictureItemViewBinder, forward type 1), and any other value selects videos (3 columns,
     * VideoItemViewBinder, forward type 3).
     */
    public static int mContentType;
    private View mBottomLayout;

    /**
     * Rewritten by setAdapter before the layout manager is built, and read again by the span
     * lookup for every header row.
     */
    private static int SPAN_COUNT = 4;//默认分成4列


    /**
     * @param context
     * @param chatid 对话的chatid
     * @param contentType 文件的类型
     */
    public static void startActivity(Context context ,String chatid,int contentType){
        // The "chatid" and "contentType" keys must match the ones initData reads back.
        Intent intent = new Intent(context,GalleryPictureSelectorActivity.class);
        intent.putExtra("chatid",chatid);
        intent.putExtra("contentType",contentType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_gallery_selector);
        CLICK_FOR_SELECTED = false;

        // Order matters: initView must find the buttons before initEvent subscribes to them, and
        // initData runs last because it creates myHandler before starting the load that posts to
        // it.
        initHeader();
        initView();
        // Starting label of the header function button; toggleSelect sets it back to this value
        // when edit mode ends.
        setFunctionText("编辑");
        initEvent();
        initData();
    }

    private void initView() {
        mDownloadBtn = (Button) findViewById(R.id.download_btn);
        mForwardBtn = (Button) findViewById(R.id.forward_btn);
        mDeleteBtn = (Button) findViewById(R.id.delete_btn);
        mPictureSelectRecycler = (RecyclerView) findViewById(R.id.picture_select_recycler);
        mBottomLayout = findViewById(R.id.bottom_layout);
    }

    private void initEvent() {
        /*下载*/
        RxView.clicks(mDownloadBtn)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        // throttleFirst drops clicks that come within one second of an accepted
                        // one. Each selected picture bean is examined: content type 1 with
                        // isthumbnail 0 is always downloaded, other pictures are downloaded only
                        // when the attachment file is missing, and type 3 needs a valid attachment
                        // path and is fetched only if missing. Any other content type is ignored.
                        for (int i = 0; i < mSelectList.size(); i++) {
                            Object object = mSelectList.get(i);
                            if (object instanceof GalleryPictureSelectBean) {
                                GalleryPictureSelectBean pictureBean = (GalleryPictureSelectBean) object;
                                ChatContentModel model = pictureBean.getModel();

                                if (pictureBean.isSelected()) {
                                    switch (pictureBean.getModel().getContenttype()) {
                                        case 1:
                                            if (pictureBean.getModel().getIsthumbnail() == 0) {
                                                // Adds each msgid at most once, even if the button
                                                // is pressed again before the download ends;
                                                // DOWNLOAD_SUCCESS removes it, so the completion
                                                // toast shows only once.
                                                if(!mShowToastList.contains(model.getMsgid())){
                                                    mShowToastList.add(model.getMsgid());
                                                }
                                                mPictureController.loadImages(model);
                                            } else {
                                                if (mPictureController.checkFileExist(pictureBean.getModel().getAttachment())) {
                                                    NotifyUtil.getInstance(GalleryPictureSelectorActivity.this).showToast(pictureBean.getModel().getAttachmentName() + "已下载!");
                                                } else {
                                                    if(!mShowToastList.contains(model.getMsgid())){
                                                        mShowToastList.add(model.getMsgid());
                                                    }
                                                    mPictureController.loadImages(model);
                                                }
                                            }
                                            break;
                                        // Videos are not added to mShowToastList, so their
                                        // completion shows no toast; an existing file only gets
                                        // the already-downloaded toast.
                                        case 3:
                                            if (ValidUtils.isValid(pictureBean.getModel().getAttachment())) {
                                                boolean fileEsixt = mPictureController.checkFileExist(pictureBean.getModel().getAttachment());
                                                if (!fileEsixt) {
                                                    mPictureController.loadImages(model);
                                                } else {
                                                    NotifyUtil.getInstance(GalleryPictureSelectorActivity.this).showToast(pictureBean.getModel().getAttachmentName() + "已下载!");

                                                }

                                            }
                                            break;
                                    }
                                }

                            }
                        }

                    }
                });
        /*转发*/
        RxView.clicks(mForwardBtn)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        forward(mSelectList);
                    }
                });
        /*删除*/
        RxView.clicks(mDeleteBtn)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        // Scans for the first selected bean and stops there; the confirmation
                        // dialog opens only when at least one bean is selected, otherwise a toast
                        // says nothing is chosen.
                        boolean needDel = false;
                        for(int i=0;i<mSelectList.size();i++){
                            Object object = mSelectList.get(i);
                            if (object instanceof GalleryPictureSelectBean) {
                                GalleryPictureSelectBean pictureBean = (GalleryPictureSelectBean) object;
                                if(pictureBean.isSelected()){
                                    needDel = true;
                                    break;
                                }

                            }
                        }
                        if(needDel){
                            showDeleteHint();
                        }else{
                            Toast.makeText(getApplicationContext(), "您还未选择图片", Toast.LENGTH_SHORT).show();

                        }
                    }
                });
    }

    /**
     * 获取数据
     */
    private void initData() {
        // Registered before the load starts, so every download callback reaches onSuccess on this
        // activity.
        mPictureController.registerDownloadListener(this);
        mCharId = getIntent().getStringExtra("chatid");
        mContentType = getIntent().getIntExtra("contentType", 1);
        String title = "";
        if (mContentType == 1) {
            title = getResources().getString(R.string.picture_select_label);
        } else {
            title = getResources().getString(R.string.video_select_label);
        }
        setTopTitle(title);
        myHandler = new MyHandler();
        downloadImage();

    }

    /**
     * Despite its name, this only queries the list off the UI thread. DOWNLOAD then puts the result
     * in mSelectList and builds the grid on the main thread.
     */
    private void downloadImage() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The list is swapped in on the main thread, so a layout pass never reads the new list with the old count.
                myHandler.obtainMessage(DOWNLOAD, mPictureController.loadImages(GalleryPictureSelectorActivity.this, mCharId, app.getLoginInfo().getUserid(), mContentType)).sendToTarget();
            }
        }).start();
    }

    /**
     * 转发图片和视频
     *
     * @param selectList
     */
    public void forward(List<Object> selectList) {
        // Each selected bean becomes a map with keys value, filesize, name and url; rows that are
        // not picture beans, such as date headers, are skipped.
        ArrayList<HashMap<String, Object>> batch_files = new ArrayList<>();
        for (Object o : selectList) {
            if (!(o instanceof GalleryPictureSelectBean)) {
                continue;
            }
            if (((GalleryPictureSelectBean) o).isSelected()) {
                ChatContentModel model = ((GalleryPictureSelectBean) o).getModel();
                HashMap<String, Object> fileData = new HashMap<String, Object>();
                fileData.put("value", model.getAttachment());
                fileData.put("filesize", model.getAttachmentSize());
                fileData.put("name", model.getAttachmentName());
                fileData.put("url", model.getAttachmentUrl());
                batch_files.add(fileData);
            }
        }

        // With nothing selected, ForwardActivity is not opened.
        if (batch_files.size() < 1) {
            return;
        }
        Intent intent = new Intent(GalleryPictureSelectorActivity.this, ForwardActivity.class);
        // Picture mode forwards as type 1; every other mode forwards as type 3.
        if (mContentType == 1) {
            intent.putExtra("contentType", 1);
        } else {
            intent.putExtra("contentType", 3);
        }
        intent.putExtra("batch_forward", batch_files);
        startActivity(intent);
    }

    @Override
    public void onSuccess(ChatContentModel chatContent) {
        // Looks up where the finished model sits in the list and stores the updated model in that
        // bean at once. Only the redraw and toast are posted to the handler, with the position in
        // arg1. Positions at or past the list size are ignored.
        int position = mPictureController.getPositionByList(mSelectList,chatContent);
        if (mSelectList != null) {
            if (mSelectList.size() > position) {
                // The cast assumes the found position holds a picture bean rather than a date
                // header.
                GalleryPictureSelectBean bean = (GalleryPictureSelectBean) mSelectList.get(position);
                bean.setModel(chatContent);
                Message message = Message.obtain();
                message.what = DOWNLOAD_SUCCESS;
                message.arg1=position;
                message.obj = chatContent;
                myHandler.sendMessage(message);

            }
        }
    }

    @Override
    public void onFail(ChatContentModel chatContent) {

    }



    private void setAdapter() {
        // The column count has to be chosen before the GridLayoutManager is created, because the
        // manager takes it in its constructor.
        if(mContentType == 1){
            SPAN_COUNT = 4 ;
        }else{
            SPAN_COUNT = 3 ;
        }
        // The layout manager, divider and adapter are built only on the first call; later calls
        // only rebind the items.
        if (mAdapter == null) {
            mLayoutManager = new GridLayoutManager(this, SPAN_COUNT);
            mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Header rows take the full width. With 4 columns, a header at 0 followed by
                    // pictures 1 to 5 gives the header alone on row 0, pictures 1 to 4 on row 1
                    // and picture 5 on row 2.
                    if (mSelectList.get(position) instanceof GalleryPictureTimeBean) {
                        return SPAN_COUNT;
                    } else {
                        return 1;
                    }
                }
            });
            mPictureSelectRecycler.setLayoutManager(mLayoutManager);

            DividerGridItemDecoration divider = new DividerGridItemDecoration(this);
            mPictureSelectRecycler.addItemDecoration(divider);

            mAdapter = new MultiTypeAdapter(mSelectList);
            if(mContentType == 1){
                mAdapter.register(GalleryPictureSelectBean.class, new PictureItemViewBinder(this, this));
            }else{
                mAdapter.register(GalleryPictureSelectBean.class, new VideoItemViewBinder(this, this));
            }
            mAdapter.register(GalleryPictureTimeBean.class, new PictureTimeItemViewBinder(this));

            mPictureSelectRecycler.setAdapter(mAdapter);
        }
        // DOWNLOAD replaces mSelectList with a new list object, so setItems points the adapter at
        // the current list before the full refresh.
        if (mSelectList != null) {
            mAdapter.setItems(mSelectList);
            mAdapter.notifyDataSetChanged();

        }
    }

    /**
     * Runs every grid and toast change that the load thread, the download callbacks and the delete
     * callback ask for, keeping view work on the main thread.
     */
    class MyHandler extends android.os.Handler {
        private MyHandler() {
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DOWNLOAD:
                    // Swaps in the loaded list and builds or rebinds the adapter; the unchecked
                    // cast relies on the controller returning List<Object>.
                    mSelectList = (List<Object>) msg.obj;
                    setAdapter();
                    break;
                case DOWNLOAD_SUCCESS:
                    ChatContentModel model = (ChatContentModel)msg.obj;
                    // A toast is shown only for msgids that the download button recorded; the
                    // entry is then removed, so a later download of the same message starts fresh.
                    if(mShowToastList.contains(model.getMsgid())){
                        NotifyUtil.getInstance(GalleryPictureSelectorActivity.this).showToast(model.getAttachmentName() + "下载完成!");
                        mShowToastList.remove(model.getMsgid());
                    }
                    mAdapter.notifyItemChanged(msg.arg1);
                    break;
                case DOWNLOAD_FAIL:
                    break;
                // Sent after deletion. It shows which kind of entry was removed, then toggleSelect
                // flips edit mode and refreshes the whole grid over the refilled list.
                case UPDATE:
                    String type = "";
                    if(mContentType==1){
                        type = "图片";
                    }else{
                        type = "视频";
                    }
                    Toast.makeText(getApplicationContext(), type+"删除成功!", Toast.LENGTH_SHORT).show();

                    toggleSelect();
                    break;
                case RESTORE_CLICK_EVENTS:

            }

        }
    }

    private void updateItem(int position) {
        mAdapter.notifyItemChanged(position);
    }

    @Override
    public void onItemClick(int position) {
        // In edit mode a click toggles selection. Otherwise a picture with a valid attachment
        // opens ImageViewActivity, and a non-picture hands its path to VideoPlayerActivity.
        if(CLICK_FOR_SELECTED){
            onItemSelect(position);
        }else{
            GalleryPictureSelectBean bean = (GalleryPictureSelectBean) mSelectList.get(position);
            ChatContentModel cmt = bean.getModel();
            if (cmt.getContenttype() == 1 && ValidUtils.isValid(cmt.getAttachment())) {
                Intent intent = new Intent(GalleryPictureSelectorActivity.this, ImageViewActivity.class);
                intent.putExtra(ImageViewActivity.IMAGE_SOURCE_TYPE, ImageViewActivity.IMAGE_SOURCE_FILE);
                intent.putExtra(ImageViewActivity.IMAGE_SOURCE_SOURCE, cmt.getAttachment());
                intent.putExtra(ImageViewActivity.IMAGE_SOURCE_ID, cmt.getId());
                startActivity(intent);
            } else if (cmt.getContenttype() != 1) {
                Intent intent = new Intent(GalleryPictureSelectorActivity.this, VideoPlayerActivity.class);
                intent.putExtra("videosrcpath", cmt.getAttachment());
                startActivity(intent);
            }
        }

    }

    /**
     * Toggles selection of a picture bean and redraws only that cell; header rows are ignored.
     * setShow with the current flag keeps the selection marker visible while in edit mode.
     */
    public void onItemSelect(int position) {
        Object object = mSelectList.get(position);
        if (mSelectList.get(position) instanceof GalleryPictureSelectBean) {
            GalleryPictureSelectBean bean = (GalleryPictureSelectBean)object;
            bean.setSelected(!bean.isSelected());
            bean.setShow(CLICK_FOR_SELECTED);
            updateItem(position);
        }
    }

    public void showDeleteHint() {
        String type = "" ;
        if(mContentType == 1){
            type = "图片" ;
        }else{
            type = "视频" ;
        }

        // On confirmation, the controller deletes from the current list and returns the remaining
        // entries. onComplete refills mSelectList in place, so the adapter keeps the same list
        // object, and posts UPDATE so the toast and refresh happen through the handler.
        CustomSubmitDialogUitl.showSubmitDialog(this,"确定删除"+type+"?",()->{
            mPictureController.deleteFile(mSelectList, new PictureController.OnDeleteListener() {
                @Override
                public void onComplete(List<Object> objectList) {
                    mSelectList.clear();
                    mSelectList.addAll(objectList);
                    myHandler.sendEmptyMessage(UPDATE);
                }
            });
        });
    }


    /**
     * Reads the flag before flipping it. Entering edit mode marks every bean as showing its
     * marker, sets the label to cancel and slides the bar in. Leaving hides the bar, restores the
     * edit label and clears the show and selected state of every bean, so no selection carries
     * into the next session. Then the flag flips and the grid is fully refreshed.
     */
    public void toggleSelect() {
        for (Object o : mSelectList) {
            if (o instanceof GalleryPictureSelectBean) {
                if (!CLICK_FOR_SELECTED) {
                    ((GalleryPictureSelectBean) o).setShow(true);
                } else {
                    ((GalleryPictureSelectBean) o).setShow(false);
                }
            }

        }

        if(!CLICK_FOR_SELECTED){
            funTextButton.setText("取消");
            showAnimation(mBottomLayout);
        }else{
            hideAnimation(mBottomLayout);
            funTextButton.setText("编辑");
            for(int i=0;i<mSelectList.size();i++){
                Object o = mSelectList.get(i);
                if (o instanceof GalleryPictureSelectBean) {
                    ((GalleryPictureSelectBean) o).setShow(false);
                    ((GalleryPictureSelectBean) o).setSelected(false);
                    mAdapter.notifyItemChanged(i);
                }

            }
        }
        CLICK_FOR_SELECTED = !CLICK_FOR_SELECTED;
        mAdapter.notifyDataSetChanged();

    }

    /**
     * BaseActivity hook overridden here: after the base behaviour runs, it switches edit mode on
     * or off.
     */
    @Override
    protected void call() {
        super.call();
        toggleSelect();
    }

    /**
     * 显示Animation动画
     *
     * @param view
     */
    public void showAnimation(View view) {
        // The view is made visible before the slide so the entrance can be seen; it moves from 100
        // px below its place to 0 in 200 ms.
        view.setVisibility(View.VISIBLE);
        TranslateAnimation mHiddenAction = new TranslateAnimation(0.0f, 0.0f, 100.0f, 0.0f);
        mHiddenAction.setDuration(200);
        view.startAnimation(mHiddenAction);
        mHiddenAction.setAnimationListener(new MyAnimationListener(view,VIEW_SHOW));
    }

    /**
     * 隐藏Animation动画
     *
     * @param view
     */

    public void hideAnimation(View view) {
        // Slides the bar 100 px downward; the view stays visible until MyAnimationListener, given
        // VIEW_HIDE, sets it GONE when the animation ends.
        TranslateAnimation mHiddenAction = new TranslateAnimation(0.0f, 0.0f, 0.0f, 100.0f);
        view.startAnimation(mHiddenAction);
        mHiddenAction.setDuration(200);
        mHiddenAction.setAnimationListener(new MyAnimationListener(view,VIEW_HIDE));
    }

    /**
     * Acts only at the end of a hide; for VIEW_SHOW nothing is needed, because showAnimation has
     * already made the view visible.
     */
    public class MyAnimationListener implements Animation.AnimationListener {
        int type = 0;
        View view;

        MyAnimationListener(View view,int type) {
            this.type = type ;
            this.view = view ;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (type == VIEW_HIDE) {
                view.setVisibility(View.GONE);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationStart(Animation animation) {

        }
    }

}
