/*
 * Lists every .mp4 file found under the app's storage root in a grid and lets the user pick at
 * most one, either to return its path to the caller or to drop selected entries from the grid.
 * onCreate first builds allVideoList by a recursive scan, then hands that same list to
 * VideoFolderListAdapter, so removals made here appear after notifyDataSetChanged. Selection
 * changes arrive through onImageSelect, which enforces MAX_SELECT and refreshes the buttons. The
 * send button returns the choice in a result extra named paths.
 */
package com.evlenor.ecloud.im.video;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.Toast;

import com.evlenor.ecloud.BaseActivity;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.im.multimage.MuiltImageUtil;
import com.evlenor.ecloud.utils.FileHelper;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

public class VideoInfoListActivity extends BaseActivity implements VideoFolderListAdapter.ImageSelectListener,
		AdapterView.OnItemClickListener, View.OnClickListener {

	private GridView gridView;
	private VideoFolderListAdapter adapter;
	private String TAG = "VideoFolderListActivity";

	private String folderName;
	private long imageSize = 0;
	private List<VideoInfoItem> allVideoList = null;

	private int MAX_SELECT = 1;

	private Button previewButton;
	private Button sendButton;
	private CheckBox originCheckBox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery_folder_list_layout);

		// The list must exist before initView runs, because initView passes it to the adapter.
		loadImage();
		initView();
	}

	private void initView() {
		initHeader();
		setTopTitle(folderName);
		hiddenFunctionButton();
		funTextButton.setClickable(false);

		originCheckBox = (CheckBox) findViewById(R.id.folder_list_item_check);
		previewButton = (Button) findViewById(R.id.pic_preview);
		sendButton = (Button) findViewById(R.id.pic_send);
		gridView = (GridView) findViewById(R.id.gallery_list_gridview);

		adapter = new VideoFolderListAdapter(this, allVideoList, gridView);
		gridView.setAdapter(adapter);
		adapter.setImageSelectListener(this);
		gridView.setOnItemClickListener(this);

		previewButton.setVisibility(View.VISIBLE);
		sendButton.setVisibility(View.GONE);
		sendButton.setText(getResources().getString(R.string.chat_lable_send));
		previewButton.setOnClickListener(this);
		// The preview button is relabelled here and serves as the delete action handled in
		// onClick.
		previewButton.setText("删除");
		sendButton.setOnClickListener(this);
	}

	@Override
	protected void call() {
		// Finishes with RESULT_OK even when nothing is selected, in which case the paths extra is
		// null.
		String selectedPath = getSelectedPath(allVideoList);
		Intent intent = new Intent();
		intent.putExtra("paths", selectedPath);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Returns the path of the last selected item in list order, or null when none is selected.
	 * With MAX_SELECT at 1, at most one item is expected.
	 */
	private String getSelectedPath(List<VideoInfoItem> listData) {
		String selectPath = null;
		for (VideoInfoItem model : listData) {
			if (model.isSelected()) {
				selectPath = model.getFilePath();
			}

		}
		return selectPath;
	}

	private void loadImage() {
		folderName = "视频";
		allVideoList = new ArrayList<VideoInfoItem>();
		getVideoFile(allVideoList, new File(FileHelper.ecloud_root));
	}

	/**
	 * 获取目录下所有mp4视频
	 *
	 * @param list  用来装所有视频信息的集合
	 * @param file  文件
	 */
	private void getVideoFile(final List<VideoInfoItem> list, File file) {
		// The filter is used for its side effects. Matching files are appended to list, and an
		// entry with no dot in its name is descended into if it is a directory. A directory whose
		// name contains a dot is only checked for the .mp4 suffix, so it is not scanned.
		file.listFiles(new FileFilter() {
			@Override
			public boolean accept(File file) {
				// 找到视频名称
				String name = file.getName();
				int i = name.lastIndexOf('.');
				if (i != -1) {
					// Keeps the suffix from the last dot onward, so "clip.v2.MP4" gives ".MP4",
					// which the case-insensitive comparison accepts.
					name = name.substring(i);//".mp4"
					if (name.equalsIgnoreCase(".mp4")) {
						VideoInfoItem vi = new VideoInfoItem();
						vi.setFilePath(file.getAbsolutePath());
						list.add(vi);
						return true;
					}
				} else if (file.isDirectory()) {
					getVideoFile(list, file);
				}
				return false;
			}
		});


	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cached thumbnails are recycled only once the activity's views are being destroyed.
		adapter.destory();
	}

	@Override
	protected String getTAG() {
		return TAG;
	}

	private void refreshFunctionView() {
		int selectCount = getSelectedCount(allVideoList);
		if (selectCount > 0) {
			previewButton.setBackgroundResource(R.drawable.button_image_enable);
			sendButton.setVisibility(View.VISIBLE);
		} else {
			sendButton.setVisibility(View.INVISIBLE);
			previewButton.setBackgroundResource(R.drawable.button_image_disable);
		}

		originCheckBox.setText(MuiltImageUtil.formatImageSize(imageSize));
	}

	private int getSelectedCount(List<VideoInfoItem> listData) {
		int count = 0;
		for (VideoInfoItem model : listData) {
			if (model.isSelected()) {
				count++;
			}

		}
		return count;
	}

	@Override
	public void onImageSelect(boolean isSelect, int position, CheckBox checkBox) {
		// The adapter has already stored the new state on the item, so the count below includes
		// this click. With one video chosen, checking a second gives 2, which exceeds MAX_SELECT
		// of 1 and is undone.
		VideoInfoItem model = allVideoList.get(position);

		int count = getSelectedCount(allVideoList);
		if (count > MAX_SELECT) {
			checkBox.setChecked(false);
			model.setSelected(false);
			Toast.makeText(this, "最多只能选择" + MAX_SELECT + "个视频", Toast.LENGTH_SHORT).show();
			return;
		}
		model.setSelected(isSelect);
		// The toolbar action stays clickable only while something is selected.
		funTextButton.setClickable(count != 0);
		refreshFunctionView();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void onClick(View v) {
		// Any click other than send comes from the relabelled delete button.
		if (v.getId() == R.id.pic_send) {
			call();
		} else {
			// 删除button的点击事件
			List<VideoInfoItem> tempAllVideoList = new ArrayList<VideoInfoItem>();
			for (VideoInfoItem item:allVideoList) {
				if (item.isSelected()) {
					tempAllVideoList.add(item);
				}
			}
			if (tempAllVideoList.size()==0) {
				return;
			}
			// Only the in-memory list shared with the adapter shrinks; nothing on disk is touched
			// here.
			allVideoList.removeAll(tempAllVideoList);
			tempAllVideoList.clear();
			adapter.notifyDataSetChanged();
			funTextButton.setClickable(getSelectedCount(allVideoList) != 0);
			refreshFunctionView();
		}
	}

}
