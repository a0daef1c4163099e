/*
 * Backs a contact picker in which label rows (element type 4) show a caption and all other rows
 * share a member layout with a checkbox. getView sets defaults on each member row and then adjusts
 * it by element type: system groups, public groups, departments and users. For users it loads
 * employee details, draws a default avatar, overlays any stored album and sets a status badge. The
 * checked state of user rows follows the caller's selectContacts map. Checkbox clicks go through
 * one listener, which refuses users that ECloudApp reports as no-session and forwards all other
 * clicks to the CheckBoxClickListener.
 */
package com.evlenor.ecloud.im.activity.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.im.activity.DeptElement;
import com.evlenor.ecloud.im.activity.adapter.holder.ContactSelectHolder;
import com.evlenor.ecloud.im.activity.adapter.holder.LabelHolder;
import com.evlenor.ecloud.model.Employee;
import com.evlenor.ecloud.store.OrganizationDAO;
import com.evlenor.ecloud.utils.BitmapUtil;
import com.evlenor.ecloud.utils.FileHelper;
import com.evlenor.ecloud.utils.ImageUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ContactSelectAdapter extends ArrayAdapter<DeptElement> {


    private Context context;
    private LayoutInflater mInflater;

    /**
     * 组织机构列表项点击监听器
     */
    private CheckBoxClickListener listener;
    /**
     * The caller's map of selected contacts keyed by user id. getView only reads it, and
     * membership decides whether a checkable user row is checked.
     */
    private HashMap<Integer, String> selectContacts;

    /**
     * 构造
     *
     * @param context 上下文
     * @param objects 数据
     */
    public ContactSelectAdapter(Context context, List<DeptElement> objects,HashMap<Integer, String> selectContacts, CheckBoxClickListener listener) {
        super(context, 0, objects);
        this.context = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listener = listener;
        this.selectContacts = selectContacts;
    }

    @Override
    public int getItemViewType(int position)
    {
        DeptElement model = getItem(position);

        // 标签项
        if (model.getElementType() == 4)
        {
            // -1 equals AdapterView.ITEM_VIEW_TYPE_IGNORE, so ListView does not recycle label rows
            // and they are inflated again each time they appear.
            return -1;
        }else
        {
            return 0;
        }
    }
    @Override
    public int getViewTypeCount()
    {
        return 3;
    }

    /**
     * 列表项选择框点击事件
     */
    private final View.OnClickListener checkBoxOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // If the element's hide type is no-session, the click is undone by restoring the
            // element's stored state, a non-cancelable notice is shown and the listener is not
            // called. Otherwise only the new checkbox state is passed on, and the element's own
            // flag is left for the listener to update.
            CheckBox chk = (CheckBox) v;
            DeptElement element = (DeptElement) chk.getTag();
            ECloudApp app = ECloudApp.i();
            if (app.isNoSession(element.getHideType())){
                chk.setChecked(element.isChecked());

                AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                dialog.setTitle(context.getResources().getString(R.string.hint));
                dialog.setMessage(element.getTitle() + context.getResources().getString(R.string.setting_msg_mask));
                dialog.setCancelable(false);
                dialog.setPositiveButton( context.getResources().getString(R.string.ok),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }

                        });
                dialog.show();
                return;
            }
            listener.onCheckBoxClick(element, chk.isChecked());

        }
    };


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DeptElement element = getItem(position);
        int viewType = getItemViewType(position);
        ContactSelectHolder holder = null;
        LabelHolder labelHolder = null;
        if (convertView == null) {
            if (viewType == -1){
                convertView = mInflater.inflate(R.layout.im_dept_labelnode, null);
                labelHolder = new LabelHolder(convertView);
                convertView.setTag(labelHolder);
            }else{
                convertView = mInflater.inflate(R.layout.im_chat_addmember_item, null);

                holder = new ContactSelectHolder(convertView);
                convertView.setTag(holder);
            }
        } else {
            if (viewType == -1){
                labelHolder = (LabelHolder) convertView.getTag();
            }else {

                holder = (ContactSelectHolder) convertView.getTag();
            }
        }

        // Label rows bind only their caption text.
        if (element.getElementType() == 4) {
            labelHolder.getDeptTip().setText(element.getTitle());

        }else{
            holder.getChk().setChecked(element.isChecked());
            holder.getChk().setTag(element);
            holder.getChk().setOnClickListener(checkBoxOnClick);
            // The full department line is hidden here and is shown again only in the user branch
            // when that element asks for it.
            if(!element.getShowUserDept()){

                holder.getUserFullDept().setVisibility(View.GONE);
            }
            holder.getTitle().setText(element.getTitle());

            holder.getChk().setVisibility(View.VISIBLE);

            // Defaults for every member row: background level 1, icon area and remark hidden.
            // Department and user rows turn these back on as needed.
            convertView.setBackgroundResource(R.drawable.im_list_item_selector_level_1);
            holder.getUserIconDiv().setVisibility(View.GONE);
            holder.getUserRemark().setVisibility(View.GONE);
            // Type 2 system groups cannot be checked. Type 3 public groups keep the defaults,
            // including a visible checkbox.
            if (element.getElementType() == 2)//系统组
            {
                holder.getChk().setVisibility(View.GONE);


            } else if (element.getElementType() == 3) { //公共群组

            } else if (element.getElementType() == 0) { // 部门
                // A root department (no parent) titled with the Chinese name is renamed "My
                // Computer" when the current language is not 0. The rename is stored on the
                // element, so it persists. Only root departments show the icon area, with the
                // mobile badge hidden, and no department can be checked.
                if(element.getParentElement() == null){
                    if(("我的电脑".equals(element.getTitle()))){
                        if(ECloudApp.i().GetCurrnetLang() != 0){
                            element.setTitle("My Computer");
                        }

                    }
                    holder.getTitle().setText(element.getTitle());
                    holder.getMobileIcon().setVisibility(View.GONE);
                    holder.getUserIconDiv().setVisibility(View.VISIBLE);
                }
                holder.getChk().setVisibility(View.GONE);
            } else if (element.getElementType() == 1) { //用户
                // The title gets the employee's user code in brackets; for example, title "A" with
                // user code "1001" shows "A (1001)".
                Employee employee = OrganizationDAO.getInstance().getEmployeeWithShortDept(0, element.getId());

                holder.getTitle().setText(element.getTitle() + " (" + employee.getUsercode() + ")");
                if(element.getShowUserDept()){
                    holder.getUserFullDept().setVisibility(View.VISIBLE);
                    String name = "";
                    // Shows "parent/department" when a parent name exists; otherwise it shows only
                    // the department name.
                    if(employee.getParentname() !=null && !(employee.getParentname().isEmpty()) ){
                        name = employee.getParentname()  + "/" + employee.getDeptname();

                        holder.getUserFullDept().setText(name);
                    }else{
                        name = employee.getDeptname();
                        holder.getUserFullDept().setText(name);
                    }
                }
                else{
                    holder.getUserFullDept().setVisibility(View.GONE);
                }
                // The remark is shown only when it is non-empty; otherwise it stays hidden from
                // the defaults above.
                String remark = element.getElementRemark();
                if (!TextUtils.isEmpty(remark)) {
                    holder.getUserRemark().setVisibility(View.VISIBLE);
                    holder.getUserRemark().setText(remark);
                }
                holder.getUserIconDiv().setVisibility(View.VISIBLE);
                // For checkable users, selectContacts overrides the element's flag: an id missing
                // from the map is unchecked, and an id in the map is checked even if the element
                // was unchecked.
                if (!element.isCheckEnable()){
                    holder.getChk().setVisibility(View.GONE);
                }else {
                    if (!selectContacts.containsKey(element.getId())){
                        element.setChecked(false);
                        holder.getChk().setChecked(false);
                    }
                    if (selectContacts.containsKey(element.getId()) && element.isChecked() == false){
                        element.setChecked(true);
                        holder.getChk().setChecked(true);
                    }
                }
                // 设置显示的姓名，更换显示的图标
                int id = ImageUtil.getRandomResid(element.getId());
                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
                        id);
                bitmap = ImageUtil.getDefaultAlbum(context, bitmap, element.getTitle(), 12,
                        R.color.white, false);
                holder.getUserIcon().setImageBitmap(bitmap);
                int onlinetype = ECloudApp.i().getUserOnLineType(element.getId());
                int logintype = ECloudApp.i().getUserLogintype(element.getId());
                int localalbumtime = OrganizationDAO.getInstance().getAlbumUpdateTime(element.getId());
                int seralbumtime = OrganizationDAO.getInstance().getSerAlbumUpdateTime(element.getId());
                // A local album time above 0 or a non-empty album path means an album may exist.
                // It is read at 90 by 120 with type 1, since flag is always true, then cropped and
                // rounded over the default avatar. A newer server time also triggers a user info
                // request. A user with no album triggers a type 1 request on every bind.
                if (localalbumtime > 0 || !"".equals(FileHelper.getAlbum(element.getId())) ) {
                    boolean flag = true; // 显示方式：true：显示用户头像  false：显示用户相册
                    int type = (flag ? 1 : 2); //1：显示好友头像 2：显示好友相册
                    Bitmap albumbmp = FileHelper.readUserAlbum(element.getId(), 90, 120, type);
                    if (albumbmp != null) {
                        albumbmp = BitmapUtil.cropBitmap(albumbmp);
                        albumbmp = BitmapUtil.getRoundedCornerBitmap(albumbmp);
                        holder.getUserIcon().setImageBitmap(albumbmp);
                    }

                    if (seralbumtime > localalbumtime) {
                        ECloudApp.i().getUserInfo(element.getId(), type);
                    }
                }else{
                    ECloudApp.i().getUserInfo(element.getId(), 1);
                }
                // Online types 0 and 3 show the offline state and type 2 shows leave. Otherwise
                // login types 1 and 2 show the phone icon and type 3 shows the PC icon; other
                // login types hide the icon.
                if (onlinetype == 0 || onlinetype == 3) {
                    holder.getMobileIcon().setVisibility(View.VISIBLE);
                    holder.getMobileIcon().setImageResource(R.drawable.state_offline);
                } else if (onlinetype == 2) {
                    holder.getMobileIcon().setVisibility(View.VISIBLE);
                    holder.getMobileIcon().setImageResource(R.drawable.state_leave);
                } else {
                    //登录了
                    if ((logintype == 1) || (logintype == 2)) {
                        holder.getMobileIcon().setVisibility(View.VISIBLE);
                        holder.getMobileIcon().setImageResource(R.drawable.state_phone);
                    } else if (logintype == 3) { // 用户PC登录
                        holder.getMobileIcon().setVisibility(View.VISIBLE);
                        holder.getMobileIcon().setImageResource(R.drawable.state_pc);
                    } else {
                        holder.getMobileIcon().setVisibility(View.GONE);
                    }
                }

                convertView.setBackgroundResource(R.drawable.im_list_item_selector_level_3);
            }
        }

        return convertView;
    }
    /**
     * Declares a single-element callback and a list callback; checkBoxOnClick in this adapter
     * calls only the single-element form.
     */
    public interface CheckBoxClickListener {
        void onCheckBoxClick(DeptElement element, boolean checked);
        void onCheckBoxClick(ArrayList<DeptElement> elements, boolean checked);
    }

}
