package com.evlenor.ecloud.ec.activity.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.model.ChatModel;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Group chat list adapter. The last-message preview is either text or an inline icon, chosen by
 * contenttype.
 */
public class PlatformGroupAdapter extends ArrayAdapter<ChatModel> {

    /**
     * The pattern must stay "yyyy-MM-dd HH:mm", because formatTime splits on the first and last
     * '-' and on the first space.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");


    public class ViewHolder {
        private TextView tvGroupName;
        private TextView tvLastContent;
        private TextView tvChatTime;
        private TextView tvMsgUnread;
    }

    /**
     * Reads an <img> src as a drawable resource id, which is how the icon previews below are
     * built. A non-numeric src throws NumberFormatException.
     */
    private final Html.ImageGetter resourceImageGetter = new Html.ImageGetter() {

        public Drawable getDrawable(String source) {
            int id = Integer.parseInt(source);

            Drawable drawable = getContext().getResources().getDrawable(id);

            // Without bounds the drawable has zero size and is not drawn, so its intrinsic size is
            // used.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());

            return drawable;
        }

    };

    public PlatformGroupAdapter(Context context, List<ChatModel> listData) {
        super(context, 0, listData );
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ChatModel model = getItem(position);

        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.service_group_item, null);
            holder.tvGroupName = (TextView) convertView.findViewById(R.id.tvGroupName);
            holder.tvLastContent = (TextView) convertView.findViewById(R.id.tvLastContent);
            holder.tvChatTime = (TextView) convertView.findViewById(R.id.tvChatTime);
            holder.tvMsgUnread = (TextView) convertView.findViewById(R.id.tvMsgUnread);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tvGroupName.setText(model.getSubject());

        int contenttype = model.getContenttype();

        int chattime = model.getChattime();

        String content = model.getContent();

        int unreadcount = model.getUnReadCount();

        // Types 0, 7 and 100 show the content as text. Types 1, 2 and 4 show only an icon, for
        // image, voice and file messages.
        if (contenttype == 0) {
            //设置文本信息
            holder.tvLastContent.setText(content);

        } else if (contenttype == 7) {
            //发送系统提示消息，直接显示内容
            holder.tvLastContent.setText(content);

        } else if (contenttype == 1) {
            //设置图片的图标
            holder.tvLastContent.setText(Html.fromHtml("<img src='" + R.drawable.chat_image_icon + "'/>",
                    resourceImageGetter, null));

        } else if (contenttype == 2) {
            //发送语音，显示图标
            holder.tvLastContent.setText(Html.fromHtml("<img src='" + R.drawable.chat_talk_icon + "'/>",
                    resourceImageGetter, null));

        } else if (contenttype == 4) {
            //发送文件，显示图标
            holder.tvLastContent.setText(Html.fromHtml("<img src='" + R.drawable.attachment_icon + "'/>",
                    resourceImageGetter, null));

        } else if (contenttype == 100) {
            holder.tvLastContent.setText(content);

        }


        // A zero chattime shows no time. The else branch also clears text left over from a
        // recycled row.
        if (chattime != 0) {
            // Seconds are converted to milliseconds in long arithmetic, because chattime * 1000
            // would overflow int.
            String time = sdf.format(new Date(chattime * 1000L));
            time = formatTime(time);
            holder.tvChatTime.setText(time);
        } else {
            holder.tvChatTime.setText("");
        }

        // Both branches are needed, because a recycled view may still show an old badge.
        if (unreadcount > 0) {
            holder.tvMsgUnread.setVisibility(View.VISIBLE);
            holder.tvMsgUnread.setText(unreadcount + "");
        } else {
            holder.tvMsgUnread.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Returns "今天  HH:mm" for today, the yesterday string plus "HH:mm", "MM-dd HH:mm" within this
     * year, or the input unchanged. Returns "" if the input lacks a '-' or a space.
     */
    private String formatTime(String date) {
        String resultTime = "";
        if (date.indexOf("-") != -1 && date.indexOf(" ") != -1) {
            Calendar instance = Calendar.getInstance();
            int tYear, tMonth, tDay;
            tYear = instance.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, hence the +1.
            tMonth = instance.get(Calendar.MONTH) + 1;
            tDay = instance.get(Calendar.DAY_OF_MONTH);
            Calendar yesterday = Calendar.getInstance();
            yesterday.add(Calendar.DATE, -1);
            int year, month, day;
            year = Integer.valueOf(date.substring(0, date.indexOf("-")));
            month = Integer.valueOf(date.substring(date.indexOf("-") + 1,
                    date.lastIndexOf("-")));
            day = Integer.valueOf(date.substring(date.lastIndexOf("-") + 1,
                    date.indexOf(" ")));
            String time = date.substring(date.indexOf(" ") + 1);

            if (tYear == year && tMonth == month && tDay == day) {
                resultTime = "今天  " + time;
            } else if (yesterday.get(Calendar.YEAR) == year && yesterday.get(Calendar.MONTH) + 1 == month && yesterday.get(Calendar.DATE) == day) {
                resultTime = ECloudApp.getInstance().getResources().getString(
                        R.string.yesterday)
                        + time;
            } else if (tYear == year) {
                resultTime = date.substring(date.indexOf("-") + 1);
            } else {
                resultTime = date;
            }
        }
        return resultTime;
    }


}
