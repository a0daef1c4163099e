/*
 * Turns each PlatformChatList into a chat row showing its name, last content, a chat time, an
 * unread badge and a logo. getView reuses recycled rows through a ViewHolder kept in the view's
 * tag. It formats the chat time with the shared sdf pattern, then formatTime shortens that text
 * relative to the current day. setServiceLogo picks a local image file or falls back to the
 * default icon.
 */
package com.evlenor.ecloud.ec.activity.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.ec.model.PlatformChatList;
import com.evlenor.ecloud.utils.ImageUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PlatformChatListAdapter extends ArrayAdapter<PlatformChatList> {

    /**
     * Shared by every getView call; its yyyy-MM-dd HH:mm output is the exact shape formatTime
     * splits on its dashes and space.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    public PlatformChatListAdapter(Context context, List<PlatformChatList> listData) {
        super(context, 0, listData);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PlatformChatList item = getItem(position);

        ViewHolder holder;
        // A null convertView means there is no recycled row, so one is inflated and its child
        // views are cached in the tag so later binds skip findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.service_chat_list_item, null);
            holder.ivServiceLogo = (ImageView) convertView.findViewById(R.id.ivServiceLogo);
            holder.tvServiceName = (TextView) convertView.findViewById(R.id.tvServiceName);
            holder.tvLastContent = (TextView) convertView.findViewById(R.id.tvLastContent);
            holder.tvChatTime = (TextView) convertView.findViewById(R.id.tvChatTime);
            holder.tvMsgUnread = (TextView) convertView.findViewById(R.id.tvMsgUnread);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tvServiceName.setText(item.getName());
        holder.tvLastContent.setText(item.getContent());
        // getChattime is in seconds; multiplying by 1000L in long arithmetic gives the
        // milliseconds Date expects, e.g. 60 becomes 60000.
        String time = sdf.format(new Date(item.getChattime() * 1000L));
        time = formatTime(time);
        holder.tvChatTime.setText(time);

        int unreadnum = item.getNewscount();

        // A recycled row may still show another item's badge, so a zero or negative count must
        // hide it with GONE rather than leave it alone.
        if (unreadnum > 0) {
            holder.tvMsgUnread.setVisibility(View.VISIBLE);
            holder.tvMsgUnread.setText(unreadnum + "");
        } else {
            holder.tvMsgUnread.setVisibility(View.GONE);
        }
        setServiceLogo(holder.ivServiceLogo, item.getIconPath());
        return convertView;
    }

    private void setServiceLogo(ImageView imageView, String iconPath) {
        // An empty path and a path whose file does not exist both fall through to the bundled
        // default icon.
        if (!TextUtils.isEmpty(iconPath)) {
            File file = new File(iconPath);
            if (file.exists()) {
                imageView.setImageBitmap(ImageUtil.decodeImage(file.getAbsolutePath()));
                return;
            }
        }
        imageView.setImageResource(R.drawable.service_default_ico);
    }

    /**
     * Relabels an sdf-formatted string against the device clock. Today gets a fixed label before
     * HH:mm, and yesterday gets the yesterday string resource plus HH:mm. An earlier day in the
     * current year keeps MM-dd HH:mm, and other years keep the full string. Input lacking a dash
     * or a space yields an empty string.
     */
    private String formatTime(String date) {
        String resultTime = "";
        if (date.indexOf("-") != -1 && date.indexOf(" ") != -1) {
            Calendar instance = Calendar.getInstance();
            int tYear, tMonth, tDay;
            tYear = instance.get(Calendar.YEAR);
            tMonth = instance.get(Calendar.MONTH) + 1;
            tDay = instance.get(Calendar.DAY_OF_MONTH);
            // Calendar.add handles month and year rollover, so on the first of a month yesterday
            // is the previous month's last day.
            Calendar yesterday = Calendar.getInstance();
            yesterday.add(Calendar.DATE, -1);
            int year, month, day;
            year = Integer.valueOf(date.substring(0, date.indexOf("-")));
            // The month lies between the first and last dash, and the day lies between the last
            // dash and the space, matching the yyyy-MM-dd part.
            month = Integer.valueOf(date.substring(date.indexOf("-") + 1, date.lastIndexOf("-")));
            day = Integer.valueOf(date.substring(date.lastIndexOf("-") + 1, date.indexOf(" ")));
            String time = date.substring(date.indexOf(" ") + 1);

            if (tYear == year && tMonth == month && tDay == day) {
                resultTime = "今天  " + time;
            } else if (yesterday.get(Calendar.YEAR) == year && yesterday.get(Calendar.MONTH) + 1 == month && yesterday.get(Calendar.DATE) == day) {
                resultTime = ECloudApp.getInstance().getResources().getString(
                        R.string.yesterday)
                        + time;
            } else if (tYear == year) {
                // Cutting after the first dash removes only the year, so yyyy-MM-dd HH:mm becomes
                // MM-dd HH:mm.
                resultTime = date.substring(date.indexOf("-") + 1);
            } else {
                resultTime = date;
            }
        }
        return resultTime;
    }

    public class ViewHolder {
        private ImageView ivServiceLogo;
        private TextView tvServiceName;
        private TextView tvLastContent;
        private TextView tvChatTime;
        private TextView tvMsgUnread;
    }
}
