/*
 * Builds and runs the detail pane for one parental-control settings screen. The screen is chosen
 * by a layout resource id taken from the fragment arguments. onCreate stores that id in itemId,
 * and onCreateView inflates it. It then switches on the id to size every widget against a
 * reference design through ScreenUtils and to load that screen's data from preferences and
 * content-provider tables. onClick switches on the same id to save the edits or finish the host
 * activity. The learning-plan screen carries state from build to save through moduleTimes,
 * planValues and its two table layouts, and it keeps the current week's range in preferences so
 * that a plan from an earlier week is wiped before display. Every create*Params helper reads
 * screenUtils, so none of them may run before onCreateView assigns it.
 */
package com.dravanix.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.format.Time;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.dravanix.MyApplication;
import com.dravanix.R;
import com.dravanix.common.utils.DbUtils;
import com.dravanix.common.utils.PrefsUtils;
import com.dravanix.common.utils.ScreenUtils;
import com.dravanix.db.StudyDatabaseHelper;
import com.dravanix.db.StudyProvider;
import com.dravanix.db.entity.AppEntry;
import com.dravanix.db.entity.ConfigItem;
import com.dravanix.db.entity.LabelInfo;
import com.dravanix.ui.ViewInflater;
import com.dravanix.ui.adapter.AppManageAdapter;
import com.dravanix.ui.adapter.ModuleSelectAdapter;
import com.dravanix.ui.myControl.CustomToast;
import com.dravanix.ui.myControl.MyTimePickerView;
import com.dravanix.ui.myControl.TimeManagementSlipButton;
import com.dravanix.ui.myControl.TimeSelector;
import com.dravanix.ui.sound.ClickSoundHelper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * Serves as the click listener for the OK and cancel buttons and for every grid cell made by
 * createModuleText, so onClick has to tell these sources apart first by view id and then by tag.
 */
@SuppressLint("SimpleDateFormat")
public class ItemDetailFragment extends Fragment implements View.OnClickListener {
	/**
	 * Set in onAttach to the host activity. Later code casts it to ItemListActivity for click
	 * sounds and for handler posts, so the host must be that type.
	 */
	Context context;
	/**
	 * Layout resource id read from the arguments. onCreateView inflates it, and both onCreateView
	 * and onClick use it as their switch key.
	 */
	int itemId;
	/**
	 * Handed as the callback to each ModuleSelectAdapter built when a module cell is clicked.
	 */
	ImageLoader moduleSelector = new ImageLoader();
	Handler handler = new AdapterSwitchHandler(this);
	private ScreenUtils screenUtils;
	List<AppEntry> installedApps;
	/**
	 * Holds the TextView most recently built by createModuleText. Each call overwrites it.
	 */
	private TextView moduleText;

	/**
	 * Returns one entry for each installed package whose application lacks FLAG_SYSTEM, skipping
	 * this app's own package. It reads the package name through getActivity(), so the fragment
	 * must be attached when this is called.
	 */
	List<AppEntry> getLauncherUids(Context context) {
		PackageManager pm = context.getPackageManager();
		ArrayList<AppEntry> previous_apps = new ArrayList<AppEntry>();
		List<PackageInfo> packages = pm.getInstalledPackages(0);

		int sizeOfPackages = packages.size();
		// Used only to leave this app out of its own list.
		String myName = getActivity().getApplicationInfo().packageName;
		for (int i = 0; i < sizeOfPackages; i++) {
			PackageInfo packageInfo = packages.get(i);
			String packageName = packageInfo.packageName;
			// 判断是否是系统自带应用,如果不是自带的包
			if (((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0)
					&& !packageName.equals(myName)) {
				AppEntry entry = new AppEntry();
				// name receives the user-visible label and label receives the package name.
				// onClick compares label values against the comma list in "app_display".
				entry.name = packageInfo.applicationInfo.loadLabel(pm)
						.toString();
				entry.label = packageName;
				entry.icon = packageInfo.applicationInfo.loadIcon(pm);
				previous_apps.add(entry);
			}
		}

		return previous_apps;
	}

	/**
	 * Reads study-history rows newest first, leaving out rows whose name column is 1. The sort is
	 * written inside the selection text and sortOrder is passed as null, so the ordering travels
	 * with the where clause.
	 */
	ArrayList<ConfigItem> loadStudyRecords(Context context) {
		ArrayList<ConfigItem> records = new ArrayList<ConfigItem>();
		ContentResolver contentResolver = getActivity().getContentResolver();
		String where_condition = "name!=1 order by date desc,time desc";
		Cursor cursor = contentResolver.query(StudyProvider.studyHistoryUri,
				new String[] { "date", "time", "name", "count" },
				where_condition, null, null);
		while (cursor.moveToNext()) {
			ConfigItem item = new ConfigItem();
			// Columns go into fields under other names: date becomes name, time becomes url, the
			// name column becomes description, and count becomes mode. Anyone reading these
			// ConfigItems must use this mapping.
			item.setName(cursor.getString(0));
			item.setUrl(cursor.getString(1));
			item.setDescription(cursor.getString(2));
			item.setMode(cursor.getInt(3));
			records.add(item);
		}
		cursor.close();
		return records;
	}

	/**
	 * Child index of the chosen view in the rgClass grid, where even indices are the radio
	 * buttons. The value is saved as "ClassSelect".
	 */
	int selectedClass = 0;
	/**
	 * Ordinal of the chosen class, equal to selectedClass / 2. For example, child 4 gives class 2.
	 * This is the value stored in the class column on save.
	 */
	int selectedClassIndex = 0;
	/**
	 * Maps a "row_column" key such as "2_3" to a plan cell's module text. Only non-empty texts are
	 * stored, while the grid is built.
	 */
	private HashMap<String, String> moduleTimes = new HashMap<String, String>();
	TimeSelector timePicker;
	String moduleName;
	/**
	 * Maps the same "row_column" keys to the alreadylearn value loaded for each cell. The value
	 * may be null when no plan row exists, and the save step writes "0" in that case.
	 */
	HashMap<String, String> planValues = new HashMap<String, String>();
	/**
	 * Set in onCreateView to the monitor_time bitmap height divided by 23, rounded up. For
	 * example, a 46 px decode gives 2.0 and a 50 px decode gives 3.0. EditText sizes are divided
	 * by it.
	 */
	double scaleFactor;
	ListView listView;
	ArrayList<ConfigItem> studyRecords;
	String lastValue = "";

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept for the context-dependent work in onCreateView, onClick and the dialog helpers.
		context = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle arguments = getArguments();
		// Requires arguments that contain "item_id". This value decides the whole layout and the
		// behaviour of every later click.
		itemId = arguments.getInt(ItemDetailFragment.ARG_ITEM_ID);
	}

	private static final String ARG_ITEM_ID = "item_id";
	View pendingView = null;

	/**
	 * Prefers the name cached on the application's user account. When that is null, it scans the
	 * user-info rows and keeps the name from the last row, and it returns "" if the table is
	 * empty.
	 */
	private String getCurrentUserName() {
		String currentName = MyApplication.getInstance().getUserAccount().getName();
		if (currentName == null) {
			ContentResolver contentResolver = context.getContentResolver();
			Cursor cursor = contentResolver.query(StudyProvider.userInfoUri,
					StudyProvider.userInfoColumns, null, null, null);
			currentName = "";
			while (cursor.moveToNext()) {
				currentName = cursor.getString(cursor
						.getColumnIndex("name"));
			}
			cursor.close();
		}
		return currentName;
	}

	/**
	 * One key listener shared by every time cell and module cell in the plan grid.
	 */
	private View.OnKeyListener keyListener = new FocusTrackingKeyListener(this);

	/**
	 * Deletes study-history rows more than 30 Julian days older than the current local time. It
	 * runs the same where clause as a query first and deletes only when at least one row matches.
	 */
	final void deleteOldRecords(Context context) {
		ContentResolver contentResolver = getActivity().getContentResolver();
		// The "now" side keeps the time of day. If date holds only a day, a row dated exactly 30
		// days back differs by 30 plus a fraction after midnight, so it already passes "> 30".
		String where_condition = "strftime('%J',datetime('now','localtime')) - strftime('%J',date) >30";
		Cursor cursor = contentResolver.query(StudyProvider.studyHistoryUri,
				new String[] { "date", "time", "name", "count" },
				where_condition, null, null);
		if (cursor.getCount() > 0) {
			context.getContentResolver().delete(StudyProvider.studyHistoryUri,
					where_condition, null);
		}
		cursor.close();
	}

	/**
	 * One focus listener shared by the same grid cells as keyListener.
	 */
	private View.OnFocusChangeListener focusListener = new ViewFocusBackgroundListener(this);

	/**
	 * Scales width and height by getScale(), but passes FILL_PARENT and WRAP_CONTENT through
	 * untouched. The fourth argument becomes the top margin and always goes through scaleY. The
	 * left margin goes through scaleX only when square is true and is otherwise used as raw
	 * pixels. For example, at scale 1.5 a width of 94 becomes 141.
	 */
	public RelativeLayout.LayoutParams createRelativeParams(int width,
			int height, int spleft, int spright, boolean square) {
		int _width;
		int _height;
		if (width == FrameLayout.LayoutParams.FILL_PARENT) {
			_width = FrameLayout.LayoutParams.FILL_PARENT;
		} else if (width == FrameLayout.LayoutParams.WRAP_CONTENT) {
			_width = FrameLayout.LayoutParams.WRAP_CONTENT;
		} else {
			_width = (int) (screenUtils.getScale() * width);
		}
		if (height == FrameLayout.LayoutParams.FILL_PARENT) {
			_height = FrameLayout.LayoutParams.FILL_PARENT;
		} else if (height == FrameLayout.LayoutParams.WRAP_CONTENT) {
			_height = FrameLayout.LayoutParams.WRAP_CONTENT;
		} else {
			_height = (int) (screenUtils.getScale() * height);
		}
		RelativeLayout.LayoutParams builder = new RelativeLayout.LayoutParams(
				_width, _height);

		// The time-management rows pass square=false together with a spacing already computed in
		// pixels, so that spacing must not be scaled again here.
		if (square) {
			builder.leftMargin = (int) screenUtils.scaleX(spleft);
		} else {
			builder.leftMargin = spleft;
		}
		builder.topMargin = (int) screenUtils.scaleY(spright);
		return builder;
	}

	/**
	 * Same as createRelativeParams, except that both margins always go through scaleX and scaleY.
	 * Nearly every icon and header image on these screens is sized through it.
	 */
	public RelativeLayout.LayoutParams createRelativeParamsScaled(int width,
			int height, int spleft, int spright) {
		int _width;
		int _height;
		if (width == FrameLayout.LayoutParams.FILL_PARENT) {
			_width = FrameLayout.LayoutParams.FILL_PARENT;
		} else if (width == FrameLayout.LayoutParams.WRAP_CONTENT) {
			_width = FrameLayout.LayoutParams.WRAP_CONTENT;
		} else {
			_width = (int) (screenUtils.getScale() * width);
		}
		if (height == FrameLayout.LayoutParams.FILL_PARENT) {
			_height = FrameLayout.LayoutParams.FILL_PARENT;
		} else if (height == FrameLayout.LayoutParams.WRAP_CONTENT) {
			_height = FrameLayout.LayoutParams.WRAP_CONTENT;
		} else {
			_height = (int) (screenUtils.getScale() * height);
		}
		RelativeLayout.LayoutParams builder = new RelativeLayout.LayoutParams(
				_width, _height);
		builder.leftMargin = (int) screenUtils.scaleX(spleft);
		builder.topMargin = (int) screenUtils.scaleY(spright);
		return builder;
	}

	/**
	 * Applies no scaling at all. The if-chains only reassign the same sentinel values, so the
	 * result matches the inputs. layoutImageRow uses it for header sizes that layoutTimeHeader has
	 * already computed in pixels.
	 */
	public RelativeLayout.LayoutParams createRelativeParamsRaw(int width,
			int height, int spleft, int spright) {
		int _width = width;
		int _height = height;
		if (width == FrameLayout.LayoutParams.FILL_PARENT) {
			_width = FrameLayout.LayoutParams.FILL_PARENT;
		} else if (width == FrameLayout.LayoutParams.WRAP_CONTENT) {
			_width = FrameLayout.LayoutParams.WRAP_CONTENT;
		}
		if (height == FrameLayout.LayoutParams.FILL_PARENT) {
			_height = FrameLayout.LayoutParams.FILL_PARENT;
		} else if (height == FrameLayout.LayoutParams.WRAP_CONTENT) {
			_height = FrameLayout.LayoutParams.WRAP_CONTENT;
		}
		RelativeLayout.LayoutParams builder = new RelativeLayout.LayoutParams(
				_width, _height);
		builder.leftMargin = spleft;
		builder.topMargin = spright;
		return builder;
	}

