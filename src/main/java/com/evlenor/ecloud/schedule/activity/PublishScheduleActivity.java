/*
 * Screen for creating or editing a schedule. It collects a title, content, start and end times, a
 * reminder type from a six-item WheelView and a member grid, then hands them to
 * PublishScheduleController. onCreate binds the views and sets a default time slot before it
 * builds the controller. The controller then drives the screen through the PublishScheduleScreen
 * methods: it reaches the grid's list through getListData, supplies the schedule id through
 * setScheduleId and, when editing, fills the fields through setScheduleParamValue. call() checks
 * the input and asks the controller to publish, and onPublishComplete closes the screen.
 */
package com.evlenor.ecloud.schedule.activity;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.TimePickerView;
import com.evlenor.ecloud.BaseActivity;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.controller.PublishScheduleController;
import com.evlenor.ecloud.im.activity.ContactSelectActivity;
import com.evlenor.ecloud.model.ChatMemberModel;
import com.evlenor.ecloud.model.ConstantModel;
import com.evlenor.ecloud.model.ScheduleModel;
import com.evlenor.ecloud.schedule.activity.wheelview.WheelView;
import com.evlenor.ecloud.schedule.activity.wheelview.WheelViewAdapter;
import com.evlenor.ecloud.ui.PublishScheduleScreen;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 创建、编辑日程
 */
public class PublishScheduleActivity extends BaseActivity implements PublishScheduleScreen {

	public static final String TAG = "PublishScheduleActivity";
	/**
	 * Request code for the contact picker; onActivityResult acts only on results that carry it.
	 */
	private static final int REQUEST_MEMBER = 1;

