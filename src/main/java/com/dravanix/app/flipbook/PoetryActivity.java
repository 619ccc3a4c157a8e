/*
 * Opens the book file named by the intent's "FileName" extra and shows its pages in a
 * FlipPageView, drawing each page bitmap with its text, menu boxes and a "page/total" badge. The
 * order is onCreate, then openBook, initReader and initFlipPageView; onNewIntent repeats it for a
 * second book, using reinitFlipPageView. Page turns, from keys and overlay buttons, are built as
 * synthetic touch sequences that travel through dispatchTouchEvent and onTouchEvent into the page
 * view and the gesture detector. Sound, auto-turn and language settings move between a content
 * provider row, keyed by the book path, and app preferences. Most methods read the language id
 * again from preferences instead of caching it.
 */
package com.dravanix.app.flipbook;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravanix.MyApplication;
import com.dravanix.R;
import com.dravanix.common.utils.BitmapUtils;
import com.dravanix.common.utils.DbUtils;
import com.dravanix.common.utils.DeviceUtils;
import com.dravanix.common.utils.FontUtils;
import com.dravanix.common.utils.NativeMethodUtils;
import com.dravanix.common.utils.PrefsUtils;
import com.dravanix.common.utils.StatusBarUtils;
import com.dravanix.common.zhenum.FileType;
import com.dravanix.common.zhenum.MAINK_MOD;
import com.dravanix.common.zhenum.SUBKEY;
import com.dravanix.db.StudyProvider;
import com.dravanix.db.entity.SceneReader;
import com.dravanix.db.entity.ScenePage;
import com.dravanix.service.PlayerService;
import com.dravanix.ui.ViewInflater;
import com.dravanix.ui.myControl.BooleanStateListener;
import com.dravanix.ui.myControl.LRNavigationView;
import com.dravanix.ui.myControl.SlipButton;
import com.dravanix.ui.widget.flip.FlipPageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnGestureListener so that gestureDetector calls back onScroll. Fields used here but
 * not declared, such as flipView, textRenderer, bitmapPaint, drawCanvas, screenUtils, touchX,
 * touchY, downX, downY and overlayViews, are inherited from TalkingBookActivity or an ancestor.
 */
@SuppressLint("Recycle")
public class PoetryActivity extends TalkingBookActivity implements GestureDetector.OnGestureListener
{
	/**
	 * The bottom-right overlay view made by addNextPageButton, also stored in overlayViews[3].
	 */
	View nextPageButton;
	/**
	 * drawPageNumber sets these badge values each time it draws. pageNumberY is set once in
	 * initReader and is the bottom edge the badge sits on.
	 */
	float pageNumberWidth;
	float pageNumberHeight;
	float pageNumberX;
	float pageNumberY;

	/**
	 * Time tags shaped like "[mm:ss", read by findPageIndex. The list is replaced whenever
	 * renderPage or loadChapterTimes parses a page.
	 */
	List<String> chapterTimes = new ArrayList<String>();
	// SceneReader class, used for read flip book's properties
	SceneReader bookData;

	/**
	 * Despite its name, holds the menu background image bytes taken from
	 * bookData.getMenuBackground(). The render methods decode it as the picture behind every menu
	 * box. It is null when the book has no menu.
	 */
	byte[] soundBytes;
	/**
	 * Mirrors the KEY_IS_AUTO preference as a boolean and sets the page-flip toggle in the
	 * settings panel.
	 */
	boolean turnPageEnabled = false;
	// is speaking on?
	boolean speakEnabled = false;
	/**
	 * Read from screenUtils in initReader. Both stay 0 until then, so any layout built earlier
	 * would have zero size.
	 */
	private int screenWidth = 0;
	private int screenHeight = 0;

	/**
	 * Reset to 0 in onStop.
	 */
	int pendingPageIndex = 0;
	/**
	 * Page total shown in the badge: the file's page count minus 2, so a 12-page file shows
	 * "n/10".
	 */
	private int pageCount = 0;
	/**
	 * Index of the last free page (bookData.getLastIndex()). When it equals the last page index,
	 * the whole book counts as free.
	 */
	int freePageLimit = 0;

	/**
	 * Subtracted from the settings panel's top margins. It is nonzero only on devices where
	 * DeviceUtils.needsStatusBarOffset() is true.
	 */
	private int statusBarOffset = 0;
	/**
	 * Line-height target for the badge text. Set first from 38 times the screen scale and refitted
	 * on every drawPageNumber.
	 */
	private int pageNumberTextSize = 0;

	boolean pendingFlag = false;

	/**
	 * Starts true and is set back to true in onPause. While true, renderPage decodes the page
	 * straight from the scene and posts message 13. onDestroy sets it false.
	 */
	boolean isActive = true;

	/**
	 * Main-thread handler that receives messages 12 and 13 and runs the delayed runnables posted
	 * here.
	 */
	Handler uiHandler = new PoetryMessageHandler(this);

	/**
	 * Registered in onResume and unregistered in onPause. The two calls must stay paired.
	 */
	private BroadcastReceiver updateReceiver = new PoetryBroadcastReceiver(this);

	int soundFlag = 0;
	/**
	 * Set from preferences by loadSettingsFromProvider. Several methods use a local of the same
	 * name read again from preferences.
	 */
	int languageId = 0;

	/**
	 * Makes onWindowFocusChanged start the scene loading thread only once per opened book.
	 * onNewIntent clears it.
	 */
	private boolean windowFocusedOnce = false;
	/**
	 * Flip sound bytes read natively in openBook and handed to the page view.
	 */
	byte[] flipSoundBytes = null;
	/**
	 * One 400 ms fade-in shared by all overlay views and the hotspot.
	 */
	private AlphaAnimation fadeInAnimation = null;
	private GestureDetector gestureDetector;
	/**
	 * False until the first onResume. It picks which decoder renderPage uses.
	 */
	private boolean cacheEnabled = false;
	/**
	 * Set in onStop and consumed by the next onResume to decide whether to restart page animation.
	 */
	private boolean resumeAmPending = false;

	boolean settingsVisible = false;
	/**
	 * Callback handed to flipView. It is recreated whenever the page view is reinitialized.
	 */
	FlipPageCallback pageProvider;

	/**
	 * Decoder for page pictures. renderPage uses it for cached and direct decoding, and
	 * renderPageForMenu uses it for cached decoding only.
	 */
	private ResourceBitmapDecoder bitmapCache;

	/**
	 * Each call to showSettingsPanel inflates a new settingsView and adds it to rootLayout.
	 */
	View settingsView;
	View thumbnailView;
	LinearLayout thumbnailsLayout;
	View menuButton = null;

	/**
	 * Settings panel size in pixels, scaled from 399 by 373.
	 */
	int settingsWidth = 0;
	int settingsHeight = 0;
	BooleanStateListener speakListener = new AudioSwitchCallback(this);
	BooleanStateListener turnListener = new TurnPageSwitchCallback(this);
	private SettingsRefreshCallback navigationListener;
	/**
	 * All four are built together by computeLayoutParams and stay null until it runs with a
	 * textRenderer present.
	 */
	private RelativeLayout.LayoutParams fullWidthParams = null;
	private LinearLayout.LayoutParams scrollParams = null;
	RelativeLayout.LayoutParams thumbnailParams = null;
	private int thumbnailLeftMargin = 0;
	/**
	 * Page names for the current language, filled by showChapterThumbnails and handed to
	 * imageLoader before each thumbnail load.
	 */
	private String[] pagePaths;

	private ImageLoaderPro imageLoader;
	private RelativeLayout rootLayout = null;
	private RelativeLayout.LayoutParams rootParams = null;
	/**
	 * Once set, computeLayoutParams returns at once, so the layout parameters are never rebuilt
	 * after a size or scale change.
	 */
	private boolean layoutComputed = false;
	Context appContext;
	/**
	 * The page index saved when the thumbnail strip opens.
	 */
	int returnPageIndex = 0;
	/**
	 * Invisible focusable view over the page badge. onKeyDown makes it visible on the first
	 * directional or enter key.
	 */
	View hotspotView = null;
	boolean keyPressed = false;
	/**
	 * Path of the opened book. It is the key for the provider row, and bookData.getPath() is the
	 * key of the saved page.
	 */
	private String fileName2;
	private FileType fileType;
	/**
	 * Held from onResume to onPause and released in onDestroy as well.
	 */
	private PowerManager.WakeLock wakeLock;
	/**
	 * Both sets of options ask for RGB_565 at full size (sample size 1). Only decodeOptions is
	 * passed to the decoders here.
	 */
	private BitmapFactory.Options decodeOptions;
	private BitmapFactory.Options backupDecodeOptions;

