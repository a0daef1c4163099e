/*
 * Builds the date-grouped list behind the chat gallery screens and manages download and deletion
 * of its media. loadImages reads chat contents from ChatDAO and interleaves GalleryPictureTimeBean
 * headers with GalleryPictureSelectBean items in one shared mSelectList. It also queues downloads
 * for items with no local attachment. init must run before any download or delete call, because it
 * creates the downloader and the ChatDAO reference. Download results arrive through the
 * ContentDownloadListener callbacks and are forwarded to one registered OnDowanLoadListener.
 */
package com.evlenor.ecloud.im.multimage.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.im.multimage.PictureFolderItem;
import com.evlenor.ecloud.im.multimage.bean.GalleryPictureSelectBean;
import com.evlenor.ecloud.im.multimage.bean.GalleryPictureTimeBean;
import com.evlenor.ecloud.model.ChatContentModel;
import com.evlenor.ecloud.store.ChatDAO;
import com.evlenor.ecloud.utils.ChatContentDownLoad;
import com.evlenor.ecloud.utils.ValidUtils;

import java.io.File;
import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class PictureController implements ChatContentDownLoad.ContentDownloadListener {

    public final static String LOG_TAG = "PictureController";
    private Context mContext;
    private ECloudApp mECloudApp;
    private ChatDAO mChatDAO;
    private ChatContentDownLoad mContentDownload;
    private OnDowanLoadListener onDowanLoadListener;
    /**
     * Static and keyed by file path, so every binder and controller shares it; entries whose
     * bitmaps were reclaimed read back as null and are extracted again.
     */
    private static HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();

    /**
     * The body runs once per instance, guarded by mContext, so later calls with another context
     * are ignored. The downloader is started here, so loadImages(ChatContentModel) and the
     * download callbacks depend on this having run.
     */
    public void init(Context context) {
        if (mContext == null) {
            mContentDownload = new ChatContentDownLoad(context, ECloudApp.i().getLoginInfo());
            mContentDownload.setDownloadListener(this);
            mContentDownload.startDownload();
            mContext = context;
            mECloudApp = (ECloudApp) context.getApplicationContext();
            mChatDAO = ChatDAO.getInstance();
        }
    }

    /**
     * Holds one listener: registering again replaces the previous one, and null stops forwarding.
     */
    public void registerDownloadListener(OnDowanLoadListener onDowanLoadListener) {
        this.onDowanLoadListener = onDowanLoadListener;
    }

    /**
     * Returned by reference from loadImages, so callers see it cleared and refilled on the next
     * load.
     */
    private ArrayList<Object> mSelectList = new ArrayList<Object>();

    private boolean containsTimeYears(List<Object> list, GalleryPictureTimeBean galleryPictureTimeBean) {
        boolean result = false;
        for (Object m : list) {
            if (m instanceof GalleryPictureTimeBean) {
                if (checkIsSameYear((((GalleryPictureTimeBean) m).getDate()),
                        galleryPictureTimeBean.getDate())) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Matches on Calendar.YEAR and Calendar.MONTH. containsTime calls it only after a same-year
     * header has been found.
     */
    private boolean containsTimeMonths(List<Object> list, GalleryPictureTimeBean galleryPictureTimeBean) {
        boolean result = false;
        for (Object m : list) {
            if (m instanceof GalleryPictureTimeBean) {
                if (checkIsSameMonth((((GalleryPictureTimeBean) m).getDate()),
                        galleryPictureTimeBean.getDate())) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Decides whether a new header is needed and, only then, sets its label as a side effect.
     * Trace for past-year items in DAO order: the first item matches no year and gets a year-only
     * label. A second item in the same month matches that header's month and adds nothing. An item
     * in another month of that year finds the year but not the month and gets a year-and-month
     * label. Items of the current year always get year-and-month labels.
     */
    private boolean containsTime(List<Object> list, GalleryPictureTimeBean galleryPictureTimeBean) {
        boolean result = false;
        boolean isyears = false;
        if (containsTimeYears(list, galleryPictureTimeBean)) {
            isyears = true;
            result = containsTimeMonths(list, galleryPictureTimeBean);
        }
        if (!result) {
            if (!isyears && !checkIsSameYear(System.currentTimeMillis(), galleryPictureTimeBean.getDate())) {
                galleryPictureTimeBean.setDateformat(parseDateToYear(new Date(galleryPictureTimeBean.getDate())));
            } else {
                galleryPictureTimeBean.setDateformat(parseDateToMonth(new Date(galleryPictureTimeBean.getDate())));
            }
        }
        return result;
    }

    /**
     * Deduplicates by msgid, so a message the query lists twice appears once.
     */
    private boolean contains(List<Object> list, GalleryPictureSelectBean galleryPictureSelectBean) {
        boolean result = false;
        for (Object m : list) {
            if (m instanceof GalleryPictureSelectBean) {
                if (((GalleryPictureSelectBean) m).getModel().getMsgid() == galleryPictureSelectBean.getModel().getMsgid()) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Each header is checked against every header in the list, not just the last one. An item
     * whose month header already exists earlier is therefore appended at the end rather than under
     * that header. chattime is multiplied by 1000, treating it as seconds.
     */
    public List<Object> loadImages(Context context, String chatid, int ownerid, int contentType) {
        init(context);
        ArrayList<ChatContentModel> list = ChatDAO.getInstance().getChatContentHistoryImage(chatid, ownerid, contentType);
        // An empty query returns mSelectList unchanged, without clearing it, so earlier results
        // stay.
        if (list.size() < 1)
            return mSelectList;

        mSelectList.clear();

        for (ChatContentModel cmt : list) {
            GalleryPictureTimeBean timeBean = new GalleryPictureTimeBean(cmt.getChattime() * 1000l);
            if (!containsTime(mSelectList, timeBean)) {
                mSelectList.add(timeBean);
            }
            GalleryPictureSelectBean bean = new GalleryPictureSelectBean(cmt, false, false);
            if (!contains(mSelectList, bean)) {
                mSelectList.add(bean);
            }
            // Items with no local path are queued for download; when one finishes, onComplete
            // stores the path and notifies the listener.
            if (TextUtils.isEmpty(cmt.getAttachment())) {
                mContentDownload.addDownload(cmt);
            }
        }

        return mSelectList;
    }

    /**
     * Requires init to have run, and skips items the downloader reports as already in progress so
     * one item is not queued twice.
     */
    public void loadImages(ChatContentModel chatContentModel) {
        if (!mContentDownload.isDownLoading(chatContentModel)) {
            mContentDownload.addDownload(chatContentModel);
        }
    }

    /**
     * Works on a copy filled on a new thread, so data is only read. Selected items are dropped
     * from the copy, and onDeleteListener.onComplete receives it on that worker thread, so the
     * caller must post any UI update back to the main thread.
     */
    public void deleteFile(final List<Object> data, final PictureController.OnDeleteListener onDeleteListener) {

        final List<Object> list = new ArrayList<>();

        new Thread(new Runnable() {
            @Override
            public void run() {
                for (Object o : data) {
                    list.add(o);
                    if (o instanceof GalleryPictureSelectBean) {
                        GalleryPictureSelectBean bean = (GalleryPictureSelectBean) o;
                        // For each selected bean, the attachment is emptied, the database row is
                        // removed by id, and the file at the saved path is deleted; a failed
                        // delete is not reported.
                        if (bean.isSelected()) {
                            ChatContentModel chatContent = bean.getModel();
                            // keep the path before it is cleared so the file can still be deleted
                            String filePath = chatContent.getAttachment();
                            chatContent.setAttachment("");
                            mChatDAO.deleteChatImage(chatContent.getId());
                            if (filePath != null) {
                                File file = new File(filePath);
                                file.delete();
                            }
                            list.remove(o);
                        }
                    }
                }
                onDeleteListener.onComplete(list);
            }
        }).start();

    }

    public interface OnDeleteListener {
        void onComplete(List<Object> data);
    }

    /**
     * Year and month checks both use Calendar.getInstance, so boundaries follow the device's
     * default time zone.
     */
    public boolean checkIsSameYear(long date1, long date2) {
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(new Date(date1));
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(new Date(date2));
        return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR);
    }

    public boolean checkIsSameMonth(long date1, long date2) {
        Calendar cal1 = Calendar.getInstance();
        cal1.setTimeInMillis(date1);
        int month1 = cal1.get(Calendar.MONTH);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTimeInMillis(date2);
        int month2 = cal2.get(Calendar.MONTH);
        return month1 == month2 && cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR);
    }

    /**
     * Produces the year-only header label; parseDateToMonth produces the year-and-month label with
     * a two-digit month.
     */
    public String parseDateToYear(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c.get(Calendar.YEAR) + "年";
    }

    public String parseDateToMonth(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月");
        return sdf.format(date);
    }

    /**
     * Returns the index of the last item whose msgid matches. With no match it returns 0, which
     * cannot be told apart from a match at index 0.
     */
    public int getPositionByList(List<Object> mSelectList, ChatContentModel chatContentModel) {
        int position = 0;
        for (int i = 0; i < mSelectList.size(); i++) {
            if (mSelectList.get(i) instanceof GalleryPictureSelectBean) {
                if (chatContentModel.getMsgid() == ((GalleryPictureSelectBean) mSelectList.get(i)).getModel().getMsgid()) {
                    position = i;
                }
            }
        }

        return position;
    }

    /**
     * A cached bitmap is used while its soft reference still holds. Otherwise a valid path goes
     * through getFirstFrame, and only a successful result is cached, so failures are retried on
     * the next bind.
     */
    public static Bitmap loadVideoPicture(final String imageUrl) {
        Bitmap bitmap = null;
        if (imageCache.containsKey(imageUrl)) {
            SoftReference<Bitmap> softReference = imageCache.get(imageUrl);
            bitmap = softReference.get();
        }

        if (bitmap == null) {
            if (ValidUtils.isValid(imageUrl)) {
                bitmap = getFirstFrame(imageUrl);
                if (bitmap != null) {
                    imageCache.put(imageUrl, new SoftReference<Bitmap>(bitmap));
                }
            }
        }

        return bitmap;
    }

    /**
     * Returns null for a missing file or when the retriever throws a RuntimeException on an
     * unreadable source. getFrameAtTime with no argument lets the retriever choose a
     * representative frame, and the retriever is released in every case.
     */
    public static Bitmap getFirstFrame(String videoPath) {
        if (!new File(videoPath).exists()) {
            return null;
        }
        android.media.MediaMetadataRetriever media = new android.media.MediaMetadataRetriever();
        Bitmap bitmap = null;
        try {
            media.setDataSource(videoPath);
            bitmap = media.getFrameAtTime();
        } catch (RuntimeException e) {
            bitmap = null;
        } finally {
            try {
                media.release();
            } catch (Exception e) {
                // ignore
            }
        }
        return bitmap;
    }

    /**
     * Header beans are skipped, so preview indices count only media items and differ from adapter
     * positions whenever headers come first.
     */
    public List<PictureFolderItem> getPreviewList(List<Object> data) {
        List<PictureFolderItem> itemList = new ArrayList<>();
        for (Object object : data) {
            if (object instanceof GalleryPictureSelectBean) {
                GalleryPictureSelectBean bean = (GalleryPictureSelectBean) object;
                PictureFolderItem item = new PictureFolderItem();
                item.setImageid(bean.getModel().getMsgid());
                item.setFilePath(bean.getModel().getAttachment());
                item.setSelected(bean.isSelected());
                itemList.add(item);
            }
        }

        return itemList;
    }

    public boolean checkFileExist(String path) {
        File file = new File(path);
        return file.exists();
    }

    /**
     * The listener is notified only after the database row holds the downloaded path.
     */
    @Override
    public void onComplete(ChatContentModel chatContent) {
        //更新chatcontent的localfile
        mChatDAO.updateAttachmentByUrl(
                chatContent.getAttachmentUrl(),
                chatContent.getAttachment(), 1);

        // 设置缩略图已经下载
        chatContent.setIsthumbnail(1);

        if (onDowanLoadListener != null) {
            onDowanLoadListener.onSuccess(chatContent);
        }


    }

    @Override
    public void onTransferred(int i, ChatContentModel chatContent) {

    }

    @Override
    public void onError(ChatContentModel chatContent) {
        if (onDowanLoadListener != null) {
            onDowanLoadListener.onFail(chatContent);
        }
    }

    @Override
    public void onPause(ChatContentModel chatContent) {

    }

    /**
     * Receives per-item download results forwarded from the ChatContentDownLoad callbacks.
     */
    public interface OnDowanLoadListener {
        void onSuccess(ChatContentModel chatContent);

        void onFail(ChatContentModel chatContent);
    }
}
