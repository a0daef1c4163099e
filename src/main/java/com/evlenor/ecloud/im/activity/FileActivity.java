/*
 * Shows a file-handling menu with two entries. "Recent files" opens FileHelperActivity and "local
 * files" opens LocalFileActivity. The activity stays on the back stack beneath whichever screen it
 * opens.
 */
package com.evlenor.ecloud.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.evlenor.ecloud.BaseActivity;
import com.evlenor.ecloud.R;

public class FileActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout recent_file ,local_file;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_activity);
		
		init();

	}

	private void init() {
		recent_file = (LinearLayout)findViewById(R.id.recent_file);
		local_file = (LinearLayout)findViewById(R.id.local_file);
		recent_file.setOnClickListener(this);
		local_file.setOnClickListener(this);
		initHeader();
		// The header title is set as a literal string, not from resources, after initHeader
		// prepares the header.
		setTopTitle("文件处理");
	}


	@Override
	public void onClick(View v) {
		// Clicks from any other view are ignored.
		if ( v.getId() == R.id.recent_file) {
			
			Intent intent = new Intent(this,FileHelperActivity.class);
			this.startActivity(intent);
			
		} else if ( v.getId() == R.id.local_file) {
			
			Intent intent = new Intent(this,LocalFileActivity.class);
			this.startActivity(intent);
		}
		
	}

	@Override
	protected String getTAG() {
		return null;
	}

}
