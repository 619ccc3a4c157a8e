/*
 * Shows a paged picture book in a FlipPageView and turns its pages from touches, keys, broadcasts
 * and swipes the code fakes itself. onCreate runs loadBook, initSettings and initFlipView in that
 * order. loadBook opens the file through SceneReader and keeps its native handle in touchStartY
 * and its page count in touchStartX. loadPageBitmap then renders each page: the picture, then the
 * story text, the menu items and a page-number badge on top. Per-book settings (reading aloud,
 * auto turn, language) are copied from the content provider into shared preferences when the book
 * loads, and written back in onPause. The bypassCache flag chooses whether page pictures are
 * decoded straight from the native data.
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
import android.util.DisplayMetrics;
import android.util.Log;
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
import com.dravanix.common.utils.ScreenUtils;
import com.dravanix.common.utils.StatusBarUtils;
import com.dravanix.common.zhenum.FileType;
import com.dravanix.common.zhenum.MAINK_MOD;
import com.dravanix.common.zhenum.MODULE_ID;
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
 * Lint's Recycle check is off for the whole activity. The activity is also its own GestureDetector
 * listener, and onScroll is the only callback that does any work.
 */
@SuppressLint("Recycle")
public class StoryActivity extends TalkingBookActivity implements GestureDetector.OnGestureListener {
   private static String TAG = "StoryActivity";

   private static boolean initialized = false;

   /**
    * Filled only when the book has a menu. loadPageBitmap and loadPageBitmapForMenu decode it
    * again for every menu item they draw.
    */
   byte[] backgroundBytes; // 菜单背景图片

   /**
    * Read once per book in loadBook and handed to flipView in initFlipView and
    * initFlipViewNoRestore.
    */
   byte[] soundBytes = null; // 翻页声音

   /**
    * Geometry of the page-number label used by drawPageNumber. Width and height are measured again
    * on every draw, and textX centres the label. textY is set once in initSettings and is the
    * bottom edge the badge sits on.
    */
   float textWidth;

   float textHeight;

   float textX;

   float textY;

   float flipX = -1.0f;

   /**
    * Set to this in onCreate, initSettings and onNewIntent. Preference and provider calls use it.
    */
   Context context;

   /**
    * Recreated each time the flip view is bound. onTouchEvent feeds every touch into it, so
    * onScroll receives the drags.
    */
   private GestureDetector gestureDetector; // 手势监听

   /**
    * Built in initSettings as a 400 ms fade from transparent to opaque. One instance is shared by
    * every overlay button and by the hotspot view.
    */
   private AlphaAnimation fadeAnimation = null; // 淡入动画。

   /**
    * Both stay 0 until initSettings runs, so layout code that uses them has to run after it.
    */
   int screenWidth = 0; // 屏幕宽
   int screenHeight = 0; // 屏幕高

   /**
    * Acquired in onResume and released in onPause and onDestroy. It is not reference counted, so
    * one release frees it however many times acquire ran.
    */
   private PowerManager.WakeLock wakeLock;

   int savedPageIndex = 0; // 显示缩略图时保存的当前页

   /**
    * Starts true and is set to true again in onPause. While it is true, loadPageBitmap decodes
    * pictures straight from native data and sends message 13 after each drawn page. onResume
    * re-seats the flip view when it is set. onDestroy sets it to false.
    */
   boolean bypassCache = true; // 是否略过cache

   boolean pendingFlag = false;

   /**
    * MessageHandler gets this activity. Messages 12 and 13 are sent to it, and it also runs the
    * delayed scroll and init runnables.
    */
   Handler messageHandler = new MessageHandler(this);

   /**
    * Registered in onResume through resetFirstRun and unregistered in onStop.
    */
   private BroadcastReceiver br = new StoryBroadcastReceiver(this);

   int flipDelay = 50;

   /**
    * Set in initSettings. On devices that need an offset it holds 20 minus the status bar height,
    * so usually a negative number. It is subtracted from the settings panel's top margins, so a
    * negative value pushes those views down. With a 48 px bar the value is -28, and the box's top
    * margin becomes dpToPx(45) + 28.
    */
   private int statusBarHeight = 0;

   /**
    * Starts at 0. initFlipView sets it to ScreenUtils.getScale() * 38 shrunk to fit.
    * drawPageNumber replaces it on every draw with a size fitted to the badge height.
    */
   private int pageTextSize = 0;

   boolean reloadNeeded = false;

   /**
    * Decoded from the native file code in onCreate and onNewIntent. The same value must be passed
    * to SceneReader when opening and when closing.
    */
   private FileType fileType;

   /**
    * Taken from the "FileName" intent extra. It also selects the provider row that holds this
    * book's settings.
    */
   private String bookFileName;

   /**
    * Created in loadBook with a five-entry LIFO cache and bound to the scene handle. It fills the
    * thumbnail images.
    */
   private ImageLoaderPro scenePageBitmapLoader;

   boolean settingsShown = false;

   /**
    * Pixel size of the settings box, set from 399 x 373 dp in createSettingsPanel.
    */
   int settingsWidth = 0;

   int settingsHeight = 0;

   /**
    * Given to the reading-aloud switch in createSettingsPanel.
    */
   BooleanStateListener speakListener = new SoundSwitchListener(this);

   /**
    * Given to the auto-turn switch in createSettingsPanel.
    */
   BooleanStateListener turnPageListener = new AutoFlipSwitchListener(this);

   /**
    * 生成图片缩略图
    *
    * @param index     页索引
    * @param imageView 对应ImageView
    */
   void loadThumbnail(int index, ImageView imageView) {
      // The loader is told which page flipView currently shows and gets the page-name list that
      // showThumbnails fills. It then loads page index into imageView. pageTexts is null until
      // showThumbnails has run.
      int pageNumber = flipView.getCurrentIndex();//获取当前页
      scenePageBitmapLoader.setPageIndex(pageNumber);
      scenePageBitmapLoader.setTexts(pageTexts);

      scenePageBitmapLoader.display(index, imageView,
            true);
   }

   /**
    * Unlike loadThumbnail, the page index given to the loader is the caller's row, not flipView's
    * current page.
    */
   void loadThumbnailAt(int idx, ImageView imageView, int row) {
      flipView.getCurrentIndex();

      scenePageBitmapLoader.setPageIndex(row);
      scenePageBitmapLoader.setTexts(pageTexts);

      scenePageBitmapLoader.display(idx, imageView,
            true);
   }

   /**
    * 在页面底部绘制页码。
    */
   private void drawPageNumber(Canvas canvas, int pageNumber) {
      // Builds a label such as "3/12". totalPages leaves out the front and back covers, so a
      // 14-page scene shows "/12".
      String num = "" + pageNumber + "/" + totalPages;
      bitmapPaint.setColor(Color.WHITE);
      bitmapPaint.setStyle(Paint.Style.FILL_AND_STROKE);
      bitmapPaint.setAntiAlias(true);
      bitmapPaint.setTextSize(pageTextSize); // 用于判断是否水平排列。

      Paint.FontMetrics fm = bitmapPaint.getFontMetrics();
      // The line height at the current size picks the badge. If the text is taller than
      // buttonHeight, the badge uses pageBitmap and the text is fitted to pageShadowHeight.
      // Otherwise it uses scaledPageBitmap fitted to buttonShadowHeight.
      textHeight = (int) Math.ceil(fm.descent - fm.ascent);

      // 判断是否水平排列，是的话按照竖屏计算显示
      if (textHeight > buttonHeight) {
         // fitTextSize steps the size down until the line fits. The size is set on the paint again
         // below before measuring.
         pageTextSize = fitTextSize(pageShadowHeight);

         bitmapPaint.setTextSize(pageTextSize); //用于判断是否水平排列。

         textWidth = bitmapPaint.measureText(num);
         fm = bitmapPaint.getFontMetrics();
         textHeight = (int) Math.ceil(fm.descent - fm.ascent);
         // Centres the label horizontally. With a screen 1280 px wide and text 60 px wide, textX
         // is 610.
         textX = (screenWidth * 1.0f - textWidth) / 2;

         // Centres the badge under the label. With a badge 100 px wide, x = 610 - 20 = 590, which
         // is (1280 - 100) / 2. The badge's bottom sits at textY.
         float x = textX - (pageWidth - textWidth) / 2;
         float y = textY - pageHeight;

         float textPx = textX;
         // The baseline goes one text height below the badge top, raised by 3 / density. At
         // density 2 that raises it 1.5 px.
         float textPy = y + textHeight
               - 3 / ScreenUtils
               .getDensity();
         canvas.drawBitmap(pageBitmap, x, y,
               bitmapPaint);
         canvas.drawText(num, textPx, textPy, bitmapPaint);
         // Stores the badge rectangle: origin in touchX and touchY, size in downX and downY.
         // updatePageNumberArea uses it for hit tests and addHotspot uses it to size its view.
         touchX = x;
         touchY = y;
         downX = pageWidth;
         downY = pageHeight;
      } else {
         // Same layout as the branch above, using the smaller button badge.
         pageTextSize = fitTextSize(buttonShadowHeight);

         bitmapPaint.setTextSize(pageTextSize); //用于判断是否水平排列。

         textWidth = bitmapPaint.measureText(num);
         fm = bitmapPaint.getFontMetrics();
         textHeight = (int) Math.ceil(fm.descent - fm.ascent);
         textX = (screenWidth * 1.0f - textWidth) / 2;

         float x = textX - (buttonWidth - textWidth) / 2;
         float y = textY - buttonHeight;

         float textPx = textX;
         float textPy = y + textHeight
               - 3 / ScreenUtils
               .getDensity();
         canvas.drawBitmap(scaledPageBitmap, x, y,
               bitmapPaint);
         canvas.drawText(num, textPx, textPy, bitmapPaint);
         touchX = x;
         touchY = y;
         downX = buttonWidth;
         downY = buttonHeight;
      }
   }

