/*
 * Backs the contacts home list. The first ENTRY_COUNT positions are fixed entries drawn from the
 * parallel ENTRY_NAMES and ENTRY_ICONS arrays, and later positions show Node people from
 * userInfos, with the title header shown only above the first person row. Person rows are read by
 * absolute position, so the list's first five items are never shown but still count toward
 * getCount; the list must hold at least five items for every entry to appear. Each row's click
 * goes to onItemClick, which opens the org chart or a group screen for an entry row, or the user
 * detail screen for a person.
 */
package com.briroza.platform.contacts.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briroza.platform.common.module.organization.activity.OrgActivity;
import com.briroza.platform.common.module.user.activity.UserDetailActivity;
import com.briroza.platform.common.module.user.db.UserDao;
import com.briroza.platform.common.module.user.entities.UserInfo;
import com.briroza.platform.contacts.R;
import com.briroza.platform.framework.view.tree.Node;
import com.evlenor.ecloud.manager.IMManager;

import java.util.List;

/**
 * 通讯录首页：前五行是组织架构和四类群组的入口，其后是带标题的关注人员
 */
public class ContactsAdapter extends BaseAdapter {

	/** 固定入口的行数 */
	public static final int ENTRY_COUNT = 5;

	/**
	 * Indexed by row position 0 to 4, in step with ENTRY_ICONS and with the cases in onItemClick;
	 * all three must keep the same length and order.
	 */
	private static final int[] ENTRY_NAMES = {R.string.contacts_org, R.string.contacts_my_group,
			R.string.contacts_department_group, R.string.contacts_freq_group, R.string.contacts_contact_group};
	private static final int[] ENTRY_ICONS = {R.drawable.group_org, R.drawable.group_personal,
			R.drawable.group_task, R.drawable.group_ans, R.drawable.group_admin};

	/**
	 * Read by getCount, getView, getPositionForSection and onItemClick; setUserInfos only swaps
	 * the reference, so the caller must call notifyDataSetChanged for the list to redraw.
	 */
	private List<Node> userInfos;
	private Context context;
	private String title;
	private UserDao dao;

	public ContactsAdapter(List<Node> userInfos, Context context, String title) {
		this.userInfos = userInfos;
		this.context = context;
		this.title = title;
		this.dao = UserDao.getInstance(context);
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUserInfos(List<Node> userInfos) {
		this.userInfos = userInfos;
	}

	@Override
	public int getCount() {
		return userInfos == null ? 0 : userInfos.size();
	}

	@Override
	public Node getItem(int position) {
		return userInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Returns the upper-cased first character of the person's stored first-name spelling, e.g.
	 * spelling "zhang" gives "Z". It returns null when the node id is null or empty, the user is
	 * not found by UserDao, or the spelling is empty. Each call does one DAO lookup.
	 */
	private String getLetter(Node node) {
		if (node.getId() == null || node.getId().length() == 0) {
			return null;
		}
		UserInfo info = dao.getUserInfoById(node.getId());
		String spell = info == null ? null : info.getFirstNameSpell();
		return spell == null || spell.length() == 0 ? null : spell.substring(0, 1).toUpperCase();
	}

	/**
	 * 首字母为 section 的第一位人员所在的行，没有时为 -1
	 */
	public int getPositionForSection(int section) {
		// Skips the entry rows and scans in order, one DAO lookup per row. section is compared as
		// a char code, so section 90 ('Z') matches letter "Z".
		for (int i = ENTRY_COUNT; i < getCount(); i++) {
			String letter = getLetter(userInfos.get(i));
			if (letter != null && letter.charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.contacts_item, parent, false);
		}
		TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
		ImageView avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
		TextView name = (TextView) convertView.findViewById(R.id.tv_name);
		TextView dept = (TextView) convertView.findViewById(R.id.tv_dept);
		if (position < ENTRY_COUNT) {
			tvTitle.setVisibility(View.GONE);
			avatar.setImageResource(ENTRY_ICONS[position]);
			name.setText(ENTRY_NAMES[position]);
			dept.setVisibility(View.GONE);
		} else {
			final Node node = userInfos.get(position);
			// The title shows only on the first person row (position 5) and only when non-empty;
			// it is set to GONE on every other row because a recycled view may still show it.
			tvTitle.setVisibility(position == ENTRY_COUNT && title != null && title.length() > 0 ? View.VISIBLE : View.GONE);
			tvTitle.setText(title);
			// The gender is compared with the R.string.girl text; any other value, including null,
			// gets the male avatar.
			avatar.setImageResource(context.getString(R.string.girl).equals(node.getGender()) ? R.drawable.avatar_female : R.drawable.avatar_male);
			name.setText(node.getEmpCname());
			dept.setVisibility(View.VISIBLE);
			dept.setText(node.getObjname());
		}
		// A new listener is set on each bind so that a recycled view reports its current position,
		// not the one it was first built for.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onItemClick(position);
			}
		});
		return convertView;
	}

	private void onItemClick(int position) {
		// Cases 0 to 4 follow the ENTRY_NAMES order; any other position is a person row.
		switch (position) {
			case 0:
				// 浏览组织架构：点人员打开名片而不是勾选
				context.startActivity(new Intent(context, OrgActivity.class).putExtra("IS_FROM_ORG", "Y"));
				break;
			case 1:
				IMManager.getInstance().launchFGroup(context);
				break;
			case 2:
				IMManager.getInstance().launchDepartmentGroup(context);
				break;
			case 3:
				IMManager.getInstance().launchFreqGroup(context);
				break;
			case 4:
				IMManager.getInstance().launchContactGroup(context);
				break;
			default:
				Node node = userInfos.get(position);
				Intent intent = new Intent(context, UserDetailActivity.class);
				// The detail screen gets the person's id and parent id from the node.
				intent.putExtra("userId", node.getId());
				intent.putExtra("pId", node.getpId());
				context.startActivity(intent);
				break;
		}
	}
}
