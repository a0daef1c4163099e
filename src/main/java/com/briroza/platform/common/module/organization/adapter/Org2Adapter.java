/*
 * Adapts a flat list of organization tree nodes for a ListView. A node with a user id becomes a
 * person row, with an avatar, a name, optional extra text and a selection checkbox; any other node
 * becomes a group row. Person-row check state is recomputed on each bind from OrgActivity's static
 * maps and its original-user list. A tap toggles the node and its parents, then writes the change
 * back into those maps and notifies the OnCheckedChangeListener. In "Y" mode or "forward" mode the
 * checkbox is hidden, and "forward" mode instead confirms and hands the user id to
 * OrgActivity.setResult.
 */
package com.briroza.platform.common.module.organization.adapter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.briroza.platform.common.R;
import com.briroza.platform.common.constants.CommConstants;
import com.briroza.platform.common.listener.OnCheckedChangeListener;
import com.briroza.platform.common.module.organization.activity.OrgActivity;
import com.briroza.platform.common.module.user.entities.UserInfo;
import com.briroza.platform.framework.helper.MFImageHelper;
import com.briroza.platform.framework.helper.MFSPHelper;
import com.briroza.platform.framework.utils.PicUtils;
import com.briroza.platform.framework.utils.StringUtils;
import com.briroza.platform.framework.utils.ToastUtils;
import com.briroza.platform.framework.view.CusDialog;
import com.briroza.platform.framework.view.tree.Node;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

public class Org2Adapter extends BaseAdapter {

    /**
     * The node list is kept by reference, so check states set here are visible to the caller's
     * list. The type argument is stored as isFromOrg and compared with "Y" to choose browse-only
     * person rows.
     */
    public Org2Adapter(Context mContext, List<Node> nodes, String type, OrgActivity orgActivity, String action,
                       final OnCheckedChangeListener onCheckedChangeListener) {
        this.mContext = mContext;
        mInflater = LayoutInflater.from(mContext);
        this.isFromOrg = type;
        this.mNodes = nodes;
        this.orgActivity = orgActivity;
        this.action = action;
        this.onCheckedChangeListener = onCheckedChangeListener;
    }

    private OnCheckedChangeListener onCheckedChangeListener;

    private Context mContext;

    private List<Node> mNodes;
    private LayoutInflater mInflater;
    private String isFromOrg;
    private OrgActivity orgActivity;
    private String action;

    @Override
    public int getCount() {
        return mNodes.size();
    }

    @Override
    public Node getItem(int i) {
        return mNodes.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids do not stay attached to a node when the list
        // changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        Node node = mNodes.get(i);

        return getConvertView(node, i, view, viewGroup);
    }

    /**
     * A non-null user id alone decides the row kind. Every other node, whatever its other fields,
     * is drawn as a group row.
     */
    public View getConvertView(Node node, int position, View convertView, ViewGroup parent) {
        boolean isChild = node.getUserId() != null;
        if (isChild) {
            return initChildItem(convertView, position, node, parent);
        }
        return initGroupItem(convertView, position, node, parent);
    }

