/*
 * Binds the messages of one service-account conversation to a ListView, choosing one of six row
 * types from each message's direction flag, message type and attachment count. getView inflates
 * the matching layout, keeps a holder in the row tag and fills in the date, the text or the news
 * attachments, loading attachments from PlatFormDao on the first bind. Attachment images come from
 * a local file when one exists. Otherwise an ImageLoadTask thread downloads the image, saves it to
 * disk, records the path on the attachment and in the DAO, and posts a Message to
 * ImageLoadHandler. The handler finds the row still on screen by its position and shows the image
 * or a failure tip. Long-clicking a multi-news slot stores that slot's attachment index as the
 * ListView tag before its context menu opens.
 */
package com.evlenor.ecloud.ec.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.ec.activity.NewsViewActivity;
import com.evlenor.ecloud.ec.activity.adapter.holder.ChatItemHolder;
import com.evlenor.ecloud.ec.activity.adapter.holder.ChatItemImageHolder;
import com.evlenor.ecloud.ec.activity.adapter.holder.ChatItemMultNewsHolder;
import com.evlenor.ecloud.ec.activity.adapter.holder.ChatItemSingleNewsHolder;
import com.evlenor.ecloud.ec.activity.adapter.holder.ChatItemTextHolder;
import com.evlenor.ecloud.ec.model.ChatAttachment;
import com.evlenor.ecloud.ec.model.PlatformChat;
import com.evlenor.ecloud.store.PlatFormDao;
import com.evlenor.ecloud.utils.FileHelper;
import com.evlenor.ecloud.utils.ImageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

// 服务号下单条消息的adapter
public class PlatformChatAdapter extends ArrayAdapter<PlatformChat> {

    private ListView listView;
    private PlatFormDao platformDAO;
    private LayoutInflater mInflater;
    /**
     * Built with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that constructs the adapter, and download results are applied on that thread.
     */
    private ImageLoadHandler imageLoadHandler;
    /**
     * Produces the "yyyy-MM-dd HH:mm" text that formatTime splits apart by its dashes and space,
     * so changing this pattern breaks that parsing.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /**
     * Month-and-day form shown as the date of a single-news item.
     */
    private final SimpleDateFormat chsdf = new SimpleDateFormat("MM月dd日");

    /**
     * The ListView is handed to the handler so that it can map a downloaded item's position back
     * to the row that currently shows it.
     */
    public PlatformChatAdapter(Context context, List<PlatformChat> listData, ListView listView) {
        super(context, 0, listData);

        mInflater = LayoutInflater.from(context);
        platformDAO = PlatFormDao.getInstance();
        imageLoadHandler = new ImageLoadHandler(this, listView);
        this.listView = listView;
    }

    /**
     * Row type ids work as follows. Flag 2 with "text" is 1 and with "image" is 3. Flag 1 with
     * "text" is 2, with "news" and one attachment is 4, and with "news" and more than one is 5.
     * Every other combination, such as a flag-1 image or news with no attachments, falls to 0, an
     * empty row. getMsgType must not be null, since equals is called on it.
     */
    @Override
    public int getItemViewType(int position) {
        PlatformChat model = getItem(position);

        if (model.getFromToflag() == 2) {
            if (model.getMsgType().equals("text")) {
                return 1;
            } else if (model.getMsgType().equals("image")) {
                return 3;
            }
        } else if (model.getFromToflag() == 1) {

            if (model.getMsgType().equals("text")) {
                return 2;
            } else if (model.getMsgType().equals("news") && model.getAttachSize() == 1) {
                return 4;
            } else if (model.getMsgType().equals("news")
                    && model.getAttachSize() > 1) {
                return 5;
            }

        }

        return 0;
    }

