/*
 * Shows one chat image full screen and lets the user swipe to neighbouring images of the same
 * chat, save the image to the gallery, forward it, or scan it as a QR code. On start it reads the
 * intent extras, decodes a local file into a size-limited bitmap and, unless in collection mode,
 * loads the chat record. A record that is only a thumbnail starts a full download. Download
 * callbacks are filtered by record id and posted to a main-thread handler, which moves the
 * progress bar, decodes the finished file again and, in forward mode, forwards the image and
 * closes. The fields model, _id, chat_id, path and mBitmap describe the current image and are
 * replaced together on each swipe.
 */
package com.evlenor.ecloud;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.evlenor.ecloud.component.SuperImageView;
import com.evlenor.ecloud.controller.QrCodeController;
import com.evlenor.ecloud.im.activity.ForwardActivity;
import com.evlenor.ecloud.model.ChatContentModel;
import com.evlenor.ecloud.store.ChatDAO;
import com.evlenor.ecloud.utils.DBLog;
import com.evlenor.ecloud.utils.DialogUtils;
import com.evlenor.ecloud.utils.FileHelper;
import com.evlenor.ecloud.utils.ImageDownload;
import com.evlenor.ecloud.utils.LogHelper;
import com.evlenor.ecloud.utils.QRCodeUtil;
import com.evlenor.ecloud.utils.ValidUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageViewActivity extends BaseActivity implements View.OnTouchListener,
        ViewSwitcher.ViewFactory {
    public static final String TAG = "ImageViewActivity";
    /**
     * Extra keys read from the launching intent. The type value is compared with the bitmap, file
     * or url constants, and only file is decoded in init. source carries the path, _id the chat
     * record, tag the forward flag and _collection the collection flag.
     */
    public static String IMAGE_SOURCE_BITMAP = "bitmap";
    public static String IMAGE_SOURCE_FILE = "file";
    public static String IMAGE_SOURCE_URL = "url";
    public static String IMAGE_SOURCE_SOURCE = "source";
    public static String IMAGE_SOURCE_TYPE = "type";
    public static String IMAGE_SOURCE_ID = "_id";
    public static String IMAGE_SOURCE_TAG = "tag";
    public static String IMAGE_SOURCE_COLLECTION = "_collection";
    /**
     * 0表示正常预览
     * 1表示转发过来的，需要转发图片
     */
    private int forwardTag = 0;
    /**
     * Value of the tag extra that makes the activity forward the image once the full file is
     * local, and then close.
     */
    public static final int FORWARD = 1;

    private ProgressDialog progressDialog;
    private String saveTitle = "";
    private String type;
    private String path;
    private Bitmap mBitmap;
    private ImageSwitcher mZoomView;
    private float downX;// 起始坐标
    /**
     * Set from the _collection extra. A value of 1 skips the record lookup, the download and swipe
     * navigation, so model stays null in that mode.
     */
    private int isCollection = 0;
    private ChatContentModel model;

    private ChatDAO chatDao;
    private String chat_id;
    /**
     * _id and chat_id identify the record on screen and are the anchor for finding the previous or
     * next image on a swipe.
     */
    private int _id;
    private ProgressBar progressBar;// 下载进度
    private ImageDownload imageDownload;
    private ImageDownLoadhandler imageDownLoadhandler;
    private QrCodeController controller;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_view);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        // The handler is created here on the main thread, so download callbacks are delivered
        // where views may be touched.
        imageDownLoadhandler = new ImageDownLoadhandler(this);
        init();
        // The QR controller is set up after init, so it exists before any long-press sheet can ask
        // it for a scan result.
        this.controller = new QrCodeController(this);
        controller.initialize();
    }

    @Override
    protected void call() {
        super.call();
        // Runs the base hook, then saves the image currently shown.
        saveImage();
    }

    private void init() {
        super.initHeader();
        super.setTopTitle(R.string.main_label_imageview);
        super.setTitleRightButtonSrc(R.drawable.title_btn_save_normal);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // The extras bundle is expected to be non-null and the type extra present, since equals is
        // called on type directly.
        forwardTag = bundle.getInt(IMAGE_SOURCE_TAG, 0);
        type = bundle.getString(IMAGE_SOURCE_TYPE);
        isCollection = bundle.getInt(IMAGE_SOURCE_COLLECTION, 0);
        path = bundle.getString(IMAGE_SOURCE_SOURCE);
        // Only in this branch is the image switcher bound, with this activity as its view factory.
        if (type.equals(IMAGE_SOURCE_FILE)) {
            mBitmap = decodeImage(path);
            mZoomView = (ImageSwitcher) findViewById(R.id.zoomview);
            mZoomView.setFactory(this);
            if (mBitmap != null) {
                mZoomView.setImageDrawable(new BitmapDrawable(mBitmap));
            } else {
                mZoomView.setImageResource(R.drawable.default_image_icon);
            }
            // The file name is the default save title; a chat record found below replaces it with
            // its attachment name.
            if (ValidUtils.isValid(path)) {
                File imgFile = new File(path);
                saveTitle = imgFile.getName();
            }

        }
        if (1 != isCollection) {
            progressBar = (ProgressBar) findViewById(R.id.progress_view);
            progressBar.setMax(100);
            chatDao = ChatDAO.getInstance();
            _id = bundle.getInt(IMAGE_SOURCE_ID, 0);
            // Loads the record by id; if no record matches, nothing below runs and model stays
            // null.
            model = chatDao.getChatContentModel(_id);
            if (null != model) {
                chat_id = model.getChatid();
                saveTitle = model.getAttachmentName();
                // A thumbnail flag of 1 means only a preview is local, so the full image is
                // fetched.
                if (model.getIsthumbnail() == 1) {
                    download();
                } else {
                    // The record is not a thumbnail and forward mode is on, so the full file is
                    // already local. The completion callback is invoked directly to reuse its
                    // update-and-forward path.
                    if (forwardTag != 0) {// 已经有文件下载
                        downloadListener.onComplete(path, _id);
                    }
                }
            }

        }

    }

    /**
     * Each callback compares its id with the current model and drops a mismatch, so a download
     * started for an earlier record cannot touch the screen after a swipe. The rest goes to the
     * handler as what 0 (percent in arg1), 1 (error) or 2 (done, path in obj).
     */
    private ImageDownload.DownloadListener downloadListener = new ImageDownload.DownloadListener() {

        @Override
        public void onComplete(String savePath, int id) {
            if (id != model.getId()) {
                return;
            }
            // Points the stored record at the downloaded file, so later opens find the full image.
            chatDao.updateAttachment(String.valueOf(id), savePath, 0);
            Message msg = imageDownLoadhandler.obtainMessage(2, savePath);
            imageDownLoadhandler.sendMessage(msg);
        }

        @Override
        public void onTransferred(int percent, int id) {
            if (id != model.getId()) {
                return;
            }

            Message msg = imageDownLoadhandler.obtainMessage(0, percent,
                    percent);
            imageDownLoadhandler.sendMessage(msg);
        }

        @Override
        public void onError(int id) {
            if (id != model.getId()) {
                return;
            }
            Message msg = imageDownLoadhandler.obtainMessage(1);
            imageDownLoadhandler.sendMessage(msg);
        }
    };

    /**
     * 手势切换图片以后重新初始化
     */
    private void reinit() {

        // A null model means there is no record to show, so the current image stays.
        if (null == model) {
            return;
        }

        // A record with no attachment path is skipped, leaving the previous image and ids in
        // place.
        if (model.getAttachment() != null
                && model.getAttachment().length() != 0) {
            // All current-image fields switch together, so the next swipe, save or forward acts on
            // this record.
            _id = model.getId();
            chat_id = model.getChatid();
            path = model.getAttachment();
            mBitmap = decodeImage(path);
            if (mBitmap != null) {
                mZoomView.setImageDrawable(new BitmapDrawable(mBitmap));
            } else {
                mZoomView.setImageResource(R.drawable.default_image_icon);
            }
            saveTitle = model.getAttachmentName();
            // A thumbnail is shown first and replaced when its download finishes.
            if (model.getIsthumbnail() == 1) {
                download();
            }
        } else {
            return;

        }
    }

    /**
     * Requires mounted external storage and a FileHelper free-size value of at least 2. It then
     * writes mBitmap in the background while a dialog that cannot be cancelled is shown.
     */
    private void saveImage() {
        if (!FileHelper.isSDCardMounted()) {
            Toast.makeText(this, R.string.no_insert_sdcard,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        if (FileHelper.getSDFreeSize() < 2) {
            Toast.makeText(this, R.string.no_enough_space, Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        progressDialog = ProgressDialog.show(this, null,
                getString(R.string.saving_photos), false, false);
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                // With no decoded bitmap, the null result makes onPostExecute show the failure
                // toast.
                if (mBitmap == null) {
                    return null;
                }
                ContentResolver cr = getContentResolver();
                // The media store is tried first; an empty or null URI string means the insert
                // failed.
                String url = MediaStore.Images.Media.insertImage(cr, mBitmap,
                        saveTitle, "");
                String SAVE_REAL_PATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
                String subForder = SAVE_REAL_PATH + "/Camera";
                // The fallback writes a JPEG named saveTitle into DCIM/Camera and asks the media
                // scanner to index that file. An IOException gives a null result and the failure
                // toast.
                if (TextUtils.isEmpty(url)) {
                    try {//写入媒体库失败时，直接保存到 DCIM/Camera 目录
                        savePictureToPhoto(mBitmap, saveTitle, subForder);
                    } catch (IOException e) {
                        return null;
                    }

                    // The scan request is sent for the file written into the Camera folder.
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    File f = new File(subForder, saveTitle);
                    Uri contentUri = Uri.fromFile(f);
                    mediaScanIntent.setData(contentUri);
                    ImageViewActivity.this.sendBroadcast(mediaScanIntent);
                    return contentUri.toString();
                } else {//直接保存到相册成功，发送媒体扫描广播
                    Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    scanIntent.setData(Uri.parse(url));
                    sendBroadcast(scanIntent);
                    return url;
                }

            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // The dialog is dismissed only if it is still showing. Any non-empty result counts
                // as success.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (!TextUtils.isEmpty(result)) {
                    Toast.makeText(ImageViewActivity.this,
                            R.string.saved_photos, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ImageViewActivity.this,
                            R.string.saved_photos_fail, Toast.LENGTH_SHORT)
                            .show();
                }

            }

        }.execute();
    }

    /**
     * 将图片以 JPEG 格式保存到指定目录
     */
    public static void savePictureToPhoto(Bitmap bm, String fileName, String subForder) throws IOException {
        File foder = new File(subForder);
        // Missing folders are created. An existing file of the same name is overwritten, since the
        // stream is opened without append.
        if (!foder.exists()) {
            foder.mkdirs();
        }
        File myCaptureFile = new File(subForder, fileName);
        if (!myCaptureFile.exists()) {
            myCaptureFile.createNewFile();
        }
        BufferedOutputStream bos = new BufferedOutputStream(
                new FileOutputStream(myCaptureFile));
        try {
            // Quality is 80 of 100. The finally block closes the stream even if compress or flush
            // throws, and the exception still reaches the caller.
            bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
            bos.flush();
        } finally {
            bos.close();
        }
    }

    private void download() {
        if (!FileHelper.isSDCardMounted()) {
            Toast.makeText(this, R.string.no_insert_sdcard,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        if (FileHelper.getSDFreeSize() < 2) {
            Toast.makeText(this, R.string.no_enough_space, Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        // Clears the thumbnail flag on the in-memory model before starting, so reinit on this same
        // object does not start a second download.
        this.model.setIsthumbnail(0);
        // Progress and the result arrive through downloadListener and the handler.
        progressBar.setVisibility(View.VISIBLE);
        imageDownload = new ImageDownload(this);
        imageDownload.downLoadImage(this.model, downloadListener);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recycles the last decoded bitmap and releases the QR controller.
        if (mBitmap != null) {
            mBitmap.recycle();
        }
        if (this.controller != null) {
            this.controller.destroy();
        }
    }

    private int screenWidth;

    private Bitmap decodeImage(String path) {
        // Returns null for an invalid path or an unreadable file, and also when decoding fails.
        if (!ValidUtils.isValid(path)) {
            return null;
        }
        Bitmap bm = null;
        long SIZE = 10 * 1024 * 1024; // 10M
        File file = new File(path);
        long fileSize = file.length();
        FileInputStream fs = null;
        try {
            fs = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        BitmapFactory.Options bfOptions = new BitmapFactory.Options();
        bfOptions.inDither = false;
        bfOptions.inPurgeable = true;
        bfOptions.inInputShareable = true;
        bfOptions.inTempStorage = new byte[32 * 1024];
        // Files of 10 MB or more are decoded at half size per side. For example, a 12 MB 4000x3000
        // file comes out as 2000x1500, while a 3 MB file keeps sample size 1.
        bfOptions.inSampleSize = fileSize >= SIZE ? 2 : 1;
        try {
            if (fs != null) {
                try {
                    bm = BitmapFactory.decodeFileDescriptor(fs.getFD(),
                            null, bfOptions);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } finally {
            if (fs != null) {
                try {
                    fs.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (bm != null) {
            int width = bm.getWidth();
            int height =
                    bm.getHeight();
            // Width shrinks in steps of 10 and height in steps of 100, and the other side is
            // recomputed from rate each time so that both fit within 2048. Example: 3000x2000 with
            // rate 1.5 ends at 2040x1360; 1000x4000 with rate 0.25 ends at 500x2000.
            float rate = width * 1.0f / height;
            while (width > 2048) {
                width -= 10;
                height = (int) (width * 1.0f / rate);
            }
            while (height > 2048) {
                height -= 100;
                width = (int) (height * rate);
            }
            bm = Bitmap.createScaledBitmap(bm, width, height, true);
        }
        return bm;
    }

    @Override
    protected String getTAG() {
        return TAG;
    }

    @Override
    public View makeView() {
        // Builds each child of the switcher: a full-size SuperImageView that reports touches to
        // onTouch and opens the action sheet on a long press.
        SuperImageView img = new SuperImageView(this);
        img.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        img.setLongClickable(true);// 可以监听长按事件
        img.setOnTouchListener(this);
        img.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                longClick(v);
                // Returning true consumes the long press.
                return true;
            }
        });
        return img;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // On down it stores x. On up, a horizontal move of more than 200 pixels counts as a swipe;
        // for example, down at 100 and up at 350 gives 250, a left-to-right swipe.
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:

                downX = event.getX();

                break;
            case MotionEvent.ACTION_UP:

                float lastX = event.getX();

                if (isCollection != 1) {
                    // A left-to-right swipe asks the DAO for the neighbouring image with false as
                    // the last argument.
                    if (lastX - downX > 200) {// 由左向右滑动
                        ChatContentModel next = chatDao
                                .getChatContentModelNextImage(
                                        _id,
                                        chat_id,
                                        ECloudApp.i().getLoginInfo().getUserid(),
                                        false);
                        mZoomView.setInAnimation(this, R.anim.in_from_left);
                        mZoomView.setOutAnimation(this, R.anim.out_to_right);
                        // A null result means no image lies in that direction, so the current one
                        // stays.
                        if (null != next) {
                            model = next;
                            reinit();
                        }
                    }

                    if (downX - lastX > 200) {// 由右向左滑动
                        // The animations are set before the lookup so they apply when reinit
                        // changes the image; this direction passes true to the DAO.
                        mZoomView.setInAnimation(this, R.anim.in_from_right);
                        mZoomView.setOutAnimation(this, R.anim.out_to_left);

                        ChatContentModel next = chatDao
                                .getChatContentModelNextImage(
                                        _id,
                                        chat_id,
                                        ECloudApp.i().getLoginInfo().getUserid(),
                                        true);
                        if (null != next) {
                            model = next;
                            reinit();
                        }

                    }
                }
                break;
        }
        // Returns false so the view still handles the event itself, which is where long presses
        // are detected.
        return false;
    }

    public void longClick(View v) {
        String qrCodeImage = null;
        // With no record the QR string is empty, so scanning is offered only when QRCodeUtil finds
        // a result in the attachment file.
        if (null == model) {
            qrCodeImage = "";
        } else {
            qrCodeImage = QRCodeUtil.isQrCodeImage(this, model.getAttachment(), null);
        }
        boolean isScan = !TextUtils.isEmpty(qrCodeImage);
        showBottomSheet(qrCodeImage, isScan);
    }

    private void showBottomSheet(final String qrCodeImage, boolean isScan) {

        // The sheet items map in order to forward, a QR lookup of the string found at long press,
        // and save.
        DialogUtils.iosBottomSheetDialog(this, true, true, isScan, true, new DialogUtils.OnItemClickListener() {
            @Override
            public void onSheet1Click() {
                forwardPicture();
            }

            @Override
            public void onSheet2Clcik() {
                controller.getQrResult(qrCodeImage);
            }

            @Override
            public void onSheet3Click() {
                saveImage();
            }
        });
    }

    /**
     * Runs on the main looper and reads the activity's fields; its message codes come from
     * downloadListener.
     */
    private class ImageDownLoadhandler extends Handler {
        private ImageViewActivity imageViewActivity;

        public ImageDownLoadhandler(ImageViewActivity imageViewActivity) {
            this.imageViewActivity = imageViewActivity;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // arg1 is meaningful only for what 0, and obj only for what 2.
            int percent = msg.arg1;
            String path = (String) msg.obj;
            switch (msg.what) {
                case 0:
                    this.imageViewActivity.progressBar.setProgress(percent);
                    break;
                case 1:
                    this.imageViewActivity.progressBar.setVisibility(View.GONE);
                    Toast.makeText(
                            imageViewActivity,
                            imageViewActivity.model.getAttachmentName()
                                    + getString(R.string.download_fail),
                            Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    this.imageViewActivity.progressBar.setVisibility(View.GONE);
                    // The finished file is decoded with the same size limits. If decoding fails,
                    // the previous image stays on screen.
                    imageViewActivity.mBitmap = imageViewActivity.decodeImage(path);
                    if (imageViewActivity.mBitmap != null) {
                        imageViewActivity.mZoomView.setImageDrawable(new BitmapDrawable(mBitmap));
                    }
                    // In forward mode the activity forwards the downloaded picture and closes
                    // instead of staying as a viewer.
                    if (forwardTag == FORWARD) {
                        forwardPicture();
                        finish();
                    }

                    break;
            }
        }
    }

    /**
     * 单张图片转发
     */
    private void forwardPicture() {
        // Requires a record whose attachment path is valid and exists on disk. Otherwise it logs
        // the loss through DBLog and returns.
        if (null == model) {
            return;
        }
        if (!ValidUtils.isValid(model.getAttachment())) {
            com.rennorex.ecloud.utils.T.show(this, "图片不存在");
            DBLog.writeLoseMesage(TAG + "forwardPicture is not exists!--model.getAttachment()=" + model.getAttachment());
            return;
        }
        File file = new File(model.getAttachment());
        if (!file.exists()) {
            Log.e(TAG, "forwardPicture is not exists!");
            DBLog.writeLoseMesage(TAG + "forwardPicture is not exists!");
            return;
        }
        Intent intent = new Intent(this, ForwardActivity.class);
        // ForwardActivity receives contentType 1 with the file path, size in bytes, name and an
        // empty url.
        intent.putExtra("contentType", 1);
        intent.putExtra("value", model.getAttachment());
        intent.putExtra("filesize", file.length());
        intent.putExtra("name", file.getName());
        intent.putExtra("url", "");
        // The size is logged in whole megabytes by integer division; for example, 5,500,000 bytes
        // logs as 5mb.
        LogHelper.test(TAG + "---file.length()=" + file.length() / (1024 * 1024) + "mb");
        startActivity(intent);
    }
}
