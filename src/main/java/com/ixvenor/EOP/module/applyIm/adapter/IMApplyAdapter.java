/*
 * Turns a flat list of IMPermissionMo into rows: an item with a title is a section header;
 * otherwise its status picks an agreed row ("1") or a pending row whose agree button reports the
 * login name. Headers are not clickable, and every call works the view type out again from the
 * item.
 */
package com.ixvenor.EOP.module.applyIm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvenor.EOP.module.applyIm.mo.IMPermissionMo;
import com.sunac.EOP.R;

import java.util.List;

/**
 * 聊天验证列表：分组标题、已同意（可侧滑移除）、待验证（可同意）三种行
 */
public class IMApplyAdapter extends BaseAdapter {

    public static final int TYPE_TITLE = 0;
    public static final int TYPE_AGREED = 1;
    public static final int TYPE_PENDING = 2;

    /**
     * The caller's list is used as is, not copied, so its changes show after notifyDataSetChanged.
     */
    private List<IMPermissionMo> mos;
    private LayoutInflater inflater;
    private OnAgreeClick onAgreeClick;

    public interface OnAgreeClick {
        void onAgree(String loginName);
    }

    public IMApplyAdapter(List<IMPermissionMo> mos, Context context) {
        this.mos = mos;
        this.inflater = LayoutInflater.from(context);
    }

    public void setOnAgreeClick(OnAgreeClick onAgreeClick) {
        this.onAgreeClick = onAgreeClick;
    }

    @Override
    public int getCount() {
        return mos.size();
    }

    @Override
    public IMPermissionMo getItem(int position) {
        return mos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of TYPE_ values, which lie in 0 to 2 as the list view requires.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        IMPermissionMo mo = mos.get(position);
        // A non-null title wins over status, so a header's status is ignored.
        if (mo.getTitle() != null) {
            return TYPE_TITLE;
        }
        // Any status other than "1", including null, counts as pending.
        return "1".equals(mo.getStatus()) ? TYPE_AGREED : TYPE_PENDING;
    }

    @Override
    public boolean isEnabled(int position) {
        // Headers cannot be selected or clicked.
        return getItemViewType(position) != TYPE_TITLE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final IMPermissionMo mo = mos.get(position);
        // Since the view types are reported to the list, a header only ever gets a recycled header
        // view, so the two layouts never mix.
        if (getItemViewType(position) == TYPE_TITLE) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_im_apply_title, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.tv_title)).setText(mo.getTitle());
            return convertView;
        }
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_im_apply, parent, false);
        }
        TextView name = (TextView) convertView.findViewById(R.id.tv_name);
        TextView remark = (TextView) convertView.findViewById(R.id.tv_remark);
        TextView agree = (TextView) convertView.findViewById(R.id.tv_agree);
        // Falls back to the login name when no user name is set.
        name.setText(mo.getUserName() != null ? mo.getUserName() : mo.getLoginName());
        remark.setText(mo.getRemark());
        // Agreed and pending rows share one layout, so the enabled state, text and listener are
        // all set on both paths for recycled views.
        if (getItemViewType(position) == TYPE_PENDING) {
            agree.setEnabled(true);
            agree.setText(R.string.im_apply_agree);
            agree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checked at click time, so a listener set after binding still takes effect.
                    if (onAgreeClick != null) {
                        onAgreeClick.onAgree(mo.getLoginName());
                    }
                }
            });
        } else {
            agree.setEnabled(false);
            agree.setText(R.string.im_apply_agreed);
            // Clearing the listener keeps a recycled pending view's callback from staying on an
            // agreed row.
            agree.setOnClickListener(null);
        }
        return convertView;
    }
}
