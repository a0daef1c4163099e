/*
 * Shows a grouped contact list using three view types: blank rows, item rows for contacts and for
 * two kinds of group, and collapsible group headers. getItemViewType maps each element's type to a
 * view type, and getView inflates or reuses the matching holder before binding it. Contact rows
 * load their avatar through showUserAlbum, which tries a soft-reference cache keyed by user id,
 * then the album file, then a default status icon. Tapping a contact avatar opens
 * ContactViewActivity for that user id. onDestroy recycles the cached bitmaps and empties the
 * cache.
 */
package com.evlenor.ecloud.im.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.im.activity.ContactViewActivity;
import com.evlenor.ecloud.im.activity.GroupElement;
import com.evlenor.ecloud.im.activity.adapter.holder.ContactGroupHolder;
import com.evlenor.ecloud.im.activity.adapter.holder.ContactItemHolder;
import com.evlenor.ecloud.store.OrganizationDAO;
import com.evlenor.ecloud.utils.FileHelper;
import com.evlenor.ecloud.utils.ImageUtil;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

public class ContactListAdapter extends ArrayAdapter<GroupElement> {
    private LayoutInflater mInflater;
    /**
     * Soft references let the runtime clear bitmaps under memory pressure, so a cached entry can
     * return null and showUserAlbum then reads the file again.
     */
    private HashMap<Integer, SoftReference<Bitmap>> imageCache;
    private OrganizationDAO dao;

    /**
     * 构造
     *
     * @param context 上下文
     * @param data    数据
     */
    public ContactListAdapter(Context context, ArrayList<GroupElement> data) {
        super(context, 0, data);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dao = OrganizationDAO.getInstance();

        imageCache = new HashMap<>();
    }

