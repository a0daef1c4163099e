// Stand-in for the bigkoo Android-PickerView 2.x TimePickerView (not served by any registry): a date and time dialog
// with wheels, as the library shows, so that the dialog and its confirm button fit on a phone's screen.
package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

/**
 * Shows the platform's DatePicker and TimePicker in Holo spinner form inside a plain dialog, while
 * the library draws its own wheel views.
 */
public class TimePickerView {

	public enum Type {
		ALL
	}

	public interface OnTimeSelectListener {
		void onTimeSelect(Date date);
	}

	private final Dialog dialog;
	private final DatePicker datePicker;
	private final TimePicker timePicker;
	private OnTimeSelectListener listener;
	private boolean cyclic;

	public TimePickerView(Context context, Type type) {
		dialog = new Dialog(context);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		Context wheels = new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light_Dialog);
		datePicker = new DatePicker(wheels);
		datePicker.setCalendarViewShown(false);
		timePicker = new TimePicker(wheels);
		timePicker.setIs24HourView(true);
		layout.addView(datePicker);
		layout.addView(timePicker);
		Button ok = new Button(context);
		ok.setText(android.R.string.ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onTimeSelect(getTime());
				}
				dialog.dismiss();
			}
		});
		layout.addView(ok);
		dialog.setContentView(layout);
	}

	/** Years outside startYear..endYear cannot be picked. */
	public void setRange(int startYear, int endYear) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(startYear, Calendar.JANUARY, 1, 0, 0, 0);
		datePicker.setMinDate(calendar.getTimeInMillis());
		calendar.set(endYear, Calendar.DECEMBER, 31, 23, 59, 59);
		datePicker.setMaxDate(calendar.getTimeInMillis());
	}

	public void setTime(Date date) {
		Calendar calendar = Calendar.getInstance();
		if (date != null) {
			calendar.setTime(date);
		}
		datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setMinute(calendar.get(Calendar.MINUTE));
	}

	/**
	 * The flag is only stored here, while in the library it makes the wheels loop round from the
	 * last value to the first.
	 */
	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
	}

	public void setCancelable(boolean cancelable) {
		dialog.setCancelable(cancelable);
	}

	public void setOnTimeSelectListener(OnTimeSelectListener listener) {
		this.listener = listener;
	}

	public void show() {
		dialog.show();
	}

	private Date getTime() {
		Calendar calendar = Calendar.getInstance();
		calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
				timePicker.getHour(), timePicker.getMinute(), 0);
		return calendar.getTime();
	}
}
