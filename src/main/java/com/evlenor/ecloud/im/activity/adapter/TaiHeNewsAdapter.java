/*
 * Feeds a recycling view pager with cards built from AdDetailsModel items, each showing an image,
 * title, description and update time. getView inflates a card or reuses one through a tag-stored
 * ViewHolder, and maps the pager position to a list index with getPosition, which in infinite-loop
 * mode wraps a huge virtual page count back onto the list. The viewback mode, fixed at
 * construction, decides whether adv_rel is hidden, which fallback image is used and whether the
 * image opens a link. Callers that replace the list through setData must notify the pager
 * themselves.
 */
package com.evlenor.ecloud.im.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlenor.ecloud.R;
import com.evlenor.ecloud.ec.brower.BrowserActivity;
import com.evlenor.ecloud.model.AdDetailsModel;
import com.evlenor.ecloud.utils.ListUtils;
import com.evlenor.ecloud.utils.TimeUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.Date;

/**
 * 首页新闻viewpager
 */

public class TaiHeNewsAdapter extends RecyclingPagerAdapter {
    private Context context;
    // viewback不为0时隐藏adv_rel，为2时图片不可点击
    private int viewback = 0;
    private ArrayList<AdDetailsModel> newsItems;
    // 首次进入入参
    private int size;
    // 是否为无限循环，单式列表不处理
    private boolean isInfiniteLoop;

    public TaiHeNewsAdapter(Context context, int viewback,
                            final ArrayList<AdDetailsModel> newsItems) {
        this.context = context;
        this.viewback = viewback;
        this.newsItems = newsItems;
        // size is taken here and again in setData, so getPosition wraps by the length of the
        // current list.
        this.size = ListUtils.getSize(newsItems);
        // 默认单式列表，false.
        isInfiniteLoop = false;
    }

    /**
     * This swaps the list reference and updates size. It does not notify the pager.
     */
    public void setData(ArrayList<AdDetailsModel> newsItems) {
        this.newsItems = newsItems;
        this.size = ListUtils.getSize(newsItems);
    }

    @Override
    public int getCount() {
        // 无限循环假设为int的最大值
        return isInfiniteLoop ? Integer.MAX_VALUE : ListUtils
                .getSize(newsItems);
    }

    /**
     * get really position
     */
    private int getPosition(int position) {
        // The size check avoids a modulo by zero, so an empty list yields 0. Example: with three
        // items and looping on, page 7 maps to 7 % 3 = 1; with looping off the page number is used
        // as the index unchanged.
        if (this.size > 0) {
            return isInfiniteLoop ? position % size : position;
        }
        return 0;
    }

    @Override
    public Object instantiateItem(View view, final int position) {
        // This listener goes on the view passed in and, when tapped, reads the item at the raw
        // pager position, opening BrowserActivity with an empty titlename.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, BrowserActivity.class);
                intent.putExtra("titlename", "");
                intent.putExtra("url", newsItems.get(position).getUrl());
                context.startActivity(intent);
            }
        });
        return view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup container) {
        ViewHolder holder;
        // A freshly inflated card stores its holder as the view tag, and a recycled card takes it
        // back from the tag, so the findViewById lookups run once per view.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_pager_news, null);
            holder.imageView = (ImageView) convertView
                    .findViewById(R.id.imageView_news);
            holder.adv_rel = (RelativeLayout) convertView
                    .findViewById(R.id.adv_rel);
            holder.textView_newsTitle = (TextView) convertView
                    .findViewById(R.id.textView_newsTitle);
            holder.textView_newsTime = (TextView) convertView
                    .findViewById(R.id.textView_newsTime);
            holder.textView_newsContent = (TextView) convertView
                    .findViewById(R.id.textView_newsContent);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Only hiding happens here; because viewback is set once in the constructor, every card of
        // one adapter is treated the same way.
        if (viewback != 0) {
            holder.adv_rel.setVisibility(View.GONE);
        }
        AdDetailsModel model = newsItems.get(getPosition(position));
        final String thumb = model.getThumb();
        String title = model.getTitle();
        String description = model.getDescription();
        String inputtime;
        // A null update time becomes an empty string, which then clears the time text below.
        if (model.getUpdateTime() == null) {
            inputtime = "";
        } else {
            inputtime = TimeUtil.getTimeStringFromBmob(new Date(model.getUpdateTime()));
        }
        final String url = model.getUrl();

        // The fallback depends on the mode: viewback 2 uses circle_banner and every other value
        // home_bananar_normal_bg. It is Glide's error image when a thumb URL fails, and it is
        // loaded directly when there is no thumb.
        int imgError = R.drawable.home_bananar_normal_bg;
        if (2 == viewback) {
            imgError = R.drawable.circle_banner;
        }
        if (!TextUtils.isEmpty(thumb)) {
            Glide.with(context).load(thumb).diskCacheStrategy(DiskCacheStrategy.ALL).error(imgError)
                    .into(holder.imageView);
        } else {
            Glide.with(context).load(imgError).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.imageView);
        }

        // Empty or null values clear the text, so a recycled view shows no stale text.
        if (title != null && !"".equals(title)) {
            holder.textView_newsTitle.setText(title);
        } else {
            holder.textView_newsTitle.setText("");
        }
        if (description != null && !"".equals(description)) {
            holder.textView_newsContent.setText(description);
        } else {
            holder.textView_newsContent.setText("");
        }
        if (inputtime != null && !"".equals(inputtime)) {
            holder.textView_newsTime.setText(inputtime);
        } else {
            holder.textView_newsTime.setText("");
        }

        // The image listener is replaced on each bind with this card's url and thumb, so a
        // recycled card never opens a previous item; an empty url makes the tap do nothing.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(url)) {
                    if (viewback != 2) {
                        Intent intent = new Intent(context, BrowserActivity.class);
                        intent.putExtra("thumb_url", thumb);
                        intent.putExtra("url", url);
                        //标示关闭按钮显示
                        intent.putExtra("closeflag", 1);
                        context.startActivity(intent);
                    }
                }

            }
        });

        return convertView;
    }

    private static class ViewHolder {
        ImageView imageView;
        RelativeLayout adv_rel;
        TextView textView_newsTitle;
        TextView textView_newsTime;
        TextView textView_newsContent;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        // Delegates to the base class unchanged.
        super.destroyItem(container, position, object);
    }

    /**
     * @return the isInfiniteLoop
     */
    public boolean isInfiniteLoop() {

        return isInfiniteLoop;
    }

    /**
     * @param isInfiniteLoop the isInfiniteLoop to set
     */
    public TaiHeNewsAdapter setInfiniteLoop(boolean isInfiniteLoop) {
        this.isInfiniteLoop = isInfiniteLoop;
        return this;
    }

    public interface OnAddressCheckedListener {
        void setData(int tg, int position);
    }

    public OnAddressCheckedListener mOnAddressCheckedListener;

    public void setOnAddressCheckedListener(
            OnAddressCheckedListener onAddressCheckedListener) {
        mOnAddressCheckedListener = onAddressCheckedListener;
    }

}