   /**
    * 加载书的内容。
    */
   private void loadBook(String filePath, FileType fType) {
      // touchStartY receives the native scene handle. Every SceneGetData and SceneUnloadResource
      // call in this activity uses it.
      sceneReader = new SceneReader(filePath, fType);
      touchStartY = sceneReader.getHandle();
      // The loader is fetched and then bound to this scene's handle, so the thumbnails it decodes
      // come from this book.
      scenePageBitmapLoader = ImageLoaderPro.getInstance(5, ImageLoaderPro.Type.LIFO); //use cache size of 5.
      scenePageBitmapLoader.setSceneId(touchStartY);
      // touchStartX is the page count including both covers. The last index, touchStartX - 1, is
      // the closing page, which gets a share button instead of text.
      touchStartX = sceneReader.getPageCount();
      totalPages = touchStartX - 2; // 不包括封面，封底
      lastFreeIndex = sceneReader.getLastIndex(); // 试用期结束页索引。

      if (sceneReader.hasMenu()) {
         backgroundBytes = sceneReader.getMenuBackground(); //获取菜单背景图片资源
      }

      // The flip sound is read with language 0 and a parent id of -1 under the scene-header key.
      // It is the same for every page.
      soundBytes = NativeMethodUtils.SceneGetData(
            touchStartY, 0,
            MAINK_MOD.SCRIPT_HEAD_SCENEID.getIntVlue(),
            -1,
            SUBKEY.SUBK_FLIP_SOUND.getIntVlue());
   }

   int findChapterIndex(int time) {
      // Converts milliseconds to whole seconds, then returns the last chapter whose start is not
      // after that time. The loop stops at the first chapter that starts later, so chapterTimes
      // must be in ascending order. Example: with starts of 0, 90 and 130 seconds, 95000 ms gives
      // index 1. An empty list or a time before the first start returns 0.
      int nTime = time / 1000;
      int size = chapterTimes.size();
      int index = 0;
      for (int i = 0; i < size && nTime >= parseTimeToSeconds(chapterTimes.get(i)); i++) {
         index = i;
      }
      return index;
   }

   /**
    * Make a view focusable for keyboard navigation.
    *
    * @param v view to make focusable
    */
   private void makeFocusable(View v) {
      v.setFocusable(true);
      v.setFocusableInTouchMode(true);
      // Also takes focus at once. When several views are made focusable in a row, the last one
      // keeps focus unless requestFocus is called afterwards.
      v.requestFocusFromTouch();
   }

   // 逐步缩小字号，直到文字高度不超过 limitHeight
   private int fitTextSize(int limitHeight) {
      // Starts at a text size equal to limitHeight in pixels and lowers it by 1 until the
      // rounded-up line height (descent minus ascent) is no more than the limit. For example, if
      // size 30 gives a 35 px line, the size keeps dropping until the line fits in 30. The paint
      // is left set to the returned size.
      bitmapPaint.setTextSize(limitHeight);
      Paint.FontMetrics fm = bitmapPaint.getFontMetrics();
      int textHeight = (int) Math.ceil(fm.descent - fm.ascent);
      int size = limitHeight;
      while (textHeight > limitHeight) {
         size = size - 1;
         bitmapPaint.setTextSize(size);
         fm = bitmapPaint.getFontMetrics();
         textHeight = (int) Math.ceil(fm.descent - fm.ascent);
      }

      return size;
   }

   private int parseTimeToSeconds(String time) {
      // Reads minutes from characters 1 and 2 and seconds from characters 4 and 5, so a tag like
      // [02:15] gives 135. A shorter string or non-digits in those places makes substring or
      // valueOf throw.
      Integer iMin = Integer.valueOf(time.substring(1, 3));
      Integer iSecond = Integer.valueOf(time.substring(4, 6));

      return iMin * 60 + iSecond;
   }

   private int getIntPref(String key) {
      return PrefsUtils.getInt(this, key);
   }

   private FileType fileTypeOf(int fileCode) {
      return FileType.fromOrdinal(fileCode);
   }

   int pendingIndex = 0;

   /**
    * Set to null in onDestroy. Several methods check it before use.
    */
   SceneReader sceneReader;

   /**
    * Taken from the "modID" intent extra. It chooses the fairy-tale or idiom-story text layout,
    * and any other id draws no body text.
    */
   private int moduleId = -1; // 模块id

   /**
    * 解析书中的文本内容，如成语故事，童话故事
    *
    * @param sceneIndex
    */
   void loadChapterTexts(int sceneIndex) {
      int languageId = PrefsUtils.getInt(context, PrefsUtils.KEY_LANGUAGE_ID);
      ScenePage page = sceneReader.createPage(sceneIndex, languageId);
      // Parses the page's text into textRenderer without drawing it, so chapterTimes matches that
      // page. For other modules, or pages without frame positions or text, chapterTimes keeps its
      // previous value.
      if (page != null && page.getFramePos() != null && page.getMainText().length() > 0) {
         if (moduleId == MODULE_ID.MODID_TongHuaGuShi.getIntVlue()) {
            textRenderer.parseTagText(page.getMainText(), page.getFramePos());
            chapterTimes = textRenderer.findTimeTags();
         } else if (moduleId == MODULE_ID.MODID_ChengYuGuShi.getIntVlue()) {
            textRenderer.setTextWithHeader(page.getMainText(), page.getFramePos());
            chapterTimes = textRenderer.findTimeTags();
         }
      }
   }

   // 章节时间列表
   List<String> chapterTimes = new ArrayList<String>();

   View settingsView;

   /**
    * Created in initSettings and set as the language navigator's listener.
    */
   private SettingsRefresher settingsRefresher;

   /**
    * A fresh view replaces this one each time showThumbnails runs. onKeyDown and onPause check
    * whether it is visible.
    */
   View thumbnailView;

   /**
    * Both are read from preferences in initSettings. Any nonzero value counts as on, and they set
    * the switches' starting positions.
    */
   boolean turnPageEnabled = false;

   boolean speakEnabled = false;

   /**
    * 创建设置选项面板
    */
   final void createSettingsPanel(int filePath, int orientationSequence) {
      settingsView = ViewInflater.inflate2(context, R.layout.settings_detail_story_book);

      // Design sizes in dp are converted to pixels once for each panel build.
      settingsWidth = (int) ScreenUtils.dpToPx(399f);
      settingsHeight = (int) ScreenUtils.dpToPx(373);
      int closeLeft = (int) ScreenUtils
            .dpToPx(140f);
      // The panel's outer layer covers the full screen width and a little more than the screen
      // height. It is anchored right so touches around the box also reach it.
      RelativeLayout.LayoutParams settingsParams = new RelativeLayout.LayoutParams(screenWidth,
            (int) (screenHeight + ScreenUtils.getPxY(20)));
      settingsParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
      settingsShown = false;

      LinearLayout sdsb = (LinearLayout) settingsView.findViewById(R.id.sdsb);
      FrameLayout.LayoutParams sdsbParams = new FrameLayout.LayoutParams(settingsWidth,
            settingsHeight);
      // Places the box to the left of the close button's column. At density 2 and a 1280 px
      // screen: 1280 - 798 - 280 + getPxX(20) = 202 + getPxX(20).
      sdsbParams.leftMargin = (int) (screenWidth - settingsWidth - closeLeft + ScreenUtils.getPxX(20));
      // A negative statusBarHeight pushes the box down by that amount.
      sdsbParams.topMargin = (int) ScreenUtils
            .dpToPx(45f)
            - statusBarHeight;
      sdsb.setLayoutParams(sdsbParams);
      sdsb.setBackground(coverFlow.getDrawable("storybooksetting_bk"));


      LinearLayout setClick = (LinearLayout) settingsView
            .findViewById(R.id.closell);
      // The close area is a square of 61 / density pixels, so about 30 px at density 2.
      FrameLayout.LayoutParams linearClickParams = new FrameLayout.LayoutParams(
            (int) (61 / ScreenUtils
                  .getDensity()),
            (int) (61 / ScreenUtils
                  .getDensity()));

      linearClickParams.leftMargin = (int) (screenWidth - closeLeft - ScreenUtils.getPxX(40));
      linearClickParams.topMargin = (int) ScreenUtils
            .getPxY(30)
            - statusBarHeight;
      setClick.setLayoutParams(linearClickParams);
      setClick.setBackground(coverFlow.getDrawable("close"));
      // Both the close container (click) and the close icon inside it (touch) get handlers, so
      // either one reacts.
      setClick.setOnClickListener(new ClosePanelClickListener(this));
      //关闭设置
      ImageView setClose = (ImageView) settingsView.findViewById(R.id.close);
      setClose.setOnTouchListener(new ClosePanelTouchListener(this));

      // Labels below come from the book's own strings in the language stored in preferences.
      // Without a reader, the layout's default text stays.
      int languageId = PrefsUtils.getInt(context, PrefsUtils.KEY_LANGUAGE_ID);
      int left = (int) ScreenUtils.getPxX(40);
      int top = (int) ScreenUtils.getPxY(37);

      LinearLayout.LayoutParams t1Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);