	/**
	 * Loads thumbnail pageNumber into target through imageLoader, with the page view's current
	 * index as the scene index.
	 */
	void loadPageImage(int pageNumber, ImageView target)
	{
		int sceneIndex = flipView.getCurrentIndex();
		imageLoader.setPageIndex(sceneIndex);
		imageLoader.setTexts(pagePaths);
		imageLoader.display(pageNumber, target, true);
	}

	/**
	 * Same as loadPageImage, but the caller supplies the scene index.
	 */
	void loadPageImageWithIndex(int pageNumber, ImageView target, int sceneIndex)
	{
		flipView.getCurrentIndex();
		imageLoader.setPageIndex(sceneIndex);
		imageLoader.setTexts(pagePaths);
		imageLoader.display(pageNumber, target, true);
	}

	/**
	 * Draws "pageNumber/pageCount" on a badge bitmap centered at the bottom of the page, then
	 * records the badge rectangle in touchX, touchY, downX and downY. updatePageNumberArea and
	 * addHotspotView use that rectangle as the badge's hit area.
	 */
	private void drawPageNumber(Canvas canvas, int pageNumber)
	{
		// pageNumber is the 0-based index as passed in, so the first page shows "0/10" when
		// pageCount is 10.
		String indexString = "" + pageNumber + "/" + pageCount;
		bitmapPaint.setColor(Color.WHITE);
		bitmapPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		bitmapPaint.setAntiAlias(true);
		bitmapPaint.setTextSize(pageNumberTextSize);
		Paint.FontMetrics fontMetrics = bitmapPaint.getFontMetrics();
		// Measured at the size left by the previous call. This height picks the background: if it
		// is taller than buttonHeight, the large pageBitmap is used, otherwise the smaller
		// scaledPageBitmap.
		pageNumberHeight = (int) Math.ceil(fontMetrics.descent - fontMetrics.ascent);

		// the text does not fit the small background, use the large one
		if (pageNumberHeight > buttonHeight)
		{
			pageNumberTextSize = fitTextSize(pageShadowHeight);
			bitmapPaint.setTextSize(pageNumberTextSize);
			float textWidth = bitmapPaint.measureText(indexString);
			pageNumberWidth = textWidth;
			Paint.FontMetrics metrics = bitmapPaint.getFontMetrics();
			pageNumberHeight = (int) Math.ceil(metrics.descent - metrics.ascent);
			// Centers the text. For a 1280 px wide screen and 80 px of text, pageNumberX = (1280 -
			// 80) / 2 = 600.
			pageNumberX = (screenWidth * 1.0F - textWidth) / 2.0F;
			// Centers the background under the text. With pageWidth 200, bmpX = 600 - (200 - 80) /
			// 2 = 540, and the badge top is pageHeight above pageNumberY.
			float bmpX = pageNumberX - (pageWidth - textWidth) / 2.0F;
			float bmpY = pageNumberY - pageHeight;
			float textX = pageNumberX;
			// The baseline sits one text height below the badge top, raised by 3 / density pixels.
			float textY = pageNumberHeight + bmpY - 3.0F / screenUtils.getDensity();

			canvas.drawBitmap(pageBitmap, bmpX, bmpY, bitmapPaint);
			canvas.drawText(indexString, textX, textY, bitmapPaint);

			// The hit rectangle starts at the badge's top-left, with the background's width and
			// height.
			touchX = bmpX;
			touchY = bmpY;
			downX = pageWidth;
			downY = pageHeight;
		}
		else
		{
			pageNumberTextSize = fitTextSize(buttonShadowHeight);
			bitmapPaint.setTextSize(pageNumberTextSize);
			float textWidth = bitmapPaint.measureText(indexString);
			pageNumberWidth = textWidth;
			Paint.FontMetrics metrics = bitmapPaint.getFontMetrics();
			pageNumberHeight = (int) Math.ceil(metrics.descent - metrics.ascent);
			pageNumberX = (screenWidth * 1.0F - textWidth) / 2.0F;
			// The same centering with the small background. With buttonWidth 120, bmpX = 600 - 20
			// = 580.
			float bmpX = pageNumberX - (buttonWidth - textWidth) / 2.0F;
			float bmpY = pageNumberY - buttonHeight;
			float textX = pageNumberX;
			float textY = pageNumberHeight + bmpY - 3.0F / screenUtils.getDensity();

			canvas.drawBitmap(scaledPageBitmap, bmpX, bmpY, bitmapPaint);
			canvas.drawText(indexString, textX, textY, bitmapPaint);

			touchX = bmpX;
			touchY = bmpY;
			downX = buttonWidth;
			downY = buttonHeight;
		}
	}

	// opens the scene file and reads page count, free page limit, menu image and flip sound
	private void openBook(String filePath, FileType fileType)
	{
		// Order matters here: the scene handle goes into touchStartY first, because imageLoader
		// and the native flip-sound read both use it.
		bookData = new SceneReader(filePath, fileType);
		touchStartY = bookData.getHandle();
		imageLoader = ImageLoaderPro.getInstance(5, ImageLoaderPro.Type.LIFO);
		imageLoader.setSceneId(touchStartY);
		// touchStartX holds the full file page count. Its last index, touchStartX - 1, is the
		// closing page that gets the share button.
		touchStartX = bookData.getPageCount();
		pageCount = touchStartX - 2;
		freePageLimit = bookData.getLastIndex();

		if (bookData.hasMenu())
		{
			soundBytes = bookData.getMenuBackground();
		}

		// flip page sound
		flipSoundBytes = NativeMethodUtils.SceneGetData(touchStartY, 0, MAINK_MOD.SCRIPT_HEAD_SCENEID.getIntVlue(), -1, SUBKEY.SUBK_FLIP_SOUND.getIntVlue());
	}

	// returns the index of the chapter that contains the given offset in milliseconds
	int findPageIndex(int offset)
	{
		// Truncates to whole seconds. It then keeps the last chapter whose start is at or before
		// that second and stops at the first later one. With tags "[00:00", "[00:15" and "[00:40",
		// an offset of 20000 ms gives 20 s and returns index 1. An empty list, or an offset before
		// the first tag, returns 0.
		int seconds = offset / 1000;

		int chapterIndex = 0;
		int totalSlices = chapterTimes.size();
		for (int index = 0; index < totalSlices; index++)
		{
			if (seconds < parseTimeToSeconds(chapterTimes.get(index)))
			{
				break;
			}
			chapterIndex = index;
		}

		return chapterIndex;
	}

	/**
	 * Lets a view take focus by D-pad and in touch mode. requestFocusFromTouch also gives it focus
	 * right away.
	 */
	private void makeFocusable(View view)
	{
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		view.requestFocusFromTouch();
	}

	// largest text size whose line height does not exceed the given size
	private int fitTextSize(int textSize)
	{
		// Lowers the size by 1 until the line height (descent minus ascent, rounded up) is no more
		// than the target. For target 40, if size 40 measures 47 px the loop tries 39, 38 and so
		// on. It leaves bitmapPaint set to the size it returns.
		int currentTextSize = textSize;

		bitmapPaint.setTextSize(currentTextSize);
		Paint.FontMetrics metrics = bitmapPaint.getFontMetrics();
		int heightText = (int) Math.ceil(metrics.descent - metrics.ascent);
		while (heightText > textSize)
		{
			currentTextSize--;
			bitmapPaint.setTextSize(currentTextSize);
			metrics = bitmapPaint.getFontMetrics();
			heightText = (int) Math.ceil(metrics.descent - metrics.ascent);
		}

		return currentTextSize;
	}

	// parses a "[mm:ss" style time into seconds
	private int parseTimeToSeconds(String timeText)
	{
		// Takes characters 1–2 as minutes and 4–5 as seconds, so "[01:30" gives 90. A shorter or
		// non-numeric string throws instead of returning.
		return Integer.valueOf(timeText.substring(1, 3)).intValue() * 60 + Integer.valueOf(timeText.substring(4, 6)).intValue();
	}

	private int readIntSetting(String prefKey)
	{
		return PrefsUtils.getInt(this, prefKey);
	}

	/**
	 * Converts the native file-type number into the FileType enum through FileType.fromOrdinal.
	 */
	private FileType toFileType(int value)
	{
		return FileType.fromOrdinal(value);
	}

	/**
	 * Reparses one page's tagged text to refresh chapterTimes. If the page or its frame positions
	 * are missing, it returns early and keeps the old list.
	 */
	void loadChapterTimes(int pageNumber)
	{
		// Read here rather than taken from the field, so a language changed in preferences takes
		// effect.
		int languageId = PrefsUtils.getInt(appContext, PrefsUtils.KEY_LANGUAGE_ID);
		ScenePage currentPage = bookData.createPage(pageNumber, languageId);
		if (currentPage == null || currentPage.getFramePos() == null)
			return;

		chapterTimes.clear();
		textRenderer.parseTagText(currentPage.getMainText(), currentPage.getFramePos());
		// The field is replaced by textRenderer's list, so the clear() above empties only the
		// old list.
		chapterTimes = textRenderer.findTimeTags();
	}