    private View initChildItem(View convertView, int postion, final Node node, ViewGroup parent) {
        // A new holder and a newly inflated view are made on every call, so the passed-in
        // convertView is replaced rather than reused.
        final ViewHolderChild childHolder = new ViewHolderChild();
        convertView = mInflater.inflate(R.layout.comm_item_organization_expandlist, parent, false);
        childHolder.iv_go = (ImageView) convertView
                .findViewById(R.id.iv_go);
        childHolder.checkBox = (CheckBox) convertView
                .findViewById(R.id.item_child_checkbox);
        childHolder.avatar = (ImageView) convertView
                .findViewById(R.id.item_child_avatar);
        childHolder.name = (TextView) convertView
                .findViewById(R.id.item_child_value1);
        childHolder.content = (TextView) convertView
                .findViewById(R.id.item_child_value2);

        convertView.setTag(childHolder);
        if (node.getUserId() != null) {
            // The male avatar is the fallback when the gender matches neither the boy nor the girl
            // string.
            int defaultIcon = R.drawable.avatar_male;
            if (mContext.getString(R.string.boy).equals(node.getGender())) {
                defaultIcon = R.drawable.avatar_male;
            } else if (mContext.getString(R.string.girl).equals(node.getGender())) {
                defaultIcon = R.drawable.avatar_female;
            }

            //获取本过安户的头像avatar,如果有则显示本过安户的，反之显示后台的
            String myAvatar = MFSPHelper.getString("avatar");
            String empAdName = MFSPHelper.getString("empAdname");
            String curAvatar = "";
            String nodeAvatar = node.getAvatar();
            if (StringUtils.notEmpty(nodeAvatar)) {
                curAvatar = nodeAvatar;
            }
            // The locally stored avatar replaces the server one only when the node's account name
            // matches the logged-in user's (case ignored) and a local avatar exists. For example,
            // stored "abc" against node "ABC" with a local avatar set uses the local avatar.
            if (empAdName.equalsIgnoreCase(node.getEmpAdname()) && StringUtils.notEmpty(myAvatar)) {
                curAvatar = myAvatar;
            }
            // The rounded default icon is made before loading starts, so it can be shown at once
            // when there is no avatar URL, or as a replacement when the download fails.
            final Bitmap icon = PicUtils
                    .getRoundedCornerBitmap(mContext, defaultIcon, 10);
            if (StringUtils.notEmpty(curAvatar)) {
                MFImageHelper.setImageView(CommConstants.URL_DOWN + curAvatar,
                        childHolder.avatar, new SimpleImageLoadingListener() {


                            @Override
                            public void onLoadingFailed(String imageUri,
                                                        View view, FailReason failReason) {
                                super.onLoadingFailed(imageUri, view,
                                        failReason);
                                childHolder.avatar.setImageBitmap(icon);
                            }

                        });
            } else {
                childHolder.avatar.setImageBitmap(icon);
            }
            childHolder.name.setText(node.getEmpCname());
            if (StringUtils.notEmpty(node.getByzd1())) {
                childHolder.content.setText("(" + node.getByzd1() + ")");
            } else {
                childHolder.content.setText("");
            }

            // 检查子节点选中状态
            checkNodeStatus(node, action);

            childHolder.checkBox.setEnabled(true);

            // Here 0 means unchecked, 1 checked and 2 locked. A locked box is only disabled, and
            // setChecked is not called for it.
            if (node.getChecked() == 0) {
                childHolder.checkBox.setChecked(false);
            } else if (node.getChecked() == 1) {
                childHolder.checkBox.setChecked(true);
            } else if (node.getChecked() == 2) {
                childHolder.checkBox.setEnabled(false);
            }


            // "Y" mode wins over any action. The checkbox is hidden, the arrow is shown, and no
            // row click listener is set in this branch.
            if ("Y".equalsIgnoreCase(isFromOrg)) {
                childHolder.checkBox.setVisibility(View.GONE);
                childHolder.iv_go.setVisibility(View.VISIBLE);
            } else if ("forward".equals(action)) {
                childHolder.checkBox.setVisibility(View.GONE);
                childHolder.iv_go.setVisibility(View.VISIBLE);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        UserInfo mUserInfo = CommConstants.loginConfig.getmUserInfo();
                        // Comparing the node id with the logged-in user's id blocks forwarding to
                        // oneself with a toast.
                        if (node.getId().equals(mUserInfo.getId())) {
                            ToastUtils.showToast(mContext, mContext.getString(R.string.chat_file_no_forward_self));
                        } else {
                            final CusDialog cusDialog = new CusDialog(mContext);
                            cusDialog.showCustomVersionDialog();
                            String String_forward_to = String.format(mContext.getString(R.string.chat_file_forward_to), node.getEmpCname());
                            cusDialog.setWebDialog(String_forward_to);
                            cusDialog.setCancleClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    cusDialog.dismiss();
                                }
                            });
                            cusDialog.setConfirmClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Only the confirm button passes the chosen user id to the
                                    // activity; cancel just closes the dialog.
                                    orgActivity.setResult(node.getUserId());
                                    cusDialog.dismiss();
                                }
                            });
                        }
                    }
                });
            } else {
                childHolder.checkBox.setVisibility(View.VISIBLE);
                childHolder.iv_go.setVisibility(View.GONE);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Row taps are routed to the checkbox's own click listener, so both share
                        // the toggle logic below.
                        CheckBox checkBox = v.findViewById(R.id.item_child_checkbox);
                        checkBox.callOnClick();
                    }
                });
            }

        }
        // The box toggles only between 0 and 1, so a locked node with state 2 is left unchanged.
        // bindDataFromNode must update the static maps before the rows are rebound, because
        // checkNodeStatus reads those maps again on each bind.
        childHolder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (node.getChecked() == 0) {
                    node.setChecked(1, action);
                    node.setParentChecked(1, action);
                } else if (node.getChecked() == 1) {
                    node.setChecked(0, action);
                    node.setParentChecked(0, action);
                }
                notifyDataSetChanged();
                bindDataFromNode(node);
            }
        });

        return convertView;
    }

    /**
     * 检查节点选中状态，为了checkbox显示
     *
     * @param node
     */
    public void checkNodeStatus(Node node, String action) {

        if (OrgActivity.orgCheckedCatMap != null && OrgActivity.orgCheckedCatMap.containsKey(node.getObjname())) {
            node.setChecked(1, action);
            node.setParentChecked(1, action);
        }

        if (OrgActivity.orgCheckedMap != null && node.getUserId() != null) {
            if (OrgActivity.orgCheckedMap.containsKey(node.getUserId())) {
                node.setChecked(1, action);
                node.setParentChecked(1, action);
            } else {
                node.setChecked(0, action);
                node.setParentChecked(0, action);
            }
        }
        // 禁止使用人员置灰
        if (!"NativeEmailAction".equals(action) && !"EMAIL".equals(action)) { // 发邮件时可以重复发送，不需要置灰
            if (OrgActivity.originalUserInfos != null && !OrgActivity.originalUserInfos.isEmpty()
                    && node.getUserId() != null && OrgActivity.originalUserInfos.contains(node.getUserId())) {
                node.setChecked(2, action);
                node.setParentChecked(2, action);
            }
        }

    }

    private View initGroupItem(View convertView, int postion, Node node, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        convertView = mInflater.inflate(R.layout.comm_item_organization, parent, false);
        holder.checkBox = (CheckBox) convertView
                .findViewById(R.id.item_group_checkbox);
        holder.name = (TextView) convertView
                .findViewById(R.id.item_group_value1);
        holder.content = (TextView) convertView
                .findViewById(R.id.item_group_value2);
        holder.expandOrClase = (ImageView) convertView
                .findViewById(R.id.item_group_flagicon);
        holder.treeFlag = convertView.findViewById(R.id.item_group_tree_flag);

        convertView.setTag(holder);

        boolean enableTree = false;
        try {
            // The CHANNEL_ORG_TREE manifest meta-data flag is read on every group-row bind. If the
            // flag is absent, or the package lookup fails, the tree marker stays hidden.
            ApplicationInfo ai = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            enableTree = ai.metaData.getBoolean("CHANNEL_ORG_TREE", false);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (enableTree) {
            // The marker drawable is looked up by name from the node level plus one. For example,
            // level 0 gives "tree_1_flag" and level 2 gives "tree_3_flag".
            holder.treeFlag.setImageResource(mContext.getResources()
                    .getIdentifier(String.format("tree_%1$d_flag", node.getLevel() + 1), "drawable", mContext.getPackageName()));
        } else {
            holder.treeFlag.setVisibility(View.GONE);
        }
        holder.content.setVisibility(View.GONE);
        holder.name.setText(node.getObjname());
        // The node itself supplies the expand or collapse icon resource.
        holder.expandOrClase.setImageResource(node.getIcon());
        return convertView;
    }

    /**
     * Mirrors a node's state into OrgActivity's static selection. Person nodes are keyed by user
     * id in orgCheckedMap and reported to the listener. Other nodes are keyed by name in
     * orgCheckedCatMap, with no listener call. A node in state 2 changes neither map.
     */
    private void bindDataFromNode(Node node) {

        if (node.getChecked() == 1) {
            if (node.getUserId() != null) {
                OrgActivity.orgCheckedMap.put(node.getUserId(), node);
                //监听
                onCheckedChangeListener.addUser(node.getUserId());
            } else {
                OrgActivity.orgCheckedCatMap.put(node.getObjname(), node);
            }

        } else if (node.getChecked() == 0) {
            if (node.getUserId() != null) {
                OrgActivity.orgCheckedMap.remove(node.getUserId());
                //监听
                onCheckedChangeListener.removeUser(node.getUserId());
            } else {
                OrgActivity.orgCheckedCatMap.remove(node.getObjname());
            }

        }

    }

    private static class ViewHolder {
        CheckBox checkBox;
        ImageView expandOrClase;
        ImageView treeFlag;
        TextView name;
        TextView content;
    }

    /**
     * Each node is cleared before checkNodeStatus runs on it, so a node that no map or list marks
     * ends up unchecked. Only one redraw is requested, after the whole list has been recomputed.
     */
    public void searchBindCheckData() {
        for (int i = 0; i < mNodes.size(); i++) {
            Node node = mNodes.get(i);
            node.setUnChecked();
            checkNodeStatus(node, action);
        }
        notifyDataSetChanged();
    }

    private static class ViewHolderChild {
        CheckBox checkBox;
        ImageView avatar, iv_go;
        TextView name;
        TextView content;
    }

}
