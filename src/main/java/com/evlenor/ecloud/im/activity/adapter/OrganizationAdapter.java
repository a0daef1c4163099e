/*
 * Binds a flat list of DeptElement rows into an organization tree with four layouts: root
 * departments, nested departments, users and text labels. getItemViewType maps each element's type
 * and parent to a layout code. getView inflates or reuses that layout through a matching holder
 * kept in the view tag, then fills it. User rows read department, avatar and presence data from
 * OrganizationDAO and ECloudApp, and may ask the app for fresh user info. Tapping a user's avatar
 * opens either a public detail screen or the contact screen, depending on the user's department.
 */
package com.evlenor.ecloud.im.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;

import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.im.activity.ContactViewActivity;
import com.evlenor.ecloud.im.activity.DeptElement;
import com.evlenor.ecloud.im.activity.PublicDetailActivity;
import com.evlenor.ecloud.im.activity.adapter.holder.GroupHolder;
import com.evlenor.ecloud.im.activity.adapter.holder.GroupRootHolder;
import com.evlenor.ecloud.im.activity.adapter.holder.GroupUserHolder;
import com.evlenor.ecloud.im.activity.adapter.holder.LabelHolder;
import com.evlenor.ecloud.model.Employee;
import com.evlenor.ecloud.store.OrganizationDAO;
import com.evlenor.ecloud.utils.BitmapUtil;
import com.evlenor.ecloud.utils.FileHelper;
import com.evlenor.ecloud.utils.ImageUtil;

import java.util.List;

public class OrganizationAdapter extends ArrayAdapter<DeptElement> {

	private final Context context;
	private LayoutInflater mInflater;// 动态布局映射
	private ECloudApp app = null;

	public OrganizationAdapter(Context context, List<DeptElement> objects) {
		super(context, 0, objects);
		this.context = context;
		mInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		app = ECloudApp.i();
	}

