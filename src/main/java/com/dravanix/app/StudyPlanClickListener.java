/*
 * Builds and shows a full-screen weekly study plan popup once per click while none is open. Plan
 * rows come from the learning plan provider as a 7-by-7 table: a header row plus six time-slot
 * rows, and a time column plus seven day columns. Each filled cell gets a right or wrong icon from
 * its learned flag, the weekday and the current time. The prepared flag and the background bitmap
 * on the activity are shared with StudyPlanCloseListener and StudyPlanKeyListener, which reset the
 * flag and recycle the bitmap when the popup closes.
 */
package com.dravanix.app;

import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dravanix.R;
import com.dravanix.common.utils.BitmapUtils;
import com.dravanix.common.utils.PrefsUtils;
import com.dravanix.db.StudyProvider;
import com.dravanix.ui.ViewInflater;
import com.dravanix.ui.sound.ClickSoundHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

class StudyPlanClickListener implements View.OnClickListener {
	final StudyActivity activity;

	StudyPlanClickListener(StudyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View anchor) {
		// While prepared is true, clicks do nothing. The close and Back handlers set it back to
		// false.
		if (!activity.prepared) {
			activity.prepared = true;
			View contentView = ViewInflater
					.inflate2(activity.context,
							R.layout.activity_xiao_mi_shu);
			// The bitmap is kept on the activity so the close handlers can recycle it after the
			// popup goes away.
			activity.cachedBitmap = BitmapUtils
					.decodeResource(activity.context, R.drawable.xiaomishu_bg);
			contentView.setBackgroundDrawable(new BitmapDrawable(
					activity.cachedBitmap));

			ImageView imageViewCancle = (ImageView) contentView
					.findViewById(R.id.bcancle);
			imageViewCancle.setLayoutParams(activity.createFrameParams(161, 81, 1070, 635));

			ClickSoundHelper.bindClickSound(imageViewCancle,
					R.raw.clickreturn, activity);

			ImageView imageViewIcon = (ImageView) contentView
					.findViewById(R.id.lbName_splan);
			imageViewIcon.setLayoutParams(activity.createFrameParams(289, 55, 34, 11));

			FrameLayout scrollViewLL = (FrameLayout) contentView
					.findViewById(R.id.item_detail_scrollview);

			FrameLayout.LayoutParams lp = activity
					.createFrameParams(1177, 519, 52, 103);

			// This replaces the width passed to createFrameParams with one built from the screen
			// scale.
			int valueWT = (int) (activity.screenUtils.getScale() * 161
					+ activity.screenUtils.scale(1018));
			lp.width = valueWT;

			scrollViewLL.setLayoutParams(lp);

			// 取消按钮上方的剩余空间较大时，拉高滚动区域
			int togo = ((FrameLayout.LayoutParams) imageViewCancle
					.getLayoutParams()).topMargin
					- (lp.topMargin + lp.height);
			if (togo > 50) {
				lp.height = (lp.height + 3 * togo / 4);
				scrollViewLL.setLayoutParams(lp);
			}

			RelativeLayout rlStudyPlanHd = (RelativeLayout) contentView
					.findViewById(R.id.rlHeaderForStudyPlan);
			FrameLayout.LayoutParams lpRLHd = (FrameLayout.LayoutParams) rlStudyPlanHd
					.getLayoutParams();
			// The header shares the scroll area's width, left and top so its day titles sit over
			// the grid columns.
			lpRLHd.width = lp.width;
			lpRLHd.leftMargin = lp.leftMargin;
			lpRLHd.topMargin = lp.topMargin;
			rlStudyPlanHd.setLayoutParams(lpRLHd);

			// Each day cell is one eighth of the scroll width. For example, 1200 gives 150.
			int wT = lp.width / 8;
			activity.layoutBarItems(contentView, wT,
					lpRLHd.width);

			TableRow.LayoutParams lpItem = new TableRow.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

			// Converts the height back to unscaled units and removes the 45-unit header. Splitting
			// the rest over six rows gives, for example, 627 at scale 1.0 → 582 → 97 per row.
			float firstY = scrollViewLL.getLayoutParams().height
					/ activity.screenUtils.getScale() - 45;

			float field = firstY / 6;

			TableLayout tlLeft = (TableLayout) contentView
					.findViewById(R.id.fixed_column);
			TableLayout tlRight = (TableLayout) contentView
					.findViewById(R.id.scrollable_part);

			String item1 = "";
			String region = "";

			// These are the header-row sizes. The loop resets them per row and switches rows 1–6
			// to wT and field2.
			int ITEM0_WIDTH = 100;

			int TIME_HEIGHT = 45;

			HashMap<String, String> xiaoMiShuMap = new HashMap<String, String>();
			HashMap<String, Integer> alreadyLearnMap = new HashMap<String, Integer>();

			java.util.ArrayList<String> xiaoMiShuTimeMap = new java.util.ArrayList<String>();

			// Each plan row is keyed by its "week" string, and a duplicate key overwrites the
			// earlier name and learned flag. Times are appended in cursor order, so the list
			// position must match the week index used below.
			Cursor cursor = activity.context.getContentResolver()
					.query(StudyProvider.learningPlanUri,
							new String[] { "week", "name", "alreadylearn",
									"time" }, null, null, null);
			while (cursor.moveToNext()) {
				xiaoMiShuMap.put(cursor.getString(0), cursor.getString(1));

				alreadyLearnMap.put(cursor.getString(0), cursor.getInt(2));
				xiaoMiShuTimeMap.add(cursor.getString(3));
			}
			cursor.close();

			Calendar calendar = Calendar.getInstance();
			// DAY_OF_WEEK is 1 for Sunday, so today runs 0 (Sunday) to 6 (Saturday).
			int today = calendar.get(Calendar.DAY_OF_WEEK) - 1;

			Resources resource;
			resource = activity.getResources();
			float contentYs = activity.screenUtils
					.getScale();

			int field2 = (int) field;
			// Removes what truncating field to an int lost, so the area holds the header plus six
			// whole rows. For example, field 97.5 gives field2 97 and shrinks the height by 3.
			int haha = (int) ((scrollViewLL.getLayoutParams().height)
					/ activity.screenUtils.getScale()
					- field2 * 6 - TIME_HEIGHT);
			lp.height = lp.height - haha;

			scrollViewLL.setLayoutParams(lp);

			RelativeLayout.LayoutParams a_Lp = activity
					.getRelativeLayoutParams(30, 30, 94, 0);
			a_Lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			int alreadyLearn = 0;
			int column = 0;
			// Row 0 is the header. Rows 1–6 are time slots, each with a label in the fixed left
			// table and seven day cells in the scrolling table.
			for (int row = 0; row < 7; row++) {
				ITEM0_WIDTH = 100;
				if (row != 0) {
					ITEM0_WIDTH = wT;
				}
				TIME_HEIGHT = 45;
				if (row != 0) {
					TIME_HEIGHT = field2;
				}
				TextView tv_first = activity.createModuleView("00:00~00:00",
						ITEM0_WIDTH, TIME_HEIGHT, contentYs, row, column);

				switch (row) {
				case 0:
					tv_first.setLayoutParams(activity.createFrameParams(168 - 14,
							TIME_HEIGHT, 0, 0));
					tv_first.setTag("title");
					tv_first.setBackgroundResource(R.drawable.hv_title_1);
					break;
				case 1:
					// Each slot's label comes from the preference "timePlan" plus the row number.
					// A single space counts as unset and shows the row's default string.
					item1 = PrefsUtils
							.getString(activity.context, "timePlan"
									+ row);
					if (item1.equals(" ")) {
						item1 = resource
								.getString(R.string.t7_learningplan_fragment_ParentalControl);
					}
					tv_first.setTag("time");
					break;
				case 2:
					item1 = PrefsUtils
							.getString(activity.context, "timePlan"
									+ row);
					if (item1.equals(" ")) {
						item1 = resource
								.getString(R.string.t8_learningplan_fragment_ParentalControl);
					}
					tv_first.setTag("time");
					break;
				case 3:
					item1 = PrefsUtils
							.getString(activity.context, "timePlan"
									+ row);
					if (item1.equals(" ")) {
						item1 = resource
								.getString(R.string.t12_learningplan_fragment_ParentalControl);
					}
					tv_first.setTag("time");
					break;
				case 4:
					item1 = PrefsUtils
							.getString(activity.context, "timePlan"
									+ row);
					if (item1.equals(" ")) {
						item1 = resource
								.getString(R.string.t14_learningplan_fragment_ParentalControl);
					}
					tv_first.setTag("time");
					break;
				case 5:
					item1 = PrefsUtils
							.getString(activity.context, "timePlan"
									+ row);
					if (item1.equals(" ")) {
						item1 = resource
								.getString(R.string.t18_learningplan_fragment_ParentalControl);
					}
					tv_first.setTag("time");
					break;
				case 6:
					item1 = PrefsUtils
							.getString(activity.context, "timePlan"
									+ row);
					if (item1.equals(" ")) {
						item1 = resource
								.getString(R.string.t20_learningplan_fragment_ParentalControl);
					}
					tv_first.setTag("time");
					break;

				default:
					break;
				}

				tv_first.setText(item1);
				// The label's width is its measured text width plus 20 pixels.
				tv_first.setWidth((int) tv_first.getPaint().measureText(
						tv_first.getText().toString())
						+ 20);
				tlLeft.addView(tv_first);

				TableRow row_number = new TableRow(activity.context);
				row_number.setLayoutParams(lpItem);
				row_number.setGravity(Gravity.CENTER);

				// Header cells in row 0 get these empty strings as their text.
				String leftTop0 = "";
				String leftTop1 = "";
				String leftTop2 = "";
				String leftTop3 = "";
				String leftTop4 = "";
				String leftTop5 = "";
				String leftTop6 = "";
				for (column = 1; column < 8; column++) {
					if (row == 0) {
						switch (column) {
						case 1:
							region = leftTop0;
							break;
						case 2:
							region = leftTop1;
							break;
						case 3:
							region = leftTop2;
							break;
						case 4:
							region = leftTop3;
							break;
						case 5:
							region = leftTop4;
							break;
						case 6:
							region = leftTop5;
							break;
						case 7:
							region = leftTop6;
							break;
						default:
							break;
						}

					} else {
						// Equals (row-1)*7 + (column-1), so the 42 cells map to keys 0–41. For
						// example, row 2, column 3 → 9.
						int index = (row - 1) + ((row - 1) * 6 + (column - 1));
						region = xiaoMiShuMap.get(String.valueOf(index));

						Integer ia = alreadyLearnMap
								.get(String.valueOf(index));
						// A cell with no learned flag counts as not learned.
						if (ia == null) {
							ia = 0;
						}
						alreadyLearn = ia.intValue();
					}
					TextView tv_module = activity.createModuleView(region,
							ITEM0_WIDTH, TIME_HEIGHT, contentYs, row, column);

					if (row == 0) {
						// Every header cell except the last column gets the title background.
						if (column != 7) {
							tv_module.setBackgroundResource(R.drawable.hv_title_1);
						}
					}

					if (row != 0) {

						View inflater = ViewInflater
								.inflate2(activity.context,
										R.layout.xiaomishu_item);
						// The last column is 7 units narrower and rounded up. Row 6 is rounded up
						// and given 2 extra pixels.
						int trueWidthT = (int) Math.ceil((ITEM0_WIDTH - 7)
								* contentYs);

						if (column != 7) {
							trueWidthT = (int) (ITEM0_WIDTH * contentYs);

						}

						int trueHeight = (int) (TIME_HEIGHT * contentYs);

						if (row == 6) {
							trueHeight = (int) (Math.ceil(TIME_HEIGHT * contentYs) + 2);

						}
						TextView test = (TextView) inflater
								.findViewById(R.id.content);

						activity.styleTitleView(test, region, ITEM0_WIDTH,
								TIME_HEIGHT, contentYs, row, column,
								lpRLHd.width);

						row_number.addView(inflater);

						// An empty cell is added without an icon. continue also skips the size
						// adjustment below, so the cell keeps its inflated layout size.
						if (region == null || region.equals("")) {
							continue;
						}

						ImageView image = (ImageView) inflater
								.findViewById(R.id.icon);
						image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

						// One a_Lp instance is shared by every icon. It lines up with the cell's text (an
						// icon aligned with itself has no place on a RelativeLayout of today).
						a_Lp.addRule(RelativeLayout.ALIGN_LEFT, R.id.content);
						image.setLayoutParams(a_Lp);

						// Unlearned cells are marked only for days up to today. column % 8 is the
						// column itself, so column 1 is Sunday and matches today + 1.
						if (alreadyLearn == 0) {
							// 只标记今天及之前的模块
							int placeWeek = column % 8;
							if (placeWeek <= today + 1) {
								String currentTimePlan = xiaoMiShuTimeMap
										.get((row - 1) * 6 + (column - 1)
												+ (row - 1));

								// The slot string is read as "HH:mm~HH:mm" by position. For
								// example, "08:30~09:15" gives 510 and 555 minutes.
								String hour = currentTimePlan.substring(0, 2);
								String min = currentTimePlan.substring(3, 5);
								int learnMinute = Integer.valueOf(hour) * 60
										+ Integer.valueOf(min);

								String endHour = currentTimePlan.substring(6,
										8);
								String endMin = currentTimePlan.substring(9,
										currentTimePlan.length());
								int endMinute = Integer.valueOf(endHour) * 60
										+ Integer.valueOf(endMin);

								String nowDate = new SimpleDateFormat("HH:mm",
										Locale.getDefault()).format(new Date());
								String nowh = nowDate.substring(0, 2);
								int nowMinute = Integer.valueOf(nowh) * 60;
								String nowm = nowDate.substring(3,
										nowDate.length());
								nowMinute += Integer.valueOf(nowm);

								// Today's cell is marked wrong once its slot has started: strictly
								// inside the slot, or after its end. At exactly 08:30 for the slot
								// above, neither holds and no icon is set. Earlier days are always
								// marked.
								if (placeWeek == today + 1) {
									if (learnMinute < nowMinute
											&& nowMinute < endMinute
											|| nowMinute > endMinute) {
										image.setBackgroundResource(R.drawable.xiaomishu_wrong);
									}

								} else {
									image.setBackgroundResource(R.drawable.xiaomishu_wrong);
								}
							}
						} else {
							image.setBackgroundResource(R.drawable.xiaomishu_right);
						}

						ViewGroup.LayoutParams lp3 = inflater
								.getLayoutParams();
						// The scaled width is divided back by the scale, while the height stays in
						// scaled pixels.
						lp3.width = (int) (trueWidthT / contentYs);
						lp3.height = trueHeight;

						inflater.setLayoutParams(lp3);
					} else {
						row_number.addView(tv_module);
					}
				}
				tlRight.addView(row_number);
			}

			// The popup fills the screen and is focusable, so it receives keys. Back is handled by
			// the key listener on the content view, which needs focusable-in-touch-mode to take
			// focus.
			PopupWindow popupWindow = new PopupWindow(contentView,
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
			popupWindow.setOutsideTouchable(true);
			popupWindow.update();
			popupWindow.setTouchable(true);
			popupWindow.setFocusable(true);
			
			popupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
			contentView.setFocusableInTouchMode(true);
			contentView.setOnKeyListener(new StudyPlanKeyListener(this, popupWindow));
			imageViewCancle.setOnClickListener(new StudyPlanCloseListener(this, popupWindow));
			popupWindow.setOnDismissListener(new StudyPlanDismissListener(activity));
		} 
	}
	
}
