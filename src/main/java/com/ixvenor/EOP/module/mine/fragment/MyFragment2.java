/*
 * Shows the signed-in user's profile page: a header with avatar, gender icon and names, and menu
 * rows that open other screens or web pages. initViews binds the rows once, hides most of them for
 * partner employees, and paints the header with the current skin's image when a non-default skin
 * is stored. resumeDatas re-reads the login user on each resume and refills the header through
 * setAvatar, so changes made on other screens show on return. The click handlers read the shared
 * userInfo field at tap time.
 */
package com.ixvenor.EOP.module.mine.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlenor.ecloud.im.collection.ChatCollectionActivity;
import com.briroza.platform.common.constants.CommConstants;
import com.briroza.platform.common.module.user.entities.UserInfo;
import com.briroza.platform.framework.helper.MFImageHelper;
import com.briroza.platform.framework.helper.MFSPHelper;
import com.briroza.platform.framework.utils.PicUtils;
import com.briroza.platform.framework.utils.StringUtils;
import com.briroza.platform.framework.utils.ToastUtils;
import com.briroza.platform.sc.module.zone.activity.ZoneOwnActivity;
import com.ixvenor.EOP.base.BaseFragment;
import com.ixvenor.EOP.module.mine.activity.HelpSettingActivity;
import com.ixvenor.EOP.module.mine.activity.MyDetailActivity;
import com.ixvenor.EOP.module.mine.activity.PushSettingListActivity;
import com.ixvenor.EOP.module.mine.activity.SettingActivity;
import com.ixvenor.EOP.module.workbench.activity.WebViewActivity;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.sunac.EOP.R;

import java.io.File;

public class MyFragment2 extends BaseFragment {

	ImageView avatar;
	ImageView gender;
	TextView name;
	TextView subname;

