/*
 * Lists past platform messages. Each row shows the message date and, when the stored content
 * parses into a platform model with articles, the first article's title and cover. Tapping such a
 * row opens its content URL in the in-app browser, or a no-URL page when it has none. getView
 * resets the title, cover and click handling before filling them, so a row recycled from another
 * message keeps nothing.
 */
package com.evlenor.ecloud.im.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.evlenor.ecloud.R;
import com.evlenor.ecloud.ec.brower.BrowserActivity;
import com.evlenor.ecloud.function.platform.PlatformConfig;
import com.evlenor.ecloud.function.platform.PlatformContentModel;
import com.evlenor.ecloud.function.platform.PlatformModel;
import com.evlenor.ecloud.im.activity.To_DoNoUrlActivity;
import com.evlenor.ecloud.im.activity.adapter.holder.HistoryMessageHolder;
import com.evlenor.ecloud.model.ChatContentModel;
import com.evlenor.ecloud.utils.TimeUtil;
import com.bumptech.glide.Glide;
import com.rennorex.ecloud.utils.glide.GlideRoundTransform;

import java.text.SimpleDateFormat;
import java.util.List;

public class HistoryMessageAdapter extends ArrayAdapter<ChatContentModel> {

    private LayoutInflater mInflater;
    private SimpleDateFormat mNoticeSdf = new SimpleDateFormat("yyyy.MM.dd HH:mm");
    private Context mContext;
    /**
     * The same list given to the superclass. getCount and getView read it directly, so changes to
     * it show after notifyDataSetChanged.
     */
    private List<ChatContentModel> chatList;

    public HistoryMessageAdapter(Context context, List<ChatContentModel> chatList) {
        super(context, 0, chatList);
        this.mInflater = LayoutInflater.from(context);
        this.mContext = context;
        this.chatList = chatList;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HistoryMessageHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.im_chat_item_history_message, null);
            holder = new HistoryMessageHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (HistoryMessageHolder) convertView.getTag();
        }
        ChatContentModel contentModel = chatList.get(position);
        // Chat time is stored in seconds and scaled to milliseconds before it is formatted as
        // year, month and day; for example, 60 becomes 60000.
        holder.getTime().setText(TimeUtil.transferLongToDate(contentModel.getChattime() * 1000L, "yyyy年MM月dd日"));
        final PlatformModel platformModel = PlatformConfig.fromJson(contentModel.getContent());
        holder.getSubject().setText("");
        // Cancels any pending cover load for this view, so a slow request for the previous row
        // cannot land on it after reuse.
        Glide.clear(holder.getCoverIcon());
        holder.getCoverIcon().setImageDrawable(null);
        // Clearing the listener leaves the view clickable, because setting a listener made it
        // clickable. Rows without an article are therefore also made non-clickable.
        convertView.setOnClickListener(null);
        convertView.setClickable(false);
        if (platformModel != null) {
            final List<PlatformContentModel> modeList = platformModel.getArticles();
            // A null or empty article list leaves the row with a blank title, no cover and no
            // click action. Only the first article is ever shown.
            if (null != modeList && modeList.size() > 0) {
                final PlatformContentModel model = modeList.get(0);
                holder.getSubject().setText(model.getTitle());
                if (!TextUtils.isEmpty(model.getThumbMediaId())) {
                    // The thumb media id is loaded as the image source, rounded with radius 3,
                    // with a light gray color shown until it arrives. Without one, the default
                    // image is shown the same way.
                    Glide.with(mContext).load(model.getThumbMediaId()).bitmapTransform(new GlideRoundTransform(mContext, 3)).placeholder(new ColorDrawable(0xffE9E9E9)).into(holder.getCoverIcon());
                } else {
                    Glide.with(mContext).load(R.drawable.default_image_icon).bitmapTransform(new GlideRoundTransform(mContext, 3)).placeholder(new ColorDrawable(0xffE9E9E9)).into(holder.getCoverIcon());
                }
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // With an empty content URL the no-URL page opens with the title, and the
                        // URL extra it gets is then null or empty.
                        if (!TextUtils.isEmpty(model.getContentUrl())) {
                            Intent intent = new Intent(mContext, BrowserActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent.putExtra("url", model.getContentUrl());
                            intent.putExtra("db_token_name","not empty");
                            intent.putExtra("db_token","not empty");
                            intent.putExtra("db_domain","not empty");
                            mContext.startActivity(intent);
                        } else {
                            Intent intent = new Intent(mContext, To_DoNoUrlActivity.class);
                            intent.putExtra("to_doTitle", model.getTitle());
                            intent.putExtra("to_doMsg", model.getContentUrl());
                            mContext.startActivity(intent);
                        }
                    }
                });
            }
        }
        return convertView;
    }

    /**
     * Counts the same list the adapter was built with, matching what getView indexes.
     */
    @Override
    public int getCount() {
        return chatList.size();
    }
}