	// 依次排布时间列和七个星期列的表头
	private void layoutTimeHeader(View layout, int width, int height) {
		// Splits the width into 82 tenths: seven weekday columns of 10 each and a first column of
		// 12, since 7 × 10 + 12 = 82. The remainder goes to the first column. For example, width
		// 877 gives spareW 78, weekWidth 106, sectionWidth 127 and firstWidth 132, which leaves
		// 132 + 7 × 106 = 874 pixels in use.
		int spareW = width * 10 % 82;
		int weekWidth = (width * 10 - spareW) / 82;
		int sectionWidth = weekWidth * 6 / 5;
		int firstWidth = spareW / 10 + sectionWidth - 2;

		// Collects the ids of header images already placed, so that layoutImageRow can sum their
		// widths into the next left margin. Zero slots are skipped.
		int[] previousIds = new int[7];
		// Holds the header image, the centered icon and the gap image for one column. The array is
		// overwritten before each following call.
		int[] ids = { R.id.lbh, R.id.lbh_1, R.id.lbh_gap };
		// Holds width, height, left margin and top margin in pixels for createRelativeParamsRaw.
		// Slot 2 carries the running left edge, but layoutImageRow replaces that margin with its
		// own width sum.
		int[] headerSize = new int[4];
		headerSize[0] = firstWidth;
		headerSize[1] = height;
		int[] iconSize = new int[4];
		iconSize[0] = 70;
		iconSize[1] = 23;
		int[] gapSize = new int[4];
		gapSize[0] = 8;
		gapSize[1] = 33;
		gapSize[3] = 8;
		layoutImageRow(layout, ids, headerSize, iconSize, gapSize, 0,
				previousIds);

		// The weekday headers are placed in the order lbw7, lbw1, lbw2 … lbw6, each one after the
		// previous id has been recorded.
		previousIds[0] = R.id.lbh;
		ids[0] = R.id.lbw7;
		ids[1] = R.id.lbw7_1;
		ids[2] = R.id.lbw7_gap;
		// After the first column, headerSize[0] switches from firstWidth to weekWidth for the
		// seven remaining columns.
		headerSize[2] = headerSize[0];
		headerSize[0] = weekWidth;
		iconSize[0] = 46;
		iconSize[1] = 22;
		layoutImageRow(layout, ids, headerSize, iconSize, gapSize,
				headerSize[2], previousIds);

		previousIds[1] = R.id.lbw7;
		ids[0] = R.id.lbw1;
		ids[1] = R.id.lbw1_1;
		ids[2] = R.id.lbw1_gap;
		headerSize[2] = headerSize[0] + headerSize[2];
		layoutImageRow(layout, ids, headerSize, iconSize, gapSize,
				headerSize[2], previousIds);

		previousIds[2] = R.id.lbw1;
		ids[0] = R.id.lbw2;
		ids[1] = R.id.lbw2_1;
		ids[2] = R.id.lbw2_gap;
		headerSize[2] = headerSize[0] + headerSize[2];
		layoutImageRow(layout, ids, headerSize, iconSize, gapSize,
				headerSize[2], previousIds);

		previousIds[3] = R.id.lbw2;
		ids[0] = R.id.lbw3;
		ids[1] = R.id.lbw3_1;
		ids[2] = R.id.lbw3_gap;
		headerSize[2] = headerSize[0] + headerSize[2];
		layoutImageRow(layout, ids, headerSize, iconSize, gapSize,
				headerSize[2], previousIds);

		previousIds[4] = R.id.lbw3;
		ids[0] = R.id.lbw4;
		ids[1] = R.id.lbw4_1;
		ids[2] = R.id.lbw4_gap;
		headerSize[2] = headerSize[0] + headerSize[2];
		layoutImageRow(layout, ids, headerSize, iconSize, gapSize,
				headerSize[2], previousIds);

		previousIds[5] = R.id.lbw4;
		ids[0] = R.id.lbw5;
		ids[1] = R.id.lbw5_1;
		ids[2] = R.id.lbw5_gap;
		headerSize[2] = headerSize[0] + headerSize[2];
		layoutImageRow(layout, ids, headerSize, iconSize, gapSize,
				headerSize[2], previousIds);

		previousIds[6] = R.id.lbw5;
		ids[0] = R.id.lbw6;
		ids[1] = R.id.lbw6_1;
		ids[2] = R.id.lbw6_gap;
		headerSize[2] = headerSize[0] + headerSize[2];
		gapSize[0] = -1;
		layoutImageRow(layout, ids, headerSize, iconSize, gapSize,
				headerSize[2], previousIds);
	}

	/**
	 * Sizes the header image and then sets its left margin to the summed widths of the images in
	 * previousIds. It centers the icon inside the header, horizontally and 2 px below the vertical
	 * center, and hides the gap view. Earlier columns must already have their params set, because
	 * their widths are read back here.
	 */
	private void layoutImageRow(View layout, int[] ids, int[] headerSize,
			int[] iconSize, int[] gapSize, int beginOffset, int[] previousIds) {

		ImageView header = (ImageView) layout.findViewById(ids[0]);
		header.setLayoutParams(createRelativeParamsRaw(headerSize[0],
				headerSize[1], headerSize[2], headerSize[3]));
		// 左边距为前面各格宽度之和
		int widthOfGaps = 0;
		// Worked example: with the first header 132 wide and one 106-wide weekday header already
		// placed, the third header starts at 238.
		for (int i = 0; i < previousIds.length; i++) {
			if (previousIds[i] != 0) {
				widthOfGaps += ((ImageView) layout.findViewById(previousIds[i]))
						.getLayoutParams().width;
			}
		}
		RelativeLayout.LayoutParams header_layout = (RelativeLayout.LayoutParams) header
				.getLayoutParams();
		header_layout.leftMargin = widthOfGaps;
		header.setLayoutParams(header_layout);

		ImageView sun = (ImageView) layout.findViewById(ids[1]);
		sun.setLayoutParams(createRelativeParamsScaled(iconSize[0],
				iconSize[1], iconSize[2], iconSize[3]));
		RelativeLayout.LayoutParams sunlayout_params = (RelativeLayout.LayoutParams) sun
				.getLayoutParams();
		// Centering uses scaled sizes. At scale 1.5 a 46-unit icon is 69 px wide, so inside a 106
		// px header it sits (106 − 69) / 2 = 18 px in from the header's left edge.
		sunlayout_params.leftMargin = widthOfGaps
				+ (header.getLayoutParams().width - sun.getLayoutParams().width)
				/ 2;
		sunlayout_params.topMargin = (header.getLayoutParams().height - sun
				.getLayoutParams().height) / 2 + 2;
		sun.setLayoutParams(sunlayout_params);

		ImageView dot = (ImageView) layout.findViewById(ids[2]);
		// The gap image stays hidden whatever gapSize holds, because this method never reads that
		// array.
		dot.setVisibility(View.GONE);
	}

	/**
	 * Picks the ListView of the app-management or monitor screen and starts a background thread
	 * for it. listView is assigned before the thread starts. Any other layout id does nothing.
	 */
	void startListLoading(int layoutId, View view) {
		switch (layoutId) {
		case R.layout.activity_item_detail_user_appmanagement:
			listView = (ListView) view.findViewById(R.id.lvappmanagment);
			new Thread(new LoadFirstListRunnable(this)).start();
			break;
		case R.layout.activity_item_detail_user_monitor:
			listView = (ListView) view.findViewById(R.id.lvmonitor);
			new Thread(new LoadSecondListRunnable(this)).start();
			break;
		default:
			break;
		}
	}

