/*
 * Renders an organization tree for adding members to a chat: department rows show a fold icon and
 * no checkbox, and contact rows show a status icon and a checkbox. Both kinds of row are indented
 * by their tree level. getView reuses rows through a holder stored in the view tag and rebinds
 * every field on each call. One shared click listener keeps each element's checked flag in step
 * with its checkbox and reports real changes to the ElementClickListener. Contacts whose id is in
 * the memberids set have their checkbox hidden.
 */
package com.evlenor.ecloud.im.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.im.activity.DeptElement;
import com.evlenor.ecloud.utils.ImageUtil;

import java.util.ArrayList;
import java.util.HashSet;

public class ContactAddAdapter extends ArrayAdapter<DeptElement> {

    private LayoutInflater mInflater;
    /**
     * Ids of users who are already members; the caller's set is held by reference and is only
     * read, in getView.
     */
    private HashSet<Integer> memberids;
    /**
     * 组织机构列表项点击监听器，接口类
     */
    public interface ElementClickListener {
        void onClick(DeptElement element, boolean checked);
    }

    /**
     * 组织机构列表项点击监听器
     */
    private ElementClickListener listener;

    /**
     * 构造
     * @param context 上下文
     * @param data 数据
     */
    public ContactAddAdapter(Context context, ArrayList<DeptElement> data, ElementClickListener listener, HashSet<Integer> memberids) {
        super(context, 0, data);
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listener = listener;
        this.memberids = memberids;
    }

    /**
     * 列表项选择框点击事件
     */
    private final View.OnClickListener checkBoxOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CheckBox chk = (CheckBox)v;
            DeptElement element = (DeptElement)chk.getTag();

            boolean check = chk.isChecked();
            if(check != element.isChecked()) {
                element.setChecked(chk.isChecked());
            } else {
                return;
            }
            listener.onClick(element, chk.isChecked());
        }
    };


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        DeptElement element = getItem(position);

        ChatMemberHolder holder;
        // A new row is inflated only when nothing is recycled; otherwise the holder saved in the
        // tag is reused.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.im_chat_addmember_item, null);

            holder = new ChatMemberHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ChatMemberHolder)convertView.getTag();
        }

        // The state, tag and listener are rebound on every call because a recycled checkbox still
        // carries the previous row's element.
        holder.chk.setChecked(element.isChecked());
        holder.chk.setTag(element);
        holder.chk.setOnClickListener(checkBoxOnClick);

        holder.title.setText(element.getTitle());
        // Resets visibility first, because a recycled row may have had its checkbox hidden as a
        // department or as an existing member.
        holder.chk.setVisibility(View.VISIBLE);
        // Element type 0 is handled as a department; every other type is drawn as a contact.
        if (element.getElementType() == 0) {
            if(element.isFold()) {
                holder.icon.setImageResource(R.drawable.expand);
            } else {
                holder.icon.setImageResource(R.drawable.normal);
            }
            holder.chk.setVisibility(View.GONE);
            // The indent is the level times 30 pixels on the left; for example, a level 2 element
            // gets 60.
            holder.deptDiv.setPadding(
                    element.getElementLevel() * 30,
                    holder.deptDiv.getPaddingTop(),
                    holder.deptDiv.getPaddingRight(),
                    holder.deptDiv.getPaddingBottom());
            holder.title.setPadding(
                    0,
                    holder.title.getPaddingTop(),
                    holder.title.getPaddingRight(),
                    holder.title.getPaddingBottom());

            // Level 0 departments get one background; level 1 and deeper departments get
            // another.
            if (element.getElementLevel() == 0) {
                convertView.setBackgroundResource(R.drawable.im_list_item_selector_level_1);
            } else {
                if (element.getElementLevel() >= 1) {
                    convertView.setBackgroundResource(R.drawable.im_list_item_selector_level_2);
                }
            }
        } else { // 联系人

            //已经是群成员不显示
            if(memberids.contains(element.getId())){
                holder.chk.setVisibility(View.GONE);
            }

            // Starts with the default status icon from ImageUtil; online type 2 replaces it with a
            // leave icon, the lady icon for sex 0 and the man icon otherwise.
            int resid = ImageUtil.getUserStatusRes(element.getId(), element.getSex());
            int onlineType = ECloudApp.i().getUserOnLineType(element.getId());
            if(onlineType == 2) {
                if(element.getSex() == 0){
                    resid = R.drawable.lady_leave;
                }
                else{
                    resid = R.drawable.man_leave;
                }

            }

            holder.icon.setImageResource(resid);
            holder.deptDiv.setPadding(
                    element.getElementLevel() * 30,
                    holder.deptDiv.getPaddingTop(),
                    holder.deptDiv.getPaddingRight(),
                    holder.deptDiv.getPaddingBottom());
            // Contact titles get a left padding of 10, while department titles get 0.
            holder.title.setPadding(
                    10,
                    holder.title.getPaddingTop(),
                    holder.title.getPaddingRight(),
                    holder.title.getPaddingBottom());
            convertView.setBackgroundResource(R.drawable.im_list_item_selector_level_3);
        }

        return convertView;
    }

}
