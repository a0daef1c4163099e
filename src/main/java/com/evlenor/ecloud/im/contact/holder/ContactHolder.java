/*
 * Binds one contact-list row, which may be a department, a group chat or an employee, following
 * the owning ContactAdapter's mode, search keyword and display settings. Each bind reads those
 * settings, sets the selection checkbox against ContactSelectManager, fills the title and subtitle
 * by row kind, highlights the keyword, then sets the avatar and click listeners. Employee rows
 * take name, department path, favourite flag and rank from OrganizationDAO, caching employee and
 * rank per user id. Clicks are reported through notifyOperation, except selection toggles, which
 * go straight to ContactSelectManager.
 */
package com.evlenor.ecloud.im.contact.holder;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.component.CircleAlbum;
import com.evlenor.ecloud.component.adapter.holder.BaseHolder;
import com.evlenor.ecloud.component.adapter.relations.BaseRelations;
import com.evlenor.ecloud.im.activity.DeptElement;
import com.evlenor.ecloud.im.activity.adapter.ContactAdapter;
import com.evlenor.ecloud.im.contact.select.ContactSelectManager;
import com.evlenor.ecloud.link.util.AvatarUtil;
import com.evlenor.ecloud.model.ChatMemberModel;
import com.evlenor.ecloud.model.DeptInfo;
import com.evlenor.ecloud.model.Employee;
import com.evlenor.ecloud.store.ChatDAO;
import com.evlenor.ecloud.store.OrganizationDAO;
import com.evlenor.ecloud.utils.BitmapUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class ContactHolder extends BaseHolder<DeptElement>{
	
	private static final String BRC_CON = "晨星控股集团";
	private static final String BRC_CON_SHORT = "控股";
	private static final String BRC_DEVELOP = "晨星发展总部";
	private static final String BRC_DEVELOP_SHORT = "发展";
	private static final String BRC_EXT = "外部单位";
	private static final String BRC_EXT_SHORT = "外部";
	private static final String BRC_NET = "上海晨星网络科技有限公司";
	private static final String BRC_NET_1 = "云帆网络科技有限公司";
	private static final String BRC_NET_SHORT = "网络";
	private static final String BRC_LIFE = "晨星生命科技集团";
	private static final String BRC_LIFE_SHORT = "生命";
	private static final String BRC_SERVICE = "现代服务业集团";
	private static final String BRC_SERVICE_SHORT = "服务";
	private static final String BRC_ESTATE = "晨星地产金融集团";
	private static final String BRC_ESTATE_SHORT = "地产";
	/**
	 * checkRootNode looks up a department title in mRootMap to get a short nickname, then looks up
	 * that nickname in the static mRootColorMap to get the badge colour.
	 */
	private Map<String, String> mRootMap = new HashMap<String, String>();
	private static Map<String, Integer> mRootColorMap = new HashMap<String, Integer>();
	
	//默认参数
	private static final int TYPE_DEFALUT = 0;

	/**
	 * Copied from the adapter on every bind. If the adapter is not a ContactAdapter, the previous
	 * value stays.
	 */
	private int mMode = ContactAdapter.MODE_NORMAL;
	private CircleAlbum mAlbum;
	private View mAlbumView;
	private ImageView mStatus;
	private TextView mPrimeTv;
	private TextView mSubTv;
	private ImageView mFavertorIv;
	private ImageView mTelIv;
	private CheckBox mCheckBox;
	private View mFavLayout;
	private View mTelLayout;
	private boolean checkStatus = false;
	//显示模式，默认不显示
	private int showPosition ;
	
	/**
	 * These caches are keyed by user id, so rebinding the same employee skips the database for rank
	 * and employee data. The favourite flag is reread on every bind. They last as long as this holder.
	 */
	private Map<Integer, Integer> rankIdMap = new HashMap<>();
	private Map<Integer, Boolean> favorMap = new HashMap<>();
	private Map<Integer, Employee> employeeMap = new TreeMap<>();

	/**
	 * When true, the phone and favourite buttons are hidden on employee rows.
	 */
	private boolean goneTelAndFav;
	
	public ContactHolder(Context context, BaseRelations relations,
			ViewGroup container, int layout) {
		super(context, relations, container, layout);
	}

	public ContactHolder(View view) {
		super(view);
	}
	
	@Override
	protected void initChildren(View view) {
		mCheckBox = mHelper.findView(R.id.contact_checkbox);
		mAlbumView = mHelper.findView(R.id.contact_album_container);
		mAlbum = mHelper.findView(R.id.contact_album);
		mStatus = mHelper.findView(R.id.contact_status);
		mPrimeTv = mHelper.findView(R.id.contact_tv_prime);
		mSubTv = mHelper.findView(R.id.contact_tv_sub);
		mFavertorIv = mHelper.findView(R.id.contact_favertor_iv);
		mTelIv = mHelper.findView(R.id.contact_tel_iv);
		mTelLayout = mHelper.findView(R.id.l_layout_contact_tel_iv);
		mFavLayout = mHelper.findView(R.id.l_layout_contact_favertor);
	}

	/**
	 * The checks run in order and later ones override earlier ones. Fixed selections and the
	 * logged-in user are forced checked and disabled, and the virtual-user check runs last, so it
	 * wins over both.
	 */
	private void setCheck(DeptElement model) {
		checkStatus = false;
		if (mMode == ContactAdapter.MODE_SELECT) {
			mCheckBox.setVisibility(View.VISIBLE);
			// Non-contact elements get the "unable" drawable but stay unchecked and enabled.
			if (model.getElementType() == TYPE_DEFALUT) {
				mCheckBox.setButtonDrawable(R.drawable.drawable_checkbox_unable_selector);
				mCheckBox.setChecked(false);
				mCheckBox.setEnabled(true);
			} else {
				mCheckBox.setButtonDrawable(R.drawable.drawable_checkbox_selector);
				mCheckBox.setEnabled(true);
				if (ContactSelectManager.inst.containList(model)) {
					mCheckBox.setChecked(true);
				} else {
					mCheckBox.setChecked(false);
				}
			}
			if (model.getElementType() != TYPE_DEFALUT) {
				if (ContactSelectManager.inst.containsFixed(model)) {
					mCheckBox.setChecked(true);
					mCheckBox.setEnabled(false);
				}
				if (((model.getId()) == ECloudApp.i().getLoginInfo().getUserid())) {
					mCheckBox.setChecked(true);
					mCheckBox.setEnabled(false);
				}
			}
			if (isVirtualUser(model)) {
				mCheckBox.setChecked(false);
				mCheckBox.setEnabled(false);
			}
		} else {
			mCheckBox.setVisibility(View.GONE);
		}
		checkStatus = true;
	}

	@Override
	public void onBindHolder(final DeptElement model, final int position) {
		// A null element leaves the recycled row showing its previous content.
		if (model == null) {
			return;
		}
		
		//读取适配器的显示设置
		if(getAdapter() instanceof ContactAdapter){
			mMode = ((ContactAdapter)getAdapter()).getMode();
			goneTelAndFav = ((ContactAdapter)getAdapter()).getGoneTelAndFav();
			showPosition = ((ContactAdapter)getAdapter()).getShowPosition();
		}
		
		setCheck(model);
		if (model.getElementType() == TYPE_DEFALUT) {
			mPrimeTv.setText(model.getTitle());
			// Negative ids mark group chats, which get a group avatar. Other department rows may
			// get a generated root badge.
			if (model.getId() < 0) {
				setGroupInfo(model, position);
			} else {
				//初始化根节点
				checkRootNode(model);
			}
			mTelLayout.setVisibility(View.GONE);
			mFavLayout.setVisibility(View.GONE);
			mSubTv.setVisibility(View.GONE);
		} else {
			// In platform mode, contact rows are drawn like department rows, with no subtitle or
			// buttons.
			if (mMode == ContactAdapter.MODE_PLATFORM) {
				mPrimeTv.setText(model.getTitle());
				if (model.getId() < 0) {
					setGroupInfo(model, position);
				} else {
					checkRootNode(model);
				}
				mTelLayout.setVisibility(View.GONE);
				mFavLayout.setVisibility(View.GONE);
				mSubTv.setVisibility(View.GONE);
			} else {
				setEmployeeInfo(model, position);
			}
			
		}
		// This runs after the title is set, so it works on the shortened employee name. Each match
		// is wrapped in a blue font tag and the text around it is HTML-escaped, so a "<" in a name
		// is not parsed as markup. For example, title "ab-ab" with keyword "ab" becomes two
		// highlighted "ab" with a plain "-" between them.
		if(getAdapter() instanceof ContactAdapter){
			String keyword = ((ContactAdapter)getAdapter()).getKey();
			if (!TextUtils.isEmpty(keyword)) {
				String primeText = mPrimeTv.getText().toString();
				if (primeText.contains(keyword)) {
					StringBuilder html = new StringBuilder();
					int from = 0;
					int idx;
					while ((idx = primeText.indexOf(keyword, from)) >= 0) {
						html.append(TextUtils.htmlEncode(primeText.substring(from, idx)));
						html.append("<font color='#2481FC'>").append(TextUtils.htmlEncode(keyword)).append("</font>");
						// The search skips past each match, so overlapping matches are not counted
						// twice. For example, "aaa" with keyword "aa" highlights only the first
						// two characters.
						from = idx + keyword.length();
					}
					html.append(TextUtils.htmlEncode(primeText.substring(from)));
					mPrimeTv.setText(Html.fromHtml(html.toString()));
				}
			}
		}
		
		setAlbum(model);
		setStatus(model);
		setListener(model, position);
	}

	/**
	 * Id -3 loads chat members by string id, and id -4 fills a new list from the group loader. Any
	 * other negative id passes a null member list to AvatarUtil.loadGroup.
	 */
	private void setGroupInfo(DeptElement model, int position) {
		ArrayList<ChatMemberModel> memberlist = null;
		if(model.getId() == -3){
			memberlist = ChatDAO.getInstance().loadChatMemberLimit(model.getStringid());
		}else if(model.getId() == -4){
			memberlist = new ArrayList<ChatMemberModel>();
			ChatDAO.getInstance().loadFGroupMemberLimit(
					model.getStringid(), memberlist);
		}
		AvatarUtil.loadGroup(context, model.getStringid(), memberlist, mAlbum);
	}

	/**
	 * The Employee comes from employeeMap if it is cached. Otherwise it is loaded once and stored,
	 * even if the load returned null.
	 */
	private void setEmployeeInfo(DeptElement model, final int position) {
		int userId = model.getId();
		Employee mEmployee;
		if (employeeMap.containsKey(userId)) {
			mEmployee = employeeMap.get(userId);
		} else {
			mEmployee = OrganizationDAO.getInstance().getUserNameAndPositionFromImUser(userId);
			employeeMap.put(userId, mEmployee);
		}
		
		String name = mEmployee.getUsername();
		
		//员工名字
		mPrimeTv.setText(name.length() > 9 ? name.substring(0, 9) + "..." : name);
		String pos = "";
		//部门
		if(showPosition == 1){
			int deptId = OrganizationDAO.getInstance().getDeptId(
					model.getId());
			StringBuilder deptTiTle = new StringBuilder();
			DeptInfo ownDept = OrganizationDAO.getInstance().getDept(deptId);

			if (ownDept != null
					&& !TextUtils.isEmpty(ownDept
							.getDeptname())
					&& ownDept.getParentid() > 1) {
				DeptInfo parentDept = OrganizationDAO.getInstance()
						.getDept(
								ownDept.getParentid());
				if (parentDept != null
						&& !TextUtils.isEmpty(parentDept
								.getDeptname())
						&& parentDept.getParentid() > 1) {
					DeptInfo grandparentDept = OrganizationDAO
							.getInstance()
							.getDept(
									parentDept
											.getParentid());
					if (grandparentDept != null
							&& !TextUtils.isEmpty(grandparentDept
									.getDeptname())) {
						deptTiTle
								.append(grandparentDept
										.getDeptname());
						deptTiTle.append("/");
					}
					deptTiTle.append(parentDept
							.getDeptname());
					deptTiTle.append("/");
				}

				deptTiTle
						.append(ownDept.getDeptname());
			}
			pos = deptTiTle.toString();
		}else if(showPosition == 2){
			pos = mEmployee.getPosition();//职务
		}else{
			pos = "";
		}
		
		setTextPosition(pos);
		
		// The favourite flag is read from the database on every bind, not from a cache, and
		// favorMap keeps the latest value per user.
		boolean isFavoite = false;
		isFavoite = OrganizationDAO.getInstance().isFavorite(
				ECloudApp.i().getLoginInfo().getUserid(), userId);
		favorMap.put(userId, isFavoite);
		mFavLayout.setVisibility(goneTelAndFav == true ? View.GONE : View.VISIBLE );
		if (isFavoite == true) {
			mFavertorIv.setImageResource(R.drawable.contact_favoite_cancel);
		} else {
			mFavertorIv.setImageResource(R.drawable.contact_add_favertor);
		}
		int rankId;
		if (rankIdMap.containsKey(userId)) {
			rankId = rankIdMap.get(userId);
		} else {
			rankId = OrganizationDAO.getInstance().getRankId(userId);
			rankIdMap.put(userId, rankId);
		}
		mTelLayout.setVisibility(goneTelAndFav == true ? View.GONE : View.VISIBLE);
		// Rank ids below 12 show the normal phone icon, and 12 or higher show the disabled icon.
		// The rank id is cached per user.
		if (rankId < 12) {
			mTelIv.setImageResource(R.drawable.contact_tel_icon);
		} else {
			mTelIv.setImageResource(R.drawable.contact_tel_disable_icon);
		}
	}

	/**
	 * A null or empty text hides the subtitle instead of showing a blank line.
	 */
	public void setTextPosition(String pos) {
		if (!TextUtils.isEmpty(pos)) {
			mSubTv.setVisibility(View.VISIBLE);
			mSubTv.setText(pos);
		}else{
			mSubTv.setVisibility(View.GONE);
		}
	}

	/**
	 * Contacts load their avatar by id and sex. Department rows are only forced visible for group
	 * ids -3 and -4. Other department rows keep whatever visibility checkRootNode set.
	 */
	private void setAlbum(DeptElement element) {
		if (element.getElementType() != TYPE_DEFALUT) {
			mAlbumView.setVisibility(View.VISIBLE);
			AvatarUtil.loadSingle(context, element.getId(), mAlbum, element.getSex() );
		}else{
			if (element.getId() == -3 || element.getId() == -4) {
				mAlbumView.setVisibility(View.VISIBLE);
			}
		}
	}

	private void setStatus(DeptElement model) {
		mStatus.setVisibility(View.GONE);
	}
	
	/**
	 * The listeners are rebuilt on every bind so they hold the current position and element. The
	 * phone and favourite buttons do nothing in select mode.
	 */
	private void setListener(final DeptElement mElement, final int position){
		mTelLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mMode != ContactAdapter.MODE_SELECT){
					notifyOperation(ContactAdapter.CLICK_TEL, position, null);
				}
			}
		});
		mFavLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mMode != ContactAdapter.MODE_SELECT){
					notifyOperation(ContactAdapter.CLICK_FAVERTOR, position, null);
				}
			}
		});
		mHelper.getItemView().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// If the box is checked, the element is removed from the manager, and the box is
				// flipped only if it is enabled, so fixed or self entries still look checked. If
				// the box is unchecked, it shows the result of add(), so a refused add leaves it
				// unchecked. All other clicks are sent as CLICK_NORMAL.
				if(mMode == ContactAdapter.MODE_SELECT && mElement.getElementType() == DeptElement.CONTACT_TYPE){
					if (mCheckBox.isChecked()) {
						ContactSelectManager.inst.remove(mElement);
						if (mCheckBox.isEnabled()) {
							mCheckBox.setChecked(!mCheckBox.isChecked());
						}
					} else {
						mCheckBox.setChecked(ContactSelectManager.inst.add(mElement));
					}
				}else{
					notifyOperation(ContactAdapter.CLICK_NORMAL, position, null);
				}
			}
		});
	}
	
	private void checkRootNode(DeptElement element) {
		// Only top-level elements (level 0 or below) that have a parent get a circular text badge.
		// All others hide the album.
		if (element.getElementLevel() <= 0 && element.getParentElement() != null) {
			String elementName = element.getTitle();
			if (mRootMap.containsKey(elementName)) {
				mAlbumView.setVisibility(View.VISIBLE);
				String nickName = mRootMap.get(elementName);
				int color = mRootColorMap.get(nickName);
				Bitmap avatar = BitmapUtil.createCircle(nickName, 13,36, color);
				mAlbum.setImageBitmap(avatar);
			}else{
				// The colour index is the absolute hash of the name modulo 4, so the same name
				// always gets the same colour.
				Integer color = BitmapUtil.albumColors.get(Math.abs(elementName.hashCode()) % 4);
				String nickName;
				if (elementName.contains("未指定")) {
					nickName = "未指定";
				} else {
					// Names of 2 characters or fewer are kept as they are. Longer names lose the
					// removed word and are then cut to 2 characters; for example, a 5-character
					// name becomes its first 2 characters.
					if (elementName.length() <= 2) {
						nickName = elementName;
					} else {
						nickName = elementName.replace("晨星", "");
					}
					if (nickName.length() > 2) {
						nickName = nickName.substring(0, 2);
					}
				}
				// Only the 3-character "未指定" nickname gets past the 2-character limit, so it alone
				// is drawn at the smaller size of 10.
				int size = 13;
				if (nickName.length() > 2) {
					size = 10;
				}
				Bitmap avatar = BitmapUtil.createCircle(nickName, size, 36,
						color.intValue());
				mAlbum.setImageBitmap(avatar);
				mAlbumView.setVisibility(View.VISIBLE);
			}
		} else {
			mAlbumView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Check whether is the virtual user that can not be selected
	 * 
	 * @param element
	 *            DeptElement
	 * @return true if virtual user
	 */
	private boolean isVirtualUser(DeptElement element) {
		// These four contact ids are fixed as unselectable. Department elements with the same ids
		// are not affected because the element type is checked first.
		int id = element.getId();
		if (element.getElementType() == DeptElement.CONTACT_TYPE
				&& (id == 12552 || id == 13774 || id == 19452 || id == 12551)) {
			return true;
		}
		return false;
	}
}
