/*
 * Shows a calendar with the locally stored check-in times for the chosen day listed below it. Each
 * selection, and the start with today's date, calls showDay. showDay opens the current account's
 * database, replaces the list contents with that day's rows and closes the database again.
 */
package com.briroza.platform.innerea.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.CalendarView;
import android.widget.ListView;
import android.widget.TextView;

import com.briroza.platform.framework.helper.MFSPHelper;
import com.briroza.platform.framework.utils.DateUtils;
import com.briroza.platform.innerea.R;
import com.briroza.platform.innerea.db.DBManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 打卡日历：选一天，列出本机记下的这一巡检日的打卡时间
 */
public class CalendarActivity extends Activity {

	private List<String> logs = new ArrayList<>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gps_calendar);
		((TextView) findViewById(R.id.common_top_title)).setText(R.string.gps_calendar);
		findViewById(R.id.common_top_left).setOnClickListener(v -> onBackPressed());
		ListView listView = (ListView) findViewById(R.id.lv_gps_log);
		adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, logs);
		listView.setAdapter(adapter);
		CalendarView calendarView = (CalendarView) findViewById(R.id.calendar_view);
		calendarView.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
			@Override
			public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
				// CalendarView months start at zero, so month index 0 becomes 01 and day 9 becomes
				// 09. This matches the yyyy-MM-dd text used for today.
				showDay(String.format("%04d-%02d-%02d", year, month + 1, dayOfMonth));
			}
		});
		showDay(DateUtils.getCurDateStr("yyyy-MM-dd"));
	}

	private void showDay(String day) {
		// The database belongs to one account, named from the empAdname preference, and is opened
		// fresh for each query.
		DBManager dbManager = new DBManager(this, MFSPHelper.getString("empAdname"));
		// The adapter wraps this same list, so it is cleared and refilled in place rather than
		// replaced.
		logs.clear();
		logs.addAll(dbManager.getLogByDay(day));
		dbManager.closeDb();
		adapter.notifyDataSetChanged();
	}
}
