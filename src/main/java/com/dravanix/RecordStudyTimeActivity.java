/*
 * Base for study screens that log the time spent on them. onCreate starts the clock and registers
 * for screen-on and screen-off broadcasts. onDestroy saves the elapsed time, minus pausedDuration,
 * to the study history when it exceeds one minute. loadTimeSlots, which this class never calls
 * itself, collects today's learning-plan slots that contain the current time, and onDestroy then
 * marks those slots as learned. The ShelfType extra names the record, and without it nothing is
 * saved.
 */
package com.dravanix;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;

import com.dravanix.app.coverflow.ImageCache;
import com.dravanix.common.utils.AppConstants;
import com.dravanix.common.utils.DbUtils;
import com.dravanix.db.StudyProvider;
import com.dravanix.db.entity.ConfigItem;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

public class RecordStudyTimeActivity extends BaseActivity {

	long startTime = 0;
	
	public ConfigItem studyRecord = new ConfigItem();
	
	public ImageCache coverFlow = null;
	
	/**
	 * Keys are the plan's time ranges, such as 08:30-09:30; each value holds the row's week and
	 * name, in that order.
	 */
	HashMap<String, String[]> timeSlots = new HashMap<String, String[]>();
	
	// 记录已经学习的时间信息
	long accumulatedTime = 0L;
	long lastTime = 0L;

	// 标记暂停或者灭屏的情况下暂停的时间
	long pausedDuration = 0L;
	
	/**
	 * Registered in onCreate and unregistered in onDestroy. The two calls must stay matched,
	 * because unregistering a receiver that was never registered throws.
	 */
	private final BroadcastReceiver screenReceiver = new ScreenStateReceiver(this);
	
	private void saveStudyTime(long time) {
		SimpleDateFormat dateDormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		String dateStr = dateDormat.format(new Date());
		
		SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
		String timeStr = timeFormat.format(new Date());
		
		ContentValues values = new ContentValues();
		values.put("date", dateStr);
		values.put("time", timeStr);
		values.put("name", studyRecord.getDescription());

		// Rounded up to whole minutes: 90,000 ms gives 1.5, which is stored as 2.
		int totalMins = (int) (Math.ceil(time / 60000F));
		
		values.put("count", (double) totalMins);

		DbUtils.insert(this, StudyProvider.studyHistoryUri, values);
	}
	
	private void resetFirstRun() {
		MyApplication.getInstance().setFirstRun(true);
	}

	private void registerScreenReceiver(){
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		registerReceiver(screenReceiver, filter);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		startTime = System.currentTimeMillis();

		registerScreenReceiver();
		
		String fileName = getIntent().getStringExtra("ShelfType");

		studyRecord.setDescription(fileName);
		
		coverFlow = new ImageCache();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		coverFlow.close();

		unregisterReceiver(screenReceiver);
		if(studyRecord.getDescription() != null){
			long timeSpent = System.currentTimeMillis() - startTime - pausedDuration;
			
			// Sessions of one minute or less are discarded, so exactly 60,000 ms is not saved.
			if (timeSpent > 1 * 60 * 1000) {
				saveStudyTime(timeSpent);
			}
			
			if (timeSlots != null &&  timeSlots.size() > 0 && timeSpent > 1 * 60 * 1000) {
				Set<String> keys = timeSlots.keySet();
				for (String key : keys) {
					String[] day_names = timeSlots.get(key);
					
					// Matching on name, week and time range limits the update to the plan row that
					// each slot came from.
					String whereName = DbUtils.buildWhere("name", day_names[1]);
					String whereWeek = DbUtils.buildWhere("week", day_names[0]);
					String whereTime = DbUtils.buildWhere("time", key);

					ContentValues cv = new ContentValues();
					cv.put("alreadylearn", 1);
					DbUtils.update(this, StudyProvider.learningPlanUri, cv, whereName + " and " + whereWeek + " and " + whereTime);
				}
			}
		}
		
		// Runs whether or not any time was saved.
		resetFirstRun();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String path = intent.getStringExtra("FileName");
		if(path != null){
			File file = new File(path);
			// A FileName extra that names a missing file closes the screen; a missing extra
			// changes nothing.
			if(!file.exists()){
				finish();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
	}
	
	protected void loadTimeSlots(String name) {
		String fileName = AppConstants.encodeName(name);
		Calendar cal = Calendar.getInstance();
		int day = cal.get(Calendar.DAY_OF_WEEK);
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so dayIndex runs from 0 to 6.
		int dayIndex = day - 1;
		// Cleared first, so each call replaces the previous slots.
		timeSlots.clear();
		String where = DbUtils.buildWhere("name", fileName);
		Cursor cursor = getContentResolver().query(StudyProvider.learningPlanUri, new String[]{"week", "time", "name"}, where, null, null);

		SimpleDateFormat df = new SimpleDateFormat("HH:mm", Locale.getDefault());
		String currentTimeStr = df.format(new Date());
		// Example: at 08:45 the current time is 525 minutes. The slot 08:30-09:30 spans 510 up to
		// 570, so it is kept.
		int currentHour = Integer.valueOf(currentTimeStr.substring(0, 2));
		int currentMinute = Integer.valueOf(currentTimeStr.substring(3, 5));
		while (cursor.moveToNext()) {
			// Modulo 7 lets a stored 7 match Sunday's index 0, while 0 to 6 match as they are.
			int weekDay = Integer.valueOf(cursor.getString(0)) % 7;
			String storyName = cursor.getString(2);
			if (weekDay == dayIndex && !storyName.equals("")) {
				// Expected as "HH:mm-HH:mm"; for example, "08:30-09:30" gives start 8:30 and end
				// 9:30.
				String startTime = cursor.getString(1);
				int startHour = Integer.valueOf(startTime.substring(0, 2));
				int startMin = Integer.valueOf(startTime.substring(3, 5));
				int endHour = Integer.valueOf(startTime.substring(6, 8));
				int endMin = Integer.valueOf(startTime.substring(9, 11));
				// The slot is active from its start up to, but not including, its end time.
				if (currentHour * 60 + currentMinute < startHour * 60 + startMin || currentHour * 60 + currentMinute >= endHour * 60 + endMin) {
					continue;
				}
				
				String[] values = new String[2];
				values[0] = cursor.getString(0);
				values[1] = cursor.getString(2);
				timeSlots.put(startTime, values);
			}
		}
		cursor.close();
	}
	
}
