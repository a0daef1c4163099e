/*
 * Shows a list of visibility choices passed in by the caller, highlights the one that matches the
 * caller's current choice, and saves whatever the user taps into shared preferences. The caller
 * must put the 'rangedata' list and the 'defaultNAME' string on the intent before starting this
 * screen, because both are read in onCreate.
 */
package com.evlenor.ecloud.im.share;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evlenor.ecloud.BaseActivity;
import com.evlenor.ecloud.R;

import java.util.ArrayList;

//谁可以看界面
public class ShareMomentRangeAcitvity extends BaseActivity {
	@Override
	protected String getTAG() {
		return null;
	}
	private SharedPreferences.Editor editor;
	private SharedPreferences settings;
	private ListView listView;
	private ArrayList<String> data = new ArrayList<String>();
	private int position;
	private ShareMomentPopAdapter adapter;
	private String defaultNAME;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_moment_rangeactivity);
		// The preferences file is named by the packagename string resource. The editor taken here
		// is reused later by the click listener.
		settings = this.getSharedPreferences(getResources().getString(
				R.string.packagename), 0);
		editor = settings.edit();
		initView();
		initHeader();
		setTopTitle("谁可以看");
		Intent intent = getIntent();
		data = intent.getStringArrayListExtra("rangedata");
		defaultNAME = intent.getStringExtra("defaultNAME");
		adapter = new ShareMomentPopAdapter(ShareMomentRangeAcitvity.this,
				data);
		listView.setAdapter(adapter);
		// Each entry equal to the incoming name is passed to changeSelected, so the first
		// highlight follows the caller's current choice.
		for (int i = 0; i < data.size(); i++) {
			if (defaultNAME.equals(data.get(i))) {
				adapter.changeSelected(i);
			}
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				adapter.changeSelected(position);
				defaultNAME = data.get(position);
				// Each tap overwrites the stored 'defaultNAME2' value with the tapped entry and
				// commits synchronously. The choice is recorded only in preferences and is not
				// returned through an intent result.
				editor.putString("defaultNAME2", defaultNAME).commit();
			}
		});
	}

	private void initView() {
		listView = (ListView) findViewById(R.id.share_moment_range_listview);
	}
}