	/**
	 * Element type 0 becomes 3 when it has no parent (a root department) and 1 otherwise. Type 1
	 * becomes 2 (a user) and type -1 stays -1 (a label). Any other type becomes 0, which getView
	 * returns without binding. -1 equals AdapterView.ITEM_VIEW_TYPE_IGNORE, so the list does not
	 * recycle label rows.
	 */
	@Override
	public int getItemViewType(int position) {
		DeptElement element = getItem(position);
		if (element.getElementType() == 0) {
			if (element.getParentElement() == null) {
				return 3;
			} else {
				return 1;
			}
		} else if (element.getElementType() == 1) {
			return 2;
		} else if (element.getElementType() == -1) {
			return -1;
		}
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 4;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		GroupHolder groupHolder = null;
		GroupRootHolder groupRootHolder = null;
		GroupUserHolder contactHolder = null;
		LabelHolder labelHolder = null;

		int type = getItemViewType(position);

		if (type == 0) {// 空 view
			return convertView;
		}

		DeptElement element = getItem(position);

		// The list only hands back a recycled view of the same type, so the tag cast on the reuse
		// path matches the holder set on the inflate path.
		if (convertView == null) {
			if (type == 1) {
				convertView = mInflater.inflate(R.layout.im_dept_dnode, null);
				groupHolder = new GroupHolder(convertView);
				convertView.setTag(groupHolder);
			} else if (type == 2) {
				convertView = mInflater.inflate(R.layout.im_dept_unode, null);
				contactHolder = new GroupUserHolder(convertView);
				convertView.setTag(contactHolder);
			} else if (type == 3) {
				convertView = mInflater.inflate(R.layout.im_dept_root_dnode, null);
				groupRootHolder = new GroupRootHolder(convertView);
				convertView.setTag(groupRootHolder);
			} else if (type == -1) {
				convertView = mInflater.inflate(R.layout.im_dept_labelnode, null);
				labelHolder = new LabelHolder(convertView);
				convertView.setTag(labelHolder);
			} else {
				return convertView;
			}
		} else {
			if (type == 1) {

				groupHolder = (GroupHolder) convertView.getTag();

			} else if (type == 3) {

				groupRootHolder = (GroupRootHolder) convertView.getTag();

			} else if (type == 2) {
				contactHolder = (GroupUserHolder) convertView.getTag();
			} else if (type == -1) {
				labelHolder = (LabelHolder) convertView.getTag();
			} else {
				return convertView;
			}
		}

		// A folded department shows the expand icon. A row at level 2 or deeper keeps the level-1
		// background set here.
		if (type == 1) {
			if (element.isFold()) {
				groupHolder.getIvDeptIcon().setImageResource(R.drawable.expand);
				convertView.setBackgroundResource(R.drawable.im_list_item_selector_level_1);
			} else {
				groupHolder.getIvDeptIcon().setImageResource(R.drawable.normal);
				convertView.setBackgroundResource(R.drawable.im_list_item_selector_level_1);
			}

			groupHolder.getTvDeptName().setText(element.getTitle());
			if (element.getElementLevel() == 0) {
				convertView.setBackgroundResource(R.drawable.im_list_item_selector_level_1);
			}else if (element.getElementLevel()==1) {
				convertView.setBackgroundResource(R.drawable.im_list_item_selector_level_2);
			}
		}else if(type==3){
			// A root title equal to the Chinese name for My Computer becomes "My Computer" when
			// the app language is not 0. The new title is stored on the element itself, so it
			// stays for later binds.
			if("我的电脑".equals(element.getTitle())){
	            if(ECloudApp.i().GetCurrnetLang()!=0){
	            	element.setTitle("My Computer");
				}
			}else if(-1==element.getId() ||-2==element.getId()||-3==element.getId()){
			}
			
			groupRootHolder.getTvDeptName().setText(element.getTitle());
			if (element.getElementLevel() == 0) {
				convertView.setBackgroundResource(R.drawable.im_list_item_selector_level_1);
			}else if (element.getElementLevel()==1) {
				convertView.setBackgroundResource(R.drawable.im_list_item_selector_level_2);
			}
		}else if (type==2) {
			// The employee record is used only for the department line below.
			Employee employee = OrganizationDAO.getInstance().getEmployeeWithShortDept(0, element.getId());
			String nameandcode = element.getTitle();
			contactHolder.getUserName().setText(nameandcode);

			contactHolder.getUserSign().setVisibility(View.GONE);
			// With the department shown, the text is the department alone when there is no parent
			// name. Otherwise parent and department are joined by a slash, e.g. parent Sales and
			// department East give Sales/East.
			if(element.getShowUserDept()){
				contactHolder.getUserDept().setVisibility(View.VISIBLE);
				if(employee.getParentname()==null || employee.getParentname().isEmpty()){
					contactHolder.getUserDept().setText(employee.getDeptname());
				}else{
			  	    contactHolder.getUserDept().setText(employee.getParentname()+"/"+employee.getDeptname());
				}
			}else{
				contactHolder.getUserDept().setVisibility(View.GONE);
			}
			// The avatar is first drawn as a default: a resource picked from the user id with the
			// title painted over it. This replaces any image left over from a recycled row.
			int  resid= ImageUtil.getRandomResid(element.getId());
			int logintype=ECloudApp.i().getUserLogintype(element.getId());
			int onlinetype= ECloudApp.i().getUserOnLineType(element.getId());
		    Bitmap bmp1=BitmapFactory.decodeResource(context.getResources(),resid);
			Bitmap bmp=ImageUtil.getDefaultAlbum(context, bmp1, element.getTitle(), 12, R.color.paint_white, false);
			contactHolder.getUserIcon().setImageBitmap(bmp);
			
			int localalbumtime=OrganizationDAO.getInstance().getAlbumUpdateTime(element.getId());
			int seralbumtime=OrganizationDAO.getInstance().getSerAlbumUpdateTime(element.getId());
			
			// A local album is tried when the local update time is positive or FileHelper reports
			// an album, and it is cropped and rounded before it replaces the default. A server
			// time newer than the local one, e.g. server 5 against local 3, triggers a user-info
			// request.
			if(localalbumtime>0 || !"".equals(FileHelper.getAlbum(element.getId()))){
				Bitmap bm = FileHelper.readUserAlbum(element.getId(), 120, 120, 1);
				if (bm != null) {
					Bitmap b=BitmapUtil.cropBitmap(bm);
					Bitmap bittt=  BitmapUtil. getRoundedCornerBitmap(b);
					contactHolder.getUserIcon().setImageBitmap(bittt);
				}
				if(seralbumtime>localalbumtime){
					ECloudApp.i().getUserInfo(element.getId(),1);
				}
			}else{
				// no local album yet: request user info to fetch it
				app.getUserInfo(element.getId(),1);
			}
			// Online type 0 or 3 shows offline and 2 shows leave. Otherwise login type 1 or 2
			// shows phone and 3 shows PC. Any other login type hides the icon.
			if(onlinetype==0 || onlinetype==3){
				contactHolder.getMobileIcon().setVisibility(View.VISIBLE);
				contactHolder.getMobileIcon().setImageResource(R.drawable.state_offline);
			}else if(onlinetype==2){
				contactHolder.getMobileIcon().setVisibility(View.VISIBLE);
				contactHolder.getMobileIcon().setImageResource(R.drawable.state_leave);
			}else{
				if(logintype==1 || logintype==2){
					contactHolder.getMobileIcon().setVisibility(View.VISIBLE);
					contactHolder.getMobileIcon().setImageResource(R.drawable.state_phone);
				}else if(logintype==3){
					contactHolder.getMobileIcon().setVisibility(View.VISIBLE);
					contactHolder.getMobileIcon().setImageResource(R.drawable.state_pc);
				}else{
					contactHolder.getMobileIcon().setVisibility(View.GONE);
				}
			}
			// The user id travels in the avatar's tag, and viewContactOnClick parses it back with
			// Integer.valueOf, so the tag must stay a number.
			contactHolder.getUserIconBg().setTag(element.getId());
			contactHolder.getUserIconBg().setOnClickListener(new viewContactOnClick(element.getHideType()));
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(contactHolder.getPaddingLayout().getLayoutParams());
			convertView.setBackgroundResource(R.drawable.im_list_item_selector_level_3);
		}else if (type==-1) {
			labelHolder.getDeptTip().setText(element.getTitle());
		}

		return convertView;
	}
	
	/**
	 * Click handler for a user's avatar. It holds the hide type of the element it was made for,
	 * since the view itself carries only the user id.
	 */
	private class viewContactOnClick implements View.OnClickListener {
		private int hideType;

		public viewContactOnClick(int hideType) {
			this.hideType = hideType;
		}

		@Override
		public void onClick(View v) {
			int userid = Integer.valueOf(v.getTag().toString());
			
			// Users unknown to OrganizationDAO are ignored.
			if(OrganizationDAO.getInstance().getUserShortInfo(userid) == null){
				return;
			}
			
			// Users in department 99496 open PublicDetailActivity with the id as a string extra
			// named chatid. All others open ContactViewActivity with the id as an int and the hide
			// type.
			if (OrganizationDAO.getInstance().getDeptId(userid) == 99496) {
				Intent intent = new Intent(context, PublicDetailActivity.class);
				intent.putExtra("chatid", userid + "");
				context.startActivity(intent);
			} else {
				Intent intent = new Intent(getContext(), ContactViewActivity.class);
				intent.putExtra("userid", userid);
				intent.putExtra("hideType", hideType);
				getContext().startActivity(intent);
			}
		}

	}

}
