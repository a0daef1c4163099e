/*
 * Browses device storage folder by folder. showDir lists a directory into two parallel lists,
 * files and display names, whose positions match the list view's rows. Tapping a row either
 * descends into a folder or opens the file. back walks up one level at a time until the root from
 * getRootDir is reached, then leaves the screen. Subclasses can change the start folder and title
 * through getRootDir and getTitleRes.
 */
package com.evlenor.ecloud.im.activity;

import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evlenor.ecloud.BaseActivity;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.ec.brower.OpenFileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 手机存储中的文件：逐级浏览文件夹，点文件用能打开它的应用打开
 */
public class FilePhoneActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	public static final String TAG = "FilePhoneActivity";

	private File currentDir;
	/**
	 * Kept index-aligned with names, so the position in onItemClick maps straight to a File.
	 */
	private final List<File> files = new ArrayList<File>();
	private final List<String> names = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	private TextView pathView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_file_browse);
		initHeader();
		hiddenFunctionButton();
		setTopTitle(getTitleRes());
		pathView = (TextView) findViewById(R.id.file_browse_path);
		ListView listView = (ListView) findViewById(R.id.file_browse_list);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		showDir(getRootDir());
	}

	protected File getRootDir() {
		return Environment.getExternalStorageDirectory();
	}

	protected int getTitleRes() {
		return R.string.file_phone;
	}

	private void showDir(File dir) {
		currentDir = dir;
		pathView.setText(dir.getAbsolutePath());
		files.clear();
		names.clear();
		// listFiles returns null for unreadable folders or I/O errors; the list then shows empty.
		File[] list = dir.listFiles();
		if (list != null) {
			// File ordering compares path names, so folders and files are mixed, and on
			// case-sensitive storage uppercase names come before lowercase.
			Arrays.sort(list);
			for (File f : list) {
				if (!f.isHidden()) {
					files.add(f);
					// Only the label gets the trailing slash; the File itself is unchanged.
					names.add(f.isDirectory() ? f.getName() + "/" : f.getName());
				}
			}
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		File f = files.get(position);
		if (f.isDirectory()) {
			showDir(f);
		} else {
			OpenFileUtil.openFile(f.getAbsolutePath(), 0, this);
		}
	}

	@Override
	protected void back() {
		// Compares against getRootDir, so the user cannot climb above the start folder. At the
		// root, or when there is no parent, it falls through to the normal back behaviour.
		File parent = currentDir == null ? null : currentDir.getParentFile();
		if (parent != null && !currentDir.equals(getRootDir())) {
			showDir(parent);
		} else {
			super.back();
		}
	}

	@Override
	public void onBackPressed() {
		// Sends the system back key through the same folder-up logic.
		back();
	}

	@Override
	protected String getTAG() {
		return TAG;
	}
}
