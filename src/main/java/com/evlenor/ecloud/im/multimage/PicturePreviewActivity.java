/*
 * Shows the picked pictures one per page in a ViewPager and lets the user select or deselect them,
 * up to MAX_SELECT. The list is the static GalleryFolderListActivity.saveListData, so selection is
 * written straight into the shared items. Each item whose state flips is also added to changeData,
 * which returns to the caller as the activity result. index follows the visible page and drives
 * the title, the select checkbox and the send label, and imageSize keeps a running byte total for
 * the original-size text. Tapping a page slides the header and footer out or back in.
 */
package com.evlenor.ecloud.im.multimage;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evlenor.ecloud.BaseActivity;
import com.evlenor.ecloud.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片预览界面
 */
public class PicturePreviewActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "PicturePreviewActivity";// Log输出标志

	private int index;// 当前页面

	private List<PictureFolderItem> listData = new ArrayList<PictureFolderItem>();// 传入的数据列表
	private ImagePagerAdapter adapter;

	private Button sendButton;// 发送选中的图片
	private ViewPager pager;

	private CheckBox originalCB;// 原始图复选框
	private CheckBox selectCB;// 选中按钮

	private RelativeLayout headView;// 头部“标题”所在布局
	private RelativeLayout bottomView;

	private boolean isShowTitle = true;// 当前是否显示标题

	/**
	 * Byte total of the selected files, seeded from the imageSize extra and adjusted on each
	 * select toggle.
	 */
	private long imageSize;

	/**
	 * Holds one entry per change, so an item toggled on and then off is added twice.
	 */
	private List<PictureFolderItem> changeData = new ArrayList<PictureFolderItem>();// 状态改变的数据

	public static final int SEND_IMGS = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.picture_preview);
		// initData must run first because initView reads index and listData for the title, the
		// adapter and the start page.
		initData();
		initView();
	}

	/**
	 * 初始化视图
	 * 
	 */
	private void initView() {
		initHeader();
		hiddenFunctionButton();
		// Shows a one-based position over the total; e.g. index 2 of 7 images shows (3/7).
		setTopTitle(String.format("(%d/%d)", index + 1, listData.size()));
		headView = (RelativeLayout) findViewById(R.id.pic_preview_header);
		bottomView = (RelativeLayout) findViewById(R.id.pre_bottom_view);
		sendButton = (Button) findViewById(R.id.pic_send);
		originalCB = (CheckBox) findViewById(R.id.preview_select_original);
		selectCB = (CheckBox) findViewById(R.id.preview_select_check);
		pager = (ViewPager) findViewById(R.id.pic_view_pager);

		// 转化路径数据
		List<String> imagePaths = new ArrayList<String>();

		for (PictureFolderItem item : listData) {
			imagePaths.add(item.getFilePath());
		}

		// The adapter gets the paths in listData's order, so each pager position matches a list
		// index.
		adapter = new ImagePagerAdapter(this, imagePaths, pager);
		pager.setAdapter(adapter);
		pager.setCurrentItem(index);
		pager.setOnPageChangeListener(pageChangeListener);

		originalCB.setOnClickListener(this);
		selectCB.setOnClickListener(this);
		// Page taps go to onClick, and any view other than the checkboxes and send button falls to
		// its default branch.
		adapter.setPagerClickListener(this);
		sendButton.setOnClickListener(this);

		setOriginalText();
	}

	private void setOriginalText() {
		PictureFolderItem item = listData.get(index);
		originalCB.setText(MuiltImageUtil.formatImageSize(imageSize));// 显示图片大小

		selectCB.setChecked(item.isSelected());

		// 已选和重置发送按钮文字
		if (MuiltImageUtil.getSelectedCount(listData) > 0) {
			sendButton.setVisibility(View.VISIBLE);
			sendButton.setText(String.format("发送(%d/%d)", MuiltImageUtil.getSelectedCount(listData), MuiltImageUtil.MAX_SELECT));
		} else {
			sendButton.setVisibility(View.INVISIBLE);
		}
	}

	private void initData() {
		Intent intent = getIntent();
		index = intent.getIntExtra("index", 0);
		listData = GalleryFolderListActivity.saveListData;
		imageSize = intent.getLongExtra("imageSize", 0);

		// 预设返回，防止点击"返回"按钮时没有设置返回值
		Intent data = new Intent();
		// Presetting the result makes leaving with back still return RESULT_OK with changeData;
		// call replaces it with one that also carries the type.
		data.putParcelableArrayListExtra("changeData", (ArrayList<? extends Parcelable>) changeData);
		setResult(RESULT_OK, data);
	}

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int i) {
			// index must follow the page because the checkbox handler changes listData.get(index).
			index = i;
			setTopTitle(String.format("(%d/%d)", index + 1, listData.size()));
			setOriginalText();
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};

	@Override
	protected void call() {
		// Sending needs at least one selected item; otherwise only a toast appears and the screen
		// stays open.
		int selectCount = MuiltImageUtil.getSelectedCount(listData);
		if (selectCount == 0) {
			Toast.makeText(PicturePreviewActivity.this, "请先选择图片再发送", Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent();
			intent.putExtra("type", SEND_IMGS);
			intent.putParcelableArrayListExtra("changeData", (ArrayList<? extends Parcelable>) changeData);
			setResult(RESULT_OK, intent);
			this.finish();
		}
	}

	@Override
	protected String getTAG() {
		return TAG;
	}

	@Override
	public void onClick(View view) {
		originalCB.isChecked();
		// The checkbox has already toggled when its click listener runs, so selectChecked holds
		// the new state.
		boolean selectChecked = selectCB.isChecked();
		switch (view.getId()) {
			case R.id.preview_select_original:
				break;
			case R.id.preview_select_check:
				// A new selection is refused once MAX_SELECT items are selected, and both boxes
				// are unchecked; deselecting is not blocked.
				if (selectChecked && MuiltImageUtil.getSelectedCount(listData) >= MuiltImageUtil.MAX_SELECT) {
					originalCB.setChecked(false);
					selectCB.setChecked(false);
					Toast.makeText(this, "最多只能选择" + MuiltImageUtil.MAX_SELECT + "张图", Toast.LENGTH_SHORT).show();
				} else {
					PictureFolderItem item = listData.get(index);
					boolean wasSelected = item.isSelected();
					item.setSelected(selectChecked);
					// Only a real change of state is recorded in changeData.
					if (wasSelected != item.isSelected()) {
						changeData.add(item);// 添加到改变状态的数据中
					}
					if (selectChecked) {
						// The file's byte size is added on select and subtracted on deselect;
						// setOriginalText then refreshes the label, the checkbox and the send
						// button.
						imageSize += MuiltImageUtil.calculateImageSize(item.getFilePath());
					} else {
						imageSize -= MuiltImageUtil.calculateImageSize(item.getFilePath());
					}
					setOriginalText();
				}
				break;
			case R.id.pic_send:
				call();
				break;
			default:
				// The header slides in from one own height above its place, and the hide variant
				// reverses this. The footer pair uses one height below instead, and each animation
				// runs 200 ms.
				TranslateAnimation mShowAction = new TranslateAnimation(
				        Animation.RELATIVE_TO_SELF, 0.0f,
				        Animation.RELATIVE_TO_SELF, 0.0f,
				        Animation.RELATIVE_TO_SELF, -1.0f,
				        Animation.RELATIVE_TO_SELF, 0.0f);
				mShowAction.setDuration(200);

				TranslateAnimation mHiddenAction = new TranslateAnimation(
				        Animation.RELATIVE_TO_SELF, 0.0f,
				        Animation.RELATIVE_TO_SELF, 0.0f,
				        Animation.RELATIVE_TO_SELF, 0.0f,
				        Animation.RELATIVE_TO_SELF, -1.0f);
				mHiddenAction.setDuration(200);

				TranslateAnimation mShowAction1 = new TranslateAnimation(
				        Animation.RELATIVE_TO_SELF, 0.0f,
				        Animation.RELATIVE_TO_SELF, 0.0f,
				        Animation.RELATIVE_TO_SELF, 1.0f,
				        Animation.RELATIVE_TO_SELF, 0.0f);
				mShowAction1.setDuration(200);

				TranslateAnimation mHiddenAction1 = new TranslateAnimation(
				        Animation.RELATIVE_TO_SELF, 0.0f,
				        Animation.RELATIVE_TO_SELF, 0.0f,
				        Animation.RELATIVE_TO_SELF, 0.0f,
				        Animation.RELATIVE_TO_SELF, 1.0f);
				mHiddenAction1.setDuration(200);

				// isShowTitle flips on each tap, so taps alternate between hiding and showing both
				// bars.
				if (isShowTitle) {
					isShowTitle = false;
					headView.startAnimation(mHiddenAction);
					bottomView.startAnimation(mHiddenAction1);
					headView.setVisibility(View.GONE);
					bottomView.setVisibility(View.GONE);
				} else {
					isShowTitle = true;
					headView.startAnimation(mShowAction);
					bottomView.startAnimation(mShowAction1);
					headView.setVisibility(View.VISIBLE);
					bottomView.setVisibility(View.VISIBLE);
				}
				break;
		}

	}

}
