/*
 * Builds an AlertDialog around three NumberPickers for year (1970 to 2100), month and day,
 * starting from the given millis. Whenever the year or month changes, the day picker's maximum is
 * trimmed to that month's length. The positive button hands the chosen day, at local midnight, as
 * epoch millis to the listener. The listener is read only at click time, so
 * setOnDateTimeSetListener may be called any time before the user taps.
 */
package com.lorvaro.newpage.Time_Dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import com.dravoRix.R;

import java.util.Calendar;

/**
 * 选择日期的对话框：年、月、日三个选择器（layout datedialog），确定后把所选日期（当天零点的毫秒数）交给监听者
 */
public class DateTimePickerDialog {

	public interface OnDateTimeSetListener {
		void OnDateTimeSet(AlertDialog dialog, long date);
	}

	private AlertDialog mDialog;
	private NumberPicker mYear, mMonth, mDay;
	private OnDateTimeSetListener mListener;

	public DateTimePickerDialog(Context context, long date, String title) {
		View view = LayoutInflater.from(context).inflate(R.layout.datedialog, null);
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(date);
		mYear = picker(view, R.id.np_year, 1970, 2100, c.get(Calendar.YEAR));
		// Calendar months run 0 to 11, so the picker shows month + 1, and day() subtracts it back.
		mMonth = picker(view, R.id.np_month, 1, 12, c.get(Calendar.MONTH) + 1);
		mDay = picker(view, R.id.np_day, 1, 31, c.get(Calendar.DAY_OF_MONTH));
		NumberPicker.OnValueChangeListener fitDays = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// day(1) is the first of the chosen month, and getActualMaximum gives its length,
				// e.g. February 2024 gives 29; lowering a NumberPicker's maximum pulls a larger
				// current day down to it.
				mDay.setMaxValue(day(1).getActualMaximum(Calendar.DAY_OF_MONTH));
			}
		};
		mYear.setOnValueChangedListener(fitDays);
		mMonth.setOnValueChangedListener(fitDays);
		// Runs once by hand so the day range fits the starting month before the dialog is shown;
		// the arguments are unused.
		fitDays.onValueChange(mMonth, 0, 0);
		mDialog = new AlertDialog.Builder(context).setTitle(title).setView(view)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (mListener != null) {
							mListener.OnDateTimeSet(mDialog, day(mDay.getValue()).getTimeInMillis());
						}
					}
				}).setNegativeButton("取消", null).create();
	}

	private static NumberPicker picker(View view, int id, int min, int max, int value) {
		NumberPicker picker = (NumberPicker) view.findViewById(id);
		picker.setMinValue(min);
		picker.setMaxValue(max);
		// Set after the range so the value is checked against min and max.
		picker.setValue(value);
		return picker;
	}

	/** The given day of the chosen year and month, at midnight. */
	private Calendar day(int dayOfMonth) {
		Calendar c = Calendar.getInstance();
		// clear() zeroes every field, so only year, month and day are set and the time is midnight
		// in the default zone.
		c.clear();
		c.set(mYear.getValue(), mMonth.getValue() - 1, dayOfMonth);
		return c;
	}

	public void setOnDateTimeSetListener(OnDateTimeSetListener listener) {
		mListener = listener;
	}

	public void show() {
		mDialog.show();
	}
}
