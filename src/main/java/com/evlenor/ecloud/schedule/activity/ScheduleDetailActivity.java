/*
 * Detail screen for one schedule. onCreate asks ScheduleDetailController to load the schedule and
 * its members, and the controller answers through bindData and loadMember. bindData stores the
 * model, and onClick ignores every click until it has been stored. From here the user can start a
 * chat, delete the schedule or change its reminder type in a dialog. The creator can also edit it
 * in PublishScheduleActivity, after which the schedule is queried again.
 */
package com.evlenor.ecloud.schedule.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.evlenor.ecloud.BaseActivity;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.controller.ScheduleDetailController;
import com.evlenor.ecloud.model.ChatMemberModel;
import com.evlenor.ecloud.model.ConstantModel;
import com.evlenor.ecloud.model.ScheduleModel;
import com.evlenor.ecloud.ui.ScheduleDetailScreen;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * 日程详情：查看、修改提醒、发起会话、编辑和删除
 */
public class ScheduleDetailActivity extends BaseActivity implements ScheduleDetailScreen, View.OnClickListener {

	public static final String TAG = "ScheduleDetailActivity";
	/**
	 * Request code for the edit screen; onActivityResult does not check it.
	 */
	private static final int REQUEST_EDIT = 1;

	private ScheduleDetailController controller;
	private String scheduleId;
	/**
	 * Null until the first bindData; onClick reads the creator, the chat id and the current type
	 * from it.
	 */
	private ScheduleModel schedule;
	private TextView titleText;
	private TextView contentText;
	private TextView timeText;
	private TextView typeText;
	private TextView creatorText;
	private GridView memberGrid;
	private ArrayAdapter<String> memberAdapter;
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

	@Override
	protected String getTAG() {
		return TAG;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schedule_detail_activity);
		initHeader();
		setTopTitle(R.string.schedule_detail);
		hiddenFunctionButton();
		titleText = (TextView) findViewById(R.id.schedule_detail_title);
		contentText = (TextView) findViewById(R.id.schedule_detail_content);
		timeText = (TextView) findViewById(R.id.schedule_detail_time);
		typeText = (TextView) findViewById(R.id.schedule_detail_type);
		creatorText = (TextView) findViewById(R.id.schedule_detail_creator);
		memberGrid = (GridView) findViewById(R.id.schedule_detail_members);
		// Holds member names only and is refilled by loadMember.
		memberAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		memberGrid.setAdapter(memberAdapter);
		typeText.setOnClickListener(this);
		((Button) findViewById(R.id.schedule_detail_chat)).setOnClickListener(this);
		((Button) findViewById(R.id.schedule_detail_edit)).setOnClickListener(this);
		((Button) findViewById(R.id.schedule_detail_delete)).setOnClickListener(this);

		// The id from the intent is the key for the first loads and for every later action:
		// editing, changing the type and querying again.
		scheduleId = getIntent().getStringExtra("schedule_id");
		controller = new ScheduleDetailController(this, this);
		controller.initialize(userid);
		// The schedule and its member list are requested separately; the controller reports them
		// through bindData and loadMember.
		controller.queryScheduleModel(scheduleId);
		controller.loadMember(scheduleId);
	}

	@Override
	public void onClick(View v) {
		// The buttons and the type label do nothing until a schedule has been bound.
		if (schedule == null) {
			return;
		}
		int id = v.getId();
		if (id == R.id.schedule_detail_chat) {
			controller.startChat();
		} else if (id == R.id.schedule_detail_delete) {
			controller.deleteSchedule();
		} else if (id == R.id.schedule_detail_edit) {
			// Only the creator may edit; anyone else gets a notice through the controller.
			if (schedule.getCreatorId() != userid) {
				controller.showNoticeMsg(getResources().getString(R.string.noPermiEditSchedule));
				return;
			}
			Intent intent = new Intent(this, PublishScheduleActivity.class);
			// Opens the publish screen in edit mode, with this schedule's id and chat id as the
			// extras that PublishScheduleActivity reads.
			intent.putExtra("fromTag", ConstantModel.ScheduleFromTag.EDIT_SCHEDULE);
			intent.putExtra("schedule_id", scheduleId);
			intent.putExtra("chatid", schedule.getChatid());
			startActivityForResult(intent, REQUEST_EDIT);
		} else if (id == R.id.schedule_detail_type) {
			// Labels for the six types, the same count the publish screen's wheel offers; the
			// schedule's current type is checked when the dialog opens.
			final String[] types = new String[6];
			for (int i = 0; i < types.length; i++) {
				types[i] = ConstantModel.getScheduleType(i);
			}
			new AlertDialog.Builder(this).setTitle(R.string.schedule_notice_type)
					.setSingleChoiceItems(types, schedule.getType(), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The chosen type is sent to the controller and copied at once into
							// the local model and the label, then the dialog closes.
							controller.updateScheduleType(scheduleId, which);
							schedule.setType(which);
							typeText.setText(types[which]);
							dialog.dismiss();
						}
					}).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any return from the edit screen, whatever its result code, reloads the schedule so that
		// edits show.
		controller.queryScheduleModel(scheduleId);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		controller.onDestory();
	}

	@Override
	public Object getUiScreen() {
		return this;
	}

	@Override
	public void bindData(ScheduleModel model) {
		// Stored first so that later clicks can use it. Times are in seconds and are shown as
		// "start - end" down to the minute.
		schedule = model;
		titleText.setText(model.getTitle());
		contentText.setText(model.getContent());
		timeText.setText(format.format(new Date(model.getStarttime() * 1000)) + " - "
				+ format.format(new Date(model.getEndtime() * 1000)));
		typeText.setText(ConstantModel.getScheduleType(model.getType()));
		creatorText.setText(model.getCreatorName());
	}

	@Override
	public void loadMember(ArrayList<ChatMemberModel> memberList) {
		// The adapter is cleared before it is refilled so repeated loads do not duplicate names;
		// ArrayAdapter.add redraws the grid on each insert.
		memberAdapter.clear();
		for (ChatMemberModel member : memberList) {
			memberAdapter.add(member.getUsername());
		}
	}
}
