/*
 * Configures four MyTimePickerView wheels found under a root view, for start hour, start minute,
 * end hour and end minute, and reads them back as a range string. setTime has to run before
 * getTime, because setTime is what looks up the pickers; until then the picker fields are null.
 */
package com.dravanix.ui.myControl;

import android.view.View;

import com.dravanix.R;
import com.dravanix.ui.adapter.IntRangeImpl;

import java.text.DecimalFormat;

/**
 * 时间选择器
 */
public class TimeSelector {
	private MyTimePickerView hourPicker;
	private MyTimePickerView minPicker;
	private MyTimePickerView endHourPicker;
	private MyTimePickerView endMinPicker;
	private View rootView;// 选择器所在的根布局
	public TimeSelector(View v) {
		this.rootView = v;
		setRootView(v);
	}
	
	/**
	 * 返回时间的格式为 00:00~00:00
	 * @return
	 */
	public String getTime(){
		StringBuffer sb = new StringBuffer();
		// The pattern pads each value to two digits, e.g. current items 9, 5, 17 and 30 give
		// 09:05~17:30.
		DecimalFormat df = new DecimalFormat("00");
		sb.append(df.format(hourPicker.getCurrentItem()))
		.append(":").append(df.format(minPicker.getCurrentItem()))
		.append("~").append(df.format(endHourPicker.getCurrentItem()))
		.append(":").append(df.format(endMinPicker.getCurrentItem()));
		return sb.toString();
	}
	
	/**
	 * 设置选择器初始时间
	 * @param curHourIndex 开始 时
	 * @param curMinIndex 开始 分
	 * @param curEndHourIndex 结束时
	 * @param curEndMinIndex 结束 分
	 */
	public void setTime(int curHourIndex,int curMinIndex,int curEndHourIndex,int curEndMinIndex){
		// Each call looks the pickers up again from the current root view, so it follows any root
		// set through setRootView.
		hourPicker = (MyTimePickerView) rootView.findViewById(R.id.hour);
		minPicker = (MyTimePickerView) rootView.findViewById(R.id.min);
		// Hours range from 0 to 23 and minutes from 0 to 59, and all four wheels are set to wrap
		// around.
		hourPicker.setAdapter(new IntRangeImpl(0, 23));
		hourPicker.setCyclic(true);// 可循环
		hourPicker.setCurrentItem(curHourIndex);
		hourPicker.setLabel("时");
		minPicker.setAdapter(new IntRangeImpl(0, 59));
		minPicker.setCyclic(true);// 可循环
		minPicker.setCurrentItem(curMinIndex);
		minPicker.setLabel("分");
		
		endHourPicker = (MyTimePickerView) rootView.findViewById(R.id.endhour);
		endMinPicker  = (MyTimePickerView) rootView.findViewById(R.id.endmin);
		endHourPicker.setAdapter(new IntRangeImpl(0, 23));
		endHourPicker.setCyclic(true);// 可循环
		endHourPicker.setCurrentItem(curEndHourIndex);
		endHourPicker.setLabel("时");
		endMinPicker.setAdapter(new IntRangeImpl(0, 59));
		endMinPicker.setCyclic(true);// 可循环
		endMinPicker.setCurrentItem(curEndMinIndex);
		endMinPicker.setLabel("分");
		hourPicker.textSize = 20;
		minPicker.textSize = 20;
		endHourPicker.textSize = 20;
		endMinPicker.textSize = 20;
	}
	

	public void setRootView(View v) {
		this.rootView = v;
	}
}