	/**
	 * Kept in a field so the image loader's failure callback, which runs later, can still show the
	 * placeholder.
	 */
	private Bitmap avatarBitmap;
	private UserInfo userInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated into the inherited mRootView with no parent; the view returned is whatever
		// super.onCreateView gives back.
		mRootView = inflater.inflate(R.layout.eop_fragment_mine2, null, false);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected void initViews() {
		userInfo = CommConstants.loginConfig.getmUserInfo();
		avatar = (ImageView)findViewById(R.id.user_avatar);
		name = (TextView)findViewById(R.id.user_name);
		subname = (TextView)findViewById(R.id.user_subname);
		gender = (ImageView)findViewById(R.id.user_gender);


		LinearLayout ll_say = (LinearLayout) findViewById(R.id.ll_say);
		LinearLayout ll_collect = (LinearLayout) findViewById(R.id.ll_collect);
		LinearLayout ll_help = (LinearLayout) findViewById(R.id.ll_help);
		LinearLayout ll_notification = (LinearLayout) findViewById(R.id.ll_notification);
		LinearLayout ll_download = (LinearLayout) findViewById(R.id.ll_download);
		ImageView iv_say = (ImageView) findViewById(R.id.iv_say);
		ImageView iv_collect = (ImageView) findViewById(R.id.iv_collect);
		ImageView iv_help = (ImageView) findViewById(R.id.iv_help);
		ImageView iv_notification = (ImageView) findViewById(R.id.iv_notification);
		ImageView iv_setting = (ImageView) findViewById(R.id.iv_setting);
		// For partner employees, flagged by the string "1", the say, collect, help, notification
		// and download rows and five icons are hidden; the bill and setting rows keep their
		// listeners.
		if("1".equals(userInfo.getIsPartnerEmployee())){
			ll_say.setVisibility(View.GONE);
			ll_collect.setVisibility(View.GONE);
			ll_help.setVisibility(View.GONE);
			ll_notification.setVisibility(View.GONE);
			ll_download.setVisibility(View.GONE);
			iv_say.setVisibility(View.GONE);
			iv_collect.setVisibility(View.GONE);
			iv_help.setVisibility(View.GONE);
			iv_notification.setVisibility(View.GONE);
			iv_setting.setVisibility(View.GONE);
		}
		findViewById(R.id.ll_bill).setOnClickListener(new View.OnClickListener() {  // 我的发票
			@Override
			public void onClick(View v) {
				Intent in = new Intent(getActivity(),WebViewActivity.class);
				// The user id is read when tapped, not from the userInfo captured at init, so it
				// follows the current login.
				in.putExtra("URL", CommConstants.HTTP_API_URL+"/my_ticket/index.html?userId="+CommConstants.loginConfig.getmUserInfo().getId());
				startActivity(in);
			}
		});

		ll_collect.setOnClickListener(new View.OnClickListener() { // 我的收藏
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), ChatCollectionActivity.class));
			}
		});

		ll_say.setOnClickListener(new View.OnClickListener() {//我唠叨
			@Override
			public void onClick(View v) {
				// Here the user id comes from shared preferences rather than from the login user
				// object.
				startActivity(new Intent(getActivity(), ZoneOwnActivity.class).putExtra("userId", MFSPHelper.getString("userId")));
			}
		});
		ll_download.setOnClickListener(new View.OnClickListener() {//下载中心
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), WebViewActivity.class).putExtra("URL",CommConstants.HTTP_API_URL+"/userinfo_download/"));
			}
		});

		ll_help.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), HelpSettingActivity.class));
			}
		});

		ll_notification.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), PushSettingListActivity.class));
			}
		});

		findViewById(R.id.ll_setting).setOnClickListener(new View.OnClickListener() {//设置
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), SettingActivity.class));
			}
		});
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_my_detail);
		// Runs for any stored skin other than "default", and only if the header view was found.
		if (!"default".equals(MFSPHelper.getString("skinType"))&&layout!=null) {
			// 应用私有目录"app_theme"下当前皮肤的目录
			String skinType = MFSPHelper.getString("skinType");
			File themeDir = getActivity().getDir("theme", Context.MODE_PRIVATE);
			File currentDir = new File(themeDir, skinType);
			// 更换顶部背景
			Drawable top_bg = new BitmapDrawable(getResources(), currentDir + "/mine_top_bg.png");
			layout.setBackground(top_bg);
		}

		findViewById(R.id.rl_my_detail).setOnClickListener(new View.OnClickListener() {//个人信息
			@Override
			public void onClick(View v) {
				// Checks the flag at tap time against whatever userInfo holds then; partner
				// employees get a toast instead of the detail screen.
				if(!"1".equals(userInfo.getIsPartnerEmployee())){
					startActivity(new Intent(getActivity(), MyDetailActivity.class));
				}else {
					ToastUtils.showToast(getContext(),"暂无权限！");
				}
			}
		});
	}

	@Override
	protected void initDatas() {

	}

	private void setAvatar() {
		String uname = MFSPHelper.getString("avatar");
		String avatarName = userInfo.getAvatar();

		// Male placeholder unless the gender matches the girl string; if neither string matches,
		// the gender icon is left as it was.
		int picId = R.drawable.avatar_male;

		if (getString(R.string.boy).equals(userInfo.getGender())) {
			gender.setImageResource(R.drawable.user_man);
			picId = R.drawable.avatar_male;
		} else if (getString(R.string.girl).equals(userInfo.getGender())) {
			gender.setImageResource(R.drawable.user_woman);
			picId = R.drawable.avatar_female;
		}

		String avatarUrl = "";
		if(StringUtils.notEmpty(avatarName)){
			avatarUrl = avatarName;
		}
		// The avatar saved in preferences overrides the user's own: with user avatar a.png and
		// stored b.png, b.png is loaded.
		if(StringUtils.notEmpty(uname)){
			avatarUrl = uname;

		}

		// The placeholder is built before loading starts, with corner value 10, and is shown both
		// when there is no path and when the download fails.
		avatarBitmap = PicUtils.getRoundedCornerBitmap(getActivity(), picId, 10);
		if (StringUtils.notEmpty(avatarUrl)) {
			MFImageHelper
					.setImageView(CommConstants.URL_DOWN + avatarUrl, avatar, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							super.onLoadingFailed(imageUri, view, failReason);
							avatar.setImageBitmap(avatarBitmap);
						}
					});
		}else {
			avatar.setImageBitmap(avatarBitmap);
		}
	}

	@Override
	protected void resumeDatas() {
		// Re-read on every resume so the header reflects the current login; nothing is drawn when
		// it is null.
		userInfo = CommConstants.loginConfig.getmUserInfo();
		if(userInfo!=null){
			setAvatar();
			// Split on a literal dot, since split takes a regex, so ab.cd shows ab. A name made
			// only of dots, such as .., splits to an empty array, which the length check guards.
			String[] nameStrings = userInfo.getEmpCname().split("\\.");
			if(nameStrings.length>0){
				name.setText(nameStrings[0]);
			}
			subname.setText(userInfo.getEmpAdname());
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

	}
}
