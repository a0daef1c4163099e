/*
 * Shows one row per service-account conversation. getView inflates service_chat_list_item only
 * when no recycled view is given, and it keeps the row's five child views in a ViewHolder stored
 * as the row tag. On each bind it sets the service name from getUsername and blanks the
 * last-content text. setServiceLogo and formatTime hold the icon rules and time formatting for
 * such rows.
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
import com.evlenor.ecloud.http.request.bean.PlatformChatBean;
import com.evlenor.ecloud.utils.ImageUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/**
 * 服务号会话列表Adapter。
 *
 */
public class PlatformChatInfoListAdapter extends ArrayAdapter<PlatformChatBean> {

    /**
     * Its "yyyy-MM-dd HH:mm" output is the text that formatTime below expects.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    public PlatformChatInfoListAdapter(Context context, List<PlatformChatBean> listData) {
        super(context,0,listData);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        PlatformChatBean chatInfoBean = getItem(position);
        if(convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.service_chat_list_item, null);
            holder.ivServiceLogo = (ImageView)convertView.findViewById(R.id.ivServiceLogo);
            holder.tvServiceName = (TextView)convertView.findViewById(R.id.tvServiceName);
            holder.tvLastContent = (TextView)convertView.findViewById(R.id.tvLastContent);
            holder.tvChatTime = (TextView)convertView.findViewById(R.id.tvChatTime);
            holder.tvMsgUnread = (TextView)convertView.findViewById(R.id.tvMsgUnread);
            convertView.setTag(holder);
        } else {
            // A recycled row reuses the holder in its tag instead of looking up the views again.
            holder = (ViewHolder)convertView.getTag();
        }

        holder.tvServiceName.setText(chatInfoBean.getUsername());
        // Cleared on every bind so that a recycled row does not keep text from another
        // conversation.
        holder.tvLastContent.setText("");

        return convertView;
    }

    /**
     * 设置服务号图标
     *
     * @param imageView
     * @param iconPath
     */
    @SuppressWarnings("deprecation")
    private void setServiceLogo(ImageView imageView, String iconPath) {
        // Decodes the icon from the local file when the path is non-empty and the file exists;
        // otherwise it shows the default service icon.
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
     * Takes "yyyy-MM-dd HH:mm" text and returns "今天  HH:mm" for today or the yesterday string plus
     * HH:mm for yesterday. Another day this year gives "MM-dd HH:mm", any other date keeps the
     * full text, and text with no dash or no space gives "".
     */
    private String formatTime(String date) {
        String resultTime = "";
        if (date.indexOf("-") == -1 || date.indexOf(" ") == -1) {
            return resultTime;
        }
        Calendar ca = Calendar.getInstance();

        int tYear = ca.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so one is added before comparing it with the parsed month.
        int tMonth = ca.get(Calendar.MONTH) + 1;
        int tDay = ca.get(Calendar.DATE);
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);

        int year = Integer.valueOf(date.substring(0, date.indexOf("-")));
        int month = Integer.valueOf(date.substring(date.indexOf("-") + 1,
                date.lastIndexOf("-")));
        int day = Integer.valueOf(date.substring(date.lastIndexOf("-") + 1,
                date.indexOf(" ")));

        //显示时间
        String time = date.substring(date.indexOf(" ") + 1);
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
     * Holds the child views found once for each inflated row.
     */
    public class ViewHolder {

        private ImageView ivServiceLogo;

        private TextView tvServiceName;

        private TextView tvLastContent;

        private TextView tvChatTime;

        private TextView tvMsgUnread;
    }
}
