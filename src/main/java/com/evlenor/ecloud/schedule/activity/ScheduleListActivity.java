/*
 * Main list of schedules. ScheduleController, built in onCreate, fills scheduleModels through
 * loadSchedule and reads or changes the list mode through getReadTag and setReadTag. The adapter
 * and the controller work on that one list instance. Tapping a row opens ScheduleDetailActivity,
 * and the call action opens PublishScheduleActivity for a new schedule. When either screen
 * returns, a schedule reported as deleted is dropped and the controller reloads the list.
 */
package com.evlenor.ecloud.schedule.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evlenor.ecloud.BaseActivity;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.controller.ScheduleController;
import com.evlenor.ecloud.model.ConstantModel;
import com.evlenor.ecloud.model.ScheduleModel;
import com.evlenor.ecloud.ui.ScheduleScreen;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * 日程列表：未读日程优先，否则从今天起的日程；右上角新建日程
 */
public class ScheduleListActivity extends BaseActivity implements ScheduleScreen {

	public static final String TAG = "ScheduleListActivity";
	/**
	 * REQUEST_PUBLISH and REQUEST_DETAIL tell the two started screens apart; only the detail
	 * result is inspected.
	 */
	private static final int REQUEST_PUBLISH = 1;
	private static final int REQUEST_DETAIL = 2;

	private ScheduleController controller;
	private ListView listView;
	private TextView emptyView;
	private ScheduleAdapter adapter;
	/**
	 * Shared list: the adapter reads it and the controller gets it through getScheduleModels, so
	 * it is refilled in place and never replaced.
	 */
	private ArrayList<ScheduleModel> scheduleModels = new ArrayList<ScheduleModel>();
	/**
	 * List mode kept for the controller; it starts at 1 and changes only through setReadTag.
	 */
	private int readTag = 1;

	@Override
	protected String getTAG() {
		return TAG;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schedule_list_activity);
		initHeader();
		setTopTitle(R.string.schedule_title);
		hiddenFunctionButton();
		setFunctionText(getResources().getString(R.string.schedule_new));
		listView = (ListView) findViewById(R.id.schedule_listview);
		emptyView = (TextView) findViewById(R.id.schedule_empty);
		// The empty view shows while the adapter has no rows.
		listView.setEmptyView(emptyView);
		adapter = new ScheduleAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row is marked read only in memory before details open; the reload when the
				// detail screen returns redraws it.
				ScheduleModel model = scheduleModels.get(position);
				model.setReadFlag(1);
				Intent intent = new Intent(ScheduleListActivity.this, ScheduleDetailActivity.class);
				intent.putExtra("schedule_id", model.getScheduleId());
				startActivityForResult(intent, REQUEST_DETAIL);
			}
		});
		controller = new ScheduleController(this, this);
		controller.initialize(userid);
	}

	/** 新建日程 */
	@Override
	protected void call() {
		// Starts the publish screen with fromTag NEW_SCHEDULE; the list reloads when it returns.
		Intent intent = new Intent(this, PublishScheduleActivity.class);
		intent.putExtra("fromTag", ConstantModel.ScheduleFromTag.NEW_SCHEDULE);
		startActivityForResult(intent, REQUEST_PUBLISH);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A detail screen that returns RESULT_OK with delete=true has its schedule removed from
		// the local list at once.
		if (requestCode == REQUEST_DETAIL && resultCode == RESULT_OK && data != null
				&& data.getBooleanExtra("delete", false)) {
			String scheduleId = data.getStringExtra("schedule_id");
			// The loop runs backwards so removing an entry does not skip the next one; every entry
			// with that id is removed.
			for (int i = scheduleModels.size() - 1; i >= 0; i--) {
				if (scheduleModels.get(i).getScheduleId().equals(scheduleId)) {
					scheduleModels.remove(i);
				}
			}
			adapter.notifyDataSetChanged();
		}
		// The reload runs after every returned activity, whether or not anything was deleted.
		controller.loadSchedule();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		controller.onDestroy();
	}

	@Override
	public Object getUiScreen() {
		return this;
	}

	@Override
	public int getReadTag() {
		return readTag;
	}

	@Override
	public void setReadTag(int readTag) {
		this.readTag = readTag;
	}

	@Override
	public void startChat(ScheduleModel model) {
		controller.startChat(model);
	}

	@Override
	public ArrayList<ScheduleModel> getScheduleModels() {
		return scheduleModels;
	}

	/** 由查询线程回调，在界面线程替换列表 */
	@Override
	public void loadSchedule(ArrayList<ScheduleModel> models) {
		// The incoming list is copied before posting, so later changes by the caller cannot reach
		// the displayed list. Clearing, refilling and notifyDataSetChanged then run together on
		// the main thread.
		final ArrayList<ScheduleModel> result = new ArrayList<ScheduleModel>(models);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				scheduleModels.clear();
				scheduleModels.addAll(result);
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void notifyChanged() {
		// Posted to the main thread so the controller can call this from any thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				adapter.notifyDataSetChanged();
			}
		});
	}

	private class ScheduleAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		/**
		 * Rows show only hour and minute; the day comes from the model's date string.
		 */
		private SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());

		ScheduleAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return scheduleModels.size();
		}

		@Override
		public Object getItem(int position) {
			return scheduleModels.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are positions; the rows have no stable ids.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is reused, so every field and listener below is set again on each bind.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.schedule_list_item, parent, false);
			}
			final ScheduleModel model = scheduleModels.get(position);
			TextView date = (TextView) convertView.findViewById(R.id.schedule_item_date);
			TextView time = (TextView) convertView.findViewById(R.id.schedule_item_time);
			TextView title = (TextView) convertView.findViewById(R.id.schedule_item_title);
			TextView creator = (TextView) convertView.findViewById(R.id.schedule_item_creator);
			View unread = convertView.findViewById(R.id.schedule_item_unread);
			View chat = convertView.findViewById(R.id.schedule_item_chat);
			// The date label is hidden when the model carries no date string.
			date.setVisibility(TextUtils.isEmpty(model.getDate()) ? View.GONE : View.VISIBLE);
			date.setText(model.getDate());
			// Times are in seconds and are shown as "HH:mm-HH:mm".
			time.setText(format.format(new Date(model.getStarttime() * 1000))
					+ "-" + format.format(new Date(model.getEndtime() * 1000)));
			title.setText(model.getTitle());
			creator.setText(model.getCreatorName());
			// A readFlag of 0 shows the unread marker.
			unread.setVisibility(model.getReadFlag() == 0 ? View.VISIBLE : View.GONE);
			// The chat button hands this row's model to the controller through startChat.
			chat.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startChat(model);
				}
			});
			return convertView;
		}
	}
}