	/**
	 * Builds a new settings overlay and adds it to rootLayout. The panel holds two labeled toggle
	 * switches for speaking and auto-turn, a language selector and a close control. Labels, switch
	 * texts and the language list come from bookData in the current language and are skipped when
	 * no book is open. Key and focus listeners link the controls so a D-pad can move between them
	 * and the close control.
	 */
	final void showSettingsPanel(int x, int y)
	{
		settingsView = ViewInflater.inflate2(appContext, R.layout.settings_detail_story_book);
		settingsWidth = (int) screenUtils.scale(399.0F);
		settingsHeight = (int) screenUtils.scale(373.0F);

		// The panel's right edge sits 140 scaled units left of the screen edge, then moves right
		// by 20 scaled width units.
		int offsetX = (int) screenUtils.scale(140.0F);

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(screenWidth, (int) (screenHeight + screenUtils.scaleHeight(20)));
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		settingsVisible = false;

		final LinearLayout settingsDetailPanel = (LinearLayout) settingsView.findViewById(R.id.sdsb);
		FrameLayout.LayoutParams settingsListParams = new FrameLayout.LayoutParams(settingsWidth, settingsHeight);
		settingsListParams.leftMargin = (int) (screenWidth - settingsWidth - offsetX + screenUtils.scaleWidth(20));
		settingsListParams.topMargin = (int) screenUtils.scale(45.0F) - statusBarOffset;
		settingsDetailPanel.setLayoutParams(settingsListParams);
		settingsDetailPanel.setBackground(coverFlow.getDrawable("storybooksetting_bk"));

		LinearLayout closeContainer = (LinearLayout) settingsView.findViewById(R.id.closell);
		// The close control is 61 / density pixels square. It is placed 40 scaled width units left
		// of the same right offset.
		FrameLayout.LayoutParams closeContainerParams = new FrameLayout.LayoutParams((int) (61.0F / screenUtils.getDensity()), (int) (61.0F / screenUtils.getDensity()));
		closeContainerParams.leftMargin = (int) (screenWidth - offsetX - screenUtils.scaleWidth(40));
		closeContainerParams.topMargin = (int) screenUtils.scaleHeight(30) - statusBarOffset;
		closeContainer.setLayoutParams(closeContainerParams);
		closeContainer.setBackground(coverFlow.getDrawable("close"));
		closeContainer.setOnClickListener(new CloseClickListener(this));

		final ImageView closeButton = (ImageView) settingsView.findViewById(R.id.close);
		closeButton.setOnTouchListener(new CloseTouchListener(this));

		int languageId = PrefsUtils.getInt(appContext, PrefsUtils.KEY_LANGUAGE_ID);
		int audioSettingsLeftMargin = (int) screenUtils.scaleWidth(40);
		int audioSettingsTopMargin = (int) screenUtils.scaleHeight(37);
		LinearLayout.LayoutParams audioSectionParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		final TextView audioTitleLabel = (TextView) settingsView.findViewById(R.id.textView1);
		if (bookData != null)
		{
			audioTitleLabel.setText(bookData.getValue(SUBKEY.SUBK_STR_SPEAKSET.getIntVlue(), languageId, MAINK_MOD.SCRIPT_HEAD_SCENEID.getIntVlue()));
		}
		audioSectionParams.leftMargin = audioSettingsLeftMargin;
		audioSectionParams.topMargin = audioSettingsTopMargin;
		audioTitleLabel.setLayoutParams(audioSectionParams);
		audioTitleLabel.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
		// The label's inflated size in pixels, used as the base for the adjusted size below.
		int defaultTextSize = (int) audioTitleLabel.getTextSize();

		LinearLayout.LayoutParams pageFlipParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		final TextView pageFlipLabel = (TextView) settingsView.findViewById(R.id.textView2);
		if (bookData != null)
		{
			pageFlipLabel.setText(bookData.getValue(SUBKEY.SUBK_STR_TURNSET.getIntVlue(), languageId, MAINK_MOD.SCRIPT_HEAD_SCENEID.getIntVlue()));
		}
		pageFlipParams.leftMargin = audioSettingsLeftMargin;
		pageFlipParams.topMargin = (int) screenUtils.scaleHeight(35);
		pageFlipLabel.setLayoutParams(pageFlipParams);
		if (textRenderer != null)
		{
			// Divides the inflated size by renderer ratio times display density. For example, 24
			// px at ratio 1.5 and density 2 becomes 8 px.
			float adjustedTextSize = defaultTextSize / (textRenderer.getRatio() * resources.getDisplayMetrics().density);
			audioTitleLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, adjustedTextSize);
			pageFlipLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, adjustedTextSize);
		}

		final SlipButton audioToggle = (SlipButton) settingsView.findViewById(R.id.mySlideSwitchread);
		if (bookData != null)
		{
			String openText = bookData.getValue(SUBKEY.SUBK_STR_SPEAKON.getIntVlue(), languageId, MAINK_MOD.SCRIPT_HEAD_SCENEID.getIntVlue());
			String closeText = bookData.getValue(SUBKEY.SUBK_STR_SPEAKOFF.getIntVlue(), languageId, MAINK_MOD.SCRIPT_HEAD_SCENEID.getIntVlue());
			audioToggle.setOpen(openText);
			audioToggle.setClose(closeText);
		}
		// The switch starts in the saved state. speakListener reacts to later changes.
		audioToggle.setCheck(speakEnabled);
		audioToggle.setOnCheckListener(speakListener);

		int switchLeftMargin = (int) screenUtils.scaleWidth(10);
		LinearLayout.LayoutParams audioToggleParams = new LinearLayout.LayoutParams((int) screenUtils.scale(236.0F), (int) screenUtils.scale(65.0F));
		audioToggleParams.leftMargin = switchLeftMargin;
		audioToggleParams.topMargin = (int) screenUtils.scaleHeight(20);
		audioToggle.setLayoutParams(audioToggleParams);
		makeFocusable(audioToggle);
		audioToggle.setOnFocusChangeListener(new PoetryFocusHighlightListener(this, audioTitleLabel));
		makeFocusable(closeButton);
		// Focus starts on the close button, even though the audio toggle was focused just before.
		closeButton.requestFocus();
		audioToggle.setOnKeyListener(new SlipButtonKeyListener(this, audioToggle, closeContainer));

		final SlipButton pageFlipToggle = (SlipButton) settingsView.findViewById(R.id.mySlideSwitchturnpage);
		if (bookData != null)
		{
			String flipOpenText = bookData.getValue(SUBKEY.SUBK_STR_TURNON.getIntVlue(), languageId, MAINK_MOD.SCRIPT_HEAD_SCENEID.getIntVlue());
			String flipCloseText = bookData.getValue(SUBKEY.SUBK_STR_TURNOFF.getIntVlue(), languageId, MAINK_MOD.SCRIPT_HEAD_SCENEID.getIntVlue());
			pageFlipToggle.setOpen(flipOpenText);
			pageFlipToggle.setClose(flipCloseText);
		}
		pageFlipToggle.setCheck(turnPageEnabled);
		pageFlipToggle.setOnCheckListener(turnListener);
		LinearLayout.LayoutParams pageFlipToggleParams = new LinearLayout.LayoutParams((int) screenUtils.scale(236.0F), (int) screenUtils.scale(65.0F));
		pageFlipToggleParams.leftMargin = switchLeftMargin;
		pageFlipToggleParams.topMargin = (int) screenUtils.scaleHeight(15);
		pageFlipToggle.setLayoutParams(pageFlipToggleParams);

		final LRNavigationView languageNavigation = (LRNavigationView) settingsView.findViewById(R.id.spinner1);
		languageNavigation.setNavigationListenter(navigationListener);
		makeFocusable(languageNavigation);
		makeFocusable(pageFlipToggle);
		pageFlipToggle.setOnFocusChangeListener(new PoetryFocusListener(this, pageFlipLabel));
		pageFlipToggle.setOnKeyListener(new NavigationKeyListener(this, pageFlipToggle, languageNavigation, closeContainer));
		languageNavigation.setOnFocusChangeListener(new NavigationFocusListener(this, languageNavigation));
		languageNavigation.setOnKeyListener(new PoetryNavViewKeyListener(this, languageNavigation, closeContainer));

		if (bookData != null)
		{
			// The book's language list is one comma-separated string, and each part becomes one
			// entry.
			languageNavigation.setAdapter(bookData.getLanguages().split(","));
		}
		LinearLayout.LayoutParams navigationParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		navigationParams.leftMargin = (int) screenUtils.scale(53.0F);
		navigationParams.topMargin = (int) screenUtils.scaleHeight(26);
		languageNavigation.setLayoutParams(navigationParams);
		settingsView.setOnTouchListener(new OutsideTouchListener(this, settingsDetailPanel));
		// Sized to the full screen plus 20 scaled height units and right-aligned, so the overlay
		// covers the page view. Its touch listener gets the detail panel.
		rootLayout.addView(settingsView, layoutParams);
	}

	/**
	 * Copies the book's row (looked up by path) into preferences, so the rest of the activity
	 * reads settings from there. With no row, it writes defaults: sound on, auto on, language 0.
	 * Because the preference keys are shared, the last opened book's values replace the previous
	 * ones.
	 */
	private void loadSettingsFromProvider(String path)
	{
		String whereClause;
		whereClause = DbUtils.buildWhere("path", path);

		Cursor cursor = getContentResolver().query(StudyProvider.bookUri, new String[]
		{ "has_sound", "is_auto", "language_id" }, whereClause, null, null);
		if (cursor.getCount() == 0)
		{
			PrefsUtils.putInt(appContext, PrefsUtils.KEY_HAS_SOUND, 1);
			PrefsUtils.putInt(appContext, PrefsUtils.KEY_IS_AUTO, 1);
			PrefsUtils.putInt(appContext, PrefsUtils.KEY_LANGUAGE_ID, 0);
		}
		else
		{
			// Only the first matching row is used.
			if (cursor.moveToNext())
			{
				PrefsUtils.putInt(appContext, PrefsUtils.KEY_HAS_SOUND, cursor.getInt(0));
				PrefsUtils.putInt(appContext, PrefsUtils.KEY_IS_AUTO, cursor.getInt(1));
				PrefsUtils.putInt(appContext, PrefsUtils.KEY_LANGUAGE_ID, cursor.getInt(2));
			}
		}

		languageId = PrefsUtils.getInt(appContext, PrefsUtils.KEY_LANGUAGE_ID);
		cursor.close();
	}

	/**
	 * Opens a horizontal strip of page thumbnails. It first stops playback and blocks page audio,
	 * then builds one thumbnail per file page from the shared layout parameters. If rootLayout is
	 * not set yet, it returns after stopping playback, without showing the strip.
	 */
	final void showChapterThumbnails(int x, int y)
	{
		pageProvider.stopPlayback();
		flipView.setCanPlayAudioFlag(false);

		computeLayoutParams();

		if (rootLayout == null)
		{
			return;
		}

		// Removes any earlier strip so that repeated calls do not stack overlays.
		rootLayout.removeView(thumbnailView);
		thumbnailView = ViewInflater.inflate2(this, R.layout.chapter_thumbnail_story_book);
		thumbnailView.setClickable(true);

		int languageId = PrefsUtils.getInt(appContext, PrefsUtils.KEY_LANGUAGE_ID);
		thumbnailView.setOnTouchListener(new ResetTouchListener(this));

		final LinearLayout titleBar = (LinearLayout) thumbnailView.findViewById(R.id.bookthumbnail);
		titleBar.setLayoutParams(fullWidthParams);

		HorizontalScrollView scrollContainer = (HorizontalScrollView) thumbnailView.findViewById(R.id.horizontalScrollView);
		scrollContainer.setLayoutParams(scrollParams);
		makeFocusable(scrollContainer);
		scrollContainer.requestFocus();

		int restoredIndex = flipView.getCurrentIndex();
		// Keeps the page that was open, so the reader can return to it.
		returnPageIndex = restoredIndex;
		scrollContainer.setOnKeyListener(new PageScrollKeyListener(this, scrollContainer));

		thumbnailsLayout = (LinearLayout) thumbnailView.findViewById(R.id.thumbnails);
		pagePaths = bookData.getSceneNames(languageId);

		int maxIndex = bookData.getPageCount() - 1;
		// Covers every file page, 0 through getPageCount() - 1, including the closing page.
		for (int loopIndex = 0; loopIndex <= maxIndex; loopIndex++)
		{
			if (loopIndex == 0)
			{
				thumbnailParams.leftMargin = thumbnailLeftMargin;
			}

			View thumbnailItem = ViewInflater.inflate2(appContext, R.layout.page_thumbnail);
			ImageView pageImage = (ImageView) thumbnailItem.findViewById(R.id.poetryimg);
			pageImage.setTag(loopIndex);
			// One thumbnailParams object is passed to every thumbnail. So the left margin set for
			// index 0 and this rule apply to all of them.
			thumbnailParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			pageImage.setLayoutParams(thumbnailParams);
			int currentSceneIndex = flipView.getCurrentIndex();

			uiHandler.postDelayed(new ScrollToPageRunnable(this, scrollContainer, currentSceneIndex), 250);

			// only load the thumbnails around the current page
			if (currentSceneIndex >= 5)
			{
				if (loopIndex >= currentSceneIndex - 1 && loopIndex <= currentSceneIndex + 5)
				{
					loadPageImage(loopIndex, pageImage);
				}
			}
			else
			{
				if (loopIndex <= 5)
				{
					loadPageImage(loopIndex, pageImage);
				}
			}

			pageImage.setOnClickListener(new PageTagClickListener(this));
			thumbnailsLayout.addView(thumbnailItem);
		}

		// Starts an AsyncTask after the loop has added every thumbnail view.
		new LoadThumbnailsTask(this, appContext).execute();

		rootLayout.addView(thumbnailView, rootParams);
	}

	/**
	 * Writes the three settings from preferences back into the row whose path matches. This is the
	 * reverse of loadSettingsFromProvider and runs from onPause.
	 */
	private void saveSettingsToProvider(String path)
	{
		String currentPath = path;
		int audioEnabled = PrefsUtils.getInt(appContext, PrefsUtils.KEY_HAS_SOUND);
		int pageFlipEnabled = PrefsUtils.getInt(appContext, PrefsUtils.KEY_IS_AUTO);
		int languageId = PrefsUtils.getInt(appContext, PrefsUtils.KEY_LANGUAGE_ID);
		ContentValues settingsValues = new ContentValues();
		settingsValues.put("has_sound", audioEnabled);
		settingsValues.put("is_auto", pageFlipEnabled);
		settingsValues.put("language_id", languageId);

		String whereClause = DbUtils.buildWhere("path", currentPath);
		DbUtils.updateRecord(this, StudyProvider.bookUri, settingsValues, whereClause);
	}

	byte[] getPageSound(int index)
	{
		int languageId = PrefsUtils.getInt(appContext, PrefsUtils.KEY_LANGUAGE_ID);
		// Returns null when no book is open or the page cannot be built for the current language.
		// Otherwise it builds the page a second time to read its sound.
		return (bookData != null && bookData.createPage(index, languageId) != null) ? bookData.createPage(index, languageId).getSound() : null;
	}

	/**
	 * Renders page pageIndex into a new mutable bitmap, or returns null when there is no book, no
	 * image or no page. renderPage and renderPageForMenu both draw through the one drawCanvas and
	 * textRenderer, so the two must never run at the same time.
	 */
	final Bitmap renderPage(int pageIndex)
	{
		if (bookData == null)
		{
			return null;
		}

		// Resets the page view's selected menu to 0, matching the first box highlighted below.
		flipView.setCurrentMenuId(0);
		int languageId = PrefsUtils.getInt(appContext, PrefsUtils.KEY_LANGUAGE_ID);
		Bitmap rawBitmap;

		// Three sources. Before the first onResume, cacheEnabled is false and the direct decoder
		// is used. When cacheEnabled and isActive are both true, the picture is read natively from
		// the scene. Otherwise the cache is tried first, with a native read as fallback.
		if (cacheEnabled)
		{
			if (isActive)
			{
				byte[] imageData = NativeMethodUtils.SceneGetData(touchStartY, languageId, pageIndex, -1, SUBKEY.SUBK_SCENE_PIC.getIntVlue());
				rawBitmap = BitmapUtils.decodeImage(imageData);
			}
			else
			{
				rawBitmap = bitmapCache.decodeResource(bookData, languageId, String.valueOf(pageIndex), decodeOptions, false);
				if (rawBitmap == null)
				{
					byte[] imageData = NativeMethodUtils.SceneGetData(touchStartY, languageId, pageIndex, -1, SUBKEY.SUBK_SCENE_PIC.getIntVlue());
					rawBitmap = BitmapUtils.decodeImage(imageData);
				}
			}
		}
		else
		{
			rawBitmap = bitmapCache.decodeResourceDirect(bookData, languageId, String.valueOf(pageIndex), decodeOptions, false);
		}

		if (rawBitmap == null)
		{
			return null;
		}

		Bitmap.Config bitmapConfig = rawBitmap.getConfig();
		// getConfig() can return null for some bitmap formats. RGB_565 is then used for the copy.
		if (bitmapConfig == null)
		{
			bitmapConfig = Bitmap.Config.RGB_565;
		}

		Bitmap workingBitmap = BitmapUtils.fitToScreen(appContext, rawBitmap);
		Bitmap.Config resizedConfig = bitmapConfig;
		// copy(..., true) gives the mutable bitmap that drawCanvas needs to draw text on.
		Bitmap processedBitmap = workingBitmap.copy(resizedConfig, true);

		drawCanvas.setBitmap(processedBitmap);

		// The closing page, touchStartX - 1, gets only the share button, with no text, badge or
		// message.
		if (pageIndex == touchStartX - 1)
		{
			drawShareButton(drawCanvas);
		}
		else
		{
			ScenePage scenePage = bookData.createPage(pageIndex, languageId);
			if (scenePage == null)
			{
				// Returns null even though the picture was decoded and is already on drawCanvas.
				return null;
			}

			// Pages with no text or no frame positions keep their picture but get no badge.
			if (scenePage != null && scenePage.getFramePos() != null && scenePage.getMainText().length() > 0)
			{
				short[] framePosition = scenePage.getFramePos();
				String mainText = scenePage.getMainText();
				textRenderer.parseTagText(mainText, framePosition);
				// Refreshes chapterTimes as a side effect, so findPageIndex follows the page
				// rendered last.
				chapterTimes = textRenderer.findTimeTags();
				textRenderer.applyPaintStyle(Paint.Style.STROKE);
				textRenderer.drawColoredLines(drawCanvas, 0);

				if (bookData.getMenuCount() > 0)
				{
					String menuText = scenePage.getText(0);
					if (!menuText.equals(""))
					{
						short[] boxPos = scenePage.getFramePosAt(0);
						float scaleX = 0;
						float scaleY = 0;
						// One box per comma-separated menu name. Each box's size comes from
						// getMenuPosAt(menuIndex): width framePos[2] and height framePos[3],
						// divided by the renderer ratio.
						String[] menuTexts = bookData.getMenuName(languageId).split(",");
						int menuCount = menuTexts.length;
						for (int menuIndex = 0; menuIndex < menuCount; menuIndex++)
						{
							String singleText = menuTexts[menuIndex];
							short[] framePos = scenePage.getMenuPosAt(menuIndex);
							textRenderer.setWrappedText(singleText, framePos);
							Bitmap baseBitmap = BitmapUtils.decodeBitmap(this.soundBytes);
							int bitmapWidth = baseBitmap.getWidth();
							int bitmapHeight = baseBitmap.getHeight();
							float density = textRenderer.getRatio();
							float normalizedWidth = framePos[2] / density;
							float normalizedHeight = framePos[3] / density;
							// Scales the menu background to the box. A 300 px frame width at ratio
							// 1.5 is 200 px, so a 100 px wide background gets scaleX = 2.
							scaleX = normalizedWidth / bitmapWidth;
							scaleY = normalizedHeight / bitmapHeight;
							Matrix matrix = new Matrix();
							matrix.postScale(scaleX, scaleY);
							Bitmap scaledBitmap = Bitmap.createBitmap(baseBitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
							// Here box 0 is always drawn as selected.
							boolean highlightSelected = menuIndex == 0;
							textRenderer.drawBitmapLines(drawCanvas, scaledBitmap, highlightSelected, menuIndex);
						}

						// The text of menu 0 is drawn in its own frame after all boxes.
						textRenderer.setTextLayout(menuText, boxPos);
						textRenderer.drawPlainLines(drawCanvas);
					}
				}

				drawPageNumber(drawCanvas, pageIndex);
			}
			if (isActive)
			{
				// Message 13 posts the overlay buttons, which then clear isActive.
				Message msg = uiHandler.obtainMessage();
				msg.what = 13;
				msg.sendToTarget();
			}
		}

		return processedBitmap;
	}

	/**
	 * Same drawing as renderPage, with three differences: it uses only the cached bitmap (null if
	 * not cached), it passes row to drawColoredLines, and it shows the content of the currently
	 * selected menu. It neither updates chapterTimes nor posts a message.
	 */
	final Bitmap renderPageForMenu(int pageIndex, int row)
	{
		if (bookData == null)
		{
			return null;
		}

		int languageId = PrefsUtils.getInt(appContext, PrefsUtils.KEY_LANGUAGE_ID);
		// Only the cached decoder is used, so a page missing from the cache gives null.
		Bitmap bgBitmap = bitmapCache.decodeResource(bookData, languageId, String.valueOf(pageIndex), decodeOptions, false);

		if (bgBitmap == null)
		{
			return null;
		}

		ScenePage scenePage = null;
		String mainText = "";
		Bitmap.Config bitmapConfig = bgBitmap.getConfig();
		if (bitmapConfig == null)
		{
			bitmapConfig = Bitmap.Config.RGB_565;
		}

		Bitmap workingBitmap = BitmapUtils.fitToScreen(appContext, bgBitmap);
		Bitmap.Config resizedConfig = bitmapConfig;
		Bitmap processedBitmap = workingBitmap.copy(resizedConfig, true);

		drawCanvas.setBitmap(processedBitmap);

		if (pageIndex == touchStartX - 1)
		{
			drawShareButton(drawCanvas);
		}
		else
		{
			scenePage = bookData.createPage(pageIndex, languageId);

			if (scenePage == null)
			{
				return null;
			}

			if (scenePage != null && scenePage.getFramePos() != null && (processedBitmap != null) && scenePage.getMainText().length() > 0)
			{
				short[] framePosition = scenePage.getFramePos();
				mainText = scenePage.getMainText();
				textRenderer.parseTagText(mainText, framePosition);
				textRenderer.applyPaintStyle(Paint.Style.STROKE);
				textRenderer.drawColoredLines(drawCanvas, row);

				if (bookData.getMenuCount() > 0)
				{
					// The page view's selected menu picks both the text shown and which box is
					// drawn highlighted.
					int currentMenuIndex = flipView.getCurrentMenuId();
					String menuText = scenePage.getText(currentMenuIndex);
					if (!menuText.equals(""))
					{
						short[] boxPos = scenePage.getFramePosAt(currentMenuIndex);
						float scaleX = 0;
						float scaleY = 0;
						String[] menuTexts = bookData.getMenuName(languageId).split(",");
						int menuCount = menuTexts.length;
						for (int menuIndex = 0; menuIndex < menuCount; menuIndex++)
						{
							String singleText = menuTexts[menuIndex];
							short[] framePos = scenePage.getMenuPosAt(menuIndex);
							textRenderer.setWrappedText(singleText, framePos);
							Bitmap baseBitmap = BitmapUtils.decodeBitmap(this.soundBytes);
							int bitmapWidth = baseBitmap.getWidth();
							int bitmapHeight = baseBitmap.getHeight();
							float density = textRenderer.getRatio();
							float normalizedWidth = framePos[2] / density;
							float normalizedHeight = framePos[3] / density;
							scaleX = normalizedWidth / bitmapWidth;
							scaleY = normalizedHeight / bitmapHeight;
							Matrix matrix = new Matrix();
							matrix.postScale(scaleX, scaleY);
							Bitmap scaledBitmap = Bitmap.createBitmap(baseBitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
							boolean highlightSelected = currentMenuIndex == menuIndex;
							textRenderer.drawBitmapLines(drawCanvas, scaledBitmap, highlightSelected, menuIndex);
						}

						textRenderer.setTextLayout(menuText, boxPos);
						textRenderer.drawPlainLines(drawCanvas);
					}
				}

				drawPageNumber(drawCanvas, pageIndex);
			}

		}

		return processedBitmap;
	}

	/**
	 * Runs InitStepsRunnable on the main thread 450 ms later.
	 */
	final void postInitSteps()
	{
		uiHandler.postDelayed(new InitStepsRunnable(this), 450);
	}

	// initializes the flip page view and restores the last read page
	private void initFlipPageView()
	{
		gestureDetector = new GestureDetector(this, this);
		// Restores the page saved by saveCurrentPage under the book path.
		int initialIndex = PrefsUtils.getInt(appContext, bookData.getPath());
		flipView = (FlipPageView) findViewById(R.id.flipPage);
		pageProvider = new FlipPageCallback(this);
		flipView.setCurrentMenuId(0);
		flipView.setPageProvider(pageProvider);

		flipView.setSizeChangedObserver(new ViewModeListener(this));
		flipView.setCurrentIndex(initialIndex);

		bitmapPaint.setTypeface(FontUtils.getTypeface(appContext, "dravanix_fixedwidth"));

		// Badge text starts at the largest size whose line height fits 38 times the screen scale.
		pageNumberTextSize = fitTextSize((int) (38.0F * screenUtils.getScale()));
		// Gives the page view the trial limit and the full file page count. It must run after
		// openBook has set both.
		flipView.setFree(freePageLimit);
		flipView.setTotal(touchStartX);

		flipView.setSoundBytes(flipSoundBytes);
		// Overlays, thumbnails and the settings panel are all added to this parent of the page
		// view.
		rootLayout = (RelativeLayout) flipView.getParent();
		rootLayout.setFocusable(true);
	}

	/**
	 * Finds which menu box contains (x, y). Box rectangles are read from preferences under "M0",
	 * "M1" and so on, as "x1,y1,x2,y2". For example, "M1" = "100,50,300,120" and a touch at (150,
	 * 60) select menu 1.
	 */
	final void updateMenuHitArea(int x, int y)
	{
		if (bookData != null)
		{
			int x1 = 0;
			int y1 = 0;
			int x2 = 0;
			int y2 = 0;
			int menucount = bookData.getMenuCount();
			for (int i = 0; i < menucount; i++)
			{
				int id = i;
				String s = "M" + id;
				String string = PrefsUtils.getString(appContext, s);
				String[] arr = string.split(",");

				// A missing or short entry ends the scan, and the page view keeps whatever menu
				// state it had.
				if (arr.length < 4)
				{
					return;
				}
				else
				{
					x1 = Integer.valueOf(arr[0]);
					y1 = Integer.valueOf(arr[1]);
					x2 = Integer.valueOf(arr[2]);
					y2 = Integer.valueOf(arr[3]);
				}

				// Bounds are inclusive on all four sides. A hit selects box i and stops the loop.
				if (((x >= x1) && (x <= x2)) && ((y >= y1) && (y <= y2)))
				{
					flipView.setMenuId(i);
					flipView.setMenuarea(true);
					break;
				}

				// Runs after every missed box, so if nothing matches the page view ends with id -1
				// and no menu area.
				flipView.setMenuId(-1);
				flipView.setMenuarea(false);
			}
		}
	}

	final boolean isFreePageReached(int index)
	{
		// For a 12-page file with limit 5, every index from 5 up counts as reached. With limit 11,
		// equal to the last index, nothing does.
		if ((index >= freePageLimit) && (freePageLimit != touchStartX - 1))
		{
			return true;
		}

		return false;
	}

	/**
	 * Repeats the setup of initFlipPageView for a book opened through onNewIntent. It keeps the
	 * existing gesture detector and does not touch the root's focusability. A saved index of 0
	 * goes through setCurrentIndexEX instead of setCurrentIndex.
	 */
	private void reinitFlipPageView()
	{
		int initialIndex = PrefsUtils.getInt(appContext, bookData.getPath());
		flipView = (FlipPageView) findViewById(R.id.flipPage);
		pageProvider = new FlipPageCallback(this);
		flipView.setCurrentMenuId(0);
		flipView.setPageProvider(pageProvider);

		flipView.setSizeChangedObserver(new ViewModeListener(this));
		if (initialIndex == 0)
		{
			flipView.setCurrentIndexEX(initialIndex);
		}
		else
		{
			flipView.setCurrentIndex(initialIndex);
		}

		bitmapPaint.setTypeface(FontUtils.getTypeface(appContext, "dravanix_fixedwidth"));

		pageNumberTextSize = fitTextSize((int) (38.0F * screenUtils.getScale()));
		flipView.setFree(freePageLimit);
		flipView.setTotal(touchStartX);

		flipView.setSoundBytes(flipSoundBytes);
		rootLayout = (RelativeLayout) flipView.getParent();
	}

	/**
	 * Tells the page view whether (x, y) falls inside the badge rectangle from the last
	 * drawPageNumber. For a badge at (580, 700) sized 120 by 40, x from 580 to 700 and y from 700
	 * to 740 count, edges included.
	 */
	final void updatePageNumberArea(int x, int y)
	{
		int x1 = (int) touchX;
		int y1 = (int) touchY;
		int x2 = (int) (x1 + downX);
		int y2 = (int) (y1 + downY);

		if (((x >= x1) && (x <= x2)) && ((y >= y1) && (y <= y2)))
		{
			flipView.setPageNumberarea(true);
		}
		else
		{
			flipView.setPageNumberarea(false);
		}
	}

	private void initReader()
	{
		appContext = this;
		gestureDetector = new GestureDetector(this, this);
		// Has to run before the two flags below, because it writes the preferences they read.
		loadSettingsFromProvider(fileName2);
		navigationListener = new SettingsRefreshCallback(this);
		turnPageEnabled = readIntSetting(PrefsUtils.KEY_IS_AUTO) != 0;
		speakEnabled = readIntSetting(PrefsUtils.KEY_HAS_SOUND) != 0;

		screenWidth = screenUtils.getScreenWidth();
		screenHeight = screenUtils.getScreenHeight();

		decodeOptions = new BitmapFactory.Options();
		decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		decodeOptions.inPurgeable = true;
		decodeOptions.inInputShareable = true;
		decodeOptions.inSampleSize = 1;

		backupDecodeOptions = new BitmapFactory.Options();
		backupDecodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		backupDecodeOptions.inPurgeable = true;
		backupDecodeOptions.inInputShareable = true;
		backupDecodeOptions.inSampleSize = 1;

		// The badge's bottom edge. For height 800 and density 2, that is 800 - 10 = 790.
		pageNumberY = screenHeight * 1.0F - 20.0F / screenUtils.getDensity();
		// Needs openBook to have set bookData and a textRenderer to exist. The menu styles are set
		// only for books that have menus.
		textRenderer.setAllAttributes(bookData.getTitleAttrib(), bookData.getSubtitleAttrib(), bookData.getMainTextAttrib());

		if (bookData.getMenuCount() > 0)
		{
			textRenderer.setAttributes(bookData.getMenuTextAttrib(), bookData.getMenuMainAttrib());
		}

		if (DeviceUtils.needsStatusBarOffset())
		{
			// The result is negative: the status bar height is subtracted, then 19 scaled units
			// are added back.
			statusBarOffset = (int) (-StatusBarUtils.getStatusBarHeight(appContext) + screenUtils.scaleHeight(19));
		}
		else
		{
			statusBarOffset = 0;
		}

		fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
		fadeInAnimation.setDuration(400);

	}

	/**
	 * Creates and takes the lock only when none is stored. The lock keeps the screen on and
	 * dimmed. Because it is not reference-counted, one release frees it however often acquire ran.
	 */
	private void acquireWakeLock()
	{
		if (wakeLock == null)
		{
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, this.getClass().getCanonicalName());
			wakeLock.setReferenceCounted(false);
			wakeLock.acquire();
		}
	}

	/**
	 * Only a held lock is released and forgotten, so the next acquireWakeLock makes a new one.
	 */
	private void releaseWakeLock()
	{
		if ((wakeLock != null) && wakeLock.isHeld())
		{
			wakeLock.release();
			wakeLock = null;
		}
	}

	/**
	 * overlayViews slots are 0 return, 1 menu, 2 previous, 3 next.
	 */
	final void addReturnButton()
	{
		// Each call adds a new top-left view that takes focus at once, with a 10 px margin.
		View returnBtn = new View(this);
		returnBtn.setAnimation(fadeInAnimation);
		returnBtn.setClickable(true);
		returnBtn.setFocusable(true);
		returnBtn.setFocusableInTouchMode(true);
		returnBtn.requestFocus();
		returnBtn.requestFocusFromTouch();
		returnBtn.requestFocus();
		returnBtn.setOnFocusChangeListener(new ReturnButtonFocusListener(this));

		RelativeLayout.LayoutParams returnParams = getRelativeLayoutParams(70, 70, 1, 1);
		returnParams.topMargin = 10;
		returnParams.leftMargin = 10;
		returnBtn.setBackground(coverFlow.getDrawable("storybookreturn"));
		returnBtn.setOnTouchListener(new ReturnButtonTouchListener(this));
		rootLayout.addView(returnBtn, returnParams);
		overlayViews[0] = returnBtn;
	}

	final void addMenuButton()
	{
		// Top-right, 10 px from the top and right edges. Its click listener receives the activity.
		menuButton = new View(this);
		menuButton.setAnimation(fadeInAnimation);
		menuButton.setFocusable(true);
		menuButton.setClickable(true);
		menuButton.setOnFocusChangeListener(new MenuFocusListener(this));

		RelativeLayout.LayoutParams menuParams = getRelativeLayoutParams(70, 70, 0, 0);
		menuParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		menuParams.rightMargin = 10;
		menuParams.topMargin = 10;
		menuButton.setBackground(coverFlow.getDrawable("menu"));
		menuButton.setOnTouchListener(new PoetryMenuTouchListener(this));
		rootLayout.addView(menuButton, menuParams);
		overlayViews[1] = menuButton;
		menuButton.setOnClickListener(new PoetryShowPanelClickListener(this));
	}

	final void addPrePageButton()
	{
		// Bottom-left, 10 px from the left and bottom edges.
		View backBtn = new View(this);
		backBtn.setAnimation(fadeInAnimation);
		backBtn.setClickable(true);
		backBtn.setFocusable(true);
		backBtn.setOnFocusChangeListener(new PoetryPrePageFocusListener(this));
		RelativeLayout.LayoutParams prePageParams = getRelativeLayoutParams(70, 70, 1, 1);
		prePageParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		prePageParams.leftMargin = 10;
		prePageParams.bottomMargin = 10;
		backBtn.setBackground(coverFlow.getDrawable("prepage"));
		backBtn.setOnClickListener(new PoetryPrePageClickListener(this));
		backBtn.setOnTouchListener(new PoetryPrePageTouchListener(this));
		rootLayout.addView(backBtn, prePageParams);
		overlayViews[2] = backBtn;
	}

	final void addNextPageButton()
	{
		// Bottom-right, 10 px from the right and bottom edges. It is kept in a field as well as in
		// the overlay slot.
		nextPageButton = new View(this);
		nextPageButton.setAnimation(fadeInAnimation);
		nextPageButton.setClickable(true);
		nextPageButton.setFocusable(true);
		nextPageButton.setOnClickListener(new PoetryNextPageClickListener(this));
		nextPageButton.setOnFocusChangeListener(new PoetryNextPageFocusListener(this));

		RelativeLayout.LayoutParams nextParams = getRelativeLayoutParams(70, 70, 1, 1);
		nextParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		nextParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		nextParams.rightMargin = 10;
		nextParams.bottomMargin = 10;
		nextPageButton.setBackground(coverFlow.getDrawable("nextpage"));
		nextPageButton.setOnTouchListener(new PoetryNextPageTouchListener(this));
		rootLayout.addView(nextPageButton, nextParams);
		overlayViews[3] = nextPageButton;
	}

	/**
	 * Runs once, and only after textRenderer exists. Sizes are divided by the text scale: at
	 * scale 2 a thumbnail is 240 / 2 = 120 by 175 / 2 = 87 px.
	 */
	private void computeLayoutParams()
	{
		if (layoutComputed || textRenderer == null)
			return;

		float textScale = textRenderer.getRatio();
		fullWidthParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (250 / textScale));
		// The scroll strip is the screen width minus 45 / scale wide and starts 20 / scale in from
		// the left.
		scrollParams = new LinearLayout.LayoutParams(screenWidth - (int) (45 / textScale), (int) (250 / textRenderer.getRatio()));
		scrollParams.leftMargin = (int) (20 / textScale);
		thumbnailParams = new RelativeLayout.LayoutParams((int) (240 / textRenderer.getRatio()), (int) (175 / textScale));
		thumbnailParams.rightMargin = (int) (5 / textScale);
		thumbnailParams.leftMargin = (int) (1 / textScale);
		thumbnailParams.topMargin = (int) (30 / textScale);
		thumbnailLeftMargin = (int) (10 / textScale);
		// Full screen width and 10 px taller than the screen, aligned to the top. It is used for
		// the thumbnail overlay.
		rootParams = new RelativeLayout.LayoutParams(screenWidth, screenHeight + 10);
		rootParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		layoutComputed = true;
	}

	// invisible view over the page number area; made visible again in onKeyDown
	final void addHotspotView()
	{
		// The hit rectangle comes from touchX, touchY, downX and downY, so drawPageNumber must
		// have drawn a badge before this runs.
		hotspotView = new View(this);
		hotspotView.setAnimation(fadeInAnimation);
		hotspotView.setClickable(true);
		hotspotView.setFocusable(true);
		hotspotView.setFocusableInTouchMode(true);
		hotspotView.requestFocusFromTouch();
		hotspotView.requestFocus();
		hotspotView.setVisibility(View.INVISIBLE);

		hotspotView.setOnFocusChangeListener(new FocusHighlightListener(this));
		RelativeLayout.LayoutParams hotspotParams = new RelativeLayout.LayoutParams((int) downX, (int) downY);
		hotspotParams.topMargin = (int) touchY;
		hotspotParams.leftMargin = (int) touchX;
		hotspotView.setBackground(null);
		// It does nothing visible on its own: key and click listeners give the badge area a D-pad
		// target.
		hotspotView.setOnKeyListener(new EnterKeyClickListener(this));
		hotspotView.setOnClickListener(new HomeClickListener(this));
		rootLayout.addView(hotspotView, hotspotParams);
	}

	/**
	 * Turns to the next page by faking a finger drag. On the trial limit page it shows a toast. On
	 * the closing page it does nothing.
	 */
	final void simulateSwipeNext()
	{
		if (isTrialOver())
		{
			Toast.makeText(appContext, "Free is over", Toast.LENGTH_LONG).show();
			return;
		}
		if (flipView.getCurrentIndex() == touchStartX - 1)
		{
			return;
		}
		else
		{
			flipView.setManual(false);
			stopPlayerService();
			// Turns off manual mode and pauses narration before the drag starts.
			flipView.setMXMY(50, 25);
			// Sends one DOWN, 14 MOVEs and one UP through dispatchTouchEvent, so they reach
			// onTouchEvent and then the page view. X values come from pageOffsets[0] to [15], so
			// that array needs at least 16 entries. Y mostly grows from about 333 to 590, and
			// every event carries the same start and event time.
			dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, pageOffsets[0], 332.7833f, 0));

			dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, pageOffsets[1], 372.9432f, 0));
			dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, pageOffsets[2], 414.2776f, 0));
			dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, pageOffsets[3], 437.3603f, 0));
			dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, pageOffsets[4], 465.3006f, 0));
			dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, pageOffsets[5], 491.9039f, 0));
			dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, pageOffsets[6], 511.6281f, 0));
			dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, pageOffsets[7], 522.852f, 0));
			dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, pageOffsets[8], 534.6519f, 0));
			dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, pageOffsets[9], 545.6512f, 0));
			dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, pageOffsets[10], 555.6512f, 0));
			dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, pageOffsets[11], 565.6512f, 0));
			dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, pageOffsets[12], 575.6512f, 0));
			dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, pageOffsets[13], 585.6512f, 0));
			dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, pageOffsets[14], 566.4893f, 0));
			dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, pageOffsets[15], 590.0509f, 0));
		}
	}

	/**
	 * Same as simulateSwipeNext, except that on the closing page it jumps back to index 0. It also
	 * leaves manual mode as it is.
	 */
	final void simulateSwipeNextOrWrap()
	{
		if (isTrialOver())
		{
			Toast.makeText(appContext, "Free is over", Toast.LENGTH_LONG).show();
			return;
		}
		if (flipView.getCurrentIndex() == touchStartX - 1)
		{
			flipView.setCurrentIndex(0);
			return;
		}
		else
		{
			stopPlayerService();
			flipView.setMXMY(50, 25);
			dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, pageOffsets[0], 332.7833f, 0));

			dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, pageOffsets[1], 372.9432f, 0));
			dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, pageOffsets[2], 414.2776f, 0));
			dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, pageOffsets[3], 437.3603f, 0));
			dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, pageOffsets[4], 465.3006f, 0));
			dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, pageOffsets[5], 491.9039f, 0));
			dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, pageOffsets[6], 511.6281f, 0));
			dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, pageOffsets[7], 522.852f, 0));
			dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, pageOffsets[8], 534.6519f, 0));
			dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, pageOffsets[9], 545.6512f, 0));
			dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, pageOffsets[10], 555.6512f, 0));
			dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, pageOffsets[11], 565.6512f, 0));
			dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, pageOffsets[12], 575.6512f, 0));
			dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, pageOffsets[13], 585.6512f, 0));
			dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, pageOffsets[14], 566.4893f, 0));
			dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, pageOffsets[15], 590.0509f, 0));
		}
	}

	/**
	 * Turns back one page with a fixed drag. Page 0 does nothing, and there is no trial check.
	 */
	final void simulateSwipePrevious()
	{
		if (flipView.getCurrentIndex() == 0)
		{
			return;
		}
		else
		{
			stopPlayerService();

			flipView.setMXMY(50, 25);
			// A DOWN at (205, 205), eight MOVEs stepping +50 in x and -20 in y, then an UP at
			// (665, 25). These are fixed pixel positions, whatever the screen size.
			dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 205f, 205f, 0));

			dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 255f, 185f, 0));
			dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 305f, 165f, 0));
			dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 355f, 145f, 0));
			dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 405f, 125f, 0));
			dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 455f, 105f, 0));
			dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 505f, 85f, 0));
			dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 555f, 65f, 0));
			dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 605f, 45f, 0));
			dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 665f, 25f, 0));
		}
	}

	/**
	 * Goes through startService, so Android creates the service if it is not running and then
	 * delivers MSG 2 (pause) to PlayerService, the player that the page narration plays on.
	 */
	final void stopPlayerService()
	{
		// Goes through startService. So Android creates the service if it is not running, then
		// delivers it MSG 2, the extra that the service's Javadoc in this activity calls pause.
		Intent intent1 = new Intent();
		intent1.putExtra("MSG", 2);
		intent1.setClass(appContext, PlayerService.class);
		appContext.startService(intent1);
	}

	private boolean isTrialOver()
	{
		// True only exactly on the limit page, unlike isFreePageReached, which is true for every
		// index from the limit on.
		return (flipView.getCurrentIndex() == freePageLimit) && (freePageLimit != touchStartX - 1);
	}

	final boolean hasMorePages()
	{
		// True when the trial limit is below the last file page, so part of the book is locked.
		return freePageLimit < touchStartX - 1;
	}

	private void releaseBitmaps()
	{
		// Each bitmap is recycled only if it is not already recycled, so a second call does not
		// recycle it twice.
		imageLoader.recycleBitmaps();
		if (!pageBitmap.isRecycled())
		{
			pageBitmap.recycle();
		}
		if (!scaledPageBitmap.isRecycled())
		{
			scaledPageBitmap.recycle();
		}
	}

	public void registerUpdateReceiver()
	{
		// Listens for two app-specific actions. Every register in onResume must be matched by the
		// unregister in onPause, because unregistering a receiver that is not registered throws
		// IllegalArgumentException.
		IntentFilter filter = new IntentFilter();

		filter.addAction("android.intent.action.DRAVANIX.STORYBOOKNEXTPAGE");
		filter.addAction("android.intent.action.DRAVANIX.OPENPOETRYBOOK");
		registerReceiver(updateReceiver, filter);
	}

	@Override
	public void onBackPressed()
	{
		// The default handling runs first. Narration is paused afterwards.
		super.onBackPressed();
		stopPlayerService();

	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_story_book);

		// The decoder must exist before openBook and the first render.
		bitmapCache = new ResourceBitmapDecoder(this);
		fileName2 = getIntent().getStringExtra("FileName");
		// The file type is read natively with the app's open-file password. Both openBook and the
		// later close use it.
		fileType = toFileType(NativeMethodUtils.readFileType(fileName2, MyApplication.getInstance().getOpenFilePassword()));
		this.openBook(fileName2, fileType);

		initReader();
		initFlipPageView();
	}

	@Override
	protected void onDestroy()
	{
		// Page audio is blocked before teardown. The scene is unloaded and the file closed before
		// the handle is reset.
		flipView.setCanPlayAudioFlag(false);
		super.onDestroy();
		releaseWakeLock();
		NativeMethodUtils.SceneUnloadResource(touchStartY);
		bookData.close(fileType);
		bookData.resetHandle(0);
		// Must come before bookData is set to null below, because saveCurrentPage reads
		// bookData.getPath().
		saveCurrentPage();
		isActive = false;
		releaseBitmaps();
		textRenderer = null;
		bookData = null;
	}

	@Override
	public boolean onDown(MotionEvent e)
	{
		// Down events reach the page view directly in onTouchEvent, so nothing is handled here.
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER
				|| keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_LEFT
				|| keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP)
		{
			// The first directional or enter key shows the badge hotspot, so a D-pad user can move
			// focus to it.
			if (hotspotView != null)
			{
				hotspotView.setVisibility(View.VISIBLE);
			}
		}

		switch (keyCode)
		{
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			// When speaking is off the key is consumed and the volume does not change. When
			// speaking is on, the system handles it.
			return !speakEnabled;
		case KeyEvent.KEYCODE_VOLUME_UP:
			return !speakEnabled;
		case KeyEvent.KEYCODE_MENU:
			// The MENU key is ignored on page 0 and while the thumbnail strip is visible.
			// Otherwise it opens the strip.
			if (flipView.getCurrentIndex() == 0)
				return true;

			if (thumbnailView != null)
			{
				if (thumbnailView.getVisibility() == View.VISIBLE)
				{
					return true;
				}
			}
			showChapterThumbnails(0, 0);

			break;

		// Left and up turn back, right and down turn forward. All four set keyPressed and return
		// false.
		case KeyEvent.KEYCODE_DPAD_LEFT:
			keyPressed = true;
			simulateSwipePrevious();
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			keyPressed = true;
			simulateSwipeNext();
			break;
		case KeyEvent.KEYCODE_DPAD_UP:
			keyPressed = true;
			simulateSwipePrevious();
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			keyPressed = true;
			simulateSwipeNext();
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e)
	{
	}

	private void saveCurrentPage()
	{
		// The closing page is saved as 0, so the book opens again from the start. For a 12-page
		// file on index 11, 0 is stored.
		int cPage = flipView.getCurrentIndex() == touchStartX - 1 ? 0 : flipView.getCurrentIndex();
		PrefsUtils.putInt(appContext, bookData.getPath(), cPage);
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// Does nothing while the activity is finishing. Otherwise it saves the old book's page and
		// closes its scene before opening the new file.
		if (isFinishing())
		{
			return;
		}
		appContext = this;

		saveCurrentPage();
		NativeMethodUtils.SceneUnloadResource(touchStartY);
		bookData.close(fileType);
		this.setIntent(intent);
		fileName2 = intent.getStringExtra("FileName");
		fileType = toFileType(NativeMethodUtils.readFileType(fileName2, MyApplication.getInstance().getOpenFilePassword()));
		// Cleared so that the next focus gain loads the new book's resources.
		windowFocusedOnce = false;
		openBook(fileName2, fileType);

		initReader();
		reinitFlipPageView();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Message 12 is sent here unless the reader is on the provider's last page. onResume sends
		// it only on that page.
		if (flipView.getCurrentIndex() != pageProvider.getPageCount() - 1)
		{
			Message message = uiHandler.obtainMessage();
			message.what = 12;
			message.sendToTarget();
		}

		stopPlayerService();
		flipView.onPause();
		// Set true so the next render after resume reads the picture natively and posts message 13
		// again.
		isActive = true;

		saveSettingsToProvider(fileName2);
		unregisterReceiver(updateReceiver);
		releaseWakeLock();
		// A visible thumbnail strip is hidden on pause, and the badge selection is cleared.
		if (thumbnailView != null)
		{
			if (thumbnailView.getVisibility() == View.VISIBLE)
			{
				thumbnailView.setVisibility(View.GONE);
				flipView.setIsSelectedPageNumberArea(false);
			}
		}

	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Resets the "MuiClick" preference to false on every resume.
		PrefsUtils.putBoolean(appContext, "MuiClick", false);
		registerUpdateReceiver();
		acquireWakeLock();

		// From now on renderPage never uses the direct decoder again.
		cacheEnabled = true;

		// Resets the highlighted row and reloads the page view's stored index.
		if (isActive)
		{
			flipView.setCurrentRow(0);
			flipView.setCurrentIndexEX(flipView.getIndex());
		}

		if (resumeAmPending)
		{
			int autoFlag = PrefsUtils.getInt(appContext, PrefsUtils.KEY_IS_AUTO);
			int soundEnabled = PrefsUtils.getInt(appContext, PrefsUtils.KEY_HAS_SOUND);

			// Only a resume that follows onStop restarts animation, and only when auto-turn or
			// sound is on.
			if (autoFlag == 1 || soundEnabled == 1)
			{
				flipView.setAnimating(true);
			}

			resumeAmPending = false;
		}

		flipView.onResume();

		if (flipView.getCurrentIndex() == pageProvider.getPageCount() - 1)
		{
			Message message = uiHandler.obtainMessage();
			message.what = 12;
			message.sendToTarget();
		}
	}

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		// Hands the current page index, boxed as an Integer, to the next instance after a
		// configuration change.
		return flipView.getCurrentIndex();
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{
		// Moves the page corner to the drag point, then passes the move event on. It returns true
		// so the detector treats the scroll as handled.
		flipView.updateCorner(e2.getX(), e2.getY());
		flipView.handleTouch(e2);
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e)
	{
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e)
	{
		return false;
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		stopPlayerService();
		// Marks the next onResume to decide whether to restart animation.
		resumeAmPending = true;
		pendingPageIndex = 0;
		flipView.setCanPlayAudioFlag(true);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// UP and DOWN go to the page view directly, because onScroll only carries moves. Every
		// event still reaches the gesture detector.
		if (MotionEvent.ACTION_UP == event.getAction())
		{
			flipView.handleTouch(event);
		}

		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			flipView.handleTouch(event);
		}

		return gestureDetector.onTouchEvent(event);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus && !windowFocusedOnce)
		{
			// Starts resource loading for the book on a new background thread, once for each
			// opened book.
			new Thread(new LoadSceneResourceRunnable(this)).start();

			windowFocusedOnce = true;
		}
	}
}
