/*
 * Adapts BroadcastChatModel entries into conversation rows showing subject, a relative send time,
 * a content preview and a reply count badge. Each bind formats the seconds timestamp with a shared
 * yyyy-MM-dd HH:mm formatter. formatTime then rewrites that text as today, yesterday, same-year or
 * full form. Image and audio entries show an inline icon built from an img tag whose src is a
 * resource id, and resourceImageGetter turns that id back into a drawable.
 */
package com.evlenor.ecloud.im.activity.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.im.activity.adapter.holder.BroadcastConversationHolder;
import com.evlenor.ecloud.model.BroadcastChatModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class BroadcastConversationAdapter extends ArrayAdapter<BroadcastChatModel> {
    /**
     * Parses the img src as an integer resource id and loads that drawable. The bounds must be set
     * to the intrinsic size, because an unbounded drawable renders with zero size. A non-numeric
     * src throws NumberFormatException.
     */
    private final Html.ImageGetter resourceImageGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(final String source) {
            int id;
            id = Integer.parseInt(source);
            final Drawable drawable = getContext().getResources().getDrawable(
                    id);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight());
            return drawable;
        }
    };
    private LayoutInflater mInflater;
    /**
     * Produces text in exactly the shape formatTime parses, using the device's default time zone.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    public BroadcastConversationAdapter(final Context context,
                            final ArrayList<BroadcastChatModel> objects) {
        super(context, 0, objects);
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(final int position,
                            View convertView,
                            final ViewGroup parent) {
        BroadcastConversationHolder holder;
        if (null == convertView) {
            convertView = mInflater.inflate(R.layout.broadcast_conversation_item, null);
            holder = new BroadcastConversationHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (BroadcastConversationHolder) convertView.getTag();
        }

        BroadcastChatModel broadcast = getItem(position);
        holder.getContactName().setText(broadcast.getSubject());
        // The seconds value is widened to long and scaled to milliseconds before the Date is
        // built.
        long sendtime = ((long)broadcast.getSendTime())*1000;
        String time = sdf.format(new Date(sendtime));
        time = formatTime(time);
        holder.getTime().setText(time);
        // content type 1 shows an image icon, 2 an audio icon
        if(broadcast.getContentType() == 1){
            // The icon is inserted as an img tag whose src is the resource id, resolved by
            // resourceImageGetter.
            holder.getContent().setText(Html.fromHtml("<img src='" +R.drawable.chat_image_icon+
                    "'/>", resourceImageGetter, null));
        } else if(broadcast.getContentType() == 2) {
            holder.getContent().setText(Html.fromHtml("<img src='"
                    +R.drawable.chat_talk_icon+ "'/>",
                resourceImageGetter, null));
        }else {
            holder.getContent().setText(broadcast.getContent());
        }
        // The badge appears only for a positive reply count. Zero or a negative count hides it
        // with GONE, so it takes no space.
        int replyCount = broadcast.getReplyCount();
        if(replyCount > 0) {
            holder.getUnReadCount().setText(String.valueOf(replyCount));
            holder.getUnReadCount().setVisibility(View.VISIBLE);
        }else {
            holder.getUnReadCount().setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Expects "yyyy-MM-dd HH:mm". Today gives the today string plus "HH:mm", and the previous day
     * gives the yesterday string plus time. Otherwise the same year gives "MM-dd HH:mm" and other
     * years the full text. Input lacking "-" or " " gives "".
     */
    private String formatTime(final String date) {
        // The result stays empty when the input lacks either a dash or a space.
        String resultTime = "";
        if (date.indexOf("-") != -1 && date.indexOf(" ") != -1) {

            // Calendar months are zero-based, so 1 is added to compare them with the one-based
            // month in the text.
            final Calendar instance = Calendar.getInstance();
            final int tYear = instance.get(Calendar.YEAR);
            final int tMonth = instance.get(Calendar.MONTH) + 1;
            final int tDay = instance.get(Calendar.DAY_OF_MONTH);
            // Subtracting a day through Calendar rolls over month and year. On the first day of a
            // year, yesterday falls on the last day of the previous year.
            final Calendar yesterday = Calendar.getInstance();
            yesterday.add(Calendar.DATE, -1);

            // The text is split at the first dash, the last dash and the first space. A day field
            // "05" parses as 5, so padded fields compare correctly with Calendar values.
            final int year = Integer.valueOf(date.substring(0, date.indexOf("-")));
            final int month = Integer.valueOf(date.substring(
                date.indexOf("-") + 1, date.lastIndexOf("-")));
            final int day = Integer.valueOf(date.substring(
                date.lastIndexOf("-") + 1, date.indexOf(" ")));

            String time = date.substring(date.indexOf(" ") + 1);

            if ((tYear == year) && (tMonth == month) && (tDay == day)) {
                resultTime = ECloudApp.i().getResources().getString(R.string.today)
                    + time;
            } else if (yesterday.get(Calendar.YEAR) == year && yesterday.get(Calendar.MONTH) + 1 == month && yesterday.get(Calendar.DATE) == day) {
                resultTime = ECloudApp.i().getResources().getString(R.string.yesterday)
                    + time;
            } else if (tYear == year) {
                // Drops the year and its dash, leaving "MM-dd HH:mm".
                resultTime = date.substring(date.indexOf("-") + 1);
            } else {
                resultTime = date;
            }

        }
        return resultTime;
    }

}
