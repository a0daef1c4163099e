/*
 * Renders organization search results, one Node per row, showing the name, the account and, when
 * checkable, a checkbox. The checkbox state is derived from the shared checked map and
 * OrgActivity's static member list each time a row is bound. The adapter keeps no per-row state of
 * its own, so a change in either list appears only after the list is redrawn.
 */
package com.briroza.platform.common.module.organization.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.briroza.platform.common.R;
import com.briroza.platform.common.listener.OnCheckedChangeListener;
import com.briroza.platform.common.module.organization.activity.OrgActivity;
import com.briroza.platform.framework.view.tree.Node;

import java.util.List;
import java.util.Map;

/**
 * 组织架构搜索结果：人员姓名、账号，选人时显示勾选框（点击由列表的 OnItemClickListener 处理）
 */
public class SearchResultAdapter extends BaseAdapter {

    private List<Node> userInfos;
    private Context mContext;
    private LayoutInflater mInflater;
    private boolean isCheckable;
    private Map<String, Node> checkedMap;
    private OnCheckedChangeListener onCheckedChangeListener;
    private String action;
    private OrgActivity orgActivity;

    public SearchResultAdapter(List<Node> userInfos, Context context, boolean isCheckable, Map<String, Node> checkedMap,
                               OnCheckedChangeListener onCheckedChangeListener) {
        this.userInfos = userInfos;
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.isCheckable = isCheckable;
        this.checkedMap = checkedMap;
        this.onCheckedChangeListener = onCheckedChangeListener;
    }

    /**
     * Only swaps the reference; the list shows the new rows after notifyDataSetChanged.
     */
    public void setUserInfos(List<Node> userInfos) {
        this.userInfos = userInfos;
    }

    public void setAction(String action, OrgActivity orgActivity) {
        this.action = action;
        this.orgActivity = orgActivity;
    }

    @Override
    public int getCount() {
        // A null list counts as empty; getItem and getView assume positions below this count.
        return userInfos == null ? 0 : userInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return userInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they change when the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows keep their old contents, so every text and the checkbox state are set
        // again below.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.comm_item_search_result, parent, false);
        }
        Node node = userInfos.get(position);
        TextView name = (TextView) convertView.findViewById(R.id.contact_item_name);
        TextView account = (TextView) convertView.findViewById(R.id.contact_item_account);
        CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.contact_item_checkbox);
        name.setText(node.getEmpCname());
        account.setText(node.getEmpAdname());
        checkBox.setVisibility(isCheckable ? View.VISIBLE : View.GONE);
        // Checked only when the node has a user id that is a key of checkedMap; a null map or a
        // null id leaves it unchecked.
        checkBox.setChecked(checkedMap != null && node.getUserId() != null && checkedMap.containsKey(node.getUserId()));
        // 已在聊天中的成员不能取消
        checkBox.setEnabled(OrgActivity.originalUserInfos == null || !OrgActivity.originalUserInfos.contains(node.getUserId()));
        return convertView;
    }
}
