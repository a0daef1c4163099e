/*
 * Screen for two reminder times kept in shared preferences through MFSPHelper. Each text view
 * shows its stored value on start. Tapping a view opens a 24-hour TimePickerDialog seeded from the
 * shown time. The chosen time is written to the view and to its preference key as zero-padded
 * HH:mm.
 */
package com.briroza.platform.innerea.activity;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import com.briroza.platform.framework.helper.MFSPHelper;
import com.briroza.platform.innerea.R;

/**
 * 打卡提醒设置：上班、下班提醒时间（HH:mm），存在 alarmUpTime / alarmDownTime
 */
public class AlarmSettingActivity extends Activity {

	private TextView tvUpTime;
	private TextView tvDownTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarm_setting);
		((TextView) findViewById(R.id.common_top_title)).setText(R.string.gps_alarm_setting);
		findViewById(R.id.common_top_left).setOnClickListener(v -> onBackPressed());
		tvUpTime = (TextView) findViewById(R.id.tv_alarm_up_time);
		tvDownTime = (TextView) findViewById(R.id.tv_alarm_down_time);
		tvUpTime.setText(MFSPHelper.getString("alarmUpTime"));
		tvDownTime.setText(MFSPHelper.getString("alarmDownTime"));
		tvUpTime.setOnClickListener(v -> pickTime(tvUpTime, "alarmUpTime"));
		tvDownTime.setOnClickListener(v -> pickTime(tvDownTime, "alarmDownTime"));
	}

	private void pickTime(final TextView target, final String key) {
		// Defaults to 09:00 when the view holds nothing in HH:mm form, for example before any time
		// has been saved.
		int hour = 9;
		int minute = 0;
		String current = target.getText().toString();
		if (current.matches("\\d{2}:\\d{2}")) {
			// For 07:45, hours come from characters 0-1 and minutes from character 3 on, giving 7
			// and 45.
			hour = Integer.parseInt(current.substring(0, 2));
			minute = Integer.parseInt(current.substring(3));
		}
		new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int min) {
				// Zero padding keeps the HH:mm form that the check above parses next time: 7 and 5
				// become 07:05.
				String time = String.format("%02d:%02d", hourOfDay, min);
				target.setText(time);
				MFSPHelper.setString(key, time);
			}
		}, hour, minute, true).show();
	}
}
