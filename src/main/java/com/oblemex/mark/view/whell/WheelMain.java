/*
 * Sets up the hour and minute NumberPickers found in the given view and reads their values back.
 * initDateTimePicker must run before getHour or getMin, and screenheight must be set before it.
 */
package com.oblemex.mark.view.whell;

import android.view.View;
import android.widget.NumberPicker;

import com.oblemex.mark.R;

import java.util.Locale;

/**
 * timepicker 布局上的时、分两个滚轮
 */
public class WheelMain {
	private View view;
	private NumberPicker wv_hours;
	private NumberPicker wv_mins;
	public int screenheight;

	public WheelMain(View view) {
		this.view = view;
	}

	/** 年月日只为与日期滚轮同一调用方式，这里只显示时和分。 */
	public void initDateTimePicker(int year, int month, int day, int h, int m) {
		wv_hours = initWheel(R.id.hour, 23, h);
		wv_mins = initWheel(R.id.min, 59, m);
	}

	private NumberPicker initWheel(int id, int max, int value) {
		NumberPicker wheel = (NumberPicker) view.findViewById(id);
		wheel.setMinValue(0);
		wheel.setMaxValue(max);
		wheel.setValue(value);
		wheel.setFormatter(new NumberPicker.Formatter() {
			@Override
			public String format(int value) {
				// Always two digits with US-locale digits, so 7 shows as 07.
				return String.format(Locale.US, "%02d", value);
			}
		});
		// Stops the picker's inner children from taking focus, so the wheel can't be typed into.
		wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		// 滚轮高度随屏幕高度
		if (screenheight > 0) {
			// Read only here, during setup: a screenheight of 1920 gives each wheel 480 pixels.
			wheel.getLayoutParams().height = screenheight / 4;
		}
		return wheel;
	}

	public int getHour() {
		return wv_hours.getValue();
	}

	public int getMin() {
		return wv_mins.getValue();
	}
}