    /**
     * Must be greater than the highest id returned by getItemViewType, which is 5. ListView
     * recycles convert views only among rows of the same type, which is what makes the holder
     * casts below hold.
     */
    @Override
    public int getViewTypeCount() {
        return 6;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final int msgtype = getItemViewType(position);
        // Type 0 rows render as a bare empty View with no holder or tag.
        if (msgtype == 0) {
            if (convertView == null) {
                convertView = new View(getContext());
            }
            return convertView;
        }

        ChatItemHolder chatItemHolder = null;
        ChatItemTextHolder chatItemTextHolder = null;
        ChatItemSingleNewsHolder chatItemSingleNewsHolder = null;
        ChatItemMultNewsHolder chatItemMultNewsHolder = null;

        // Layouts are inflated with a null parent, and each new row gets its holder subclass
        // stored as the view tag so it can be reused.
        if (convertView == null) {
            if (msgtype == 1) {
                convertView = mInflater
                        .inflate(R.layout.reader_news_from_text, null);
            } else if (msgtype == 3) {
                convertView = mInflater.inflate(R.layout.reader_news_from_image,
                        null);
            } else if (msgtype == 2) {
                convertView = mInflater.inflate(
                        R.layout.reader_news_text, null);
            } else if (msgtype == 4) {
                convertView = mInflater.inflate(
                        R.layout.reader_news_single_news, null);
            } else if (msgtype == 5) {
                convertView = mInflater
                        .inflate(R.layout.reader_news_mult_news, null);
            }

            if (msgtype == 1 || msgtype == 2) {
                chatItemHolder = new ChatItemTextHolder(convertView);
                convertView.setTag(chatItemHolder);
            } else {
                if (msgtype == 3) {
                    chatItemHolder = new ChatItemImageHolder(convertView);
                    convertView.setTag(chatItemHolder);
                } else if (msgtype == 4) {
                    chatItemHolder = new ChatItemSingleNewsHolder(convertView);
                    convertView.setTag(chatItemHolder);
                } else if (msgtype == 5) {
                    chatItemHolder = new ChatItemMultNewsHolder(convertView);
                    convertView.setTag(chatItemHolder);
                }
            }
        } else {
            // A recycled view always comes from a row of the same type, so its tag is the holder
            // subclass that matches msgtype.
            chatItemHolder = (ChatItemHolder) convertView.getTag();
        }

        if (msgtype == 1 || msgtype == 2) {
            chatItemTextHolder = (ChatItemTextHolder) chatItemHolder;
        } else {
            if (msgtype == 3) {
                ChatItemImageHolder chatItemImageHolder = (ChatItemImageHolder) chatItemHolder;
            } else if (msgtype == 4) {
                chatItemSingleNewsHolder = (ChatItemSingleNewsHolder) chatItemHolder;
            } else if (msgtype == 5) {
                chatItemMultNewsHolder = (ChatItemMultNewsHolder) chatItemHolder;
            }
        }

        PlatformChat model = getItem(position);
        // getChattime is in seconds. Widening to long before multiplying by 1000 avoids int
        // overflow: 1,700,000,000 s becomes 1,700,000,000,000 ms, far above Integer.MAX_VALUE.
        Date chatTime = new Date((long)model.getChattime()*1000);
        String time = sdf.format(chatTime);
        // Turns the text into a today, yesterday, same-year or full form (see formatTime).
        time = formatTime(time);
        chatItemHolder.getTvChatDate().setText(time);

        if (msgtype == 1 || msgtype == 2) {
            chatItemTextHolder.getTvContent().setText(model.getContent());
        } else if (msgtype == 4) {
            ArrayList<ChatAttachment> chatAttachs = model.getChatAttachs();
            // Attachments are fetched from the DAO into the message's own list only on the first
            // bind, so later binds reuse that cached list.
            if (chatAttachs.size() == 0) {
                // 第一次从数据库中取数据
                platformDAO.loadPlatformChatAttach(model.getId(), chatAttachs);
            }

            // Only the first attachment is shown, and the list must be non-empty here or get(0)
            // throws.
            ChatAttachment chatAttach = chatAttachs.get(0);
            chatItemSingleNewsHolder.getTvNewsTitle().setText(
                    chatAttach.getAttachname());
            chatItemSingleNewsHolder.getTvNewsContent().setText(
                    chatAttach.getAttachdesc());
            time = chsdf.format(chatTime);
            chatItemSingleNewsHolder.getTvNewsDate().setText(
                    time);

            // A tap opens NewsViewActivity with the message's pid and this attachment's link.
            chatItemSingleNewsHolder.getNewsLayout().setOnClickListener(
                    new SingleNewsOnClick(model.getPid(), chatAttach
                            .getAttachlink()));

            chatItemSingleNewsHolder.getNewsLayout().setOnLongClickListener(new View.OnLongClickListener() {
                // Returning true consumes the long press, so the tap listener does not also fire.
                public boolean onLongClick(View v) {
                    v.showContextMenu();
                    return true;
                }
            });

            // position lets the handler find this row again once a download finishes.
            setSingleNewsImage(chatItemSingleNewsHolder, chatAttach,
                    position);
        } else if (msgtype == 5) {
            ArrayList<ChatAttachment> chatAttachs = model.getChatAttachs();
            if (chatAttachs.size() == 0) {
                // 第一次从数据库中取数据
                platformDAO.loadPlatformChatAttach(model.getId(), chatAttachs);
            }

            // Slots map to attachment indexes: the top slot is 0, the bottom slot is the last
            // index, and middle slots take 1 through itemCount-2. With 4 attachments that gives
            // top 0, middles 1 and 2, and bottom 3; with 2 attachments no middle slot is added.
            ChatAttachment attach = chatAttachs.get(0);
            final int itemCount = chatAttachs.size();
            chatItemMultNewsHolder.getTvNewsTitleInImage().setText(
                    attach.getAttachname());
            chatItemMultNewsHolder.getTopSlotLayout().setOnClickListener(
                    new SingleNewsOnClick(model.getPid(), attach.getAttachlink()));

            chatItemMultNewsHolder.getTopSlotLayout().setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View v) {
                    // Records the pressed slot's attachment index on the ListView before the menu
                    // opens; for the top slot this is always 0.
                    listView.setTag(0);
                    v.showContextMenu();
                    return true;
                }

            });

            // The attachment object itself is the tag, so ImageLoadHandler can find this slot with
            // findViewWithTag after a download.
            chatItemMultNewsHolder.getTopSlotLayout().setTag(attach);
            setMultNewsImage(chatItemMultNewsHolder, attach, position);

            // set data the bottom slot
            attach = chatAttachs.get(itemCount - 1);
            // Tagged with the last attachment so that a finished download can find the bottom
            // slot.
            chatItemMultNewsHolder.getBottomSlotLayout().setTag(attach);
            setMultBottomNews(chatItemMultNewsHolder.getBottomSlotLayout(), attach, position);

            chatItemMultNewsHolder.getBottomSlotLayout().setOnClickListener(
                    new SingleNewsOnClick(model.getPid(), attach.getAttachlink()));
            chatItemMultNewsHolder.getBottomSlotLayout().setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View v) {

                    // itemCount is final so the anonymous listener can capture it, and itemCount-1
                    // is the bottom slot's index.
                    listView.setTag(itemCount - 1);
                    v.showContextMenu();

                    return true;
                }

            });

            LinearLayout itemContainer = chatItemMultNewsHolder
                    .getNewsItemContainer();
            // A recycled row still holds the middle slots of the message it showed before, so
            // those are removed before this message's slots are added.
            itemContainer.removeAllViews();
            if (chatAttachs.size() >= 2) {
                for (int i = 1; i < itemCount - 1; ++i) {
                    // j copies the loop index so that each listener keeps its own slot number.
                    final int j = i;
                    attach = chatAttachs.get(i);
                    // Each middle slot is inflated afresh on every bind and filled by
                    // setMultBottomNews, which looks up title, cover and loading_tips inside it.
                    View middleSlotLayou = mInflater.inflate(R.layout.reader_news_item_slot_middle, null);

                    middleSlotLayou.setTag(attach);
                    setMultBottomNews(middleSlotLayou, attach, position);
                    itemContainer.addView(middleSlotLayou);
                    middleSlotLayou.setOnClickListener(
                            new SingleNewsOnClick(model.getPid(), attach.getAttachlink()));

                    middleSlotLayou.setOnLongClickListener(new View.OnLongClickListener() {

                        @Override
                        public boolean onLongClick(View v) {

                            listView.setTag(j);
                            v.showContextMenu();
                            return true;
                        }
                    });

                }
            }

        }

        return convertView;
    }

    /**
     * @param view
     * @param chatAttach
     * @param position
     */
    @SuppressWarnings("deprecation")
    private void setMultBottomNews(View view, ChatAttachment chatAttach, int position) {
        // Fills a bottom or middle news slot. It sets the title, then shows the cover from the
        // attachment's local file when that file exists. Otherwise, if a URL exists, it shows the
        // loading bar and starts a download thread. Each bind without a local file starts a new
        // thread.
        TextView tvNewsTitleInImage = (TextView) view.findViewById(R.id.title);
        tvNewsTitleInImage.setText(chatAttach.getAttachname());

        ImageView ivPhoto = (ImageView) view.findViewById(R.id.cover);
        ProgressBar progressBar = (ProgressBar) view
                .findViewById(R.id.loading_tips);
        // Hidden first so that a recycled slot does not keep a spinner left from an earlier
        // download.
        progressBar.setVisibility(View.GONE);

        if (!TextUtils.isEmpty(chatAttach.getAttachpath())) {
            File file = new File(chatAttach.getAttachpath());
            if (file.exists()) {
                ivPhoto.setImageBitmap(ImageUtil.decodeImage(file.getAbsolutePath()));
                return;
            }
        }

        if (!TextUtils.isEmpty(chatAttach.getAttachurl())) {
            progressBar.setVisibility(View.VISIBLE);
            ImageLoadTask imageLoadTask = new ImageLoadTask(chatAttach,
                    position);
            imageLoadTask.start();
        }
    }

    /**
     * 设置单图文的图片
     *
     * @param holder
     * @param chatAttach
     * @param position
     */
    @SuppressWarnings("deprecation")
    private void setSingleNewsImage(ChatItemSingleNewsHolder holder,
                                    ChatAttachment chatAttach, int position) {
        // Uses the same order, local file first and then download, for the single-news photo and
        // its loading bar.
        holder.getLoadingBar().setVisibility(View.GONE);
        if (!TextUtils.isEmpty(chatAttach.getAttachpath())) {
            File file = new File(chatAttach.getAttachpath());
            if (file.exists()) {
                holder.getIvNewsPhoto().setImageBitmap(ImageUtil.decodeImage(file.getAbsolutePath()));
                return;
            }
        }

        if (!TextUtils.isEmpty(chatAttach.getAttachurl())) {
            holder.getLoadingBar().setVisibility(View.VISIBLE);
            ImageLoadTask imageLoadTask = new ImageLoadTask(chatAttach,
                    position);
            imageLoadTask.start();
        }
    }

    /**
     * 设置多图文顶部的图片
     *
     * @param holder
     * @param chatAttach
     * @param position
     */
    @SuppressWarnings("deprecation")
    private void setMultNewsImage(ChatItemMultNewsHolder holder,
                                  ChatAttachment chatAttach, int position) {

        // Sets the top-slot image of a multi-news row, decoded from the local file when present.
        // Otherwise, if a URL exists, it downloads the image and shows the top slot's image
        // loading bar meanwhile.
        if (!TextUtils.isEmpty(chatAttach.getAttachpath())) {
            File file = new File(chatAttach.getAttachpath());
            if (file.exists()) {
                holder.getIvNewsPhoto().setImageBitmap(ImageUtil.decodeImage(file.getAbsolutePath()));
                return;
            }
        }

        if (!TextUtils.isEmpty(chatAttach.getAttachurl())) {
            holder.getImgLoadingBar().setVisibility(View.VISIBLE);
            ImageLoadTask imageLoadTask = new ImageLoadTask(chatAttach,
                    position);
            imageLoadTask.start();
        }
    }

    /**
     * Expects the "yyyy-MM-dd HH:mm" text made by sdf and returns "" when that text has no dash or
     * no space. Year, month and day are cut out around the first dash, the last dash and the
     * space, then parsed with Integer.valueOf, which throws on non-digits.
     */
    private String formatTime(String date) {
        String resultTime = "";
        if (date.indexOf("-") == -1 || date.indexOf(" ") == -1) {
            return resultTime;
        }
        java.util.Calendar ca = java.util.Calendar.getInstance();
        int tYear = ca.get(Calendar.YEAR);
        // Calendar.MONTH counts from zero, so one is added before comparing it with the parsed
        // month.
        int tMonth = ca.get(Calendar.MONTH) + 1;
        int tDay = ca.get(Calendar.DATE);
        java.util.Calendar yesterday = java.util.Calendar.getInstance();
        // Stepping a second Calendar back one day lets the yesterday test cross month and year
        // boundaries correctly.
        yesterday.add(Calendar.DATE, -1);

        int year = Integer.valueOf(date.substring(0, date.indexOf("-")));
        int month = Integer.valueOf(date.substring(date.indexOf("-") + 1,
                date.lastIndexOf("-")));
        int day = Integer.valueOf(date.substring(date.lastIndexOf("-") + 1,
                date.indexOf(" ")));

        // 显示时间
        String time = date.substring(date.indexOf(" ") + 1);
        // Today gives "今天  HH:mm" and yesterday gives the yesterday string plus HH:mm. Another day
        // this year drops the year, giving "MM-dd HH:mm", and any other date keeps the full text.
        if (tYear == year && tMonth == month && tDay == day) {
            resultTime = "今天  " + time;
        } else if (yesterday.get(Calendar.YEAR) == year && yesterday.get(Calendar.MONTH) + 1 == month && yesterday.get(Calendar.DATE) == day) {
            resultTime = ECloudApp.i().getResources()
                    .getString(R.string.yesterday)
                    + time;
        } else if (tYear == year) {
            resultTime = date.substring(date.indexOf("-") + 1);
        } else {
            resultTime = date;
        }

        return resultTime;
    }

    /**
     * 下载图片
     */
    private class ImageLoadTask extends Thread {
        /**
         * Each instance is a one-shot thread that downloads one attachment image; position is the
         * adapter position reported back to the handler.
         */
        private int position;
        private PlatFormDao platformDAO;
        private ChatAttachment platform;

        public ImageLoadTask(ChatAttachment platform, int position) {
            this.platform = platform;
            this.platformDAO = PlatFormDao.getInstance();
            this.position = position;
        }

        @Override
        public void run() {
            // arg1 carries the position. After the request, what holds 0 for success or 1 for
            // failure.
            Message msg = imageLoadHandler.obtainMessage();
            msg.arg1 = position;
            HttpURLConnection http = null;
            try {

                URL url = new URL(platform.getAttachurl());
                http = (HttpURLConnection) url.openConnection();
                // Connecting and reading each give up after 30 seconds, and the catch below turns
                // that into a failure message.
                http.setConnectTimeout(30 * 1000);
                http.setReadTimeout(30 * 1000);
                http.setRequestMethod("GET");

                http.setRequestProperty("Accept", "image/gif, image/jpeg, image/pjpeg, image/pjpeg, */*");
                http.setRequestProperty("Accept-Language", "zh-CN");
                http.setRequestProperty("Charset", "UTF-8");
                http.setRequestProperty("Connection", "close");
                http.connect();

                if (http.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream inStream = http.getInputStream();

                    byte[] buffer = new byte[1024];
                    int offset = 0;
                    // The file is named after the last segment of the URL and stored under
                    // FileHelper.wxservice_news.
                    String logoFileName = getFileName(platform.getAttachurl());

                    FileOutputStream fos = null;
                    try {
                        fos = new FileOutputStream(FileHelper.wxservice_news + logoFileName);

                        // Copies the response body in 1024-byte chunks until read returns -1.
                        while ((offset = inStream.read(buffer, 0, buffer.length)) != -1) {
                            fos.write(buffer, 0, offset);
                        }
                    } finally {
                        // The nested finally closes the input stream even when closing the file
                        // stream throws.
                        try {
                            if (fos != null) {
                                fos.close();
                            }
                        } finally {
                            inStream.close();
                        }
                    }

                    // The saved path is set on the attachment object held by the adapter's list
                    // and also persisted through the DAO, so later binds and reloads read the
                    // local file instead of downloading again.
                    platform.setAttachpath(FileHelper.wxservice_news
                            + logoFileName);
                    platformDAO.updatePlatformChatAttach(FileHelper.wxservice_news + logoFileName, platform.getId());

                    msg.what = 0;
                } else {
                    // Any status other than 200 counts as a failure and clears the path.
                    msg.what = 1;
                    platform.setAttachpath("");
                }

            } catch (Exception ex) {
                // Any exception, including a timeout or a file error, also yields a failure
                // message with an empty path.
                ex.printStackTrace();
                platform.setAttachpath("");
                msg.what = 1;
            } finally {
                if (null != http) {
                    http.disconnect();
                }
            }

            msg.obj = platform;
            // The message reaches the handler on both success and failure and is handled on the
            // handler's Looper thread.
            imageLoadHandler.sendMessage(msg);
        }

        /**
         * 截取最后那个"/"后面的字符串为文件名
         *
         * @param url
         * @return
         */
        private String getFileName(String url) {
            // Returns the text after the last "/", so "a/b/c.png" gives "c.png". With no "/" the
            // index is -1 and the whole string is kept.
            int index = url.lastIndexOf("/");
            return url.substring(index + 1);
        }
    }

    /**
     * 图片下载处理
     */
    private static class ImageLoadHandler extends Handler {

        /**
         * Being a static nested class, it reaches the list and adapter only through the references
         * passed to its constructor.
         */
        private ListView listView;

        private PlatformChatAdapter adapter;

        public ImageLoadHandler(PlatformChatAdapter adapter, ListView listView) {
            this.adapter = adapter;
            this.listView = listView;
        }

        @Override
        public void handleMessage(Message msg) {
            // The position is the adapter position from when the download started, and the view
            // type is worked out again from the current data.
            int position = msg.arg1;

            ChatAttachment attachment = (ChatAttachment) msg.obj;
            int msgtype = adapter.getItemViewType(position);

            int firstvisiblePosition = listView.getFirstVisiblePosition();
            // getChildAt counts from the first visible row. When the row has scrolled off, the
            // index is out of range and null comes back, so nothing is updated; the saved path is
            // then used the next time the row binds.
            View view = listView.getChildAt(position - firstvisiblePosition);

            if (view != null) {
                // Single-news rows use fixed ids for the photo, the loading bar and the failure
                // tip. Rows of types 1 to 3 get no update.
                if (msgtype == 4) {
                    ImageView ivNewsPhoto = (ImageView) view
                            .findViewById(R.id.reader_app_item_photo_iv);
                    ProgressBar progressBar = (ProgressBar) view
                            .findViewById(R.id.item_loading_pb);
                    TextView tvDownloadFailTips = (TextView) view
                            .findViewById(R.id.download_fail_tips);
                    progressBar.setVisibility(View.GONE);

                    if (msg.what == 1) {
                        tvDownloadFailTips.setVisibility(View.VISIBLE);
                    } else {
                        tvDownloadFailTips.setVisibility(View.GONE);

                        File file = new File(attachment.getAttachpath());
                        if (file.exists()) {
                            ivNewsPhoto.setImageBitmap(ImageUtil.decodeImage(file.getAbsolutePath()));
                        }
                    }

                } else if (msgtype == 5) {
                    // Finds the slot tagged with this very attachment. If the row has since been
                    // reused for another message, no slot matches and the result is dropped.
                    View itemView = view.findViewWithTag(attachment);
                    if (itemView == null) {
                        return;
                    }

                    ImageView ivNewsPhoto;
                    ProgressBar progressBar;
                    View tvDownloadFailTips;

                    // The top slot uses the same ids as a single-news row, while bottom and middle
                    // slots use cover, loading_tips and loadimage_fail_tips.
                    if (itemView.getId() == R.id.topSlot) {
                        ivNewsPhoto = (ImageView) itemView
                                .findViewById(R.id.reader_app_item_photo_iv);
                        progressBar = (ProgressBar) itemView
                                .findViewById(R.id.item_loading_pb);
                        tvDownloadFailTips = itemView
                                .findViewById(R.id.download_fail_tips);
                    } else {
                        ivNewsPhoto = (ImageView) itemView
                                .findViewById(R.id.cover);
                        progressBar = (ProgressBar) itemView
                                .findViewById(R.id.loading_tips);
                        tvDownloadFailTips = itemView
                                .findViewById(R.id.loadimage_fail_tips);
                    }

                    progressBar.setVisibility(View.GONE);
                    if (msg.what == 1) {
                        tvDownloadFailTips.setVisibility(View.VISIBLE);
                    } else {
                        tvDownloadFailTips.setVisibility(View.GONE);
                        File file = new File(attachment.getAttachpath());
                        if (file.exists()) {
                            ivNewsPhoto.setImageBitmap(ImageUtil.decodeImage(file.getAbsolutePath()));
                        }
                    }
                }
            }
        }
    }

    // 单图文单击事件
    private class SingleNewsOnClick implements View.OnClickListener {

        private int pid;
        private String url;

        public SingleNewsOnClick(int pid, String url) {
            this.pid = pid;
            this.url = url;
        }

        @Override
        public void onClick(View v) {

            // Starts NewsViewActivity from the adapter's context, passing the message's pid and
            // the attachment link as extras named "pid" and "url".
            Intent intent = new Intent(getContext(),
                    NewsViewActivity.class);
            intent.putExtra("pid", pid);
            intent.putExtra("url", url);

            getContext().startActivity(intent);
        }

    }

}