	private PublishScheduleController controller;
	/**
	 * Stays null until the controller calls setScheduleId; it is passed as-is to deleteMember and
	 * publishSchedule.
	 */
	private String scheduleId;
	/**
	 * Taken from the launching intent, replaced by the loaded schedule's chat id when editing, and
	 * sent with the publish request.
	 */
	private String chatid;
	private EditText titleEdit;
	private EditText contentEdit;
	private TextView startText;
	private TextView endText;
	private WheelView typeWheel;
	private GridView memberGrid;
	/**
	 * Backs the member grid and is shared with the controller through getListData. Entries with
	 * itemtype 0 are members and itemtype 1 is the add-member cell. A change to this list shows
	 * only after updateGridView.
	 */
	private ArrayList<ChatMemberModel> listData = new ArrayList<ChatMemberModel>();
	private MemberAdapter memberAdapter;
	/**
	 * startDate and endDate are non-null from onCreate onward, so call() can compare them
	 * directly.
	 */
	private Date startDate;
	private Date endDate;
	/**
	 * One formatter serves both time labels; it shows nothing finer than minutes, so the seconds
	 * in the stored dates stay hidden.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

	@Override
	protected String getTAG() {
		return TAG;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schedule_publish_activity);
		initHeader();
		hiddenFunctionButton();
		setFunctionText(getResources().getString(R.string.schedule_publish));
		titleEdit = (EditText) findViewById(R.id.schedule_publish_title);
		contentEdit = (EditText) findViewById(R.id.schedule_publish_content);
		startText = (TextView) findViewById(R.id.schedule_publish_start);
		endText = (TextView) findViewById(R.id.schedule_publish_end);
		typeWheel = (WheelView) findViewById(R.id.schedule_publish_type);
		memberGrid = (GridView) findViewById(R.id.schedule_publish_members);
		memberAdapter = new MemberAdapter();
		memberGrid.setAdapter(memberAdapter);
		memberGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes listData directly because the adapter is built on that same
				// list.
				ChatMemberModel model = listData.get(position);
				// Tapping the add cell opens ContactSelectActivity, passing the controller's
				// current selection as "value"; the result comes back through onActivityResult.
				if (model.getItemtype() == 1) {
					Intent intent = new Intent(PublishScheduleActivity.this, ContactSelectActivity.class);
					intent.putExtra("origin", ContactSelectActivity.ORIGIN_SCHEDULE);
					intent.putExtra("value", controller.getSelectedMember());
					startActivityForResult(intent, REQUEST_MEMBER);
				} else if (model.getItemtype() == 0 && model.getUserid() != userid) {
					// A member cell that is not the current user is removed first through the
					// controller, then from listData, and the grid is redrawn. Tapping your own
					// cell does nothing.
					controller.deleteMember(scheduleId, model.getUserid());
					listData.remove(position);
					updateGridView();
				}
			}
		});
		// The wheel gets six entries from TypeAdapter and index 1 is chosen as the default. This
		// call takes effect because the wheel starts at 0 and ignores a request for the index it
		// already has.
		typeWheel.setViewAdapter(new TypeAdapter());
		typeWheel.setCurrentItem(1);

		// Default slot runs from the next whole hour to one hour later. At 14:37 the calendar
		// moves to 15:37, setting the minute gives 15:00, and adding an hour gives 16:00. At 23:37
		// both times fall on the next day. Seconds and milliseconds keep their current values.
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.HOUR_OF_DAY, 1);
		calendar.set(Calendar.MINUTE, 0);
		setStart(calendar.getTime());
		calendar.add(Calendar.HOUR_OF_DAY, 1);
		setEnd(calendar.getTime());
		startText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickTime(startDate, true);
			}
		});
		endText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickTime(endDate, false);
			}
		});

		Intent intent = getIntent();
		// Without a fromTag extra the screen acts as a new schedule.
		int fromTag = intent.getIntExtra("fromTag", ConstantModel.ScheduleFromTag.NEW_SCHEDULE);
		chatid = intent.getStringExtra("chatid");
		setTopTitle(fromTag == ConstantModel.ScheduleFromTag.EDIT_SCHEDULE ? R.string.schedule_edit : R.string.schedule_new);
		// The controller is built last, so the screen methods it may call find the views, the
		// adapter and the default dates already set up.
		controller = new PublishScheduleController(this, this);
		controller.initialize(userid, chatid, intent.getStringExtra("schedule_id"), fromTag);
	}

	private void pickTime(Date date, final boolean start) {
		TimePickerView pvTime = new TimePickerView(this, TimePickerView.Type.ALL);
		Calendar calendar = Calendar.getInstance();
		// The picker offers years from the current one to twenty years ahead, opens at the given
		// date and does not wrap around.
		pvTime.setRange(calendar.get(Calendar.YEAR), calendar.get(Calendar.YEAR) + 20);
		pvTime.setTime(date);
		pvTime.setCyclic(false);
		pvTime.setCancelable(true);
		pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
			@Override
			public void onTimeSelect(Date date) {
				// Only the chosen field is updated here; the order of start and end is checked
				// later, in call().
				if (start) {
					setStart(date);
				} else {
					setEnd(date);
				}
			}
		});
		pvTime.show();
	}

	private void setStart(Date date) {
		startDate = date;
		startText.setText(format.format(date));
	}

	private void setEnd(Date date) {
		endDate = date;
		endText.setText(format.format(date));
	}

	/** 发布 */
	@Override
	protected void call() {
		// Publishing is refused with a toast when the trimmed title is empty or when the end is
		// not strictly after the start, so equal times fail too. Times go to the controller as
		// whole seconds cast to int; for example, 1700000000999 ms becomes 1700000000. The type is
		// the wheel's index, 0–5.
		String title = titleEdit.getText().toString().trim();
		if (TextUtils.isEmpty(title)) {
			Toast.makeText(this, R.string.schedule_title_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		if (!endDate.after(startDate)) {
			Toast.makeText(this, R.string.schedule_time_error, Toast.LENGTH_SHORT).show();
			return;
		}
		controller.publishSchedule(userid, scheduleId, title, contentEdit.getText().toString(),
				(int) (startDate.getTime() / 1000), (int) (endDate.getTime() / 1000),
				typeWheel.getCurrentItem(), chatid);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful pick that returns data is applied; its "data" string goes unparsed to
		// controller.LoaderMember.
		if (requestCode == REQUEST_MEMBER && resultCode == RESULT_OK && data != null) {
			controller.LoaderMember(data.getStringExtra("data"));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the controller after the activity's own teardown.
		controller.destroy();
	}

	@Override
	public Object getUiScreen() {
		return this;
	}

	@Override
	public void updateGridView() {
		// Redraws the grid from listData; the adapter holds that list itself, so no data is
		// copied.
		memberAdapter.notifyDataSetChanged();
	}

	@Override
	public ArrayList<ChatMemberModel> getListData() {
		return listData;
	}

	@Override
	public void onPublishComplete() {
		finish();
	}

	/** 编辑时由加载线程回调 */
	@Override
	public void setScheduleParamValue(final ScheduleModel model) {
		// A null model leaves the default fields as they are. The updates are posted with
		// runOnUiThread because the caller runs off the main thread. Times arrive in seconds and
		// are multiplied by 1000 to get milliseconds.
		if (model == null) {
			return;
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				titleEdit.setText(model.getTitle());
				contentEdit.setText(model.getContent());
				setStart(new Date(model.getStarttime() * 1000));
				setEnd(new Date(model.getEndtime() * 1000));
				typeWheel.setCurrentItem(model.getType());
				// Editing switches chatid to the schedule's own chat, and call() then sends that
				// chat id with the publish request.
				chatid = model.getChatid();
			}
		});
	}

	@Override
	public void setScheduleId(String id) {
		scheduleId = id;
	}

	/** 成员网格：0 成员，1 添加 */
	private class MemberAdapter extends ArrayAdapter<ChatMemberModel> {

		MemberAdapter() {
			// Built on listData itself, so the grid shows edits to that list once
			// notifyDataSetChanged runs; each cell uses the platform's one-line text layout.
			super(PublishScheduleActivity.this, android.R.layout.simple_list_item_1, listData);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView view = (TextView) super.getView(position, convertView, parent);
			ChatMemberModel model = listData.get(position);
			// Members show their name, the add cell shows a fixed label, and any other itemtype
			// shows a blank cell.
			if (model.getItemtype() == 0) {
				view.setText(model.getUsername());
			} else if (model.getItemtype() == 1) {
				view.setText(R.string.schedule_add_member);
			} else {
				view.setText("");
			}
			return view;
		}
	}

	/** 提醒类型 */
	private class TypeAdapter implements WheelViewAdapter {

		@Override
		public int getItemsCount() {
			// Fixed count of six reminder types, labelled through
			// ConstantModel.getScheduleType(index).
			return 6;
		}

		/**
		 * The item count is constant, so observers are not kept.
		 */
		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			// cachedView is ignored and a new view is inflated for each index.
			TextView view = (TextView) getLayoutInflater().inflate(R.layout.schedule_type_item, parent, false);
			view.setText(ConstantModel.getScheduleType(index));
			return view;
		}

		@Override
		public View getEmptyItem(View cachedView, ViewGroup parent) {
			return null;
		}
	}
}
