/*
 * Backs a message list whose rows show title, content, time, an unread dot and a checkbox that
 * follows one shared slide offset. slideOpen and slideClose animate that offset between 0 and
 * slideWidth. Each animation frame stores the value and calls notifyDataSetChanged, so getView
 * moves the checkbox on every visible row together. setEditState turns selection on or off, and
 * leaving edit mode empties checkedIds. A checkbox is shown checked only while editState is true.
 */
package com.ixvenor.EOP.module.workbench.adapter;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixvenor.EOP.base.ViewHelper;
import com.ixvenor.EOP.module.workbench.model.MessageMo;
import com.ixvenor.EOP.module.workbench.slide.ISlide;
import com.ixvenor.EOP.module.workbench.slide.SlideAnimatorUpdateListener;
import com.sunac.EOP.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息中心列表。编辑状态下各行右移露出选择框，选中的消息 id 存在 checkedIds 里。
 */
public class MessageAdapter extends BaseAdapter implements ISlide {

    private Context context;
    private List<MessageMo> mos;
    private LayoutInflater inflater;
    /**
     * getCheckedIds hands out this same list, so ids that callers add to it are what getView tests
     * with contains.
     */
    private List<String> checkedIds = new ArrayList<>();
    private boolean editState = false;
    /** 当前滑出的距离（px），0 为关闭 */
    private int slideOffset = 0;
    /**
     * The fully open offset: 40 dp as converted by ViewHelper.dip2px when the adapter is built.
     */
    private int slideWidth;
    /**
     * Kept so that a new slide can cancel the running one.
     */
    private ValueAnimator animator;

    public MessageAdapter(Context context, List<MessageMo> mos) {
        this.context = context;
        this.mos = mos;
        this.inflater = LayoutInflater.from(context);
        this.slideWidth = ViewHelper.dip2px(context, 40);
    }

    public List<String> getCheckedIds() {
        return checkedIds;
    }

    public void setEditState(boolean editState) {
        this.editState = editState;
        if (!editState) {
            checkedIds.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public void slideOpen() {
        startSlide(slideWidth);
    }

    @Override
    public void slideClose() {
        startSlide(0);
    }

    /**
     * Starts from the current slideOffset, not from 0 or slideWidth, so a reversal part-way keeps
     * going smoothly. For example, closing at offset 25 animates 25 → 0 over 200 ms. The previous
     * animator is cancelled first so two animators never write slideOffset at once.
     */
    private void startSlide(int target) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(slideOffset, target);
        animator.setDuration(200);
        animator.addUpdateListener(new SlideAnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Unboxes the Integer that ofInt produces and passes it on as an int.
                onSlideAnimationUpdate(animation, (Integer) animation.getAnimatedValue());
            }

            @Override
            public void onSlideAnimationUpdate(ValueAnimator animation, int value) {
                slideOffset = value;
                // Rebinding all rows on each frame is what moves the checkboxes.
                notifyDataSetChanged();
            }
        });
        animator.start();
    }

    @Override
    public int getCount() {
        return mos.size();
    }

    @Override
    public MessageMo getItem(int position) {
        return mos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates once per new row and caches the child views in the tag; a recycled row skips
        // the findViewById calls.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_message, parent, false);
            holder = new ViewHolder();
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_check);
            holder.title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.text = (TextView) convertView.findViewById(R.id.tv_content);
            holder.time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.unread = convertView.findViewById(R.id.iv_unread);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MessageMo mo = mos.get(position);
        holder.title.setText(mo.getTitle());
        holder.text.setText(mo.getContent());
        holder.time.setText(mo.getCreateDate());
        holder.unread.setVisibility("0".equals(mo.getIsRead()) ? View.VISIBLE : View.INVISIBLE);
        // Hidden only when fully closed; the box shows at any positive offset.
        holder.checkBox.setVisibility(slideOffset > 0 ? View.VISIBLE : View.GONE);
        // Translation runs from -slideWidth when closed to 0 when open. For example, with
        // slideWidth 80 and offset 20 the box sits 60 px left of its laid-out place.
        holder.checkBox.setTranslationX(slideOffset - slideWidth);
        // Outside edit mode no box is checked, even if its id is still listed.
        holder.checkBox.setChecked(editState && checkedIds.contains(mo.getId()));
        return convertView;
    }

    static class ViewHolder {
        CheckBox checkBox;
        TextView title;
        TextView text;
        TextView time;
        View unread;
    }
}