    private final View.OnClickListener viewContactOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The tag holds the user id set in getView. The click is ignored when the DAO has no
            // short info for that id, and the tag text must parse as an integer for
            // Integer.valueOf to succeed.
            if (OrganizationDAO.getInstance().getUserShortInfo(Integer.valueOf(v.getTag().toString())) == null) {
                return;
            }
            int userid = Integer.valueOf(v.getTag().toString());
            //打开联系人卡片
            Intent intent = new Intent(getContext(), ContactViewActivity.class);
            intent.putExtra("userid", userid);
            getContext().startActivity(intent);
        }
    };

    /**
     * 返回列表项类型数目
     *
     * @return 类型数目
     */
    @Override
    public int getViewTypeCount() {
        // ListView expects every value from getItemViewType to lie in the range 0 to count minus
        // 1; this adapter returns 0, 1 and 2.
        return 3;
    }

    /**
     * 获取某条记录类型
     *
     * @param position 位置索引
     * @return 类型
     */
    @Override
    public int getItemViewType(int position) {
        GroupElement item = getItem(position);
        // Element types 3, 5 and 2 become item rows, type 1 becomes a group header, and any other
        // type becomes a blank row; for example, type 4 maps to 0.
        if (item.getType() == 3 || item.getType() == 5 || item.getType() == 2) {
            return 1;
        } else if (item.getType() == 1) {
            return 2;
        } else {
            return 0;
        }
    }

    /**
     * 设置列表项元素内容
     *
     * @param position    位置索引
     * @param convertView 视图
     * @param parent      视图的容器
     * @return 视图
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewtype = getItemViewType(position);
        //空白显示
        if (viewtype == 0) {
            // Blank rows are neither inflated nor bound; a plain empty view stands in when there is
            // no convertView to return.
            if (convertView == null) {
                convertView = new View(getContext());
            }
            return convertView;
        }

        ContactItemHolder contactItemHolder = null;
        ContactGroupHolder contactGroupHolder = null;
        // The holder is cast from the tag by view type, which relies on ListView handing back only
        // convertViews of the same view type.
        if (convertView == null) {
            //子项
            if (viewtype == 1) {
                convertView = mInflater.inflate(R.layout.im_contact_item, null);

                contactItemHolder = new ContactItemHolder(convertView);
                convertView.setTag(contactItemHolder);
            }
            //分组
            else if (viewtype == 2) {
                convertView = mInflater.inflate(R.layout.im_contact_group, null);

                contactGroupHolder = new ContactGroupHolder(convertView);
                convertView.setTag(contactGroupHolder);
            }
        } else {
            if (viewtype == 1) {
                contactItemHolder = (ContactItemHolder) convertView.getTag();
            } else if (viewtype == 2) {
                contactGroupHolder = (ContactGroupHolder) convertView.getTag();
            }
        }

        GroupElement contact = getItem(position);
        if (viewtype == 1) {
            contactItemHolder.getItemName().setText(contact.getTitle());

            //联系人类型显示个性签名
            if (contact.getType() == 3) {
                String sign = contact.getSign();
                // A missing or empty signature hides the field, so text from a recycled row does
                // not show.
                if (!TextUtils.isEmpty(sign)) {
                    contactItemHolder.getItemSign().setText(sign);
                    contactItemHolder.getItemSign().setVisibility(View.VISIBLE);
                } else {
                    contactItemHolder.getItemSign().setVisibility(View.GONE);
                }

                //显示相册
                Integer userid = Integer.valueOf(contact.getId());
                int sex = contact.getSex();
                showUserAlbum(userid, sex, contactItemHolder);

                contactItemHolder.getItemIconBg().setVisibility(View.VISIBLE);
                // The tag gives viewContactOnClick the user id to open.
                contactItemHolder.getItemIconBg().setTag(contact.getId());
                contactItemHolder.getItemIconBg().setOnClickListener(viewContactOnClick);
                convertView.setBackgroundResource(R.drawable.im_list_item_selector_level_2);
            }
            else if (contact.getType() == 5) {
                // Group rows hide the sign, avatar background and leave icon, which a recycled
                // contact row may have left visible.
                contactItemHolder.getItemIcon().setImageResource(R.drawable.group_default); //群
                contactItemHolder.getItemSign().setVisibility(View.GONE);
                contactItemHolder.getItemIconBg().setVisibility(View.GONE);
                contactItemHolder.getItemLeaveIcon().setVisibility(View.GONE);
                convertView.setBackgroundResource(R.drawable.im_list_item_selector_level_2);
            } else if (contact.getType() == 2) {
                contactItemHolder.getItemIcon().setImageResource(R.drawable.group_fixed); //群
                contactItemHolder.getItemSign().setVisibility(View.GONE);
                contactItemHolder.getItemIconBg().setVisibility(View.GONE);
                contactItemHolder.getItemLeaveIcon().setVisibility(View.GONE);
                convertView.setBackgroundResource(R.drawable.im_list_item_selector_level_2);
            }
        } else if (viewtype == 2) {

            contactGroupHolder.getTvDeptName().setText(contact.getTitle());
            // A folded group shows the expand icon, and an unfolded group shows the normal icon.
            if (contact.isFold()) {
                contactGroupHolder.getIvDeptIcon().setImageResource(R.drawable.expand);
            } else {
                contactGroupHolder.getIvDeptIcon().setImageResource(R.drawable.normal);
            }

            convertView.setBackgroundResource(R.drawable.im_list_item_selector_level_1);
        }

        return convertView;
    }


    /**
     * Picks the avatar and then the status badge. If there is no album update time and no album
     * path, it shows the default status icon. Otherwise it uses the cached bitmap or reads the
     * album at 90 by 120 and caches it, falling back to the default icon when both give null. A
     * found bitmap is grayed for online types 0 and 3 and given corners of radius 10. For the
     * badge, online type 2 shows leave, login types 1 and 2 show phone, and anything else hides
     * it.
     */
    private void showUserAlbum(int userid, int sex, ContactItemHolder holder) {
        int resid;
        int logintype = ECloudApp.i().getUserLogintype(userid);

        int onlinetype = ECloudApp.i().getUserOnLineType(userid);

        //1．如果用户有自选个人像片，则显示自选个人像片
        //2．显示默认图片
        if (dao.getAlbumUpdateTime(userid) == 0 && "".equals(FileHelper.getAlbum(userid))) {

            resid = ImageUtil.getUserStatusRes(userid, sex);
            holder.getItemIcon().setImageResource(resid);
        } else {

            Bitmap map = null;
            // The cached bitmap is shown at once but replaced by the rounded version below. If its
            // soft reference was cleared, map stays null and the file is read again.
            if (imageCache.containsKey(userid)) {
                SoftReference<Bitmap> softBitmap = imageCache.get(userid);
                map = softBitmap.get();

                holder.getItemIcon().setImageBitmap(map);
            }

            if (map == null) {
                int type = 1; //显示好友头像
                map = FileHelper.readUserAlbum(userid, 90, 120, type);

                if (map != null) {
                    imageCache.put(userid, new SoftReference<>(map));
                }
            }

            if (map == null) {
                resid = ImageUtil.getUserStatusRes(userid, sex);
                holder.getItemIcon().setImageResource(resid);
            } else {
                //根据在线状态进行处理，未登录和注销置灰
                if (onlinetype == 0 || onlinetype == 3) {
                    map = ImageUtil.getGray(map);
                }


                //转成圆角
                Bitmap targetMap = ImageUtil.toRoundCorner(map, 10);

                //作为头像显示
                holder.getItemIcon().setImageBitmap(targetMap);
            }
        }

        //已经离开
        if (onlinetype == 2) {
            holder.getItemLeaveIcon().setVisibility(View.VISIBLE);
            holder.getItemLeaveIcon().setImageResource(R.drawable.state_leave);
        } else {
            //登录了
            if ((logintype == 1) || (logintype == 2)) {
                holder.getItemLeaveIcon().setVisibility(View.VISIBLE);
                holder.getItemLeaveIcon().setImageResource(R.drawable.state_phone);
            } else {
                holder.getItemLeaveIcon().setVisibility(View.GONE);
            }
        }
    }

    /**
     * Recycles every bitmap the cache still holds and empties the map, so any later showUserAlbum
     * call reads albums from file again.
     */
    public void onDestroy() {
        for (SoftReference<Bitmap> bitmapSoft : imageCache.values()) {
            Bitmap bitmap = bitmapSoft.get();
            if (bitmap != null && bitmap.isRecycled() == false) {
                bitmap.recycle();
            }
        }
        System.gc();
        imageCache.clear();
    }
}
