/*
 * Lists Platform entries with a title, a description and a logo, downloading missing logos in the
 * background. getView binds a new or recycled row and calls setServiceLogo, which shows a local
 * image file if there is one. Otherwise it shows the default icon and, when an image URL exists,
 * starts an ImageLoadTask thread. That thread saves the image under FileHelper.wxservice_logo and
 * records the path on the Platform and through PlatFormDao. It then messages ImageLoadHandler,
 * which redraws the logo only if that row is currently visible.
 */
package com.evlenor.ecloud.ec.activity.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evlenor.ecloud.R;
import com.evlenor.ecloud.ec.model.Platform;
import com.evlenor.ecloud.store.PlatFormDao;
import com.evlenor.ecloud.utils.FileHelper;
import com.evlenor.ecloud.utils.ImageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class ServiceCodeAdapter extends ArrayAdapter<Platform> {

    private Context context;
    private ImageLoadHandler imageLoadHandler;
    /**
     * Holds only the most recently started download thread; earlier threads keep running on their
     * own.
     */
    private ImageLoadTask imageLoadTask;

    public class ViewHolder {
        private TextView title;
        private TextView content;
        private ImageView imageView;

    }

    public ServiceCodeAdapter(Context context, List<Platform> listData, ListView listView) {
        super(context, 0, listData);
        this.context = context;
        // The default Handler constructor binds the handler to the Looper of the thread building
        // the adapter, so its messages are handled on that thread.
        imageLoadHandler = new ImageLoadHandler(this, listView);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Platform platform = getItem(position);

        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.service_code_item, null);
            holder.title = (TextView) convertView.findViewById(R.id.service_code_item_text);
            holder.content = (TextView) convertView.findViewById(R.id.service_code_item_introduce);
            holder.imageView = (ImageView) convertView.findViewById(R.id.service_code_item_img);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.title.setText(platform.getTitle());
        holder.content.setText(platform.getDesc());
        setServiceLogo(holder, platform);
        return convertView;
    }

    private void setServiceLogo(ViewHolder holder, Platform platform) {
        if (!TextUtils.isEmpty(platform.getImgpath())) {
            File file = new File(platform.getImgpath());
            if (file.exists()) {
                holder.imageView.setImageBitmap(ImageUtil.decodeImage(file.getAbsolutePath()));
                return;
            }
        }
        // The default icon is set before any download starts so that a recycled row does not keep
        // another item's logo while this one loads.
        holder.imageView.setImageResource(R.drawable.service_default_ico);

        // Every bind that reaches this point with a non-empty URL starts its own download thread.
        if (!TextUtils.isEmpty(platform.getImgurl())) {
            imageLoadTask = new ImageLoadTask(platform);
            imageLoadTask.start();
        }
    }


    /**
     * Downloads one Platform's logo off the calling thread. Exceptions and non-200 responses end
     * without sending a message, so the row keeps the default icon.
     */
    private class ImageLoadTask extends Thread {

        private Platform platform;
        private PlatFormDao platformDAO;

        public ImageLoadTask(Platform platform) {
            this.platform = platform;
            this.platformDAO = PlatFormDao.getInstance();
        }

        @Override
        public void run() {
            /**新建HttpURLConnection的对象*/
            HttpURLConnection http = null;
            try {                /**新建URL对象*/
                URL url = new URL(platform.getImgurl());
                /**将URL与HttpURLConnection相连接*/
                http = (HttpURLConnection) url.openConnection();
                // 设置连接超时5秒
                http.setConnectTimeout(5000);
                // 设置请求方式
                http.setRequestMethod("GET");
                http.setRequestProperty("Accept",
                        "image/gif, image/jpeg, image/pjpeg, image/pjpeg, */*");
                http.setRequestProperty("Accept-Language", "zh-CN");
                http.setRequestProperty("Charset", "UTF-8");
                http.setRequestProperty("Connection", "close");

                http.connect();

                // Only a 200 response is saved; any other code skips both saving and notifying,
                // and the finally block still disconnects.
                if (http.getResponseCode() == 200) {
                    InputStream inStream = http.getInputStream();
                    byte[] buffer = new byte[1024];
                    String logoFileName = getFileName(platform.getImgurl());
                    // The nested finally blocks close the file stream and then the network stream
                    // even if a read or write throws.
                    try {
                        FileOutputStream fos = new FileOutputStream(FileHelper.wxservice_logo + logoFileName);
                        try {
                            int offset;
                            // Each pass writes exactly the bytes read, so a short final read of
                            // 300 bytes writes 300 bytes, not the full 1024-byte buffer.
                            while ((offset = inStream.read(buffer, 0, 1024)) != -1) {
                                fos.write(buffer, 0, offset);
                            }
                        } finally {
                            fos.close();
                        }
                    } finally {
                        inStream.close();
                    }

                    // The path is set on the same Platform object the adapter holds, so a later
                    // getView finds the file even if the row was off screen when the message
                    // arrived.
                    platform.setImgpath(FileHelper.wxservice_logo + logoFileName);
                    platformDAO.updateServiceLogo(FileHelper.wxservice_logo + logoFileName, platform.getId());
                    // msg.obj carries the updated Platform so the handler can locate its row.
                    Message msg = imageLoadHandler.obtainMessage();
                    msg.what = 0;
                    msg.obj = platform;
                    imageLoadHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }finally {
                if(null != http){
                    http.disconnect();
                }
            }
        }

        /**
         * Keeps the text after the last slash, e.g. a/b/logo.png gives logo.png; with no slash,
         * lastIndexOf returns -1 and the whole string is kept.
         */
        private String getFileName(String urlpath) {
            int nPos = urlpath.lastIndexOf("/");
            return urlpath.substring(nPos + 1);
        }
    }


    /**
     * Declared static, so it reaches the adapter and the list view only through its own fields,
     * not through an implicit outer-instance reference.
     */
    private static class ImageLoadHandler extends Handler {
        private ServiceCodeAdapter adapter;
        private ListView listView;

        public ImageLoadHandler(ServiceCodeAdapter adapter, ListView listView) {
            this.adapter = adapter;
            this.listView = listView;
        }

        @Override
        public void handleMessage(Message msg) {
            Platform platform = (Platform) msg.obj;
            // getPosition finds the item in the adapter's list, and subtracting the first visible
            // position turns that into a child index: item 7 with first visible position 5 is
            // child 2.
            int position = adapter.getPosition(platform);
            int firstvisiblePosition = listView.getFirstVisiblePosition();
            View view = listView.getChildAt(position - firstvisiblePosition);
            // getChildAt returns null for an index outside the visible children, so off-screen
            // rows are skipped and pick up the saved file on their next bind.
            if (null != view) {
                ImageView imageView = (ImageView) view.findViewById(R.id.service_code_item_img);
                File file = new File(platform.getImgpath());
                if (file.exists()) {
                    imageView.setImageBitmap(ImageUtil.decodeImage(file.getAbsolutePath()));
                }
            }
        }


    }

}