      TextView textView1 = (TextView) settingsView.findViewById(R.id.textView1);
      if (sceneReader != null) {
         String speakSet = sceneReader.getValue(SUBKEY.SUBK_STR_SPEAKSET.getIntVlue(), languageId, MAINK_MOD.SCRIPT_HEAD_SCENEID.getIntVlue());
         textView1.setText(speakSet);
      }

      t1Params.leftMargin = left;
      t1Params.topMargin = top;

      textView1.setLayoutParams(t1Params);
      textView1.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
      // Reads the layout's pixel size before any override. It is the base for the scaled size
      // below.
      int size = (int) textView1.getTextSize();

      LinearLayout.LayoutParams t2Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);


      TextView textView2 = (TextView) settingsView.findViewById(R.id.textView2);
      if (sceneReader != null) {
         String s = sceneReader.getValue(SUBKEY.SUBK_STR_TURNSET.getIntVlue(), languageId, MAINK_MOD.SCRIPT_HEAD_SCENEID.getIntVlue());
         textView2.setText(s);
      }

      t2Params.leftMargin = left;
      t2Params.topMargin = (int) ScreenUtils.getPxY(35);

      textView2.setLayoutParams(t2Params);

      if (textRenderer != null) {
         DisplayMetrics dm = resources.getDisplayMetrics();
         float ds = dm.density;
         // Divides by density and by the renderer's ratio. A 40 px label at density 2 and ratio
         // 1.0 becomes 20 px.
         float scaledSize = ((size) / (ds
               * textRenderer.getRatio()));

         textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaledSize);
         textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaledSize);
      }

      SlipButton mySlideSwitchread = (SlipButton) settingsView.findViewById(R.id.mySlideSwitchread);

      if (sceneReader != null) {
         String speakon = sceneReader.getValue(SUBKEY.SUBK_STR_SPEAKON.getIntVlue(), languageId, MAINK_MOD.SCRIPT_HEAD_SCENEID.getIntVlue());
         String speakoff = sceneReader.getValue(SUBKEY.SUBK_STR_SPEAKOFF.getIntVlue(), languageId, MAINK_MOD.SCRIPT_HEAD_SCENEID.getIntVlue());
         // The switch's on and off captions also come from the book.
         mySlideSwitchread.setOpen(speakon);
         mySlideSwitchread.setClose(speakoff);
      }

      // The starting position comes from preferences, read in initSettings.
      mySlideSwitchread.setCheck(speakEnabled);
      mySlideSwitchread.setOnCheckListener(speakListener);
      int xx = (int) ScreenUtils.getPxX(10);
      LinearLayout.LayoutParams sl1Params = new LinearLayout.LayoutParams((int) ScreenUtils.dpToPx(236.0f),
            (int) ScreenUtils.dpToPx(65));

      sl1Params.leftMargin = xx;
      sl1Params.topMargin = (int) ScreenUtils.getPxY(20);
      mySlideSwitchread.setLayoutParams(sl1Params);

      makeFocusable(mySlideSwitchread);//使得可以获取焦点，使用键盘控制
      // Highlights the matching label while this switch has focus.
      mySlideSwitchread.setOnFocusChangeListener(new TextHighlightFocusListener(this, textView1));
      makeFocusable(setClose);
      // The close icon ends up with focus after the two makeFocusable calls above.
      setClose.requestFocus();
      // The key listener also gets the close container, so key presses can move to or trigger it.
      mySlideSwitchread.setOnKeyListener(new StorySlipButtonKeyListener(this, mySlideSwitchread, setClick));
      // ---------------------
      SlipButton mySlideSwitchturnpage = (SlipButton) settingsView.findViewById(R.id.mySlideSwitchturnpage);

      if (sceneReader != null) {
         String turnon = sceneReader.getValue(SUBKEY.SUBK_STR_TURNON.getIntVlue(), languageId, MAINK_MOD.SCRIPT_HEAD_SCENEID.getIntVlue());
         String turnoff = sceneReader.getValue(SUBKEY.SUBK_STR_TURNOFF.getIntVlue(), languageId, MAINK_MOD.SCRIPT_HEAD_SCENEID.getIntVlue());
         mySlideSwitchturnpage.setOpen(turnon);
         mySlideSwitchturnpage.setClose(turnoff);
      }

      mySlideSwitchturnpage.setCheck(turnPageEnabled);
      mySlideSwitchturnpage.setOnCheckListener(turnPageListener);
      LinearLayout.LayoutParams sl2Params = new LinearLayout.LayoutParams((int) ScreenUtils.dpToPx(236.0f),
            (int) ScreenUtils.dpToPx(65));

      sl2Params.leftMargin = xx;
      sl2Params.topMargin = (int) ScreenUtils.getPxY(15);

      mySlideSwitchturnpage.setLayoutParams(sl2Params);
      // The language selector reports changes to settingsRefresher.
      LRNavigationView spinner1 = (LRNavigationView) settingsView.findViewById(R.id.spinner1);
      spinner1.setNavigationListenter(settingsRefresher);
      spinner1.setFocusableInTouchMode(false);
      spinner1.requestFocusFromTouch();

      makeFocusable(mySlideSwitchturnpage);
      mySlideSwitchturnpage.setOnFocusChangeListener(new TextViewFocusListener(this, textView2));

      // This switch's key listener knows the language selector and the close area, so keys can
      // move focus between them.
      mySlideSwitchturnpage.setOnKeyListener(new SlipButtonNavKeyListener(this, mySlideSwitchturnpage, spinner1,
            setClick));

      spinner1.setOnFocusChangeListener(new NavViewFocusListener(this, spinner1));
      spinner1.setOnKeyListener(new NavViewKeyListener(this, spinner1, setClick));
      if (sceneReader != null) {
         // The book lists its languages as one comma-separated string. "A,B" gives two entries.
         spinner1.setAdapter(sceneReader.getLanguages().split(","));
      }
      LinearLayout.LayoutParams sl3Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);

      sl3Params.leftMargin = (int) ScreenUtils.dpToPx(53f);
      sl3Params.topMargin = (int) ScreenUtils.getPxY(26);
      spinner1.setLayoutParams(sl3Params);

      // Touches on the full-screen layer go to this listener, which also gets the inner box.
      settingsView.setOnTouchListener(new OutsideTouchCloseListener(this, sdsb));

      // rootLayout is the flip view's parent, taken in initFlipView. A new panel view is added on
      // each call.
      rootLayout.addView(settingsView, settingsParams);
   }


   /**
    * 从provider 加载书籍对应的朗读参数，翻页参数以及语言信息。
    *
    * @param filePath
    */
   private void syncSettingsFromProvider(String filePath) {
      // 从provider获取数据
      String bookWhere = DbUtils.buildWhereClause("path", filePath);

      // Looks up this book's settings row by file path.
      Cursor c = this.getContentResolver()
            .query(StudyProvider.bookUri,
                  new String[]{"has_sound", "is_auto", "language_id"},
                  bookWhere, null, null);
      // With no row for the book, the defaults are written: reading aloud on, auto turn on,
      // language 0. Otherwise only the first row is used.
      if (c.getCount() == 0) {// 加载对应的默认值
         PrefsUtils.putInt(context, PrefsUtils.KEY_HAS_SOUND, 1); // 默认朗读
         PrefsUtils.putInt(context, PrefsUtils.KEY_IS_AUTO, 1); // 默认翻页
         PrefsUtils.putInt(context, PrefsUtils.KEY_LANGUAGE_ID, 0); //存放当前使用的语言id
      } else if (c.moveToNext()) {
         int hasSound = c.getInt(0);
         int isAuto = c.getInt(1);
         int langId = c.getInt(2);
         PrefsUtils.putInt(context, PrefsUtils.KEY_HAS_SOUND, hasSound);
         PrefsUtils.putInt(context, PrefsUtils.KEY_IS_AUTO, isAuto);
         PrefsUtils.putInt(context, PrefsUtils.KEY_LANGUAGE_ID, langId);
      }
      c.close();
   }

   /**
    * 保存设置项到provider-- 包括朗读，翻页，语言。
    *
    * @param filePath
    */
   private void saveSettingsToProvider(String filePath) {
      // The preferences may have been changed by the settings switches since the last sync. Their
      // current values are copied back to every provider row whose path matches filePath.
      int hasSound = PrefsUtils.getInt(context, PrefsUtils.KEY_HAS_SOUND);
      int isAuto = PrefsUtils.getInt(context, PrefsUtils.KEY_IS_AUTO);
      int languageId = PrefsUtils.getInt(context, PrefsUtils.KEY_LANGUAGE_ID);

      ContentValues values = new ContentValues();
      values.put("has_sound", hasSound);
      values.put("is_auto", isAuto);
      values.put("language_id", languageId);

      String bookWhere = DbUtils.buildWhereClause("path", filePath);
      DbUtils.updateRows(StoryActivity.this, StudyProvider.bookUri, values, bookWhere);
   }

   byte[] getPageSound(int index) {
      // Uses the language stored in preferences. createPage is called twice, once to check for
      // null and once to get the sound. It returns null if the reader is gone or the page is
      // missing.
      int languageId = PrefsUtils
            .getInt(context, PrefsUtils.KEY_LANGUAGE_ID);

      if (sceneReader != null && sceneReader.createPage(index, languageId) != null) {
         return sceneReader.createPage(index, languageId).getSound();
      } else {
         return null;
      }
   }

   LinearLayout thumbnailContainer;

   /**
    * Built once by computeLayouts and reused for every thumbnail panel.
    */
   private RelativeLayout.LayoutParams bookThumbnailParams = null;
   private LinearLayout.LayoutParams scrollParams = null;
   RelativeLayout.LayoutParams pageThumbParams = null;

   private int thumbMarginLeft = 0;
   private RelativeLayout rootLayout = null;
   private RelativeLayout.LayoutParams thumbnailPanelParams = null;
   private boolean layoutsReady = false;

   private String[] pageTexts; // 页面缩略图使用的页面名称

   /**
    * 创建并显示页面缩略图面板。
    */
   final void showThumbnails(int filePath, int orientationSequence) {
      // Playback stops and the flip view's audio is turned off before the panel covers the page.
      pageFlipListener.stopPlayback();
      flipView.setCanPlayAudioFlag(false);

      // Does nothing after the first successful call, or while textRenderer is null.
      computeLayouts();

      if (rootLayout != null) {
         // Drops the previous panel so repeated calls do not stack views.
         rootLayout.removeView(thumbnailView);

         thumbnailView = ViewInflater.inflate2(this, R.layout.chapter_thumbnail_story_book);
         thumbnailView.setClickable(true);

         int languageId = PrefsUtils.getInt(context, PrefsUtils.KEY_LANGUAGE_ID);
         thumbnailView.setOnTouchListener(new PageNumberAreaTouchListener(this));

         LinearLayout bookthumbnail = (LinearLayout) thumbnailView.findViewById(R.id.bookthumbnail);
         bookthumbnail.setLayoutParams(bookThumbnailParams);

         HorizontalScrollView scrollView = (HorizontalScrollView) thumbnailView
               .findViewById(R.id.horizontalScrollView);
         scrollView.setLayoutParams(scrollParams);
         makeFocusable(scrollView);//使得可以获取焦点
         scrollView.requestFocus();

         // Remembers the open page so it can be restored after a thumbnail choice.
         savedPageIndex = flipView.getCurrentIndex();
         scrollView.setOnKeyListener(new ScrollViewKeyListener(this, scrollView));//设置按键监听的方法

         thumbnailContainer = (LinearLayout) thumbnailView
               .findViewById(R.id.thumbnails);

         pageTexts = sceneReader.getSceneNames(languageId); // 获取页面名称列表
         // The loop runs to getPageCount() - 1 inclusive, so every page, covers included, gets a
         // thumbnail.
         int pageCount = sceneReader.getPageCount() - 1;
         for (int i = 0; i <= pageCount; i++) {
            if (i == 0) {
               // pageThumbParams is one object shared by every thumbnail, so the margin set here
               // stays in place for all later items too.
               pageThumbParams.leftMargin = thumbMarginLeft;

            }

            View v = ViewInflater.inflate2(context, R.layout.page_thumbnail);
            // get thumb bitmap
            ImageView thumb = (ImageView) v.findViewById(R.id.poetryimg);
            thumb.setTag(i);
            pageThumbParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            thumb.setLayoutParams(pageThumbParams);
            int pageNumber = flipView.getCurrentIndex();


            int posIndex = pageNumber;

            // Each pass posts a scroll to the open page 250 ms later, once per page, so the strip
            // settles there after the views exist.
            messageHandler.postDelayed(new ScrollToPositionRunnable(this, scrollView, posIndex), 250);
            // Loads pictures only near the open page. From page 5 on, pages current - 1 through
            // current + 5 are loaded, so page 8 loads 7 to 13. Before page 5, pages 0 to 5 are
            // loaded.
            if (pageNumber >= 5) {
               if (i >= pageNumber - 1 && i <= pageNumber + 5) {
                  loadThumbnail(i, thumb);
               }
            } else {
               if (i <= 5) {
                  loadThumbnail(i, thumb);
               }
            }
            thumb.setOnClickListener(new PageSelectClickListener(this));

            thumbnailContainer.addView(v);
         }

         // Started only after every thumbnail view is in the container.
         new ImageRefreshTask(this, context).execute();
         rootLayout.addView(thumbnailView, thumbnailPanelParams);
      }
   }

   private BitmapFactory.Options fullOptions;

   private BitmapFactory.Options thumbOptions;

   private ResourceBitmapDecoder bitmapDecoder;

   PageFlipListener pageFlipListener;

   /**
    * Returns null without a reader, when no picture can be decoded, or when a non-closing page has
    * no ScenePage.
    */
   final Bitmap loadPageBitmap(int index) {
      if (sceneReader == null) {
         return null;
      }
      int languageId = PrefsUtils.getInt(context, PrefsUtils.KEY_LANGUAGE_ID);

      Bitmap image = null;
      // With bypassCache, the picture comes straight from native data. Otherwise the decoder is
      // tried first, with the native data as a fallback.
      if (bypassCache) {
         byte[] bytes = NativeMethodUtils.
               SceneGetData(touchStartY, languageId, index, -1, SUBKEY.SUBK_SCENE_PIC.getIntVlue());
         image = BitmapUtils.decodeSceneImage((bytes));
      } else {
         image = bitmapDecoder.decodeResource(sceneReader, languageId,
               String.valueOf(index), fullOptions, false);
         if (image == null) {
            byte[] bytes = NativeMethodUtils.
                  SceneGetData(touchStartY, languageId, index, -1, SUBKEY.SUBK_SCENE_PIC.getIntVlue());
            image = BitmapUtils.decodeSceneImage((bytes));
         }
      }
      if (image == null) {
         return null;
      }
      // getConfig can return null, and copy needs a config, so RGB_565 is used in that case.
      Bitmap.Config config = image.getConfig();
      if (config == null) {
         config = Bitmap.Config.RGB_565;
      }

      // Scales to the screen and then makes a mutable copy, because drawCanvas draws text and
      // menus into it.
      image = BitmapUtils.scaleToScreen(context, image);
      // 复制成可写的图片
      image = image.copy(config, true);
      // drawCanvas is shared. It keeps pointing at this page's bitmap until the next render.
      drawCanvas.setBitmap(image);

      // The closing page only gets the share button. It has no text or page number, and message 13
      // is not sent for it.
      if (index == touchStartX - 1) {
         drawShareButton(drawCanvas);
      } else {
         ScenePage page = sceneReader.createPage(index, languageId);
         if (page == null) {
            return null;
         }
         // Pages without frame positions or text skip the body text, the menus and the page
         // number.
         if (page.getFramePos() != null
               && page.getMainText().length() > 0) {
            String text = page.getMainText();
            short[] data = page.getFramePos(); // 文本对应的pos坐标信息，主要针对成语故事和童话故事
            // 文本解析以及绘制
            if (moduleId == MODULE_ID.MODID_TongHuaGuShi.getIntVlue()) {
               textRenderer.parseTagText(text, data);
               chapterTimes = textRenderer.findTimeTags();
               textRenderer.drawColoredLines(drawCanvas, 0);
            } else if (moduleId == MODULE_ID.MODID_ChengYuGuShi.getIntVlue()) {
               textRenderer.setTextWithHeader(text, data);
               chapterTimes = textRenderer.findTimeTags();
               textRenderer.drawGroupedLines(drawCanvas, 0);
            }
            // 还需要设置和绘制菜单栏
            if (sceneReader.getMenuCount() > 0) {
               // A full render always resets the selected menu to item 0. loadPageBitmapForMenu
               // uses whatever id is stored.
               flipView.setCurrentMenuId(0); // 保存当前页的当前菜单项索引信息
               String mainTitle = page.getText(0);
               // Menus are drawn only when the page has a non-empty first title.
               if (!mainTitle.equals("")) {
                  short[] mainTitlePos = page.getFramePosAt(0);

                  String[] items = sceneReader.getMenuName(languageId).split(
                        ",");
                  for (int i = 0; i < items.length; i++) {
                     String item = items[i];
                     short[] itemPos = page.getMenuPosAt(i);
                     textRenderer.setWrappedText(item, itemPos);
                     // Stores each menu item's raw rectangle under "M" plus its index.
                     // updateMenuArea reads it back as x1,y1,x2,y2 for hit tests.
                     PrefsUtils.putString(context, "M" + i, page.getMenuPosRaw(i));
                     Bitmap menuBitmap = BitmapUtils.decodeBytes(backgroundBytes);
                     int w = menuBitmap.getWidth();
                     int h = menuBitmap.getHeight();

                     float zoomFactor = textRenderer.getRatio();

                     // Stretches the menu background to the item's box size divided by the
                     // renderer ratio. For a 300 px item at ratio 1.5, the target is 200 px, so a
                     // 100 px image is scaled by 2.0.
                     float scaleWidth = ((float) itemPos[2])
                           / (zoomFactor) / w;
                     float scaleHeight = ((float) itemPos[3])
                           / (zoomFactor) / h;

                     // CREATE A MATRIX FOR THE MANIPULATION
                     Matrix matrix = new Matrix();
                     // RESIZE THE BIT MAP
                     matrix.postScale(scaleWidth, scaleHeight);

                     // "RECREATE" THE NEW BITMAP
                     Bitmap resizedBitmap = Bitmap.createBitmap(menuBitmap,
                           0, 0, w, h, matrix, true);

                     // The first item is drawn as selected, matching the menu id reset above.
                     boolean bRet = 0 == i;
                     textRenderer.drawBitmapLines(drawCanvas, resizedBitmap,
                           bRet, i);

                  }

                  // The title is drawn after the items, so it sits on top of them.
                  textRenderer.setTextLayout(mainTitle, mainTitlePos);
                  textRenderer.drawPlainLines(drawCanvas);
               }
            }

            drawPageNumber(drawCanvas, index);
         }

         // With bypassCache set, message 13 is sent to messageHandler after every page drawn this
         // way: it posts the overlay buttons, which then clear bypassCache.
         if (bypassCache) {
            Message msg = messageHandler.obtainMessage();
            msg.what = 13;
            msg.sendToTarget();
         }
      }

      return image;
   }

   final Bitmap loadPageBitmapForMenu(int index, int state) {

      if (sceneReader == null) {
         return null;
      }
      int languageId = PrefsUtils.getInt(context, PrefsUtils.KEY_LANGUAGE_ID);

      Bitmap image = null;
      // Redraws a page for a menu change. It always uses the decoder, with no native fallback. It
      // passes state to the text drawing, highlights the stored menu id, does not store menu
      // rectangles and never sends message 13.
      image = bitmapDecoder.decodeResource(sceneReader, languageId,
            String.valueOf(index), fullOptions, false);
      if (image == null) {
         return null;
      }

      Bitmap.Config config = image.getConfig();
      if (config == null) {
         config = Bitmap.Config.RGB_565;
      }

      image = BitmapUtils.scaleToScreen(context, image);
      // 复制成可写的图片
      image = image.copy(config, true);
      drawCanvas.setBitmap(image);

      if (index == touchStartX - 1) {
         drawShareButton(drawCanvas);
      } else {
         ScenePage page = sceneReader.createPage(index, languageId);
         if (page == null) {
            return null;
         }

         if (page.getFramePos() != null && image != null
               && page.getMainText().length() > 0) {
            String text = page.getMainText();
            short[] data = page.getFramePos();
            if (moduleId == MODULE_ID.MODID_TongHuaGuShi.getIntVlue()) {
               textRenderer.parseTagText(text, data);
               chapterTimes = textRenderer.findTimeTags();

               textRenderer.drawColoredLines(drawCanvas, state);
            } else if (moduleId == MODULE_ID.MODID_ChengYuGuShi.getIntVlue()) {
               textRenderer.setTextWithHeader(text, data);
               chapterTimes = textRenderer.findTimeTags();

               textRenderer.drawGroupedLines(drawCanvas, state);
            }

            // 还需要设置和绘制菜单栏
            if (sceneReader.getMenuCount() > 0) {
               // The stored menu id chooses the title text, its position and which item is
               // highlighted.
               int menuIndex = flipView.getCurrentMenuId();
               String mainTitle = page.getText(menuIndex);
               if (!mainTitle.equals("")) {
                  short[] mainTitlePos = page.getFramePosAt(menuIndex);

                  String[] items = sceneReader.getMenuName(languageId).split(
                        ",");
                  for (int i = 0; i < items.length; i++) {
                     String item = items[i];
                     short[] itemPos = page.getMenuPosAt(i);
                     textRenderer.setWrappedText(item, itemPos);
                     Bitmap menuBitmap = BitmapUtils.decodeBytes(backgroundBytes);
                     int w = menuBitmap.getWidth();
                     int h = menuBitmap.getHeight();

                     float zoomFactor = textRenderer.getRatio();

                     float scaleWidth = ((float) itemPos[2])
                           / (zoomFactor) / w;
                     float scaleHeight = ((float) itemPos[3])
                           / (zoomFactor) / h;

                     // CREATE A MATRIX FOR THE MANIPULATION
                     Matrix matrix = new Matrix();
                     // RESIZE THE BIT MAP
                     matrix.postScale(scaleWidth, scaleHeight);

                     // "RECREATE" THE NEW BITMAP
                     Bitmap resizedBitmap = Bitmap.createBitmap(menuBitmap,
                           0, 0, w, h, matrix, true);

                     boolean bRet = menuIndex == i;
                     textRenderer.drawBitmapLines(drawCanvas, resizedBitmap,
                           bRet, i);
                  }

                  textRenderer.setTextLayout(mainTitle, mainTitlePos); // 用于区分那个字符串代表了菜单对象区域
                  textRenderer.drawPlainLines(drawCanvas);
               }
            }
            drawPageNumber(drawCanvas, index);
         }
      }

      return image;
   }

   final void postDelayedTask() {
      // Runs the deferred setup 230 ms later on the main thread.
      messageHandler.postDelayed(new DeferredInitRunnable(this), 230);
   }

   private void initFlipView() {
      gestureDetector = new GestureDetector(this, this);// 翻页指令判断绑定
      // The last open page is saved per book, with the book path as the preference key.
      int pageNumber = PrefsUtils.getInt(context,
            sceneReader.getPath());
      flipView = (FlipPageView) findViewById(R.id.flipPage);

      pageFlipListener = new PageFlipListener(this);

      flipView.setPageProvider(pageFlipListener);//事件绑定监听
      flipView.setSizeChangedObserver(new PageModeListener(this));

      flipView.setCurrentIndex(pageNumber);
      bitmapPaint.setTypeface(FontUtils.getTypeface(context, "dravanix_fixedwidth"));
      // Starts from 38 times the screen scale, then shrinks to fit. At scale 1.5 it starts at 57
      // and steps down until a line is no taller than 57 px.
      pageTextSize = (int) (ScreenUtils
            .getScale() * 38);
      pageTextSize = fitTextSize(pageTextSize);

      // The flip view gets the trial limit, the full page count and the flip sound.
      flipView.setFree(lastFreeIndex);
      flipView.setTotal(touchStartX);
      flipView.setSoundBytes(soundBytes);
      // The flip view's parent must be a RelativeLayout. The panels and overlay buttons are added
      // to it.
      rootLayout = (RelativeLayout) flipView.getParent();
      rootLayout.setFocusable(true);// 可以获取焦点
   }

   /**
    * @param x
    * @param y
    */
   final void updateMenuArea(int x, int y) {
      if (sceneReader != null) {
         int menuCount = sceneReader.getMenuCount();
         for (int i = 0; i < menuCount; ++i) {
            // Each menu rectangle was stored by loadPageBitmap as the text "x1,y1,x2,y2".
            String position = PrefsUtils.getString(
                  context, "M" + i);// 获取菜单项的数据，结构：xpos1,ypos1,xpos2,ypos2

            String[] data = position.split(",");
            // A malformed entry stops the whole scan and leaves the flags from earlier items as
            // they were.
            if (data.length < 4) return;

            int xPos1 = Integer.valueOf(data[0]);
            int yPos1 = Integer.valueOf(data[1]);
            int xPos2 = Integer.valueOf(data[2]);
            int yPos2 = Integer.valueOf(data[3]);

            // The bounds are inclusive. For the entry "100,200,300,260", the point (150,230) is
            // inside.
            if (x >= xPos1 && x <= xPos2 && y >= yPos1 && y <= yPos2) {
               // 区域内
               flipView.setMenuId(i);
               flipView.setMenuarea(true);
               // The first hit wins. A miss clears the flags and moves on, so with no hit the area
               // ends up off.
               break;
            } else {
               // 区域外
               flipView.setMenuId(-1);
               flipView.setMenuarea(false);
            }
         }
      }
   }

   final boolean isLocked(int index) {
      // Pages from lastFreeIndex on are locked, unless lastFreeIndex is the last page, which means
      // the whole book is free. With 14 pages, a limit of 5 locks pages 5 to 13, and a limit of 13
      // locks nothing.
      if (index >= lastFreeIndex && lastFreeIndex != touchStartX - 1) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * onNewIntent 时重新绑定翻页视图
    */
   private void initFlipViewNoRestore() {
      gestureDetector = new GestureDetector(this, this);
      int pageNumber = PrefsUtils.getInt(context,
            sceneReader.getPath());
      flipView = (FlipPageView) findViewById(R.id.flipPage);

      pageFlipListener = new PageFlipListener(this);

      flipView.setPageProvider(pageFlipListener);
      flipView.setSizeChangedObserver(new PageModeListener(this));

      // Page 0 goes through setCurrentIndexEX and other pages through setCurrentIndex. Unlike
      // initFlipView, the root layout is not made focusable here.
      if (pageNumber == 0) {
         flipView.setCurrentIndexEX(pageNumber);
      } else {
         flipView.setCurrentIndex(pageNumber);
      }
      bitmapPaint.setTypeface(FontUtils.getTypeface(context, "dravanix_fixedwidth"));
      pageTextSize = (int) (ScreenUtils
            .getScale() * 38);
      pageTextSize = fitTextSize(pageTextSize);

      flipView.setFree(lastFreeIndex);
      flipView.setTotal(touchStartX);
      flipView.setSoundBytes(soundBytes);
      rootLayout = (RelativeLayout) flipView.getParent();
   }

   /**
    * @param x
    * @param y
    */
   final void updatePageNumberArea(int x, int y) {
      // Tests against the badge rectangle recorded by the last drawPageNumber. With origin
      // (590,700) and size 100x40, x 590 to 690 and y 700 to 740 count as inside.
      int xPos1 = (int) touchX;
      int yPos1 = (int) touchY;
      int xPos2 = (int) (xPos1 + downX);
      int yPos2 = (int) (yPos1 + downY);

      if (x >= xPos1 && x <= xPos2 && y >= yPos1 && y <= yPos2) {
         // 区域内
         flipView.setPageNumberarea(true);
      } else {
         // 区域外
         flipView.setPageNumberarea(false);
      }
   }

   private int totalPages = 0;
   int lastFreeIndex = 0; // free界限

   private void initSettings() {
      // Provider values must be copied into preferences before the flags below are read from them.
      context = this;
      syncSettingsFromProvider(bookFileName);
      settingsRefresher = new SettingsRefresher(this);

      turnPageEnabled = getIntPref(PrefsUtils.KEY_IS_AUTO) != 0;//自动翻页
      speakEnabled = getIntPref(PrefsUtils.KEY_HAS_SOUND) != 0;//自动朗读
      screenWidth = ScreenUtils.getScreenWidth();
      screenHeight = ScreenUtils.getScreenHeight();

      // Full pages decode as RGB_565 at full size. Thumbnail options use a sample size of 5.
      fullOptions = new BitmapFactory.Options();
      fullOptions.inPreferredConfig = Bitmap.Config.RGB_565;
      fullOptions.inPurgeable = true;
      fullOptions.inInputShareable = true;
      fullOptions.inSampleSize = 1;

      thumbOptions = new BitmapFactory.Options();

      thumbOptions.inPreferredConfig = Bitmap.Config.RGB_565;
      thumbOptions.inPurgeable = true;
      thumbOptions.inInputShareable = true;
      thumbOptions.inSampleSize = 5;
      // At a height of 720 px and density 2, the badge bottom sits at 710.
      textY = screenHeight * 1.0f - 20 / ScreenUtils.getDensity();//页码底端到屏幕底端的距离

      // Needs the reader opened by loadBook, so initSettings must come after it.
      textRenderer.setAllAttributes(sceneReader.getTitleAttrib(), sceneReader.getSubtitleAttrib(), sceneReader
            .getMainTextAttrib());

      if (sceneReader.getMenuCount() > 0) {
         textRenderer.setAttributes(sceneReader.getMenuTextAttrib(), sceneReader.getMenuMainAttrib());
      }
      // Devices that need an offset get 20 minus the status bar height, which is added to top
      // margins in createSettingsPanel.
      if (DeviceUtils.needsStatusBarOffset()) {
         statusBarHeight = -StatusBarUtils.getStatusBarHeight(context) + 20;
      } else {
         statusBarHeight = 0;
      }

      fadeAnimation = new AlphaAnimation(0.0f, 1.0f);
      fadeAnimation.setDuration(400);
   }

   /**
    * 保持屏幕常亮。
    */
   private void acquireWakeLock() {
      // Creates and acquires the lock only once until releaseWakeLock clears the field.
      if (wakeLock == null) {
         PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
         wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, getClass()
               .getCanonicalName());
         wakeLock.setReferenceCounted(false);
         wakeLock.acquire();
      }
   }

   private void releaseWakeLock() {
      if (wakeLock != null && wakeLock.isHeld()) {
         wakeLock.release();
         // Clearing the field lets the next resume create a new lock.
         wakeLock = null;
      }
   }

   final void addReturnButton() {
      // Takes focus in touch mode too, so key navigation starts on this button.
      View view = new View(this);
      view.setAnimation(fadeAnimation);
      view.setClickable(true);
      view.setFocusable(true);
      view.setFocusableInTouchMode(true);
      view.requestFocus();
      view.requestFocusFromTouch();
      view.requestFocus();

      view.setOnFocusChangeListener(new ReturnFocusListener(this));
      RelativeLayout.LayoutParams params = getRelativeLayoutParams(70, 70, 1, 1);
      params.topMargin = 10;
      params.leftMargin = 10;
      view.setBackground(coverFlow.getDrawable("storybookreturn"));

      view.setOnTouchListener(new ReturnTouchListener(this));

      rootLayout.addView(view, params);
      // The four overlay buttons are stored in fixed slots: 0 return, 1 menu, 2 previous, 3 next.
      overlayViews[0] = view; // 放到第一个
   }

   View menuView = null; //菜单按钮

   final void addMenuButton() {
      menuView = new View(this);
      menuView.setAnimation(fadeAnimation);
      menuView.setFocusable(true);
      menuView.setClickable(true);
      menuView.setOnFocusChangeListener(new StoryMenuFocusListener(this));
      RelativeLayout.LayoutParams params = getRelativeLayoutParams(70, 70, 0, 0);

      params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
      params.rightMargin = 10;
      params.topMargin = 10;
      menuView.setBackground(coverFlow.getDrawable("menu"));

      menuView.setOnTouchListener(new MenuTouchListener(this));
      rootLayout.addView(menuView, params);
      overlayViews[1] = menuView;

      // A click opens the settings panel through ShowPanelClickListener.
      menuView.setOnClickListener(new ShowPanelClickListener(this));
   }

   View nextPageView;

   int lastTotalTime = 0;

   final void addPrevButton() {
      View prevPageView = new View(this);
      prevPageView.setAnimation(fadeAnimation);
      prevPageView.setClickable(true);
      prevPageView.setFocusable(true);

      prevPageView.setOnFocusChangeListener(new PrePageFocusListener(this));
      RelativeLayout.LayoutParams prevParams = getRelativeLayoutParams(70, 70, 1, 1);
      prevParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
      prevParams.leftMargin = 10;
      prevParams.bottomMargin = 10;
      prevPageView.setBackground(coverFlow.getDrawable("prepage"));

      prevPageView.setOnClickListener(new PrePageClickListener(this));
      prevPageView.setOnTouchListener(new PrePageTouchListener(this));

      rootLayout.addView(prevPageView, prevParams);
      overlayViews[2] = prevPageView;
   }

   final void addNextButton() {
      nextPageView = new View(this);
      nextPageView.setAnimation(fadeAnimation);
      nextPageView.setClickable(true);
      nextPageView.setFocusable(true);

      nextPageView.setOnClickListener(new NextPageClickListener(this));
      nextPageView.setOnFocusChangeListener(new NextPageFocusListener(this));
      RelativeLayout.LayoutParams nextParams = getRelativeLayoutParams(70, 70, 1, 1);
      nextParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
      nextParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
      nextParams.rightMargin = 10;
      nextParams.bottomMargin = 10;
      nextPageView.setBackground(coverFlow.getDrawable("nextpage"));

      nextPageView.setOnTouchListener(new NextPageTouchListener(this));
      rootLayout.addView(nextPageView, nextParams);
      overlayViews[3] = nextPageView;
   }

   private void computeLayouts() {
      // Runs once. It waits until textRenderer exists, because every size is divided by its ratio.
      if (layoutsReady || textRenderer == null) {
         return;
      }
      // Design sizes are divided by the renderer ratio. At ratio 1.5, a strip height of 250
      // becomes 166 px.
      float scale = textRenderer.getRatio();
      bookThumbnailParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
            (int) (250.0f / scale));

      scrollParams = new LinearLayout.LayoutParams(screenWidth
            - (int) (45.0f / scale),
            (int) (250.0f / textRenderer.getRatio()));
      scrollParams.leftMargin = (int) (20.0f / scale);

      pageThumbParams = new RelativeLayout.LayoutParams(
            (int) (240.0f / textRenderer.getRatio()),
            (int) (175.0f / scale));
      pageThumbParams.rightMargin = (int) (5.0f / scale);
      pageThumbParams.leftMargin = (int) (1.0f / scale);
      pageThumbParams.topMargin = (int) (30.0f / scale);

      thumbMarginLeft = (int) (10.0f / scale);

      rootLayout = (RelativeLayout) flipView.getParent();
      // The panel covers the screen plus 10 px of height and is pinned to the top.
      thumbnailPanelParams = new RelativeLayout.LayoutParams(screenWidth,
            screenHeight + 10);
      thumbnailPanelParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
      layoutsReady = true;
   }


   View focusView = null;

   final void addHotspot() {
      // An invisible, focusable view placed over the page-number badge. onKeyDown makes it visible
      // when a navigation key is pressed.
      focusView = new View(this);
      focusView.setAnimation(fadeAnimation);
      focusView.setClickable(true);
      focusView.setFocusable(true);
      focusView.setFocusableInTouchMode(true);
      focusView.requestFocusFromTouch();
      focusView.requestFocus();
      focusView.setVisibility(View.INVISIBLE);
      focusView.setOnFocusChangeListener(new ImageFocusListener(this));
      // Takes its size and position from the last drawPageNumber, so a page must have been drawn
      // before it is added.
      RelativeLayout.LayoutParams focusViewParams = new RelativeLayout.LayoutParams(
            (int) downX, (int) downY);

      focusViewParams.topMargin = (int) touchY;
      focusViewParams.leftMargin = (int) touchX;

      focusView.setBackground(null);

      focusView.setOnKeyListener(new ConfirmKeyListener(this));
      focusView.setOnClickListener(new ResetPositionClickListener(this));
      rootLayout.addView(focusView, focusViewParams);
   }

   final boolean hasNextPage() {
      // True when the trial limit falls before the last page, which is the case in which isLocked
      // can return true.
      return lastFreeIndex < touchStartX - 1;
   }

   final void swipeForward() {
      // At the trial's last page only a toast appears. On the closing page nothing happens.
      if (isFreeEnd()) { //如果是free结束页
         Toast toast = Toast.makeText(context, "Free is over",
               Toast.LENGTH_LONG);
         toast.show();
      }
      else if (flipView.getCurrentIndex() != touchStartX - 1) {
         // Marks the coming flip as not manual before the fake gesture.
         flipView.setManual(false);


         // Pauses the narration before the page moves.
         startPlayerService();

         flipView.setMXMY(50, 25);

         // 模拟从右下角向左的滑动
         dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
               SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN,
               pageOffsets[0], 332.7833f, 0));

         dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
               SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
               pageOffsets[1], 372.9432f, 0));

         dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
               SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
               pageOffsets[2], 414.2776f, 0));
         dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
               SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
               pageOffsets[3], 437.3603f, 0));

         dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
               SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
               pageOffsets[4], 465.3006f, 0));
         dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
               SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
               pageOffsets[5], 491.9039f, 0));
         dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
               SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
               pageOffsets[6], 511.6281f, 0));

         dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
               SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
               pageOffsets[7], 522.852f, 0));

         dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
               SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
               pageOffsets[8], 534.6519f, 0));
         dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
               SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
               pageOffsets[9], 545.6512f, 0));
         dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
               SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
               pageOffsets[10], 555.6512f, 0));
         dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
               SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
               pageOffsets[11], 565.6512f, 0));
         dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
               SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
               pageOffsets[12], 575.6512f, 0));
         dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
               SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
               pageOffsets[13], 585.6512f, 0));
         dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
               SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
               pageOffsets[14], 566.4893f, 0));
         dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
               SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
               pageOffsets[15], 590.0509f, 0));
      }

   }

   final void swipeForwardWrap() {
      // Same fake swipe as swipeForward, but on the closing page it jumps back to page 0 without
      // animation or pausing narration, and it does not call setManual.
      if (isFreeEnd()) { //如果是free结束页
         Toast toast = Toast.makeText(context, "Free is over",
               Toast.LENGTH_LONG);
         toast.show();
      }
      else if (flipView.getCurrentIndex() == touchStartX - 1) {
         flipView.setCurrentIndex(0);
      }
      else {

         startPlayerService();

         flipView.setMXMY(50, 25);

         // 模拟从右下角向左的滑动
         dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
               SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN,
               pageOffsets[0], 332.7833f, 0));

         dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
               SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
               pageOffsets[1], 372.9432f, 0));

         dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
               SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
               pageOffsets[2], 414.2776f, 0));
         dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
               SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
               pageOffsets[3], 437.3603f, 0));

         dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
               SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
               pageOffsets[4], 465.3006f, 0));
         dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
               SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
               pageOffsets[5], 491.9039f, 0));
         dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
               SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
               pageOffsets[6], 511.6281f, 0));

         dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
               SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
               pageOffsets[7], 522.852f, 0));

         dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
               SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
               pageOffsets[8], 534.6519f, 0));
         dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
               SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
               pageOffsets[9], 545.6512f, 0));
         dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
               SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
               pageOffsets[10], 555.6512f, 0));
         dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
               SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
               pageOffsets[11], 565.6512f, 0));
         dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
               SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
               pageOffsets[12], 575.6512f, 0));
         dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
               SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
               pageOffsets[13], 585.6512f, 0));
         dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
               SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
               pageOffsets[14], 566.4893f, 0));
         dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
               SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
               pageOffsets[15], 590.0509f, 0));
      }
   }

   /**
    * 模拟向后翻页的滑动
    */
   final void swipeBackward() {
      // Does nothing on page 0. Otherwise it pauses narration and sends ten events at fixed
      // coordinates, from (205,205) moving right and up in 50 px steps, ending the release at
      // (665,25).
      if (flipView.getCurrentIndex() != 0) {

         startPlayerService();

         flipView.setMXMY(50, 25);
         dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
               SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 205.0f,
               205.0f, 0));
         dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
               SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 255.0f,
               185.0f, 0));
         dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
               SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 305.0f,
               165.0f, 0));
         dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
               SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 355.0f,
               145.0f, 0));
         dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
               SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 405.0f,
               125.0f, 0));
         dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
               SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 455.0f,
               105.0f, 0));
         dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
               SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 505.0f,
               85.0f, 0));
         dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
               SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 555.0f,
               65.0f, 0));
         dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
               SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 605.0f,
               45.0f, 0));
         dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
               SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 665.0f,
               25.0f, 0));
      }
   }

   final void startPlayerService() {
      //如果正在播放诗词朗读，需要停止。
      Intent intent2 = new Intent();
      // Pauses the page narration in the player that plays it (message 2), before every faked
      // flip and in onPause and onStop.
      intent2.putExtra("MSG", 2);
      intent2.setClass(context, PlayerService.class);
      context.startService(intent2);
   }

   /**
    * 是否为试用结束页
    */
   private boolean isFreeEnd() {
      // True only on the page where the trial ends, and never when the limit is the last page.
      // With 14 pages and a limit of 5, this is page 5.
      return flipView.getCurrentIndex() == lastFreeIndex
            && lastFreeIndex != touchStartX - 1;
   }

   private void releaseResources() {
      // Each page bitmap is recycled only if it is not already.
      scenePageBitmapLoader.recycleBitmaps();
      if (!pageBitmap.isRecycled()) {
         pageBitmap.recycle();
      }
      if (!scaledPageBitmap.isRecycled()) {
         scaledPageBitmap.recycle();
      }
   }

   public void resetFirstRun() {
      //动态注册广播
      IntentFilter filter = new IntentFilter();
      // Listens for two custom actions. Called from onResume and paired with the unregister in
      // onStop.
      filter.addAction("android.intent.action.DRAVANIX.STORYBOOKNEXTPAGE");
      filter.addAction("android.intent.action.DRAVANIX.OPENPOETRYBOOK");
      registerReceiver(br, filter);
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      setContentView(R.layout.activity_story_book);

      context = this;
      bitmapDecoder = new ResourceBitmapDecoder(this);
      Intent intent = getIntent();


      bookFileName = intent.getStringExtra("FileName");
      moduleId = intent.getIntExtra("modID", -1);

      // Asks native code for the file's type code, passing the application's file password.
      int fType = NativeMethodUtils.
            getFileCode(bookFileName, MyApplication.getInstance().getOpenFilePassword());
      fileType = fileTypeOf(fType);

      // The order matters. initSettings reads reader attributes and bookFileName, and initFlipView
      // needs the reader path, lastFreeIndex, touchStartX and soundBytes.
      loadBook(bookFileName, fileType);
      initSettings();
      initFlipView();

   }

   /**
    * 销毁过程
    */
   @Override
   protected void onDestroy() {
      // Flip audio is turned off before teardown.
      flipView.setCanPlayAudioFlag(false);
      super.onDestroy();
      releaseWakeLock();
      // Frees the native scene through its handle, closes the reader with the same file type and
      // resets its handle.
      NativeMethodUtils.SceneUnloadResource(touchStartY);
      sceneReader.close(fileType);
      sceneReader.resetHandle(0);

      // Saves the page before the reader field is cleared below, because the key is the reader's
      // path.
      saveCurrentPage();

      bypassCache = false;
      releaseResources();
      textRenderer = null;
      sceneReader = null;
   }

   @Override
   public boolean onDown(MotionEvent e) {
      return false;
   }

   @Override
   public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
      return false;
   }

   boolean navKeyPressed = false;

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      boolean handled = false;
      // Any navigation or confirm key reveals the hotspot over the page number.
      if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER
            || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
            || keyCode == KeyEvent.KEYCODE_DPAD_LEFT
            || keyCode == KeyEvent.KEYCODE_DPAD_DOWN
            || keyCode == KeyEvent.KEYCODE_DPAD_UP) {
         if (focusView != null) {
            focusView.setVisibility(View.VISIBLE);
         }
      }

      switch (keyCode) {
         // Up and left turn back. Down and right turn forward. All four return false.
         case KeyEvent.KEYCODE_DPAD_UP:
            navKeyPressed = true;
            swipeBackward();
            break;
         case KeyEvent.KEYCODE_DPAD_DOWN:
            navKeyPressed = true;
            swipeForward();
            break;
         case KeyEvent.KEYCODE_DPAD_LEFT:
            navKeyPressed = true;
            swipeBackward();
            break;
         case KeyEvent.KEYCODE_DPAD_RIGHT:
            navKeyPressed = true;
            swipeForward();
            break;
         case KeyEvent.KEYCODE_VOLUME_UP:
         case KeyEvent.KEYCODE_VOLUME_DOWN:
            // Volume keys are consumed only while reading aloud is off. Otherwise false is
            // returned without calling super.
            if (!speakEnabled) {
               handled = true;
            }
            break;
         case KeyEvent.KEYCODE_MENU:
            // The menu key does nothing on the cover or while thumbnails are showing. Otherwise it
            // opens the thumbnail strip.
            if (flipView.getCurrentIndex() == 0) {
               handled = true;
               break;
            }
            if (thumbnailView != null && thumbnailView.getVisibility() == View.VISIBLE) {
               handled = true;
               break;
            }
            showThumbnails(0, 0);
            break;
         default:
            handled = super.onKeyDown(keyCode, event);
            break;
      }
      return handled;
   }

   @Override
   public void onLongPress(MotionEvent e) {
   }

   private void saveCurrentPage() {
      // The closing page is saved as 0, so a finished book reopens at the cover.
      int pageNum = flipView.getCurrentIndex() == touchStartX - 1 ? 0 :
            flipView.getCurrentIndex();
      PrefsUtils.putInt(context, sceneReader.getPath(), pageNum);
   }

   @Override
   protected void onNewIntent(Intent intent) {
      super.onNewIntent(intent);
      if (isFinishing()) {
         return;
      }
      context = this;
      // Saves the old book's page and frees its native data before switching.
      saveCurrentPage();
      NativeMethodUtils.SceneUnloadResource(touchStartY);
      sceneReader.close(fileType);
      setIntent(intent);

      bookFileName = intent.getStringExtra("FileName");
      moduleId = intent.getIntExtra("modID", -1);

      int fType = NativeMethodUtils.
            getFileCode(bookFileName, MyApplication.getInstance().getOpenFilePassword());
      fileType = fileTypeOf(fType);

      // Cleared so the next focus gain loads resources for the new book.
      windowFocusHandled = false;
      loadBook(bookFileName, fileType);
      initSettings();
      initFlipViewNoRestore();
   }

   @Override
   protected void onPause() {
      super.onPause();
      releaseWakeLock();

      // Message 12 is sent on pause when not on the last page. onResume sends it only when on the
      // last page.
      if (flipView.getCurrentIndex() != pageFlipListener.getPageCount() - 1) {
         Message msg = messageHandler.obtainMessage();
         msg.what = 12;
         msg.sendToTarget();
      }
      startPlayerService();

      flipView.onPause();
      // Setting this makes the next render read native data directly and re-seats the flip view on
      // resume.
      bypassCache = true;

      saveSettingsToProvider(bookFileName);

      // An open thumbnail strip is hidden so it is not left showing on return.
      if (thumbnailView != null && thumbnailView.getVisibility() == View.VISIBLE) {
         thumbnailView.setVisibility(View.GONE);
         flipView.setIsSelectedPageNumberArea(false);
      }

   }

   @Override
   protected void onResume() {
      super.onResume();
      boolean bRet = false;
      // Resets the "MuiClick" preference to false on every resume.
      PrefsUtils.putBoolean(context, "MuiClick", bRet);
      resetFirstRun();
      acquireWakeLock();


      // After a pause the flip view is put back on row 0 at its current index.
      if (bypassCache) {
         flipView.setCurrentRow(0);
         flipView.setCurrentIndexEX(flipView.getIndex());

      }


      if (stoppedBefore) {
         int isAuto = PrefsUtils.getInt(context,
               PrefsUtils.KEY_IS_AUTO);
         int hasSound = PrefsUtils.getInt(context,
               PrefsUtils.KEY_HAS_SOUND);
         // After a stop, flipView.setAnimating(true) is called if either auto-turn or reading aloud
         // is set to 1.
         if (isAuto == 1 || hasSound == 1) {
            flipView.setAnimating(true);

         }

         // Cleared so the check runs once per stop.
         stoppedBefore = false;
      }


      flipView.onResume();
      if (flipView.getCurrentIndex() == pageFlipListener.getPageCount() - 1) {
         Message msg = messageHandler.obtainMessage();
         msg.what = 12;
         msg.sendToTarget();
      }

   }

   @Override
   public Object onRetainNonConfigurationInstance() {
      // Keeps the open page index across a configuration change.
      return flipView.getCurrentIndex();
   }

   @Override
   public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                           float distanceY) {
      // The page corner follows the latest pointer position.
      flipView.updateCorner(e2.getX(), e2.getY());
      flipView.handleTouch(e2);

      // A scroll step over 10 px on either axis sets setFlipLocked(true). Smaller steps clear it.
      if (Math.abs(distanceX) > 10 || Math.abs(distanceY) > 10) {
         flipView.setFlipLocked(true);
      } else {
         flipView.setFlipLocked(false);
      }

      return true;
   }

   @Override
   public void onShowPress(MotionEvent e) {
   }

   @Override
   public boolean onSingleTapUp(MotionEvent e) {
      return false;
   }

   @Override
   protected void onStop() {
      super.onStop();
      startPlayerService();

      // A failed unregister, for example when the receiver is not registered, is only logged.
      try {
         unregisterReceiver(br);
      } catch (Exception e) {
         Log.i("StoryActivity", "br is unregister");
      }
      // onResume checks this to decide whether to restart the animation.
      stoppedBefore = true;
      flipDelay = 0;
      flipView.setCanPlayAudioFlag(true);
   }

   @Override
   public boolean onTouchEvent(MotionEvent event) {
      // Up and down events go straight to flipView, while moves reach it only through onScroll.
      if (MotionEvent.ACTION_UP == event.getAction()) {
         flipView.handleTouch(event);
      }

      if (event.getAction() == MotionEvent.ACTION_DOWN) {
         flipView.handleTouch(event);
      }

      // The gesture detector's answer decides whether the event counts as handled.
      return gestureDetector.onTouchEvent(event);
   }

   @Override
   public void onWindowFocusChanged(boolean hasFocus) {
      super.onWindowFocusChanged(hasFocus);

      if (hasFocus) {
         // The first focus gain starts the resource load on a new thread. The flag stops further
         // starts until onNewIntent clears it.
         if (!windowFocusHandled) {
            new Thread(new LoadResourceRunnable(this)).start();
            windowFocusHandled = true;
         }
      }
   }

   private boolean windowFocusHandled = false; // 首次获得焦点时是否已开始加载资源

   /**
    * Set in onStop and cleared in the next onResume after it is checked.
    */
   private boolean stoppedBefore = false;

}