	/**
	 * Blocking HTTP GET to the account server URL plus page plus ".php". It returns true only when
	 * the JSON body's "result" equals 1. A network, read, parse or missing-key exception is caught
	 * and yields false, so call it off the main thread.
	 */
	boolean requestServer(String page, String info) {
		StringBuilder response = new StringBuilder();
		String address = MyApplication.getInstance().getAccountServerUrl() + page + ".php";
		StringBuilder url = new StringBuilder(address);
		// A non-empty info becomes a single URL-encoded query parameter. For example, page "reg"
		// with info "a b" requests "reg.php?info=a+b". An empty info sends no query string.
		if (info.length() > 0) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.clear();
			params.put("info", info);
			url.append('?');
			for (Map.Entry<String, String> entry : params.entrySet()) {
				try {
					url.append(entry.getKey()).append('=')
							.append(URLEncoder.encode(entry.getValue(), "UTF-8"))
							.append('&');
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			// Drops the '&' that the loop appends after the last parameter.
			url.deleteCharAt(url.length() - 1);
		}
		HttpGet get = new HttpGet(url.toString());
		boolean success;
		HttpClient client = new DefaultHttpClient();
		try {
			HttpResponse httpResponse = client.execute(get);
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					httpResponse.getEntity().getContent()));
			for (String line = reader.readLine(); line != null; line = reader
					.readLine()) {
				response.append(line);
			}
			// Releases the request before parsing. The finally block shuts down the connection
			// manager on both the success path and the failure path.
			get.abort();
			return new JSONObject(response.toString()).getInt("result") == 1;
		} catch (Exception e) {
			e.printStackTrace();
			success = false;
		} finally {
			client.getConnectionManager().shutdown();
		}
		return success;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout to inflate is the same id that drives the switch below and onClick.
		View rootView = inflater.inflate(itemId, container, false);
		// Must be assigned before the first create*Params call, since every one of them reads
		// screenUtils.
		screenUtils = ScreenUtils.getInstance(getActivity());
		// Uses the decoded pixel height of a fixed drawable as a density cue. The register and
		// password screens divide their text sizes by the result.
		scaleFactor = Math.ceil(BitmapFactory.decodeResource(getResources(),
				R.drawable.monitor_time).getHeight() / 23.0F);
		// Design reference of 1280 × 752. For example, a 1920 × 1080 screen at density 3 gives
		// 1.436 and 1.5, and fontScale = 1.436 / 3 ≈ 0.479.
		float hScaleFactor = screenUtils.getScreenHeight() * 1.0F / 752.0F;
		float vScaleFactor = screenUtils.getScreenWidth() * 1.0F / 1280.0F;
		float fontScale = (vScaleFactor > hScaleFactor ? hScaleFactor
				: vScaleFactor) / screenUtils.getDensity();
		String text = "";
		int tag = itemId;
		ImageView tempView;
		ImageView title_line = (ImageView) rootView
				.findViewById(R.id.title_line);
		// Shared title bar, OK button and cancel button placement. Several cases below override
		// the title width or the cancel position.
		title_line.setLayoutParams(createFrameParams(534, 6, 30, 86));
		ImageView bok = (ImageView) rootView.findViewById(R.id.bok);
		bok.setLayoutParams(createFrameParams(161, 81, 290, 537));
		bok.setFocusable(true);
		ImageView bcancle = (ImageView) rootView.findViewById(R.id.bcancle);
		bcancle.setLayoutParams(createFrameParams(161, 81, 521, 537));
		bcancle.setFocusable(true);
		bok.setBackgroundResource(R.drawable.parent_control_save_selector);
		bcancle.setBackgroundResource(R.drawable.parent_control_return_selector);
		bok.setOnClickListener(this);
		bcancle.setOnClickListener(this);
		ClickSoundHelper.bindClickSound(bok, R.raw.clickenter, (ItemListActivity) context);
		ClickSoundHelper.bindClickSound(bcancle, R.raw.clickreturn, (ItemListActivity) context);
		// Each case sizes and wires only the views that exist in its own layout, so adding a
		// screen means adding a case both here and in onClick.
		switch (tag) {
		case R.layout.activity_item_detail_user_timemanagement:
			title_line.setLayoutParams(createFrameParams(314, 6, 30, 86));
			tempView = (ImageView) rootView.findViewById(R.id.lbName_time);
			tempView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			tempView.setLayoutParams(createFrameParams(134, 32, 34, 49));
			tempView.setImageResource(R.drawable.lb_time);

			TimeManagementSlipButton tmsb = (TimeManagementSlipButton) rootView
					.findViewById(R.id.tmsb);
			tmsb.setLayoutParams(createFrameParams(134, 126, 132, 108));
			// Restores the switch from the "time_management" preference that onClick writes on OK.
			tmsb.setCheck(PrefsUtils.getBoolean(context, "time_management"));
			tempView = (ImageView) rootView.findViewById(R.id.lb1timemanagement);
			tempView.setLayoutParams(createFrameParams(177, 30, 136, 205));
			RelativeLayout t1rl = (RelativeLayout) rootView.findViewById(R.id.t1rl);
			t1rl.setLayoutParams(createFrameParams(687, 55, 136, 243));
			// Space left in t1rl after six 47-unit cells, split into five gaps. For example, at
			// scale 1.5: (1030 − 423) / 5 = 121 px. The value is passed below as an already-scaled
			// margin.
			int t1rlchildtotleWidth = (int) (screenUtils.getScale() * 47.0F * 6.0F);
			int space = (t1rl.getLayoutParams().width - t1rlchildtotleWidth) / 5;
			RelativeLayout t2rl = (RelativeLayout) rootView.findViewById(R.id.t2rl);
			t2rl.setLayoutParams(createFrameParams(687, 52, 136, 408));
			RelativeLayout lbt1rl = (RelativeLayout) rootView.findViewById(R.id.lbt1rl);
			lbt1rl.setLayoutParams(createFrameParams(717, 52, 136, 295));
			RelativeLayout lbt21rl = (RelativeLayout) rootView.findViewById(R.id.lbt21rl);
			lbt21rl.setLayoutParams(createFrameParams(717, 52, 136, 460));
			// Walks t1rl by index and takes the same index from t2rl and the two label rows. t2rl
			// needs at least as many children, while lb1 and lb2 may be null for trailing indices.
			for (int j = 0; j < t1rl.getChildCount(); j++) {
				TextView t1 = (TextView) t1rl.getChildAt(j);
				TextView t2 = (TextView) t2rl.getChildAt(j);
				t1.setTag(j);
				t2.setTag(j);
				TextView lb1 = (TextView) lbt1rl.getChildAt(j);
				TextView lb2 = (TextView) lbt21rl.getChildAt(j);
				float labelSize = 28.0F * screenUtils.getScale();
				if (lb1 != null) {
					lb1.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelSize);
				}
				if (lb2 != null) {
					lb2.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelSize);
				}
				// A stored 0 counts as unset. It is replaced by 1 and written back, so the first
				// real option starts highlighted. The same rule applies to "XXTime" below.
				int syval = PrefsUtils.getInt(context, "SYTime");
				if (syval == 0) {
					syval = 1;
					PrefsUtils.putInt(context, "SYTime", 1);
				}
				// Highlights the child whose index tag equals the saved option. Child 0 is the bar
				// and can never match, because the value is never left at 0.
				if (syval == (Integer) t1.getTag()) {
					t1.setBackgroundResource(R.drawable.time_2);
				}
				int xxval = PrefsUtils.getInt(context, "XXTime");
				if (xxval == 0) {
					xxval = 1;
					PrefsUtils.putInt(context, "XXTime", 1);
				}
				if (xxval == (Integer) t2.getTag()) {
					t2.setBackgroundResource(R.drawable.time_2);
				}
				// Child 0 is a 680 × 13 bar centered in its row. t1 and t2 share one params
				// object, so a later change to it would move both bars.
				if (j == 0) {
					RelativeLayout.LayoutParams tempParams = createRelativeParamsScaled(
							680, 13, 0, 0);
					tempParams.addRule(RelativeLayout.CENTER_HORIZONTAL,
							RelativeLayout.TRUE);
					tempParams.addRule(RelativeLayout.CENTER_VERTICAL,
							RelativeLayout.TRUE);
					t1.setTag(j);
					t1.setLayoutParams(tempParams);
					// Child 1 starts aligned to the left edge of the bar, and every later child
					// chains RIGHT_OF the child before it.
					t2.setLayoutParams(tempParams);
					tempParams = createRelativeParamsScaled(94, 49, 0, 0);
					tempParams.addRule(RelativeLayout.CENTER_VERTICAL,
							RelativeLayout.TRUE);
					lb1.setLayoutParams(tempParams);
					lb2.setLayoutParams(tempParams);
				} else if (j == 1) {
					RelativeLayout.LayoutParams tempParams = createRelativeParamsScaled(
							47, 49, 0, 0);
					tempParams.addRule(RelativeLayout.ALIGN_LEFT,
							t1rl.getChildAt(j - 1).getId());
					tempParams.addRule(RelativeLayout.CENTER_VERTICAL,
							RelativeLayout.TRUE);
					t1.setLayoutParams(tempParams);
					t1.setOnClickListener(new SyTimeFirstOptionClickListener(this));
					t2.setOnClickListener(new XxTimeFirstOptionClickListener(this));

					// Copying through the MarginLayoutParams constructor keeps size and margins
					// but not the relative rules, so the rules for t2 are added again to point at
					// its own row.
					tempParams = new RelativeLayout.LayoutParams((ViewGroup.MarginLayoutParams) tempParams);
					tempParams.addRule(RelativeLayout.ALIGN_LEFT,
							t2rl.getChildAt(j - 1).getId());
					tempParams.addRule(RelativeLayout.CENTER_VERTICAL,
							RelativeLayout.TRUE);
					t2.setLayoutParams(tempParams);
					tempParams = createRelativeParams(94, 49, space, 0, false);
					tempParams.addRule(RelativeLayout.ALIGN_TOP,
							lbt1rl.getChildAt(j - 1).getId());
					tempParams.addRule(RelativeLayout.RIGHT_OF,
							lbt1rl.getChildAt(j - 1).getId());
					// Moves the label left by half its width plus 20 scaled units, so that it sits
					// under the first cell rather than after the spacing gap.
					tempParams.leftMargin = (int) (tempParams.leftMargin
							- tempParams.width / 2 - 20.0F * screenUtils.getScale());
					lb1.setLayoutParams(tempParams);

					tempParams = new RelativeLayout.LayoutParams((ViewGroup.MarginLayoutParams) tempParams);
					tempParams.addRule(RelativeLayout.ALIGN_TOP,
							lbt21rl.getChildAt(j - 1).getId());
					tempParams.addRule(RelativeLayout.RIGHT_OF,
							lbt21rl.getChildAt(j - 1).getId());
					lb2.setLayoutParams(tempParams);

				} else {
					// Each later cell is placed `space` pixels to the right of the cell before it.
					// Only children from index 2 onward get the "other option" listeners, and
					// child 1 gets the "first option" ones.
					RelativeLayout.LayoutParams tempParams = createRelativeParams(
							47, 49, space, 0, false);
					tempParams.addRule(RelativeLayout.ALIGN_TOP,
							t1rl.getChildAt(j - 1).getId());
					tempParams.addRule(RelativeLayout.RIGHT_OF,
							t1rl.getChildAt(j - 1).getId());
					t1.setLayoutParams(tempParams);
					t1.setTag(j);
					t1.setOnClickListener(new SyTimeOtherOptionClickListener(this));

					tempParams = new RelativeLayout.LayoutParams((ViewGroup.MarginLayoutParams) tempParams);
					tempParams.addRule(RelativeLayout.ALIGN_TOP,
							t2rl.getChildAt(j - 1).getId());
					tempParams.addRule(RelativeLayout.RIGHT_OF,
							t2rl.getChildAt(j - 1).getId());
					t2.setLayoutParams(tempParams);
					t2.setOnClickListener(new XxTimeOtherOptionClickListener(this));
					tempParams = createRelativeParams(94, 49, space, 0, false);
					tempParams.addRule(RelativeLayout.ALIGN_TOP,
							lbt1rl.getChildAt(j - 1).getId());
					tempParams.addRule(RelativeLayout.RIGHT_OF,
							lbt1rl.getChildAt(j - 1).getId());
					// Shifts each label left by half its own width, so that its center lines up
					// with the gap-based cell position.
					tempParams.leftMargin -= tempParams.width / 2;
					if (lb1 != null) {
						lb1.setLayoutParams(tempParams);
					}

					tempParams = new RelativeLayout.LayoutParams((ViewGroup.MarginLayoutParams) tempParams);
					tempParams.addRule(RelativeLayout.ALIGN_TOP,
							lbt21rl.getChildAt(j - 1).getId());
					tempParams.addRule(RelativeLayout.RIGHT_OF,
							lbt21rl.getChildAt(j - 1).getId());
					if (lb2 != null) {
						lb2.setLayoutParams(tempParams);
					}

				}
			}

			tempView = (ImageView) rootView.findViewById(R.id.lb2timemanagement);
			tempView.setLayoutParams(createFrameParams(177, 30, 136, 370));
			tempView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			tempView.setImageResource(R.drawable.time_7);
			break;
		case R.layout.activity_item_detail_user_learningplan:
			// Runs before the grid is filled, so a plan saved in an earlier week is deleted and
			// the query below reads an empty table.
			checkStudyWeek();
			title_line.setLayoutParams(createFrameParams(314, 6, 30, 86));
			tempView = (ImageView) rootView.findViewById(R.id.lbName_splan);
			tempView.setLayoutParams(createFrameParams(134, 32, 34, 49));
			FrameLayout frameLayout = (FrameLayout) rootView
					.findViewById(R.id.item_detail_scrollview);
			frameLayout.setLayoutParams(createFrameParams(877, 409, 41, 103));
			FrameLayout.LayoutParams framLayout_params = (FrameLayout.LayoutParams) frameLayout
					.getLayoutParams();
			int heightgap = ((FrameLayout.LayoutParams) bcancle
					.getLayoutParams()).topMargin
					- (framLayout_params.topMargin + framLayout_params.height);
			// 计算并拉伸frameLayout
			if (heightgap > 50) {
				// For example, an 80 px gap above the buttons adds 60 px of height, leaving a
				// quarter of the gap free.
				framLayout_params.height = heightgap * 3 / 4
						+ framLayout_params.height;
				frameLayout.setLayoutParams(framLayout_params);
			}
			// Heights split into 68 tenths: six plan rows of 10 and a header of 8. For example,
			// height 600 gives spareTH 16, rowHeight 88, headerBase 70 and ThH 69, and 69 + 6 × 88
			// = 597.
			int spareTH = frameLayout.getLayoutParams().height * 10 % 68;
			int rowHeight = (frameLayout.getLayoutParams().height * 10 - spareTH) / 68;
			// The remainder pixels go to the header row, in the same way the width remainder goes
			// to the first column.
			int headerBase = rowHeight * 8 / 10;
			int ThH = spareTH / 10 + headerBase - 2;

			// Same 82-tenths column split that layoutTimeHeader uses, so the header images and the
			// grid cells share column widths.
			int CFTW = frameLayout.getLayoutParams().width * 10 % 82;
			int TFW = (frameLayout.getLayoutParams().width * 10 - CFTW) / 82;
			int firstColBase = TFW * 6 / 5;
			int firstColWidth = CFTW / 10 + firstColBase - 2;

			RelativeLayout rlHeader = (RelativeLayout) rootView
					.findViewById(R.id.rlHeaderForStudyPlan);
			// Puts the header strip over the top-left of the frame at the frame's full width.
			// layoutTimeHeader then fills it.
			FrameLayout.LayoutParams l = (FrameLayout.LayoutParams) rlHeader
					.getLayoutParams();
			l.height = ThH;
			l.width = frameLayout.getLayoutParams().width;
			l.leftMargin = ((FrameLayout.LayoutParams) frameLayout
					.getLayoutParams()).leftMargin;
			l.topMargin = ((FrameLayout.LayoutParams) frameLayout
					.getLayoutParams()).topMargin;
			rlHeader.setLayoutParams(l);
			layoutTimeHeader(rootView, l.width, ThH);

			TableRow.LayoutParams params = new TableRow.LayoutParams(
					TableRow.LayoutParams.WRAP_CONTENT,
					TableRow.LayoutParams.WRAP_CONTENT);
			TableRow rowTR = new TableRow(context);
			TableLayout table_fixed = (TableLayout) rootView
					.findViewById(R.id.fixed_column);
			TableLayout table_scroll = (TableLayout) rootView
					.findViewById(R.id.scrollable_part);
			int weeks = 0;
			// Both maps are keyed by the stored week index, 0–41. One holds the module name and
			// the other the alreadylearn flag.
			HashMap<String, String> planTimes3 = new HashMap<String, String>();
			HashMap<String, String> filedvalue = new HashMap<String, String>();
			ContentResolver contentResolver = context.getContentResolver();
			Cursor cursor = contentResolver.query(StudyProvider.learningPlanUri,
					new String[] { "week", "name", "alreadylearn" }, null, null,
					null);
			while (cursor.moveToNext()) {
				planTimes3.put(cursor.getString(0), cursor.getString(1));
				filedvalue.put(cursor.getString(0), cursor.getString(2));
			}
			cursor.close();
			// index doubles as the inner column counter. Only before the first row is it 0, so
			// only row 0 gets the header height. After each inner loop it is 8.
			int index = 0;
			String learned = "0";
			// Row 0 is the header, and rows 1–6 are time slots. weeks is the row number, not a
			// weekday.
			for (int i = 0; i < 7; i++) {
				weeks = i;
				int cellwidth;
				if (weeks != 0) {
					cellwidth = TFW;
				} else {
					cellwidth = firstColWidth;
				}
				int cellheight;
				// Worked trace: row 0 reads index 0 and gets ThH. Every later row sees index 8,
				// left over from the loop before, and gets rowHeight.
				if (index == 0) {
					cellheight = ThH;
				} else {
					cellheight = rowHeight;
				}

				// 第一列 创建要显示的内容
				TextView tv = createModuleText("00:00~00:00", cellwidth,
						cellheight, fontScale, weeks, index);
				// Case 0 keeps the "" that text starts with, which replaces the placeholder. Cases
				// 1–6 read "timePlan" plus the row number, which onClick saves.
				switch (i) {
				case 0:
					FrameLayout.LayoutParams cellParams = createFrameParams(124,
							cellheight, 0, 0);
					cellParams.width = cellwidth;
					cellParams.height = ThH;
					tv.setLayoutParams(cellParams);
					tv.setTag("title");
					tv.setBackgroundResource(R.drawable.hv_title_1);
					break;
				case 1:
					// A stored single space counts as unset, and a per-row default string is shown
					// instead.
					text = PrefsUtils.getString(context, "timePlan" + weeks);
					if (text.equals(" ")) {
						text = getResources()
								.getString(
										R.string.t7_learningplan_fragment_ParentalControl);
					}
					tv.setFocusable(true);
					// Row 1's time cell takes the initial focus so that key navigation starts
					// inside the grid.
					tv.requestFocus();
					tv.setOnKeyListener(keyListener);
					tv.setOnFocusChangeListener(focusListener);
					tv.setTag("time");

					ClickSoundHelper.bindClickSound(tv, R.raw.clickpop,
							(ItemListActivity) context);
					break;
				case 2:
					text = PrefsUtils.getString(context, "timePlan" + weeks);
					if (text.equals(" ")) {
						text = getResources()
								.getString(
										R.string.t8_learningplan_fragment_ParentalControl);
					}
					tv.setFocusable(true);
					tv.setOnKeyListener(keyListener);
					tv.setOnFocusChangeListener(focusListener);
					tv.setTag("time");

					ClickSoundHelper.bindClickSound(tv, R.raw.clickpop,
							(ItemListActivity) context);
					break;
				case 3:
					text = PrefsUtils.getString(context, "timePlan" + weeks);
					if (text.equals(" ")) {
						text = getResources()
								.getString(
										R.string.t12_learningplan_fragment_ParentalControl);
					}
					tv.setFocusable(true);
					tv.setOnKeyListener(keyListener);
					tv.setOnFocusChangeListener(focusListener);
					tv.setTag("time");

					ClickSoundHelper.bindClickSound(tv, R.raw.clickpop,
							(ItemListActivity) context);
					break;
				case 4:
					text = PrefsUtils.getString(context, "timePlan" + weeks);
					if (text.equals(" ")) {
						text = getResources()
								.getString(
										R.string.t14_learningplan_fragment_ParentalControl);
					}
					tv.setFocusable(true);
					tv.setOnKeyListener(keyListener);
					tv.setOnFocusChangeListener(focusListener);
					tv.setTag("time");

					ClickSoundHelper.bindClickSound(tv, R.raw.clickpop,
							(ItemListActivity) context);
					break;
				case 5:
					text = PrefsUtils.getString(context, "timePlan" + weeks);
					if (text.equals(" ")) {
						text = getResources()
								.getString(
										R.string.t18_learningplan_fragment_ParentalControl);
					}
					tv.setFocusable(true);
					tv.setOnKeyListener(keyListener);
					tv.setOnFocusChangeListener(focusListener);
					tv.setTag("time");

					ClickSoundHelper.bindClickSound(tv, R.raw.clickpop,
							(ItemListActivity) context);
					break;
				case 6:
					tv.setFocusable(true);
					tv.setOnKeyListener(keyListener);
					tv.setOnFocusChangeListener(focusListener);

					text = PrefsUtils.getString(context, "timePlan" + weeks);
					if (text.equals(" ")) {
						text = getResources()
								.getString(
										R.string.t20_learningplan_fragment_ParentalControl);
					}
					tv.setTag("time");

					ClickSoundHelper.bindClickSound(tv, R.raw.clickpop,
							(ItemListActivity) context);
					break;
				default:
					break;
				}
				// Cells in the first column are as wide as the row's cellwidth: firstColWidth in
				// the header row and TFW in the others.
				tv.setText(text);
				tv.setWidth(cellwidth);
				table_fixed.addView(tv);

				rowTR = new TableRow(context);
				rowTR.setLayoutParams(params);
				rowTR.setGravity(Gravity.CENTER);
				// 其余列 创建要显示的内容
				for (index = 1; index < 8; index++) {
					// Columns 1–7. Header cells stay blank, and plan cells look up both maps by
					// cellIndex.
					if (weeks == 0) {
						switch (index) {
						case 1:
							text = "";
							break;
						case 2:
							text = "";
							break;
						case 3:
							text = "";
							break;
						case 4:
							text = "";
							break;
						case 5:
							text = "";
							break;
						case 6:
							text = "";
							break;
						case 7:
							text = "";
							break;
						default:
							break;
						}
					} else {
						// Works out to 7 × (row − 1) + (column − 1), covering 0–41. For example,
						// row 2, column 3 gives 9. onClick uses the same formula when saving.
						int cellIndex = weeks - 1 + ((weeks - 1) * 6 + (index - 1));
						text = planTimes3.get(String.valueOf(cellIndex));
						learned = filedvalue.get(String.valueOf(cellIndex));
					}

					tv = createModuleText(text, TFW, cellheight,
							fontScale, weeks, index);

					// Header cells are tagged "title" so onClick ignores them. Header cell 7 keeps
					// the hv_bg background set by createModuleText.
					if (weeks == 0) {
						if (index != 7) {
							tv.setBackgroundResource(R.drawable.hv_title_1);
						}
						tv.setTag("title");
					} else {
						tv.setFocusable(true);
						tv.setOnKeyListener(keyListener);
						tv.setOnFocusChangeListener(focusListener);
						tv.setTag("module");

						ClickSoundHelper.bindClickSound(tv, R.raw.clickpop,
								(ItemListActivity) context);

						// The key matches the i + "_" + column key that onClick uses to look up
						// planValues.
						String key = weeks + "_" + index;
						if (text != null && !text.equals("")) {
							moduleTimes.put(key, text);
						}
						// learned carries over from the last cell looked up when a slot has no
						// stored row. It is null only until some cell finds a value.
						planValues.put(key, learned);
						tv.addTextChangedListener(new ResetValueTextWatcher(this, key));
					}

					rowTR.addView(tv);

				}
				table_scroll.addView(rowTR);
			}
			break;
		case R.layout.activity_item_detail_user_appmanagement:
			tempView = (ImageView) rootView.findViewById(R.id.lbName_appmanagment);
			tempView.setLayoutParams(createFrameParams(199, 32, 34, 49));
			FrameLayout flAppManager = (FrameLayout) rootView.findViewById(R.id.fllvapp);
			flAppManager.setVisibility(View.VISIBLE);
			// The frame is 889 × 388 design units, and the list inside it is 859 wide with a
			// 15-unit inset.
			FrameLayout.LayoutParams bs = createFrameParams(889, 388, 45, 124);
			flAppManager.setLayoutParams(bs);
			ListView lv = (ListView) rootView.findViewById(R.id.lvappmanagment);
			FrameLayout.LayoutParams lvl = createFrameParams(859, 388, 15, 0);
			// Distance from the frame's bottom to the cancel button. Above 50 px, three quarters
			// of it is added to both the frame and the list.
			int gap = ((FrameLayout.LayoutParams) bcancle.getLayoutParams())
					.topMargin - (((FrameLayout.LayoutParams) flAppManager
					.getLayoutParams()).height + ((FrameLayout.LayoutParams) flAppManager
					.getLayoutParams()).topMargin);
			/* 现在的ListView底部跟按钮间有距离，拉伸 */
			if (gap > 50) {
				bs.height += gap * 3 / 4;
				lvl.height = gap * 3 / 4 + lvl.height;
			}
			flAppManager.setLayoutParams(bs);
			// The activity handler then runs DelayedViewUpdater with the root view only after this
			// method has returned.
			lv.setLayoutParams(lvl);
			((ItemListActivity) context).handler.post(new DelayedViewUpdater(this, rootView));
			break;
		case R.layout.activity_item_detail_user_regsiter:
			bok.setBackgroundResource(R.drawable.userreg_login_selector);
			tempView = (ImageView) rootView.findViewById(R.id.lb_usg);
			tempView.setLayoutParams(createFrameParams(134, 32, 34, 49));
			tempView = (ImageView) rootView.findViewById(R.id.lbName_userRegister);
			tempView.setLayoutParams(createFrameParams(143, 42, 160, 125));
			EditText input_text = (EditText) rootView.findViewById(R.id.etName_userRegister);
			input_text.setLayoutParams(createFrameParams(356, 84, 327, 112));
			input_text.setGravity(Gravity.CENTER_VERTICAL);
			input_text.setFocusable(true);
			// The XML text size is reused for all three fields. For example, 30 px at scale 1.5
			// with scaleFactor 2 becomes 22.5 px.
			float textSize = input_text.getTextSize();
			input_text.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					(float) (screenUtils.getScale() * textSize / scaleFactor));
			// The name field starts from the cached account name or, failing that, the stored
			// user-info name.
			input_text.setText(getCurrentUserName());
			tempView = (ImageView) rootView.findViewById(R.id.lbClass_userRegister);
			tempView.setLayoutParams(createFrameParams(143, 42, 160, 230));

			tempView = (ImageView) rootView.findViewById(R.id.lbuseregname);
			tempView.setLayoutParams(createFrameParams(144, 49, 160, 344));
			EditText account_text = (EditText) rootView.findViewById(R.id.etuseregname);
			account_text.setLayoutParams(createFrameParams(356, 84, 327, 338));
			account_text.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					(float) (screenUtils.getScale() * textSize / scaleFactor));
			// The account and password fields are filled from the account object's path and title.
			account_text.setText(MyApplication.getInstance().getUserAccount().getPath());
			account_text.setFocusable(true);
			Button button = (Button) rootView.findViewById(R.id.URreg);
			button.setOnClickListener(new NameSubmitClickListener(this, rootView));
			button.setLayoutParams(createFrameParams(137, 59, 690, 344));

			tempView = (ImageView) rootView.findViewById(R.id.lbuserregpw);
			tempView.setLayoutParams(createFrameParams(140, 39, 160, 460));

			input_text = (EditText) rootView.findViewById(R.id.etuserregpw);
			input_text.setLayoutParams(createFrameParams(356, 84, 327, 443));
			input_text.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					(float) (textSize * screenUtils.getScale() / scaleFactor));
			input_text.setText(MyApplication.getInstance().getUserAccount().getTitle());
			input_text.setFocusable(true);
			Button findPwButton = (Button) rootView.findViewById(R.id.URfindPW);
			findPwButton.setLayoutParams(createFrameParams(137, 59, 690, 449));
			// The recovery button is disabled, but it still gets its sound and click listener.
			findPwButton.setEnabled(false);
			ClickSoundHelper.bindClickSound(button, R.raw.clickpop,
					(ItemListActivity) context);
			ClickSoundHelper.bindClickSound(findPwButton, R.raw.clickpop,
					(ItemListActivity) context);
			findPwButton.setOnClickListener(new PasswordRecoveryClickListener(this, account_text));
			RelativeLayout rg = (RelativeLayout) rootView.findViewById(R.id.rgClass);
			rg.setLayoutParams(createFrameParams(490, 170, 327, 211));
			// selectedClass is a child index in rgClass. Only the child with that index gets the
			// pressed background.
			selectedClass = PrefsUtils.getInt(getActivity(), "ClassSelect");
			// Two children per option (button then text), so child 6 gives class 3.
			selectedClassIndex = selectedClass / 2;
			for (int i = 0; i < rg.getChildCount(); i++) {
				View childView = rg.getChildAt(i);
				childView.setTag(i);
				ClickSoundHelper.bindClickSound(childView, R.raw.clickenter,
						(ItemListActivity) context);
				// Every child's tag holds its index, which the radio listeners can read.
				if (selectedClass == i) {
					childView.setBackgroundResource(R.drawable.radiobtn_press);
				}
				// 偶数位是单选按钮，奇数位是其后的文字
				if ((i & 1) == 0) {
					childView.setFocusable(true);
					childView
							.setOnFocusChangeListener(new RadioFocusListener(this, rg));
					// Worked grid: buttons 0, 2, 4 and 6 sit at (10,0), (210,0), (10,60) and
					// (210,60), so the first row of options comes before the second.
					RelativeLayout.LayoutParams tempParams = createRelativeParamsScaled(34, 34,
							i % 4 == 0 ? 10 : 210, i / 2 > 1 ? 60 : 0);
					childView.setLayoutParams(tempParams);

					childView
							.setOnClickListener(new RadioItemClickListener(this));
				} else {
					// Text children 1, 3, 5 and 7 land at (50,0), (250,0), (50,60) and (250,60).
					// ceil(i / 3) exceeds 1 only from i = 5 onward.
					RelativeLayout.LayoutParams tempParams = createRelativeParamsScaled(82, 37,
							i % 4 > 1 ? 250 : 50,
							Math.ceil(i / 3.0) > 1.0 ? 60 : 0);
					childView.setLayoutParams(tempParams);
					childView
							.setOnClickListener(new RadioPreviousItemClickListener(this));
				}
			}

			bok.setOnClickListener(this);
			bcancle.setOnClickListener(this);
			break;
		case R.layout.activity_item_detail_user_monitor:
			title_line.setLayoutParams(createFrameParams(314, 6, 30, 86));
			// Moves the cancel button to x 400. This screen's OK button keeps its common position
			// and still gets the shared listener.
			bcancle.setLayoutParams(createFrameParams(161, 81, 400, 537));
			tempView = (ImageView) rootView.findViewById(R.id.lbName_monitor);
			tempView.setLayoutParams(createFrameParams(134, 32, 34, 49));
			FrameLayout frameLayout_monitor = (FrameLayout) rootView
					.findViewById(R.id.flmonitor);
			frameLayout_monitor
					.setLayoutParams(createFrameParams(878, 409, 37, 103));
			FrameLayout.LayoutParams monitor_layout_params = (FrameLayout.LayoutParams) frameLayout_monitor
					.getLayoutParams();
			// Same stretch rule as the app list: a gap above 50 px grows the frame by three
			// quarters of the gap.
			gap = ((FrameLayout.LayoutParams) bcancle.getLayoutParams()).topMargin
					- (monitor_layout_params.topMargin + monitor_layout_params.height);
			if (gap > 50) {
				monitor_layout_params.height = gap * 3 / 4
						+ monitor_layout_params.height;
			}
			frameLayout_monitor.setLayoutParams(monitor_layout_params);
			ImageView lb = (ImageView) rootView.findViewById(R.id.lbdata_monitor);
			lb.setLayoutParams(createRelativeParamsScaled(182, 48, 0, 0));
			ImageView lbdata_monitor = (ImageView) rootView
					.findViewById(R.id.lbdata_monitor1);
			lbdata_monitor
					.setLayoutParams(createRelativeParamsScaled(42, 23, 0, 4));
			RelativeLayout.LayoutParams tempImageViewParams = (RelativeLayout.LayoutParams) lbdata_monitor
					.getLayoutParams();
			// Centers the icon inside the date header. Its top is the scaled 4-unit offset plus
			// half the height difference.
			tempImageViewParams.leftMargin = (lb.getLayoutParams().width - lbdata_monitor
					.getLayoutParams().width) / 2;
			tempImageViewParams.topMargin = tempImageViewParams.topMargin
					+ (lb.getLayoutParams().height - lbdata_monitor
					.getLayoutParams().height) / 2;
			lbdata_monitor.setLayoutParams(tempImageViewParams);
			ImageView lbdata_monitor_gap = (ImageView) rootView
					.findViewById(R.id.lbdata_monitor_gap);
			RelativeLayout.LayoutParams tempparams = createRelativeParamsScaled(
					8, 33, 0, 8);
			tempparams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.lbdata_monitor);
			lbdata_monitor_gap.setLayoutParams(tempparams);
			ImageView lbtime_monitor = (ImageView) rootView
					.findViewById(R.id.lbtime_monitor);
			// Each following header starts at the summed widths of the headers before it, and each
			// has a gap bar aligned to its right edge.
			tempparams = createRelativeParamsScaled(195, 48, 0, 0);
			tempparams.leftMargin = lb.getLayoutParams().width;
			lbtime_monitor.setLayoutParams(tempparams);
			lbdata_monitor = (ImageView) rootView
					.findViewById(R.id.lbtime_monitor1);
			lbdata_monitor.setLayoutParams(createRelativeParamsScaled(42, 23,
					0, 4));
			tempImageViewParams = (RelativeLayout.LayoutParams) lbdata_monitor
					.getLayoutParams();
			tempImageViewParams.leftMargin = lb.getLayoutParams().width
					+ (lbtime_monitor.getLayoutParams().width - lbdata_monitor
					.getLayoutParams().width) / 2;
			tempImageViewParams.topMargin = tempImageViewParams.topMargin
					+ (lbtime_monitor.getLayoutParams().height - lbdata_monitor
					.getLayoutParams().height) / 2;
			lbdata_monitor.setLayoutParams(tempImageViewParams);
			lbdata_monitor_gap = (ImageView) rootView
					.findViewById(R.id.lbdata_monitor_gap1);
			tempparams = createRelativeParamsScaled(8, 33, 0, 8);
			tempparams.addRule(RelativeLayout.ALIGN_RIGHT,
					R.id.lbtime_monitor);
			lbdata_monitor_gap.setLayoutParams(tempparams);
			ImageView lbmodulename_monitor = (ImageView) rootView
					.findViewById(R.id.lbmodulename_monitor);
			tempparams = createRelativeParamsScaled(250, 48, 0, 0);
			tempparams.leftMargin = lb.getLayoutParams().width
					+ lbtime_monitor.getLayoutParams().width;
			lbmodulename_monitor.setLayoutParams(tempparams);
			lbdata_monitor = (ImageView) rootView
					.findViewById(R.id.lbmodulename_monitor1);
			lbdata_monitor.setLayoutParams(createRelativeParamsScaled(93, 24,
					0, 4));
			tempImageViewParams = (RelativeLayout.LayoutParams) lbdata_monitor
					.getLayoutParams();
			tempImageViewParams.leftMargin = ((RelativeLayout.LayoutParams) lbmodulename_monitor
					.getLayoutParams()).leftMargin
					+ (lbmodulename_monitor.getLayoutParams().width - lbdata_monitor
					.getLayoutParams().width) / 2;
			tempImageViewParams.topMargin = tempImageViewParams.topMargin
					+ (lbmodulename_monitor.getLayoutParams().height - lbdata_monitor
					.getLayoutParams().height) / 2;
			lbdata_monitor.setLayoutParams(tempImageViewParams);
			lbdata_monitor_gap = (ImageView) rootView
					.findViewById(R.id.lbdata_monitor_gap2);
			tempparams = createRelativeParamsScaled(8, 33, 0, 8);
			tempparams.addRule(RelativeLayout.ALIGN_RIGHT,
					R.id.lbmodulename_monitor);
			lbdata_monitor_gap.setLayoutParams(tempparams);
			ImageView lbstudytime_monitor = (ImageView) rootView
					.findViewById(R.id.lbstudytime_monitor);
			tempparams = createRelativeParamsScaled(249, 48, 0, 0);
			tempparams.leftMargin = lb.getLayoutParams().width
					+ lbtime_monitor.getLayoutParams().width
					+ lbmodulename_monitor.getLayoutParams().width;
			lbstudytime_monitor.setLayoutParams(tempparams);
			lbdata_monitor = (ImageView) rootView
					.findViewById(R.id.lbstudytime_monitor1);
			lbdata_monitor.setLayoutParams(createRelativeParamsScaled(179, 24,
					0, 4));
			tempImageViewParams = (RelativeLayout.LayoutParams) lbdata_monitor
					.getLayoutParams();
			tempImageViewParams.leftMargin = ((RelativeLayout.LayoutParams) lbstudytime_monitor
					.getLayoutParams()).leftMargin
					+ (lbstudytime_monitor.getLayoutParams().width - lbdata_monitor
					.getLayoutParams().width) / 2;
			tempImageViewParams.topMargin = tempImageViewParams.topMargin
					+ (lbstudytime_monitor.getLayoutParams().height - lbdata_monitor
					.getLayoutParams().height) / 2;
			lbdata_monitor.setLayoutParams(tempImageViewParams);

			// The header row is inflated separately, with a black background and a fixed 48-unit
			// height.
			View viewHeader = ViewInflater.inflate2(getLayoutInflater(getArguments())
					.getContext(), R.layout.listview_header_user_monitor);
			viewHeader.setLayoutParams(createFrameParams(FrameLayout.LayoutParams.FILL_PARENT,
					48, 0, 0));
			viewHeader.setBackgroundColor(Color.BLACK);

			lv = (ListView) rootView.findViewById(R.id.lvmonitor);
			// The list starts below the header. Its height is the scaled 409 plus the header
			// height.
			bs = createFrameParams(FrameLayout.LayoutParams.FILL_PARENT, 409,
					0, 0);
			bs.topMargin = viewHeader.getLayoutParams().height;
			bs.height = viewHeader.getLayoutParams().height + bs.height;
			lv.setLayoutParams(bs);
			// A frame taller than the list is reset to the list height plus 50 scaled units. For
			// example, at scale 1.5 with list 685 and frame 700: 75 − 15 + 700 = 760 = 685 + 75.
			if (monitor_layout_params.height > bs.height) {
				int extraHeight = (int) (screenUtils.getScale() * 50.0F);
				monitor_layout_params.height = extraHeight
						- (monitor_layout_params.height - bs.height)
						+ monitor_layout_params.height;
				frameLayout_monitor.setLayoutParams(monitor_layout_params);
			}
			((ItemListActivity) context).handler.post(new ShowViewRunnable(this,
					rootView));
			break;
		case R.layout.activity_item_detail_user_passwd:
			tempView = (ImageView) rootView.findViewById(R.id.lbName_userpasswd);
			tempView.setLayoutParams(createFrameParams(134, 32, 34, 49));
			EditText et = (EditText) rootView.findViewById(R.id.etusernewpasswd);
			et.setLayoutParams(createFrameParams(355, 84, 284, 193));

			// Both password fields share this one Drawable, so the bounds set here apply to the
			// icon in each field.
			Drawable leftDrawable = getResources().getDrawable(
					R.drawable.pwd_left_1);
			leftDrawable.setBounds(0, 0, (int) (60.0F * screenUtils.getScale()),
					(int) (48.0F * screenUtils.getScale()));
			et.setCompoundDrawables(leftDrawable, null, null, null);

			EditText et2 = (EditText) rootView
					.findViewById(R.id.etuserConfirmatorpasswd);
			FrameLayout.LayoutParams et_params = createFrameParams(
					355, 84, 284, 325);
			et2.setCompoundDrawables(leftDrawable, null, null, null);
			float ettextSize = et.getTextSize();
			et.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					(float) (screenUtils.getScale() * ettextSize / scaleFactor));
			et2.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					(float) (ettextSize * screenUtils.getScale() / scaleFactor));

			et2.setLayoutParams(et_params);
			break;
		default:
			break;
		}

		return rootView;
	}

	/**
	 * Scales sizes like the other helpers and returns a TableRow.LayoutParams typed as its
	 * LinearLayout parent class. Margins go through the per-axis scaleX and scaleY.
	 */
	public LinearLayout.LayoutParams createTableParams(int width, int height,
			int spleft, int spright) {
		int _width;
		int _height;
		if (width == FrameLayout.LayoutParams.FILL_PARENT) {
			_width = FrameLayout.LayoutParams.FILL_PARENT;
		} else if (width == FrameLayout.LayoutParams.WRAP_CONTENT) {
			_width = FrameLayout.LayoutParams.WRAP_CONTENT;
		} else {
			_width = (int) (screenUtils.getScale() * width);
		}
		if (height == FrameLayout.LayoutParams.FILL_PARENT) {
			_height = FrameLayout.LayoutParams.FILL_PARENT;
		} else if (height == FrameLayout.LayoutParams.WRAP_CONTENT) {
			_height = FrameLayout.LayoutParams.WRAP_CONTENT;
		} else {
			_height = (int) (screenUtils.getScale() * height);
		}

		TableRow.LayoutParams builder = new TableRow.LayoutParams(_width,
				_height);
		builder.leftMargin = (int) screenUtils.scaleX(spleft);
		builder.topMargin = (int) screenUtils.scaleY(spright);
		return builder;
	}

	/**
	 * Same as createTableParams except that the margins are multiplied by the uniform getScale().
	 * Only the time picker row uses it.
	 */
	public LinearLayout.LayoutParams createTableParamsScaled(int width,
			int height, int spleft, int spright) {
		int _width;
		int _height;
		if (width == FrameLayout.LayoutParams.FILL_PARENT) {
			_width = FrameLayout.LayoutParams.FILL_PARENT;
		} else if (width == FrameLayout.LayoutParams.WRAP_CONTENT) {
			_width = FrameLayout.LayoutParams.WRAP_CONTENT;
		} else {
			_width = (int) (screenUtils.getScale() * width);
		}
		if (height == FrameLayout.LayoutParams.FILL_PARENT) {
			_height = FrameLayout.LayoutParams.FILL_PARENT;
		} else if (height == FrameLayout.LayoutParams.WRAP_CONTENT) {
			_height = FrameLayout.LayoutParams.WRAP_CONTENT;
		} else {
			_height = (int) (screenUtils.getScale() * height);
		}
		TableRow.LayoutParams builder = new TableRow.LayoutParams(_width,
				_height);
		builder.leftMargin = (int) (screenUtils.getScale() * spleft);
		builder.topMargin = (int) (screenUtils.getScale() * spright);
		return builder;
	}

	/**
	 * Used for nearly every top-level placement. Sizes go through getScale(), margins through
	 * scaleX and scaleY, and the layout sentinels pass through unscaled.
	 */
	public FrameLayout.LayoutParams createFrameParams(int width, int height,
			int spleft, int spright) {
		int _width;
		int _height;
		if (width == FrameLayout.LayoutParams.FILL_PARENT) {
			_width = FrameLayout.LayoutParams.FILL_PARENT;
		} else if (width == FrameLayout.LayoutParams.WRAP_CONTENT) {
			_width = FrameLayout.LayoutParams.WRAP_CONTENT;
		} else {
			_width = (int) (screenUtils.getScale() * width);
		}
		if (height == FrameLayout.LayoutParams.FILL_PARENT) {
			_height = FrameLayout.LayoutParams.FILL_PARENT;
		} else if (height == FrameLayout.LayoutParams.WRAP_CONTENT) {
			_height = FrameLayout.LayoutParams.WRAP_CONTENT;
		} else {
			_height = (int) (screenUtils.getScale() * height);
		}

		FrameLayout.LayoutParams frame_layout_params = new FrameLayout.LayoutParams(
				_width, _height);
		frame_layout_params.leftMargin = (int) screenUtils.scaleX(spleft);
		frame_layout_params.topMargin = (int) screenUtils.scaleY(spright);
		return frame_layout_params;
	}

	public boolean isValidEmail(String email) {
		String regex = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(email);
		return matcher.matches();
	}

	/**
	 * Digits only, including the empty string. "" and "007" return true, while "-1" and "1.5"
	 * return false.
	 */
	public boolean isNumeric(String text) {
		return Pattern.compile("[0-9]*").matcher(text).matches();
	}

	/**
	 * Builds one grid cell at 25 sp, fixed to the given width and height. It is tagged "module"
	 * and clicks go to onClick. The fontSize, row and column arguments do not affect the result.
	 */
	public TextView createModuleText(String text, int _width, int _height,
			float fontSize, int row, int column) {

		moduleText = new TextView(context);
		moduleText.setText(text);
		moduleText.setTextColor(getResources().getColor(R.color.textcolor));
		moduleText.getPaint().setFakeBoldText(true);
		moduleText.setGravity(Gravity.CENTER);
		moduleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25.0F);
		// A null text, from a plan slot with no stored row, skips font fitting, so the cell stays
		// at 25 sp.
		if (text != null) {
			Paint p = moduleText.getPaint();
			// Fits a fixed sample string instead of the cell's own text, so cells of equal width
			// always end up with the same font size.
			float width = p.measureText("三字经(一)");// 得到字符串的宽度
			float fontsize = p.getTextSize();
			// Shrinks only when the sample is wider than the cell, then steps down 1 px until it
			// fits 90 % of the width. For example, a 106 px cell gets its font reduced until the
			// sample is at most 95 px wide.
			if (width > _width) {
				int textWidth = _width * 9 / 10;
				while (width > textWidth) {
					fontsize -= 1.0F;
					moduleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontsize);
					width = moduleText.getPaint().measureText("三字经(一)");
				}
			}
			moduleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontsize);
		}
		// Width and height are fixed here. The learning-plan code later sets the width again for
		// first-column cells.
		moduleText.setWidth(_width);
		moduleText.setHeight(_height);
		// Callers change the tag to "title" or "time" where needed. onClick sends each tag down a
		// different path.
		moduleText.setTag("module");
		moduleText.setBackgroundResource(R.drawable.hv_bg);
		moduleText.setOnClickListener(this);
		return moduleText;
	}

	/**
	 * Does nothing until a week has been stored. Otherwise, if now is outside the stored range, it
	 * deletes the plan and stores the current week.
	 */
	private void checkStudyWeek() {
		// A single space is the value these preferences hold when unset.
		if (!PrefsUtils.getString(context, "CFG_Start_Date").equals(" ")) {
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

			Calendar curTime = Calendar.getInstance();
			curTime.setTime(new Date());

			String beginString = PrefsUtils.getString(context, "CFG_Start_Date");
			Calendar beginTime = Calendar.getInstance();
			try {
				// A value that fails to parse leaves that calendar at the current time.
				beginTime.setTime(dateFormat.parse(beginString));
			} catch (ParseException e) {
				e.printStackTrace();
			}

			String endString = PrefsUtils.getString(context, "CFG_End_Date");
			Calendar endTime = Calendar.getInstance();
			try {
				endTime.setTime(dateFormat.parse(endString));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// 结束日当天也属于本周
			endTime.add(Calendar.DATE, 1);

			// The range runs from the start day's midnight to midnight after the end day. With a
			// Monday–Sunday range, any moment up to Sunday night still counts as inside.
			if (!(curTime.after(beginTime) && curTime.before(endTime))) {
				clearLearningPlan();
				saveCurrentWeekRange();
			}
		}
	}

	/**
	 * Called when the plan is saved, so the very first save records the week it belongs to.
	 */
	private void initStartDateIfBlank() {
		if (PrefsUtils.getString(context, "CFG_Start_Date").equals(" ")) {
			saveCurrentWeekRange();
		}
	}

	/**
	 * Moves back to this week's Monday and stores it together with the following Sunday, both as
	 * yyyy-MM-dd.
	 */
	private void saveCurrentWeekRange() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		calendar.setFirstDayOfWeek(Calendar.MONDAY);
		// DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, and setting the first day does not
		// change these numbers.
		int today = calendar.get(Calendar.DAY_OF_WEEK);
		int firstDayOfWeek = calendar.getFirstDayOfWeek();
		// Wednesday (4) gives 2 − 4 = −2, which steps back to Monday. Sunday (1) gives +1, which
		// is changed to −6 so it belongs to the week before.
		int dayOfWeek = firstDayOfWeek - today;
		if (dayOfWeek > 0) {
			// 周日属于从周一开始的本周
			dayOfWeek -= 7;
		}
		calendar.add(Calendar.DATE, dayOfWeek);

		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String beginDate = dateFormat.format(calendar.getTime());
		PrefsUtils.putString(context, "CFG_Start_Date", beginDate);
		// Six days after Monday is the Sunday that ends the range.
		calendar.add(Calendar.DATE, 6);
		String endDate = dateFormat.format(calendar.getTime());
		PrefsUtils.putString(context, "CFG_End_Date", endDate);
	}

	/**
	 * Empties the whole learningplan table in one transaction and then closes the database.
	 */
	private void clearLearningPlan() {
		StudyDatabaseHelper studyDatabaseHelper = StudyDatabaseHelper
				.getInstance(context);
		SQLiteDatabase db = studyDatabaseHelper.getWritableDatabase();
		String sql = "Delete from learningplan";
		SQLiteStatement stmt = db.compileStatement(sql);
		db.beginTransaction();
		stmt.executeUpdateDelete();
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
	}

	/**
	 * Shows a full-screen popup that asks for an account and a twice-entered password. Each field
	 * checks itself on focus change, and OK passes all three fields and the popup to
	 * RegisterClickListener.
	 */
	@SuppressWarnings("deprecation")
	final void showRegisterDialog() {
		View view = ViewInflater.inflate2(context, R.layout.userreg_dialog);
		((LinearLayout) view.findViewById(R.id.title)).setLayoutParams(createTableParams(FrameLayout.LayoutParams.FILL_PARENT, 50, 120, 17));
		((ImageView) view.findViewById(R.id.titleIcon)).setLayoutParams(createTableParams(224, 49, 0, 0));
		LinearLayout container = (LinearLayout) view.findViewById(R.id.userreg1);
		LinearLayout.LayoutParams containerParams = createTableParams(850, 636, 0, 0);
		container.setLayoutParams(containerParams);
		LinearLayout accountRow = (LinearLayout) view.findViewById(R.id.userreg2);
		LinearLayout.LayoutParams accountRowParams = createTableParams(660, 90, 50, 45);
		// Centers each form row in the container. For example, at scale 1.5: (1275 − 990) / 2 =
		// 142 px.
		int rowLeft = (containerParams.width - accountRowParams.width) / 2;
		accountRowParams.leftMargin = rowLeft;
		accountRow.setLayoutParams(accountRowParams);
		ImageView accountLabel = (ImageView) view.findViewById(R.id.ivaccount);
		LinearLayout.LayoutParams accountLabelParams = createTableParams(167, 40, 0, 0);
		accountLabelParams.gravity = Gravity.CENTER_VERTICAL;
		accountLabel.setLayoutParams(accountLabelParams);
		EditText etUsername = (EditText) view.findViewById(R.id.etaccount);
		LinearLayout.LayoutParams usernameParams = createTableParams(400, 90, 20, 0);
		// Centers the edit vertically in its row and then drops it 10 px lower. All three edits
		// reuse this value.
		int editTop = (accountRowParams.height - usernameParams.height) / 2 + 10;
		usernameParams.topMargin = editTop;
		etUsername.setLayoutParams(usernameParams);
		float editTextSize = (float) (etUsername.getTextSize() * screenUtils.getScale() / scaleFactor);
		etUsername.setTextSize(TypedValue.COMPLEX_UNIT_PX, editTextSize);
		ImageView accountOkIcon = (ImageView) view.findViewById(R.id.ivaccountOK);
		ImageView confirmOkIcon = (ImageView) view.findViewById(R.id.ivcfpwOK);
		accountOkIcon.setVisibility(View.VISIBLE);
		confirmOkIcon.setVisibility(View.VISIBLE);
		accountOkIcon.setBackgroundDrawable(null);
		confirmOkIcon.setBackgroundDrawable(null);
		LinearLayout.LayoutParams accountOkParams = createTableParams(45, 38, 10, 0);
		accountOkParams.gravity = Gravity.CENTER_VERTICAL;
		accountOkIcon.setLayoutParams(accountOkParams);
		// Loses-focus checks drive the two OK icons, whose backgrounds start cleared.
		etUsername.setOnFocusChangeListener(new UsernameFocusValidator(this, accountOkIcon));
		LinearLayout promptRow = (LinearLayout) view.findViewById(R.id.userreg3);
		LinearLayout.LayoutParams promptRowParams = createTableParams(660, 53, 50, 10);
		promptRowParams.leftMargin = rowLeft;
		promptRow.setLayoutParams(promptRowParams);
		ImageView accountPrompt = (ImageView) view.findViewById(R.id.ivuser_account_prompt);
		LinearLayout.LayoutParams promptParams = createTableParams(429, 49, 0, 0);
		// Starts the prompt under the edit field by skipping the label width plus the edit's left
		// margin.
		promptParams.leftMargin = accountLabelParams.width + usernameParams.leftMargin;
		accountPrompt.setLayoutParams(promptParams);
		LinearLayout pwRow = (LinearLayout) view.findViewById(R.id.userreg4);
		LinearLayout.LayoutParams pwRowParams = createTableParams(660, 90, 50, 25);
		pwRowParams.leftMargin = rowLeft;
		pwRow.setLayoutParams(pwRowParams);
		ImageView pwLabel = (ImageView) view.findViewById(R.id.ivpw);
		LinearLayout.LayoutParams pwLabelParams = createTableParams(167, 40, 0, 0);
		pwLabelParams.gravity = Gravity.CENTER_VERTICAL;
		pwLabel.setLayoutParams(pwLabelParams);
		EditText etNewPw = (EditText) view.findViewById(R.id.etpw);
		EditText etConfirmation = (EditText) view.findViewById(R.id.etcfpw);
		LinearLayout.LayoutParams newPwParams = createTableParams(400, 90, 20, 0);
		newPwParams.topMargin = editTop;
		etNewPw.setLayoutParams(newPwParams);
		etNewPw.setTextSize(TypedValue.COMPLEX_UNIT_PX, editTextSize);
		// The new-password listener also gets the confirmation field and its icon, so a change
		// here can update the match indicator.
		etNewPw.setOnFocusChangeListener(new ValidationFocusListener(this, confirmOkIcon, etConfirmation));
		LinearLayout confirmRow = (LinearLayout) view.findViewById(R.id.userreg5);
		LinearLayout.LayoutParams confirmRowParams = createTableParams(660, 90, 50, 25);
		confirmRowParams.leftMargin = rowLeft;
		confirmRow.setLayoutParams(confirmRowParams);
		ImageView confirmLabel = (ImageView) view.findViewById(R.id.ivcfpw);
		LinearLayout.LayoutParams confirmLabelParams = createTableParams(167, 40, 0, 0);
		confirmLabelParams.gravity = Gravity.CENTER_VERTICAL;
		confirmLabel.setLayoutParams(confirmLabelParams);
		LinearLayout.LayoutParams confirmParams = createTableParams(400, 90, 20, 0);
		confirmParams.topMargin = editTop;
		etConfirmation.setLayoutParams(confirmParams);
		etConfirmation.setTextSize(TypedValue.COMPLEX_UNIT_PX, editTextSize);
		LinearLayout.LayoutParams confirmOkParams = createTableParams(45, 38, 10, 0);
		confirmOkParams.gravity = Gravity.CENTER_VERTICAL;
		confirmOkIcon.setLayoutParams(confirmOkParams);
		etConfirmation.setOnFocusChangeListener(new ConfirmMatchFocusListener(this, confirmOkIcon, etNewPw));
		// Fills the window. The bottom buttons are sized after showAtLocation, so their params
		// apply to a popup that is already showing.
		PopupWindow popup = new PopupWindow(view,
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		popup.setOutsideTouchable(true);// 设置点击其他区域，PopWindow消失
		popup.update();
		popup.setTouchable(true);
		popup.setFocusable(true);
		popup.showAtLocation(view, Gravity.CENTER, 0, 0);
		((LinearLayout) view.findViewById(R.id.buttomBtns)).setLayoutParams(createTableParams(FrameLayout.LayoutParams.FILL_PARENT, 75, 0,
				(int) ((screenUtils.getScale() * 133.0F - screenUtils.scaleY(75)
						- screenUtils.getScale() * 30.0F) / screenUtils.getHeightRatio())));
		Button okButton = (Button) view.findViewById(R.id.btok);
		okButton.setLayoutParams(createTableParams(145, 74, 248, 0));
		// The popup is handed to the button listeners so that either button can dismiss it.
		okButton.setOnClickListener(new RegisterClickListener(this, etNewPw, etConfirmation, etUsername, popup));
		Button cancelButton = (Button) view.findViewById(R.id.btreturn);
		cancelButton.setLayoutParams(createTableParams(145, 74, 60, 0));
		cancelButton.setOnClickListener(new PopupDismissListener(this, popup));
		ClickSoundHelper.bindClickSound(okButton, R.raw.clickenter,
				(ItemListActivity) context);
		ClickSoundHelper.bindClickSound(cancelButton, R.raw.clickreturn,
				(ItemListActivity) context);
	}

	/**
	 * Routes a click by the current screen and then by view id. On the plan screen, clicks that
	 * are neither OK nor cancel go on to the cell tag.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		View rootView = null;
		switch (itemId) {
		case R.layout.activity_item_detail_user_appmanagement:
			if (v.getId() == R.id.bok) {
				// The adapter on the app list supplies the apps the user has ticked.
				ArrayList<AppEntry> selectedApps = ((AppManageAdapter) ((ListView) v
						.getRootView().findViewById(R.id.lvappmanagment))
						.getAdapter()).getSelectedApps();
				HashMap<String, String> displayedApps = new HashMap<String, String>();
				// "app_display" holds package names joined by commas, each followed by a comma.
				String appDisplay = PrefsUtils.getString(getActivity(), "app_display");
				int displayedCount;
				// A list such as "a," still contains a comma, and split drops the trailing empty
				// part, giving one entry.
				if (appDisplay.indexOf(",") != -1) {
					String[] packageNames = appDisplay.split(",");
					for (int i = 0; i < packageNames.length; i++) {
						displayedApps.put(packageNames[i], "" + i);
					}
					displayedCount = displayedApps.size();
				} else {
					displayedCount = 0;
				}
				int selectedCount = selectedApps.size();
				if (selectedCount > 0) {
					String packageList = null;
					boolean changed = false;
					// changed is set when any selected package is missing from the displayed set.
					// The list is rebuilt in selection order with a trailing comma.
					for (AppEntry entry : selectedApps) {
						if (!displayedApps.containsKey(entry.label)) {
							changed = true;
						}
						if (packageList == null) {
							packageList = entry.label + ",";
							continue;
						}
						packageList = packageList + entry.label + ",";
					}
					// Writes only when the count differs or a new package appears. trim removes
					// whitespace only, so the trailing comma stays, in the form the comma check
					// above expects.
					if (selectedCount != displayedCount || changed) {
						MyApplication.getInstance().setAppListChanged(true);
						PrefsUtils.putString(context, "app_display", packageList.trim());
					}
				} else if (displayedCount > 0 && selectedCount != displayedCount) {
					// Clearing every selection removes the stored list and marks the app list as
					// changed.
					MyApplication.getInstance().setAppListChanged(true);
					PrefsUtils.putString(context, "app_display", null);
				} else {
					// Reached when nothing is selected and nothing was displayed before, or when
					// nothing is selected and the counts already match.
					Toast.makeText(context, "\u6ca1\u6709\u9009\u62e9\u6269\u5c55\u5e94\u7528",
							Toast.LENGTH_LONG).show();
				}
			}
			if (v.getId() == R.id.bcancle) {
				getActivity().finish();
			}
			break;
		case R.layout.activity_item_detail_user_timemanagement:
			// Saves the switch state under the key that onCreateView reads.
			if (v.getId() == R.id.bok) {
				rootView = v.getRootView();
				TimeManagementSlipButton tmsb = (TimeManagementSlipButton) rootView.findViewById(R.id.tmsb);
				PrefsUtils.putBoolean(context, "time_management", tmsb.getCheck());
			}
			if (v.getId() == R.id.bcancle) {
				getActivity().finish();
			}
			break;
		case R.layout.activity_item_detail_user_learningplan:
			if (v.getId() == R.id.bok) {
				// Stores the current week first if no start date exists, so checkStudyWeek can
				// later tell when the plan has expired.
				initStartDateIfBlank();
				rootView = v.getRootView();
				// One slot for each of the 6 time rows × 7 columns.
				ContentValues[] planRows = new ContentValues[42];
				TableLayout table_fixed = (TableLayout) rootView
						.findViewById(R.id.fixed_column);
				TableLayout table_scroll = (TableLayout) rootView
						.findViewById(R.id.scrollable_part);
				String syTime = "";
				TableRow rowTR = null;
				final int childTLRowCount = table_fixed.getChildCount();
				// Starts at 1 to skip the header cell. Row i of the fixed column matches child i
				// of the scrolling table, because onCreateView added one child per row to each
				// table in the same order.
				for (int i = 1; i < childTLRowCount; i++) {
					final TextView holder = (TextView) table_fixed.getChildAt(i);
					// 从时间列表中获取时间
					syTime = (String) holder.getText();
					// Saved under the key that onCreateView reads back for that row's time cell.
					PrefsUtils.putString(context, "timePlan" + i, syTime);
					ContentValues studyPlanValue = null;
					rowTR = (TableRow) table_scroll.getChildAt(i);
					int child_count = rowTR.getChildCount();

					for (int j = 0; j < child_count; j++) {
						TextView columnTextView = (TextView) rowTR
								.getChildAt(j);
						String text = columnTextView.getText().toString();
						int column = j + 1;
						// Same index as cellIndex in onCreateView. For example, row 3, column 4
						// gives 7 × 2 + 3 = 17.
						int weeks = (i - 1) * 6 + (column - 1) + (i - 1);
						String key = i + "_" + column;
						studyPlanValue = new ContentValues();
						studyPlanValue.put("name", text);
						studyPlanValue.put("time", syTime);// 跟时间表里的对应的时间
						studyPlanValue.put("week", Integer.valueOf(weeks));
						studyPlanValue.put("alreadylearn",
								planValues.get(key) == null ? "0" : planValues.get(key));
						// Each slot is written exactly once, because every (row, column) pair maps
						// to a distinct index.
						planRows[weeks] = studyPlanValue;
					}
				}

				StudyDatabaseHelper studyDatabaseHelper = StudyDatabaseHelper
						.getInstance(context);
				SQLiteDatabase db = studyDatabaseHelper.getWritableDatabase();
				// Deletes all plan rows and then inserts the grid again. Each step runs in its own
				// transaction, so a failed insert loop can leave the table empty.
				String sql = "Delete from learningplan";
				SQLiteStatement stmt = db.compileStatement(sql);
				db.beginTransaction();
				stmt.executeUpdateDelete();
				db.setTransactionSuccessful();
				db.endTransaction();
				sql = "insert into learningplan (name,time,week,alreadylearn) values(?,?,?,?)";
				stmt = db.compileStatement(sql);
				db.beginTransaction();
				for (ContentValues cv : planRows) {
					// Slots that were never filled stay null and are skipped. Cell text from
					// toString is never null.
					if (cv != null && cv.getAsString("name") != null) {
						stmt.bindString(1, cv.getAsString("name"));
						stmt.bindString(2, cv.getAsString("time"));
						stmt.bindString(3, cv.getAsString("week"));
						stmt.bindString(4, cv.getAsString("alreadylearn"));
						stmt.executeInsert();
					}
				}
				db.setTransactionSuccessful();
				db.endTransaction();// 处理完成
				db.close();// 释放数据库连接
				showSaveToast();
				// This break leaves the whole switch, so the tag handling below never runs for the
				// OK button.
				break;
			}
			if (v.getId() == R.id.bcancle) {
				getActivity().finish();
				break;
			}
			// Any other click on this screen is a grid cell, and its tag selects the popup to
			// show.
			rootView = v.getRootView();
			if (v.getTag().equals("time")) {
				View view = View.inflate(context, R.layout.mytimepicker, null);
				timePicker = new TimeSelector(view);
				Time t = new Time();
				t.setToNow();
				// Both the start and the end times start at the current hour and minute.
				timePicker.setTime(t.hour, t.minute, t.hour, t.minute);
				final LinearLayout mytimepickerContainer = (LinearLayout) view
						.findViewById(R.id.timePicker1);
				mytimepickerContainer.setLayoutParams(createTableParams(773,
						463, 0, 0));
				mytimepickerContainer.setFocusable(true);
				LinearLayout lineartimepick = (LinearLayout) view
						.findViewById(R.id.timepick);
				lineartimepick.setLayoutParams(createTableParamsScaled(FrameLayout.LayoutParams.FILL_PARENT, 157,
						110, 200));
				LinearLayout linear_start_time = (LinearLayout) view
						.findViewById(R.id.start1);
				linear_start_time.setLayoutParams(createTableParams(241, 127, 0,
						0));
				final MyTimePickerView hour = (MyTimePickerView) view
						.findViewById(R.id.hour);
				hour.setLayoutParams(createTableParams(80, 100, 35, 13));
				final MyTimePickerView minute = (MyTimePickerView) view
						.findViewById(R.id.min);
				minute.setLayoutParams(createTableParams(80, 100, 15, 13));
				LinearLayout linear_end_time = (LinearLayout) view
						.findViewById(R.id.start2);
				linear_end_time.setLayoutParams(createTableParams(241, 127,
						110, 0));
				MyTimePickerView endhour = (MyTimePickerView) view
						.findViewById(R.id.endhour);
				endhour.setLayoutParams(createTableParams(80, 100, 35, 13));
				MyTimePickerView endmin = (MyTimePickerView) view
						.findViewById(R.id.endmin);
				endmin.setLayoutParams(createTableParams(80, 100, 15, 13));

				LinearLayout buttomBtns = (LinearLayout) view
						.findViewById(R.id.buttomBtns);
				buttomBtns.setLayoutParams(createTableParams(FrameLayout.LayoutParams.FILL_PARENT, 75, 0, 0));

				final Button okButton = (Button) view.findViewById(R.id.btok);
				okButton.setLayoutParams(createTableParams(165, FrameLayout.LayoutParams.FILL_PARENT, 208, 0));
				// The key listeners are set here and replaced once the popup is showing.
				okButton.setOnKeyListener(new EnterKeyClickListener(this));
				okButton.setOnFocusChangeListener(new ButtonFocusListener(this, okButton));
				Button cancelButton = (Button) view
						.findViewById(R.id.btreturn);
				cancelButton.setLayoutParams(createTableParams(165, FrameLayout.LayoutParams.FILL_PARENT, 60, 0));

				hour.setFocusable(true);
				hour.setOnFocusChangeListener(new TimePickerHourFocusListener(this, hour));
				hour.setOnKeyListener(new TimePickerHourKeyListener(this, okButton,
						cancelButton));
				minute.setFocusable(true);
				minute.setOnFocusChangeListener(new TimePickerMinuteFocusListener(this,
						minute));
				minute.setOnKeyListener(new TimePickerMinuteKeyListener(this, okButton,
						cancelButton));
				endhour.setFocusable(true);
				endhour.setOnFocusChangeListener(new TimePickerEndHourFocusListener(this,
						endhour));
				endhour.setOnKeyListener(new TimePickerEndHourKeyListener(this,
						okButton, cancelButton));
				endmin.setFocusable(true);
				endmin.setFocusable(true);
				endmin.setOnFocusChangeListener(new TimePickerEndMinuteFocusListener(this,
						endmin));
				endmin.setOnKeyListener(new TimePickerEndMinuteKeyListener(this, okButton,
						cancelButton));

				ClickSoundHelper.bindClickSound(okButton, R.raw.clickenter,
						(ItemListActivity) context);
				ClickSoundHelper.bindClickSound(cancelButton, R.raw.clickreturn,
						(ItemListActivity) context);

				// The popup is created focusable, so key events reach its pickers instead of the
				// grid behind it.
				PopupWindow popup = new PopupWindow(view,
						ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT,
						true);
				popup.setOutsideTouchable(true);// 设置点击其他区域，PopWindow消失
				popup.update();
				popup.setTouchable(true);
				popup.setFocusable(true);
				popup.showAtLocation(v, Gravity.CENTER, 0, 0);

				// The tapped cell and the popup are handed to the button listeners so a confirmed
				// choice can be written back.
				TextView weekclicked = (TextView) v;
				okButton.setFocusable(true);
				okButton.requestFocus();
				okButton.setOnKeyListener(new OkEnterKeyClickListener(this));
				okButton.setOnClickListener(new PopupSelectClickListener(this,
						weekclicked, popup));
				cancelButton.setFocusable(true);
				cancelButton.setOnKeyListener(new CancelEnterKeyClickListener(this));
				cancelButton
						.setOnClickListener(new PopupDismissFocusListener(this,
								popup, weekclicked));
			} else if (v.getTag().equals("module")) {

				// Positions 0..n−1 hold the downloaded book names, one per distinct name, that
				// contain ".zpf".
				SparseArray<String> moduleNames = new SparseArray<String>();
				ContentResolver contentResolver = context
						.getContentResolver();
				// "group by name" inside the selection collapses duplicate names to one row each.
				Cursor cursor = contentResolver.query(StudyProvider.bookUri,
						new String[] { "name" },
						"name!=\"\"  and name  like '%.zpf%' and isdownload=1 group by name",
						null, null);
				int i = 0;

				while (cursor.moveToNext()) {
					moduleNames.put(i, cursor.getString(0));
					i++;
				}

				cursor.close();

				ModuleSelectAdapter adapter = new ModuleSelectAdapter(context, moduleNames);
				adapter.setCallback(moduleSelector);
				// Passes the cell's current text so the adapter can mark it as the current choice.
				adapter.setPendingName(((TextView) v).getText().toString());

				View view = ViewInflater.inflate2(context, R.layout.listview_module_selected_dialog);
				LinearLayout top = (LinearLayout) view.findViewById(R.id.title);
				top.setLayoutParams(createTableParams(FrameLayout.LayoutParams.FILL_PARENT, 50, 150, 40));
				ImageView icon = (ImageView) view.findViewById(R.id.titleIcon);
				icon.setLayoutParams(createTableParams(224, 49, 0, 0));
				LinearLayout myListViewContainer = (LinearLayout) view.findViewById(R.id.moduleSelected);
				myListViewContainer.setLayoutParams(createTableParams(773, 463, 0, 0));
				LinearLayout myListViewText = (LinearLayout) view.findViewById(R.id.lllistview);
				myListViewText.setLayoutParams(createTableParams(678, 215, 50, 35));
				myListViewText.setSoundEffectsEnabled(false);
				ListView listView = (ListView) view.findViewById(R.id.listview);
				listView.setLayoutParams(createTableParams(675, 206, 0, 0));
				listView.setVerticalScrollBarEnabled(false);
				listView.setOnScrollListener(new PageScrollListener(this));
				listView.setAdapter(adapter);

				PopupWindow popup = new PopupWindow(view,
						ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
				popup.setOutsideTouchable(true);// 设置点击其他区域，PopWindow消失
				popup.update();
				popup.setTouchable(true);
				popup.setFocusable(true);
				// Shown 100 px below center. The bottom bar is sized only after the popup is
				// visible.
				popup.showAtLocation(view, Gravity.CENTER, 0, 100);
				LinearLayout buttomBtns = (LinearLayout) view.findViewById(R.id.buttomBtns);
				// Bottom bar offset: 123 scaled units, minus the bar's scaled height, minus 30
				// scaled units, divided by the height ratio. The same form appears in
				// showRegisterDialog with 133.
				int paddingBValue = (int) ((screenUtils.getScale() * 123.0F
						- screenUtils.scaleY(75)
						- (screenUtils.getScale() * 30.0F - 0.0F))
						/ screenUtils.getHeightRatio());
				buttomBtns.setLayoutParams(createTableParams(FrameLayout.LayoutParams.FILL_PARENT, 75, 0, paddingBValue));

				Button okButton = (Button) view.findViewById(R.id.btok);
				okButton.setFocusable(true);
				okButton.setLayoutParams(createTableParams(145, 74, 208, 0));
				TextView weekclicked = (TextView) v;
				// The list's key listener and the OK button both get the tapped cell and the
				// popup, so either path can confirm a choice.
				listView.setOnKeyListener(new PopupListKeyListener(this,
						weekclicked, popup));
				listView.setOnItemClickListener(new ItemSelectListener(this, adapter));
				okButton.setOnClickListener(new PopupConfirmClickListener(this, weekclicked, popup));
				Button cancelButton = (Button) view.findViewById(R.id.btreturn);
				cancelButton.setLayoutParams(createTableParams(145, 74, 60, 0));
				cancelButton.setFocusable(true);
				cancelButton.setOnClickListener(new PopupCancelClickListener(this, popup));

				ClickSoundHelper.bindClickSound(okButton, R.raw.clickenter,
						(ItemListActivity) context);
				ClickSoundHelper.bindClickSound(cancelButton, R.raw.clickreturn,
						(ItemListActivity) context);

			}
			break;
		case R.layout.activity_item_detail_user_monitor:
			v.getId();
			if (v.getId() == R.id.bcancle) {
				getActivity().finish();
			}
			break;
		case R.layout.activity_item_detail_user_passwd:
			switch (v.getId()) {
			case R.id.bok:
				rootView = v.getRootView();
				String pwd = ((EditText) rootView
						.findViewById(R.id.etusernewpasswd)).getEditableText()
						.toString();
				String confirmation = ((EditText) rootView
						.findViewById(R.id.etuserConfirmatorpasswd))
						.getEditableText().toString();
				// Two empty fields count as a match and are saved as well.
				if (pwd.equals(confirmation)) {
					ContentValues cv = new ContentValues();
					cv.put("pw", confirmation);
					// Writes the new password into the user-info row with _id 1.
					DbUtils.update(context,
							StudyProvider.userInfoUri, cv, "_id=1");
					showSaveToast();
				} else {
					showPasswordMismatchToast();
				}
				break;
			case R.id.bcancle:
				getActivity().finish();
				break;
			default:
				break;
			}
			break;
		case R.layout.activity_item_detail_user_regsiter:
			switch (v.getId()) {
			case R.id.bok:
				rootView = v.getRootView();
				// The update covers whatever rows this selection matches. name, class and an empty
				// school are written to each of them.
				String class1 = DbUtils.buildSelection("class", "");
				LabelInfo info = new LabelInfo();
				info.label = ((EditText) rootView
						.findViewById(R.id.etName_userRegister)).getText()
						.toString();
				// The class column stores the ordinal, while the preference stores the child index
				// that onCreateView uses to highlight the choice again.
				info.count = selectedClassIndex;
				info.hint = "";
				ContentValues cv = new ContentValues();
				cv.put("name", info.label);
				cv.put("class", Integer.valueOf(info.count));
				cv.put("school", info.hint);
				context.getContentResolver().update(StudyProvider.userInfoUri,
						cv, class1, null);
				PrefsUtils.putInt(getActivity(), "ClassSelect",
						selectedClass);
				// Flags the application that resources depend on the saved class.
				MyApplication.getInstance().setResourceUpdated(true);

				String name_user = ((EditText) rootView
						.findViewById(R.id.etuseregname)).getText()
						.toString();
				String pw_user = ((EditText) rootView
						.findViewById(R.id.etuserregpw)).getText()
						.toString();
				// Swaps the OK image only when both the account and the password fields are empty.
				if (name_user.equals("") && pw_user.equals("")) {
					v.setBackgroundResource(R.drawable.userreg_login_ok);
				}
				break;
			case R.id.bcancle:
				getActivity().finish();
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Shows the save prompt image in a custom toast and removes it after one second with a
	 * runnable posted on the image view.
	 */
	private void showSaveToast() {

		CustomToast mCustomToast = new CustomToast(context);
		View view = ViewInflater.inflate2(context, R.layout.mysavetoast);
		ImageView imageView = (ImageView) view
				.findViewById(R.id.loadingAnimation);
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Density scaling is turned off so the bitmap keeps its pixel size. The image view is then
		// stretched to 300 × 150 scaled units with FIT_XY.
		opts.inTargetDensity = 0;
		opts.inScaled = false;
		opts.inDensity = 0;
		opts.inPurgeable = true;
		opts.inInputShareable = true;
		Bitmap bitmap = BitmapFactory.decodeResource(
				context.getResources(),
				R.drawable.prompt_save, opts);
		imageView.setImageBitmap(bitmap);
		imageView.setLayoutParams(createRelativeParamsScaled(300, 150, 0, 0));
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		mCustomToast.setContentView(view);
		mCustomToast.show();
		imageView.postDelayed(new SaveToastCancelRunnable(this, mCustomToast),
				1000L);
	}

	/**
	 * Same toast form as showSaveToast with the mismatch image, left at its layout-defined size.
	 */
	private void showPasswordMismatchToast() {
		CustomToast customToast = new CustomToast(context);
		View view = ViewInflater.inflate2(context, R.layout.mysavetoast);
		ImageView imageView = (ImageView) view
				.findViewById(R.id.loadingAnimation);
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inTargetDensity = 0;
		opts.inScaled = false;
		opts.inDensity = 0;
		opts.inPurgeable = true;
		opts.inInputShareable = true;
		Bitmap bitmap = BitmapFactory.decodeResource(
				context.getResources(),
				R.drawable.prompt_pw_not_match, opts);
		imageView.setImageBitmap(bitmap);
		customToast.setContentView(view);
		customToast.show();
		// Cancelled one second later, in the same way as the save toast.
		imageView.postDelayed(new PasswordMismatchToastCancelRunnable(this, customToast), 1000L);
	}
}
