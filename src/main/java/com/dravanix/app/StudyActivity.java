/*
 * Runs the main study desk screen of a children's learning app. onCreate sizes the header, pager
 * and footer through the density helpers, starts the marquee strip, then startLoad reads the
 * user's class, the book classes and types, and the chosen apps before posting a "LoadComplete"
 * message to loadHandler. onResume refreshes the name, class, photo, background music, today's
 * study plan, the download icon and the study limits, and registers a minute-tick receiver once.
 * The more, password, retrieve and exit popups are inflated layouts whose sizes and margins all
 * pass through createLayoutParams or createFrameParams. Much of the state is shared through static
 * fields, preferences, the content provider and the MyApplication singleton, so these calls must
 * run in the order the lifecycle methods use.
 */
package com.dravanix.app;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.os.StrictMode;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravanix.BackgroundMusic;
import com.dravanix.BmpInResDataActivity;
import com.dravanix.IntentActions;
import com.dravanix.MyApplication;
import com.dravanix.app.profile.PhotoResources;
import com.dravanix.common.utils.AppConstants;
import com.dravanix.common.utils.DensityUtils;
import com.dravanix.common.utils.DbUtils;
import com.dravanix.common.utils.DeviceUtils;
import com.dravanix.common.utils.NativeMethodUtils;
import com.dravanix.common.utils.NetworkUtils;
import com.dravanix.common.utils.PrefsUtils;
import com.dravanix.common.utils.ScreenUtils;
import com.dravanix.common.utils.StatusBarUtils;
import com.dravanix.common.zhenum.RES_MOD;
import com.dravanix.db.StudyProvider;
import com.dravanix.db.entity.AppEntry;
import com.dravanix.db.entity.RecordEntry;
import com.dravanix.ui.GifImageView;
import com.dravanix.ui.MarqueeAnimator;
import com.dravanix.ui.ViewInflater;
import com.dravanix.ui.sound.ClickSoundHelper;
import com.dravanix.ui.myControl.CustomToast;
import com.dravanix.ui.myControl.MyPageControlView;
import com.dravanix.ui.myControl.MyViewPager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * The activity is the click listener for its own module, more and download views, which pass this
 * to setOnClickListener and land in onClick. resData, textScaleBase, getRelativeLayoutParams,
 * createFrameParams and playSound are used here but not declared in this class.
 */
public class StudyActivity extends BmpInResDataActivity {

    public static String keyCode = "000000000000000";
    public static String brandName = "exampleBrand";
    public static String encodedValue = "%E8%94%B5%E9%AD%ED";
    public static String keyFlag = "0";
    /**
     * Static, so every instance and the receiver classes see one value. loadUserClass overwrites
     * it with the class column of the last user-info row. loadBookClasses, both type counts and
     * refreshUserInfo read it, so it must be loaded before they run.
     */
    public static int currentClass = 0;

    private final String logTag = "StudyActivity";
    private final boolean flagOn = true;
    public int pageIndex = 0;

    PagerBinder menuHelper;
    MyViewPager viewPager;
    MyPageControlView pageControl;
    GifImageView downloadAnimation;

    TextView nameView;
    TextView classInfoView;
    ImageView downloadButton;
    WindowManager windowManager;
    View timeGoView;

    Context context;
    private MarqueeAnimator flowAnimator;
    /**
     * Gets a "LoadComplete" value of 1 at the end of startLoad, and 4 from onResume when the
     * "download_res_succeed" preference is 1.
     */
    public LoadResultHandler loadHandler;
    LoadCompleteTask pageSwitcher;
    int lastStudyHour = 0;
    int lastStudyMinute = 0;
    int studyCount = 0;
    String lastPhotoPath = null;
    /**
     * Minutes studied since the last prompt. checkTimeManagement compares it with studyLimit and
     * resets it to 0 after showing the prompt.
     */
    int studyMinutes = 0;
    int restTimer = 0;
    /**
     * The defaults 10 and 25 match the first entries of learnMinutes and restMinutes.
     * loadStudyLimits replaces both on each resume when hasTimeManager is set.
     */
    private int studyLimit = 10;
    int restLimit = 25;

    /**
     * Set once in onCreate from MyApplication.isFinished(). It decides whether initTimeGo builds
     * the overlay and whether onResume loads the limits, so timeGoView and windowManager are only
     * set when it is true.
     */
    boolean hasTimeManager = false;
    /**
     * Registered for TIME_TICK in onResume and unregistered in onDestroy. tickRegistered keeps
     * onResume from registering it a second time.
     */
    private BroadcastReceiver timeTickReceiver = new StudyTimerReceiver(this);
    private boolean tickRegistered = false;
    boolean promptShown = false;
    /**
     * Snapshot of isModuleUpdated() taken in onCreate. onResume XORs it with the current value to
     * see whether the module state has changed since the snapshot.
     */
    private boolean downloadReady = false;

    /**
     * 0 on most devices. When DeviceUtils asks for an offset it is minus the status bar height
     * plus 19 scaled px, so the overlay starts above the top edge and grows by the same amount.
     */
    private int statusBarOffset = 0;
    ActivityMessageHandler mainHandler = new ActivityMessageHandler(this);

    int[] leftMargins = (int[]) null;
    int[] topMargins = (int[]) null;
    ArrayList<View> moduleViews = new ArrayList();
    /**
     * Indexed by the "Photo_method_local_index" preference, so the stored index must lie within
     * this array.
     */
    Integer[] localPhotoIds = PhotoResources.photoIds;

    private String pendingText = null;
    /**
     * Used as a set of the class names from preferences: every value is null and only containsKey
     * is checked, when collecting missingTypes.
     */
    private HashMap<String, Bitmap> bookCache = new HashMap();
    ArrayList<String> bookClassNames = new ArrayList();
    /**
     * Types returned by the two type queries that are not keys of bookCache. A type found by both
     * queries is added twice.
     */
    ArrayList<String> missingTypes = new ArrayList();

    private boolean firstFocus = true;
    private static final char[] digitChars = "91258976455555550abcdef".toCharArray();
    List<AppEntry> appInfos = new ArrayList();
    private int moreButtonHeight = 0;
    Bitmap cachedBitmap = null;
    boolean prepared = false;
    boolean titleSet = false;
    float textScale = 0.0F;

    /**
     * styleTitleView fits the font once, stores it in baseTextSize, and then gives every later
     * title that same size.
     */
    boolean textSized = false;
    float baseTextSize = 0.0F;

    /**
     * Each entry is a choice on the time-management page. loadStudyLimits picks one by the stored
     * choice minus one, so a choice of 2 means 15 study minutes.
     */
    private int[] learnMinutes = new int[]{10, 15, 20, 25, 30, 45};
    /**
     * Rest minutes paired with learnMinutes by position. A stored choice of 2 means 30 minutes of
     * rest.
     */
    private int[] restMinutes = new int[]{25, 30, 45, 60, 120, 180};
    private boolean downloadShown = false;
    /**
     * Keys are [startHour, startMinute, endHour, endMinute] arrays. Arrays hash by identity, so a
     * plan is found only by iterating keySet, as updateTimePlan does. Two equal ranges stay as
     * separate entries.
     */
    HashMap<Integer[], String> timePlans = new HashMap();
    private String userName = "";
    /**
     * onPause pauses the background music only while this is true. setSoundActive lets other code
     * keep the music playing across a pause, and onResume sets it back to true.
     */
    private boolean soundActive = true;
    boolean actionPending = false;

    /**
     * Builds the "more" popup with parental control, help and share/exit buttons, each of which
     * gets a listener holding the popup so it can close it. Sizes are in design units scaled by
     * DensityUtils, and the popup opens near the right edge.
     */
    private void showMoreDialog(int layoutRes) {
        View moreView = LayoutInflater.from(this.context).inflate(layoutRes, (ViewGroup) null);
        int width = (int) (345.0F * DensityUtils.getScale());
        int height = (int) (482.0F * DensityUtils.getScale());
        final PopupWindow popWin = new PopupWindow(moreView, width, height, true);
        ((FrameLayout) moreView.findViewById(com.dravanix.R.id.studymore)).setLayoutParams(createFrameParams(321, 461, 0, 15));
        FrameLayout part1 = (FrameLayout) moreView.findViewById(com.dravanix.R.id.part1);
        int part1_lm1 = (int) DensityUtils.scaleX(280);
        int part1_lm2 = (int) (DensityUtils.getScale() * 280.0F);
        FrameLayout.LayoutParams lp = createFrameParams(50, 50, 280, 0);
        // Adds the difference between the uniform-scale and x-scale values of 280 to the margin,
        // so the close part is placed by the uniform scale. When the two scales are equal the
        // margin does not change.
        lp.leftMargin = (part1_lm2 - part1_lm1) + lp.leftMargin;
        part1.setLayoutParams(lp);
        ImageView close = (ImageView) moreView.findViewById(com.dravanix.R.id.close);
        close.setLayoutParams(createFrameParams(50, 50, 0, 0));
        int part2_tm1 = (int) DensityUtils.scaleY(185);
        int part2_tm2 = (int) (DensityUtils.getScale() * 185.0F);
        FrameLayout part2 = (FrameLayout) moreView.findViewById(com.dravanix.R.id.part2);
        FrameLayout.LayoutParams part2Params = createFrameParams(233, 270, 45, 185);
        // Same correction on the y axis for the 185 offset of the button column.
        part2Params.topMargin = (part2_tm2 - part2_tm1) + part2Params.topMargin;
        part2.setLayoutParams(part2Params);
        Button bpatriarch = (Button) moreView.findViewById(com.dravanix.R.id.bpatriarch);
        FrameLayout.LayoutParams patriarchParams = createFrameParams(233, 73, 0, 0);
        bpatriarch.setLayoutParams(patriarchParams);
        bpatriarch.setOnClickListener(new ParentalControlClickListener(this, popWin));
        int bhelp_tm1 = (int) DensityUtils.scaleY(90);
        int bhelp_tm2 = (int) (DensityUtils.getScale() * 90.0F);
        Button bhelp = (Button) moreView.findViewById(com.dravanix.R.id.bhelp);
        FrameLayout.LayoutParams helpParams = createFrameParams(233, 73, 0, 90);
        // Applies the correction again for the help button's 90 offset, keeping it aligned with
        // the corrected column.
        helpParams.topMargin = (bhelp_tm2 - bhelp_tm1) + helpParams.topMargin;
        bhelp.setLayoutParams(helpParams);
        bhelp.setOnClickListener(new HelpClick(this, popWin));
        Button bshare = (Button) moreView.findViewById(com.dravanix.R.id.bshare);
        FrameLayout.LayoutParams shareParams = createFrameParams(233, 73, 0, 180);
        // keep the same spacing below the help button as between the first two buttons
        int helpBottom = helpParams.topMargin + helpParams.height;
        // If patriarch sits at top 0 with height 73 and help sits at 90 with height 73, the gap is
        // 17 and help ends at 163, so share lands at 163 + 17 = 180.
        shareParams.topMargin = helpParams.topMargin - patriarchParams.topMargin - patriarchParams.height + helpBottom;
        bshare.setLayoutParams(shareParams);
        bshare.setOnClickListener(new ExitStudyClickListener(this, popWin));
        ClickSoundHelper.bindClickSound(bpatriarch, com.dravanix.R.raw.clickenter, this);
        ClickSoundHelper.bindClickSound(bhelp, com.dravanix.R.raw.clickenter, this);
        ClickSoundHelper.bindClickSound(bshare, com.dravanix.R.raw.clickenter, this);
        ClickSoundHelper.bindClickSound(close, com.dravanix.R.raw.clickenter, this);
        popWin.setOutsideTouchable(true);
        popWin.update();
        popWin.setTouchable(true);
        popWin.setFocusable(true);
        // The empty BitmapDrawable gives the popup a background, which older platform versions
        // need before outside touches and the back key will dismiss it.
        popWin.setBackgroundDrawable(new BitmapDrawable());
        // The y position is moreButtonHeight, the scaled height of the "more" button from
        // initViews, so the popup opens just below the header button.
        popWin.showAtLocation(moreView, Gravity.NO_GRAVITY, DensityUtils.getScreenWidth() - moreView.getWidth(), this.moreButtonHeight);
        close.setOnClickListener(new DismissPopupListener(this, popWin));
    }

    /**
     * Adds value to the red, green and blue offsets and leaves alpha alone. For example, value 40
     * turns a channel of 100 into 140, results are capped at 255, and a negative value darkens.
     */
    void adjustBrightness(ImageView iv, int value) {
        ColorMatrix cMatrix = new ColorMatrix();
        cMatrix.set(new float[]{1.0F, 0.0F, 0.0F, 0.0F, (float) value, 0.0F, 1.0F, 0.0F, 0.0F, (float) value, 0.0F, 0.0F, 1.0F, 0.0F, (float) value, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F});
        iv.setColorFilter(new ColorMatrixColorFilter(cMatrix));
    }

    /**
     * Full-screen password popup. confirm hands the EditText and popup to PasswordCheckListener,
     * cancel closes it through CancelPopupListener, and the retrieve button opens the retrieval
     * flow through RegetPwdClickListener.
     */
    final void showInputPwdDialog(int layoutRes) {
        View pwdView = LayoutInflater.from(this.context).inflate(layoutRes, (ViewGroup) null);
        final PopupWindow popWin = new PopupWindow(pwdView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        LinearLayout layout1 = (LinearLayout) pwdView.findViewById(com.dravanix.R.id.inputpwd);
        LinearLayout.LayoutParams lp1 = createLayoutParams(687, 554, 0, 0);
        layout1.setLayoutParams(lp1);
        LinearLayout layout2 = (LinearLayout) pwdView.findViewById(com.dravanix.R.id.part1);
        LinearLayout.LayoutParams lp2 = createLayoutParams(170, 41, 317, 60);
        layout2.setLayoutParams(lp2);
        LinearLayout layout3 = (LinearLayout) pwdView.findViewById(com.dravanix.R.id.part2);
        LinearLayout.LayoutParams lp3 = createLayoutParams(490, 44, 0, 60);
        layout3.setLayoutParams(lp3);
        ImageView iv = (ImageView) pwdView.findViewById(com.dravanix.R.id.title1);
        LinearLayout.LayoutParams lp4 = createLayoutParams(110, 26, 40, 0);
        iv.setLayoutParams(lp4);
        ImageView iv2 = (ImageView) pwdView.findViewById(com.dravanix.R.id.line);
        LinearLayout.LayoutParams lp5 = createLayoutParams(190, LinearLayout.LayoutParams.WRAP_CONTENT, 20, 5);
        iv2.setLayoutParams(lp5);
        LinearLayout layout4 = (LinearLayout) pwdView.findViewById(com.dravanix.R.id.part3);
        LinearLayout.LayoutParams lp6 = createLayoutParams(590, 75, 107, 20);
        layout4.setLayoutParams(lp6);
        EditText editText = (EditText) pwdView.findViewById(com.dravanix.R.id.edpw);
        LinearLayout.LayoutParams lp7 = createLayoutParams(326, 58, 0, 0);
        lp7.gravity = Gravity.CENTER_VERTICAL;
        editText.setLayoutParams(lp7);
        Drawable drawable = getResources().getDrawable(com.dravanix.R.drawable.pwd_left);
        // setCompoundDrawables draws with the bounds set here, so the icon is given a fixed scaled
        // size of 76 by 64 design units instead of its intrinsic size.
        drawable.setBounds(0, 0, (int) (76.0F * DensityUtils.getScale()), (int) (64.0F * DensityUtils.getScale()));
        editText.setCompoundDrawables(drawable, (Drawable) null, (Drawable) null, (Drawable) null);
        float fontSize = editText.getTextSize();
        // textRatio is the monitor_time bitmap height divided by 23, rounded up. A height of 46
        // gives 2, and 50 gives 3. A 30 px font at scale 1.5 then becomes 45 / 2 = 22.5 px.
        double textRatio = Math.ceil(BitmapFactory.decodeResource(getResources(), com.dravanix.R.drawable.monitor_time)
                .getHeight() / 23.0F);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                (float) (DensityUtils.getScale() * fontSize / textRatio));
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                (float) (fontSize * DensityUtils.getScale() / textRatio));
        Button retrieve = (Button) pwdView.findViewById(com.dravanix.R.id.bretrievePW);
        LinearLayout.LayoutParams lp8 = createLayoutParams(136, 71, 20, 0);
        lp8.gravity = Gravity.CENTER_VERTICAL;
        retrieve.setLayoutParams(lp8);
        retrieve.setOnClickListener(new RegetPwdClickListener(this));
        ClickSoundHelper.bindClickSound(retrieve, com.dravanix.R.raw.clickpop, this);
        LinearLayout layout5 = (LinearLayout) pwdView.findViewById(com.dravanix.R.id.part4);
        LinearLayout.LayoutParams lp9 = createLayoutParams(466, 86, 159, 35);
        layout5.setLayoutParams(lp9);
        Button confirm = (Button) pwdView.findViewById(com.dravanix.R.id.bokpc);
        confirm.setLayoutParams(createLayoutParams(153, 79, 0, 0));
        Button cancel = (Button) pwdView.findViewById(com.dravanix.R.id.bcanclepc);
        cancel.setLayoutParams(createLayoutParams(153, 79, 65, 0));
        ClickSoundHelper.bindClickSound(confirm, com.dravanix.R.raw.clickenter, this);
        ClickSoundHelper.bindClickSound(cancel, com.dravanix.R.raw.clickreturn, this);
        LinearLayout layout6 = (LinearLayout) pwdView.findViewById(com.dravanix.R.id.part5);
        LinearLayout.LayoutParams lp10 = createLayoutParams(472, 23, 119, 25);
        layout6.setLayoutParams(lp10);
        TextView prompt = (TextView) pwdView.findViewById(com.dravanix.R.id.prompt);
        prompt.setLayoutParams(createLayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 0));
        popWin.setOutsideTouchable(true);
        popWin.update();
        popWin.setTouchable(true);
        popWin.setFocusable(true);
        // The MATCH_PARENT size covers the whole screen.
        popWin.showAtLocation(pwdView, Gravity.CENTER, 0, 0);
        confirm.setOnClickListener(new PasswordCheckListener(this, editText, popWin));
        cancel.setOnClickListener(new CancelPopupListener(this, popWin));
        // The root must be focusable in touch mode to get key events. BackKeyButtonListener is
        // given the cancel button for the back key.
        pwdView.setFocusableInTouchMode(true);
        pwdView.setOnKeyListener(new BackKeyButtonListener(this, cancel));
    }

    /**
     * Same structure as the password popup with other sizes. confirm passes the typed text and
     * popup to SubmitTextListener, and dismiss closes it through ClosePopupListener.
     */
    final void showRetrievePwdDialog(int layoutRes) {
        View retrieveView = LayoutInflater.from(this.context).inflate(layoutRes, (ViewGroup) null);
        PopupWindow popRetrieve = new PopupWindow(retrieveView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        LinearLayout box1 = (LinearLayout) retrieveView.findViewById(com.dravanix.R.id.regetpwd);
        box1.setLayoutParams(createLayoutParams(687, 554, 0, 0));
        LinearLayout box2 = (LinearLayout) retrieveView.findViewById(com.dravanix.R.id.part1);
        box2.setLayoutParams(createLayoutParams(170, 41, 317, 60));
        LinearLayout box3 = (LinearLayout) retrieveView.findViewById(com.dravanix.R.id.part2);
        box3.setLayoutParams(createLayoutParams(490, 44, 0, 60));
        ImageView label = (ImageView) retrieveView.findViewById(com.dravanix.R.id.title1);
        label.setLayoutParams(createLayoutParams(110, 26, 40, 0));
        ImageView line = (ImageView) retrieveView.findViewById(com.dravanix.R.id.line);
        line.setLayoutParams(createLayoutParams(190, LinearLayout.LayoutParams.WRAP_CONTENT, 20, 5));
        LinearLayout box4 = (LinearLayout) retrieveView.findViewById(com.dravanix.R.id.part3);
        box4.setLayoutParams(createLayoutParams(490, 99, 187, 20));
        EditText input = (EditText) retrieveView.findViewById(com.dravanix.R.id.edpw);
        input.setLayoutParams(createLayoutParams(326, 58, 0, 8));
        float fontSize = input.getTextSize();
        double textRatio = Math.ceil(BitmapFactory.decodeResource(getResources(), com.dravanix.R.drawable.monitor_time)
                .getHeight() / 23.0F);
        input.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                (float) (DensityUtils.getScale() * fontSize / textRatio));
        input.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                (float) (fontSize * DensityUtils.getScale() / textRatio));
        // Left padding of 20 scaled units keeps the typed text off the field's left edge, because
        // this field has no compound icon.
        input.setPadding((int) (20.0F * DensityUtils.getScale()), 0, 0, 0);
        ImageView btnRetrieve = (ImageView) retrieveView.findViewById(com.dravanix.R.id.bretrievePW);
        btnRetrieve.setLayoutParams(createLayoutParams(240, 24, 5, 5));
        LinearLayout box5 = (LinearLayout) retrieveView.findViewById(com.dravanix.R.id.part4);
        box5.setLayoutParams(createLayoutParams(466, 86, 159, 35));
        Button confirm = (Button) retrieveView.findViewById(com.dravanix.R.id.bokpc);
        confirm.setLayoutParams(createLayoutParams(153, 79, 0, 0));
        Button dismiss = (Button) retrieveView.findViewById(com.dravanix.R.id.bcanclepc);
        dismiss.setLayoutParams(createLayoutParams(153, 79, 65, 0));
        ClickSoundHelper.bindClickSound(confirm, com.dravanix.R.raw.clickenter, this);
        ClickSoundHelper.bindClickSound(dismiss, com.dravanix.R.raw.clickreturn, this);
        LinearLayout box6 = (LinearLayout) retrieveView.findViewById(com.dravanix.R.id.part5);
        box6.setLayoutParams(createLayoutParams(515, 62, 119, 25));
        TextView hint = (TextView) retrieveView.findViewById(com.dravanix.R.id.prompt);
        hint.setLayoutParams(createLayoutParams(413, 62, 0, 0));
        popRetrieve.setOutsideTouchable(true);
        popRetrieve.update();
        popRetrieve.setTouchable(true);
        popRetrieve.setFocusable(true);
        popRetrieve.showAtLocation(retrieveView, Gravity.CENTER, 0, 0);
        confirm.setOnClickListener(new SubmitTextListener(this, input, popRetrieve));
        dismiss.setOnClickListener(new ClosePopupListener(this, popRetrieve));
        retrieveView.setFocusableInTouchMode(true);
        // Makes the root focusable so the back key reaches BackKeyPerformClickListener, which
        // holds the dismiss button.
        retrieveView.setOnKeyListener(new BackKeyPerformClickListener(this, dismiss));
    }

    /**
     * Exit confirmation shown by onBackPressed. ok goes to DismissAndFinishListener and cancel
     * hides the popup through HidePopupListener.
     */
    private void showExitDialog(int layoutRes) {
        View exitView = ViewInflater.inflate2(this.context, layoutRes);
        PopupWindow dismissWin = new PopupWindow(exitView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        LinearLayout container = (LinearLayout) exitView.findViewById(com.dravanix.R.id.cancletask);
        container.setLayoutParams(createLayoutParams(586, 405, 0, 0));
        LinearLayout msgBox = (LinearLayout) exitView.findViewById(com.dravanix.R.id.part1);
        LinearLayout.LayoutParams msgParams = createLayoutParams(175, 48, 20, 35);
        msgParams.gravity = Gravity.CENTER_VERTICAL;
        // Overwrites the scaleY top margin from createLayoutParams with 18 times
        // ScreenUtils.verticalScale. The title box gets the same treatment with 40 just below.
        msgParams.topMargin = (int) (18.0F * ScreenUtils.verticalScale);
        msgBox.setLayoutParams(msgParams);
        msgBox.setFocusable(false);
        LinearLayout titleBox = (LinearLayout) exitView.findViewById(com.dravanix.R.id.part2);
        LinearLayout.LayoutParams titleParams = createLayoutParams(454, 160, 0, 30);
        titleParams.gravity = Gravity.CENTER_HORIZONTAL;
        titleParams.topMargin = (int) (40.0F * ScreenUtils.verticalScale);
        titleBox.setLayoutParams(titleParams);
        titleBox.setFocusable(false);
        LinearLayout btnBox = (LinearLayout) exitView.findViewById(com.dravanix.R.id.part4);
        LinearLayout.LayoutParams btnParams = createLayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 85, 0, 30);
        btnParams.gravity = Gravity.CENTER_HORIZONTAL;
        btnBox.setLayoutParams(btnParams);
        btnBox.setFocusable(false);
        Button okBtn = (Button) exitView.findViewById(com.dravanix.R.id.bokpc);
        okBtn.setLayoutParams(createLayoutParams(128, 67, 0, 0));
        okBtn.setFocusable(true);
        Button cancelBtn = (Button) exitView.findViewById(com.dravanix.R.id.bcanclepc);
        cancelBtn.setLayoutParams(createLayoutParams(128, 67, 65, 0));
        cancelBtn.setFocusable(true);
        // Cancel takes the initial focus, so a D-pad center press right after the popup opens
        // cancels instead of exiting.
        cancelBtn.requestFocus();
        dismissWin.setOutsideTouchable(true);
        dismissWin.update();
        dismissWin.setTouchable(true);
        dismissWin.setFocusable(true);
        dismissWin.showAtLocation(exitView, Gravity.CENTER, 0, 0);
        // One listener is set on the root and on both buttons, so the back key is handled
        // whichever of them has focus.
        BackKeyDismissListener keyListener = new BackKeyDismissListener(this, dismissWin);
        exitView.setFocusableInTouchMode(true);
        exitView.setOnKeyListener(keyListener);
        okBtn.setOnKeyListener(keyListener);
        cancelBtn.setOnKeyListener(keyListener);
        okBtn.setOnClickListener(new DismissAndFinishListener(this, dismissWin));
        cancelBtn.setOnClickListener(new HidePopupListener(this, dismissWin));
        ClickSoundHelper.bindClickSound(okBtn, com.dravanix.R.raw.clickenter, this);
        ClickSoundHelper.bindClickSound(cancelBtn, com.dravanix.R.raw.clickreturn, this);
    }

    /**
     * Shows the rest overlay only while the "time_management" preference is false and studyMinutes
     * equals studyLimit exactly, then resets the count. It needs initTimeGo to have run, which
     * only happens when hasTimeManager is true.
     */
    final void checkTimeManagement() {
        if (!PrefsUtils.getBoolean(this.context, "time_management") && this.studyMinutes == this.studyLimit) {
            showTimeManagementPrompt();
            this.promptShown = true;
            this.studyMinutes = 0;
        }
    }

    /**
     * Inflates the overlay once and takes the WindowManager from the application context, so the
     * overlay does not belong to this activity's window.
     */
    private void initTimeGo() {
        this.timeGoView = ViewInflater.inflate2(this.context, com.dravanix.R.layout.time_go);
        this.windowManager = (WindowManager) getApplicationContext().getSystemService("window");
    }

    /**
     * Adds timeGoView as a system-alert window over everything. The app therefore needs overlay
     * permission, and because a view can be attached only once, it must be removed before the next
     * prompt.
     */
    private void showTimeManagementPrompt() {
        int width = ScreenUtils.getInstance(this.context).getScreenWidth();
        int height = ScreenUtils.getInstance(this.context).getScreenHeight();
        // Full-width overlay shifted by statusBarOffset. The offset can be negative, which makes
        // the window taller and starts it above the top.
        WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams(width, height - this.statusBarOffset, 0, this.statusBarOffset,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.RGBA_8888);
        LinearLayout part1 = (LinearLayout) this.timeGoView.findViewById(com.dravanix.R.id.part1);
        // Width is already in screen pixels here; createLayoutParams scales it anyway, so the
        // width is set back to width / 2 further down. part3 gets the same reset on the next
        // lines.
        LinearLayout.LayoutParams part1Params = createLayoutParams(width / 2, 360, -1, -1);
        LinearLayout part3 = (LinearLayout) this.timeGoView.findViewById(com.dravanix.R.id.part3);
        LinearLayout.LayoutParams part3Params = createLayoutParams(width / 2, 240, 0, 0);
        part3Params.width = width / 2;
        part3Params.gravity = Gravity.CENTER;
        part3.setLayoutParams(part3Params);
        LinearLayout.LayoutParams iconParams = createLayoutParams(150, 225, 20, 20);
        ImageView promptIcon = (ImageView) this.timeGoView.findViewById(com.dravanix.R.id.prompticon);
        promptIcon.setLayoutParams(iconParams);
        promptIcon.setBackgroundResource(com.dravanix.R.drawable.time_managament_prompt);
        LinearLayout.LayoutParams promptParams = createLayoutParams(384, LinearLayout.LayoutParams.WRAP_CONTENT, 45, 80);
        TextView promptText = (TextView) this.timeGoView.findViewById(com.dravanix.R.id.prompttxt);
        // The message is built from the current studyLimit and restLimit, so it follows whatever
        // loadStudyLimits last read.
        promptText.setText("已学习" + this.studyLimit + "分钟，请休息" + this.restLimit + "分钟再学习");
        promptText.setLayoutParams(promptParams);
        int parent = (int) promptText.getTextSize();
        Resources res = this.context.getResources();
        DisplayMetrics metrics = res.getDisplayMetrics();
        // Divides the size in pixels by density and sets the result as pixels again. For example,
        // 36 px at density 2 becomes 18 px.
        promptText.setTextSize(TypedValue.COMPLEX_UNIT_PX, parent / metrics.density);
        LinearLayout part2 = (LinearLayout) this.timeGoView.findViewById(com.dravanix.R.id.part2);
        LinearLayout.LayoutParams part2Params = createLayoutParams(154, 64, -1, 5);
        part2Params.gravity = Gravity.CENTER;
        part2.setLayoutParams(part2Params);
        part1Params.width = width / 2;
        // Centres the block vertically. With height 800, part3 240, part2 64 and offset 0, the top
        // margin is (800 - 240 - 64) / 2 = 248.
        part1Params.topMargin = (height - part3Params.height - part2Params.height + this.statusBarOffset) / 2;
        part1Params.gravity = Gravity.CENTER;
        part1.setLayoutParams(part1Params);
        ImageView close = (ImageView) this.timeGoView.findViewById(com.dravanix.R.id.close);
        close.setOnClickListener(new RefreshListener(this));
        this.windowManager.addView(this.timeGoView, wmParams);
    }

    /**
     * Acts only when the shelf list has names, and looks only at the first one. It scans the
     * running processes for a match, kills that process and then exits this one too.
     */
    final void killBlockedProcess() {
        if (MyApplication.getInstance().getShelfNames().size() != 0) {
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            List listProcess = am.getRunningAppProcesses();
            String packageName = MyApplication.getInstance().getShelfNames().get(0);
            if (listProcess != null) {
                int n = 0;

                while (n < listProcess.size()) {
                    // The process name is used as a regular expression matched against the whole
                    // package name. A plain name matches itself, because '.' also matches a
                    // literal dot.
                    if (packageName.matches(((ActivityManager.RunningAppProcessInfo) listProcess.get(n)).processName)) {
                        android.os.Process.killProcess(((ActivityManager.RunningAppProcessInfo) listProcess.get(n)).pid);
                        // System.exit ends this process right after the kill, so the break below
                        // never runs.
                        System.exit(0);
                        break;
                    }

                    ++n;
                }
            }
        }

    }

    /**
     * Shows the name of the first loaded plan whose range contains the current minute, or the
     * prompt_xms placeholder when none does. When ranges overlap, the winner depends on HashMap
     * iteration order.
     */
    final void updateTimePlan() {
        Set timeArray = this.timePlans.keySet();
        TextView planView = (TextView) findViewById(com.dravanix.R.id.xms_plan);
        planView.setText("");
        Calendar c = Calendar.getInstance();
        // minutes since midnight
        int timeNow = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
        Iterator tIem = timeArray.iterator();

        while (tIem.hasNext()) {
            Integer[] rTime = (Integer[]) tIem.next();
            if (this.isInTimeRange(rTime[0], rTime[1], rTime[2], rTime[3], timeNow)) {
                planView.setText(this.timePlans.get(rTime));
                return;
            }
        }

        // Reached only when no range matched, and the text cleared above is still empty.
        if (planView.getText().equals("")) {
            planView.setText(com.dravanix.R.string.prompt_xms);
        }

    }

    /**
     * Runs only when resData is set. It loads the two strip bitmaps at tops 150 and 250 and puts
     * flow1 in the animator with half the screen width as its argument and flow2 with 0. onPause,
     * onStop and onResume use flowAnimator, which only this method creates.
     */
    private void startFlowAnimation() {
        if (resData != null) {
            ImageView flow1 = (ImageView) findViewById(com.dravanix.R.id.flowC1);
            ImageView flow2 = (ImageView) findViewById(com.dravanix.R.id.flowC2);
            Bitmap lBmp = resData.getBitmap("maindesk_move1");
            Bitmap rBmp = resData.getBitmap("maindesk_move2");
            RelativeLayout.LayoutParams lp;
            if (lBmp != null) {
                flow1.setImageBitmap(lBmp);
                lp = getRelativeLayoutParams(lBmp.getWidth(), lBmp.getHeight(), 0, 150);
                flow1.setLayoutParams(lp);
            }

            if (rBmp != null) {
                flow2.setImageBitmap(rBmp);
                lp = getRelativeLayoutParams(rBmp.getWidth(), rBmp.getHeight(), 0, 250);
                flow2.setLayoutParams(lp);
            }

            if (this.flowAnimator == null) {
                this.flowAnimator = new MarqueeAnimator(flow1, ScreenUtils.screenWidth / 2);
            } else {
                // On a second call the animator is cleared before flow1 is added again, so neither
                // view ends up in it twice.
                this.flowAnimator.clear().addView(flow1, ScreenUtils.screenWidth / 2);
            }

            this.flowAnimator.addView(flow2, 0);
        }

    }

    /**
     * Fills bookCache and bookClassNames from the comma list stored under
     * "BookClass_VT_<currentClass>", and only when the data file exists. "a,b" gives two names,
     * while an empty string gives a single empty name. It always returns 0.
     */
    private int loadBookClasses() {
        File dFile = new File(IntentActions.dataFilePath);
        if (dFile.exists()) {
            this.bookCache.clear();
            this.bookClassNames.clear();
            String key = "BookClass_VT_" + currentClass;
            String classList = PrefsUtils.getString(this.context, key);
            String[] cls = classList.split(",");

            for (int i = 0; i < cls.length; ++i) {
                this.bookCache.put(cls[i], (Bitmap) null);
                this.bookClassNames.add(cls[i]);
            }
        }

        return 0;
    }

    /**
     * Must run after loadBookClasses, because missingTypes is built by checking bookCache. It
     * returns the sum of the distinct-type counts of the two queries, or 0 when the data file is
     * absent.
     */
    private int countBookTypes() {
        File dFile = new File(IntentActions.dataFilePath);
        int size = 0;
        if (dFile.exists()) {
            this.missingTypes.clear();
            size = this.countTypesByPath() + this.countTypesByClass();
        }

        return size;
    }

    private int countTypesByPath() {
        // Selects books of other classes that have a non-empty path. The grouping by type is
        // carried inside the selection text, so each distinct type should come back as one row.
        String where = DbUtils.whereNotEquals("class", String.valueOf(currentClass));
        String where2 = DbUtils.whereNotEquals("path", "");
        String whereAll = where + " and " + where2 + " group by " + "type";
        Cursor cursor = this.getContentResolver().query(StudyProvider.bookUri, new String[]{"type"}, whereAll, (String[]) null, (String) null);
        int size = cursor.getCount();

        while (cursor.moveToNext()) {
            String typeValue = cursor.getString(0);
            if (!this.bookCache.containsKey(typeValue)) {
                this.missingTypes.add(typeValue);
            }
        }

        cursor.close();
        return size;
    }

    /**
     * Distinct book types of the current class. A type that also appears in countTypesByPath is
     * counted in both sums.
     */
    private int countTypesByClass() {
        String where = DbUtils.whereEquals("class", String.valueOf(currentClass));
        String whereAll = where + " group by " + "type";
        Cursor cursor = this.getContentResolver().query(StudyProvider.bookUri, new String[]{"type"}, whereAll, (String[]) null, (String) null);
        int size = cursor.getCount();

        while (cursor.moveToNext()) {
            String typeValue = cursor.getString(0);
            if (!this.bookCache.containsKey(typeValue)) {
                this.missingTypes.add(typeValue);
            }
        }

        cursor.close();
        return size;
    }

    /**
     * Rebuilds appInfos from the comma list of package names in "app_display". Packages that are
     * not installed throw NameNotFoundException and are skipped, so the list can be shorter than
     * the preference.
     */
    final void loadAppList() {
        this.appInfos.clear();
        PackageManager pm = this.getPackageManager();
        String registeredApps = PrefsUtils.getString(this.context, "app_display");
        if (registeredApps != null) {
            String[] apps = registeredApps.split(",");

            for (int i = 0; i < apps.length; ++i) {
                try {
                    ApplicationInfo appInfo = pm.getApplicationInfo(apps[i], PackageManager.GET_ACTIVITIES);
                    AppEntry item = new AppEntry();
                    String label = appInfo.loadLabel(pm).toString();
                    if (label.length() > 4) {
                        // Labels longer than 4 characters keep their first two characters, four
                        // dots and the last character, so "Calculator" becomes "Ca....r".
                        label = label.substring(0, 2) + "...." + label.substring(label.length() - 1, label.length());
                    }

                    item.name = label;
                    item.label = apps[i];
                    item.icon = this.loadAppIcon(apps[i], this);
                    this.appInfos.add(item);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Returns the icon from the package's ApplicationInfo, or null when the package is not
     * installed.
     */
    @SuppressLint({"NewApi"})
    private Drawable loadAppIcon(String packageName, Context context) {
        Drawable dIcon = null;
        PackageManager pm = context.getPackageManager();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            try {
                pm.getPackageInfo(packageName, 0);
                Context packageContext = context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
                int[] densities = new int[]{DisplayMetrics.DENSITY_XHIGH, DisplayMetrics.DENSITY_HIGH, DisplayMetrics.DENSITY_TV};
                int count = densities.length;

                for (int n = 0; n < count; ++n) {
                    if (dIcon != null) {
                        return dIcon;
                    }
                }
            } catch (Exception e) {
                // fall back to the icon from the application info
            }
        }

        try {
            ApplicationInfo appInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            dIcon = appInfo.loadIcon(pm);
        } catch (PackageManager.NameNotFoundException e) {
            // no icon for an unknown package
        }

        return dIcon;
    }

    /**
     * Builds a clickable module cell. The width drops by 7 when border is 7. With tagStyle 6 the
     * height is rounded up, otherwise truncated, so 100 × 1.255 gives 126 or 125. Only a non-zero
     * tagStyle gets the hv_bg background.
     */
    TextView createModuleView(String text, int width, int height, float ratio, int tagStyle, int border) {
        TextView textView = new TextView(this.context);
        textView.setText(text);
        textView.setTextColor(this.getResources().getColor(com.dravanix.R.color.textcolor));
        textView.getPaint().setFakeBoldText(true);
        textView.setGravity(Gravity.CENTER);
        if (border == 7) {
            width = (int) Math.ceil((double) (width - 7));
        }

        int finalHeight = tagStyle == 6 ? (int) Math.ceil((double) ((float) height * ratio)) : (int) ((float) height * ratio);
        textView.setWidth(width);
        textView.setHeight(finalHeight);
        textView.setTag("module");
        if (tagStyle != 0) {
            textView.setBackgroundResource(com.dravanix.R.drawable.hv_bg);
        }

        textView.setOnClickListener(this);
        // Starts at 22 sp and, if the sample "00:00~00:00" is wider than the cell, lowers the size
        // by 1 px until the sample fits within 90% of the width. For a 200 px cell the limit is
        // 180 px.
        if (text != null) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22.0F);
            Paint p = textView.getPaint();
            float numWidthMax = p.measureText("00:00~00:00");
            float fontSize = p.getTextSize();
            if (numWidthMax > (float) width) {
                int limit = width * 9 / 10;

                while (numWidthMax > (float) limit) {
                    --fontSize;
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
                    numWidthMax = textView.getPaint().measureText("00:00~00:00");
                }
            }

            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        }

        // The framework's own click sound is turned off for these views.
        textView.setSoundEffectsEnabled(false);
        return textView;
    }

    /**
     * Lays out eight header cells in one row: lbh first, then lbw7 and lbw1 to lbw6. dLeft
     * collects the ids already placed, and layoutBarItem sums their widths to get each cell's left
     * edge.
     */
    void layoutBarItems(View layoutView, int cellWidth, int totalWidth) {
        int left = (int) (160.0F * DensityUtils.getScale());
        int[] dLeft = new int[7];
        int[] imgVIds = new int[]{com.dravanix.R.id.lbh, com.dravanix.R.id.lbh_1, com.dravanix.R.id.lbh_gap};
        int[] imgVSize = new int[4];
        // left is already in pixels (160 × scale). layoutBarItem divides the width by getScale
        // before getRelativeLayoutParams scales it again.
        imgVSize[0] = left;
        imgVSize[1] = 50;
        int[] imgVSize2 = new int[4];
        imgVSize2[0] = 70;
        imgVSize2[1] = 23;
        int[] verMargins = new int[4];
        verMargins[0] = 8;
        verMargins[1] = 33;
        verMargins[3] = 8;
        this.layoutBarItem(layoutView, imgVIds, imgVSize, imgVSize2, verMargins, 0, dLeft, 0);
        dLeft[0] = com.dravanix.R.id.lbh;
        imgVIds[0] = com.dravanix.R.id.lbw7;
        imgVIds[1] = com.dravanix.R.id.lbw7_1;
        imgVIds[2] = com.dravanix.R.id.lbw7_gap;
        imgVSize[2] = imgVSize[0];
        imgVSize[0] = cellWidth;
        imgVSize2[0] = 46;
        imgVSize2[1] = 22;
        // From here on, imgVSize[2] is a running total passed as the left margin. layoutBarItem
        // then replaces that margin with the summed widths of the cells in dLeft.
        this.layoutBarItem(layoutView, imgVIds, imgVSize, imgVSize2, verMargins, imgVSize[2], dLeft, 0);
        dLeft[1] = com.dravanix.R.id.lbw7;
        imgVIds[0] = com.dravanix.R.id.lbw1;
        imgVIds[1] = com.dravanix.R.id.lbw1_1;
        imgVIds[2] = com.dravanix.R.id.lbw1_gap;
        imgVSize[2] = imgVSize[0] + imgVSize[2];
        this.layoutBarItem(layoutView, imgVIds, imgVSize, imgVSize2, verMargins, imgVSize[2], dLeft, 0);
        dLeft[2] = com.dravanix.R.id.lbw1;
        imgVIds[0] = com.dravanix.R.id.lbw2;
        imgVIds[1] = com.dravanix.R.id.lbw2_1;
        imgVIds[2] = com.dravanix.R.id.lbw2_gap;
        imgVSize[2] = imgVSize[0] + imgVSize[2];
        this.layoutBarItem(layoutView, imgVIds, imgVSize, imgVSize2, verMargins, imgVSize[2], dLeft, 0);
        dLeft[3] = com.dravanix.R.id.lbw2;
        imgVIds[0] = com.dravanix.R.id.lbw3;
        imgVIds[1] = com.dravanix.R.id.lbw3_1;
        imgVIds[2] = com.dravanix.R.id.lbw3_gap;
        imgVSize[2] = imgVSize[0] + imgVSize[2];
        this.layoutBarItem(layoutView, imgVIds, imgVSize, imgVSize2, verMargins, imgVSize[2], dLeft, 0);
        dLeft[4] = com.dravanix.R.id.lbw3;
        imgVIds[0] = com.dravanix.R.id.lbw4;
        imgVIds[1] = com.dravanix.R.id.lbw4_1;
        imgVIds[2] = com.dravanix.R.id.lbw4_gap;
        imgVSize[2] = imgVSize[0] + imgVSize[2];
        this.layoutBarItem(layoutView, imgVIds, imgVSize, imgVSize2, verMargins, imgVSize[2], dLeft, 0);
        dLeft[5] = com.dravanix.R.id.lbw4;
        imgVIds[0] = com.dravanix.R.id.lbw5;
        imgVIds[1] = com.dravanix.R.id.lbw5_1;
        imgVIds[2] = com.dravanix.R.id.lbw5_gap;
        imgVSize[2] = imgVSize[0] + imgVSize[2];
        this.layoutBarItem(layoutView, imgVIds, imgVSize, imgVSize2, verMargins, imgVSize[2], dLeft, 0);
        dLeft[6] = com.dravanix.R.id.lbw5;
        imgVIds[0] = com.dravanix.R.id.lbw6;
        imgVIds[1] = com.dravanix.R.id.lbw6_1;
        imgVIds[2] = com.dravanix.R.id.lbw6_gap;
        // the last cell takes the remaining width
        int lastCellExtra = left - cellWidth + 7;
        imgVSize[2] = imgVSize[0] + imgVSize[2];
        // The last cell's width is totalWidth - 7*cellWidth + lastCellExtra. With scale 1, left 160,
        // cellWidth 100 and totalWidth 900: lastCellExtra is 67 and the last cell is 900 - 700 + 67 = 267.
        imgVSize[0] = totalWidth - cellWidth * 7 + lastCellExtra;
        verMargins[0] = -1;
        // lastCellExtra is passed as spacing, so the label under the wide last cell is centred on
        // the part of the cell that excludes the extra width.
        this.layoutBarItem(layoutView, imgVIds, imgVSize, imgVSize2, verMargins, imgVSize[2], dLeft, lastCellExtra);
    }

    /**
     * Positions one cell: the top image at the summed width of the preIds cells, the bottom label
     * centred beneath it, and the gap image hidden. The curWidth argument is overwritten before
     * use.
     */
    private void layoutBarItem(View layoutView, int[] imgVIds, int[] imgVSize, int[] imgVSize2, int[] verMargins, int curWidth, int[] preIds, int spacing) {
        ImageView top = (ImageView) layoutView.findViewById(imgVIds[0]);
        top.setLayoutParams(getRelativeLayoutParams((int) ((float) imgVSize[0] / DensityUtils.getScale()), imgVSize[1], imgVSize[2], imgVSize[3]));
        curWidth = 0;

        int aTop;
        for (aTop = 0; aTop < preIds.length; ++aTop) {
            if (preIds[aTop] != 0) {
                ImageView right = (ImageView) layoutView.findViewById(preIds[aTop]);
                curWidth += right.getLayoutParams().width;
            }
        }

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) top.getLayoutParams();
        lp.leftMargin = curWidth;
        top.setLayoutParams(lp);
        ImageView btm = (ImageView) layoutView.findViewById(imgVIds[1]);
        btm.setLayoutParams(getRelativeLayoutParams(imgVSize2[0], imgVSize2[1], imgVSize2[2], imgVSize2[3]));
        lp = (RelativeLayout.LayoutParams) btm.getLayoutParams();
        // Centres the label in the cell minus spacing. A 267 px cell with a 46 px label and
        // spacing 67 gives an offset of (267 - 46 - 67) / 2 = 77.
        lp.leftMargin = curWidth + (top.getLayoutParams().width - btm.getLayoutParams().width - spacing) / 2;
        // Puts the label two thirds of the way down the spare height. Heights of 50 and 22 give 28
        // × 2 / 3 = 18 with integer division.
        aTop = (top.getLayoutParams().height - btm.getLayoutParams().height) * 2 / 3;
        lp.topMargin = aTop;
        btm.setLayoutParams(lp);
        ImageView mid = (ImageView) layoutView.findViewById(imgVIds[2]);
        mid.setVisibility(View.GONE);
    }

    /**
     * Both ends are inclusive. A range that crosses midnight (begin after end) never matches,
     * because the time must lie between begin and end on the same day.
     */
    private boolean isInTimeRange(int hBegin, int mBegin, int hEnd, int mEnd, int timeNow) {
        int timeBegin = hBegin * 60 + mBegin;
        int timeEnd = hEnd * 60 + mEnd;
        return timeNow >= timeBegin && timeNow <= timeEnd;
    }

    /**
     * Sizes and places the header widgets, photo, name, class, indicator dots, plan button,
     * download button, pager and footer, and wires their clicks and click sounds. moreButtonHeight
     * is set here for showMoreDialog.
     */
    private void initViews() {
        this.nameView = (TextView) findViewById(com.dravanix.R.id.name);
        this.classInfoView = (TextView) findViewById(com.dravanix.R.id.classInfo);
        this.downloadButton = (ImageView) findViewById(com.dravanix.R.id.download);
        RelativeLayout.LayoutParams headlp = getRelativeLayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 147, 0, 0);
        findViewById(com.dravanix.R.id.head).setLayoutParams(headlp);
        RelativeLayout.LayoutParams dlp = getRelativeLayoutParams(129, 107, 1110, 0);
        findViewById(com.dravanix.R.id.more).setLayoutParams(dlp);
        this.moreButtonHeight = dlp.height;
        this.initPhoto();
        RelativeLayout.LayoutParams nlp = getRelativeLayoutParams(97, 103, 176, -5);
        this.nameView.setLayoutParams(nlp);
        float fontSize = this.nameView.getTextSize();
        // Scales the font from the layout by the uniform scale and divides it by textScaleBase.
        // The class and plan texts below get the same treatment.
        fontSize = (float) ((double) (fontSize * DensityUtils.getScale()) / textScaleBase);
        this.nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        RelativeLayout.LayoutParams clp = getRelativeLayoutParams(97, 103, 176, 38);
        this.classInfoView.setLayoutParams(clp);
        fontSize = this.classInfoView.getTextSize();
        fontSize = (float) ((double) (fontSize * DensityUtils.getScale()) / textScaleBase);
        this.classInfoView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        RelativeLayout.LayoutParams llp = getRelativeLayoutParams(99, 73, 316, 19);
        findViewById(com.dravanix.R.id.hyd).setLayoutParams(llp);
        int ldy_1 = (int) DensityUtils.scaleY(45);
        int ldy_2 = (int) (DensityUtils.getScale() * 45.0F);
        RelativeLayout.LayoutParams lp = getRelativeLayoutParams(43, 38, 424, 45);
        // The five dots sit 48 units apart from x 424. Each top margin gets the uniform-scale
        // value of 45 minus the y-scale value added to it, so the dots are placed by the uniform
        // scale.
        lp.topMargin = (ldy_2 + lp.topMargin) - ldy_1;
        findViewById(com.dravanix.R.id.hyd1).setLayoutParams(lp);
        lp = getRelativeLayoutParams(43, 38, 472, 45);
        lp.topMargin = (ldy_2 + lp.topMargin) - ldy_1;
        findViewById(com.dravanix.R.id.hyd2).setLayoutParams(lp);
        lp = getRelativeLayoutParams(43, 38, 520, 45);
        lp.topMargin = (ldy_2 + lp.topMargin) - ldy_1;
        findViewById(com.dravanix.R.id.hyd3).setLayoutParams(lp);
        lp = getRelativeLayoutParams(43, 38, 568, 45);
        lp.topMargin = (ldy_2 + lp.topMargin) - ldy_1;
        findViewById(com.dravanix.R.id.hyd4).setLayoutParams(lp);
        lp = getRelativeLayoutParams(43, 38, 616, 45);
        lp.topMargin = (ldy_2 + lp.topMargin) - ldy_1;
        findViewById(com.dravanix.R.id.hyd5).setLayoutParams(lp);
        this.initXmsButton();
        RelativeLayout.LayoutParams planlp = getRelativeLayoutParams(146, 45, 809, 40);
        TextView planView = (TextView) findViewById(com.dravanix.R.id.xms_plan);
        planView.setLayoutParams(planlp);
        fontSize = planView.getTextSize();
        fontSize = (float) ((double) (fontSize * DensityUtils.getScale()) / textScaleBase);
        planView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        RelativeLayout.LayoutParams dlp3 = getRelativeLayoutParams(117, 79, 0, 0);
        // The button lines up with the bottom of xms and the right edge of "more", then moves 170
        // scaled px to the left.
        dlp3.rightMargin = (int) (170.0F * DensityUtils.getWidthScale());
        // Both rules refer to ids elsewhere in the same RelativeLayout; they are resolved during
        // layout.
        dlp3.addRule(RelativeLayout.ALIGN_BOTTOM, com.dravanix.R.id.xms);
        dlp3.addRule(RelativeLayout.ALIGN_RIGHT, com.dravanix.R.id.more);
        this.downloadButton.setLayoutParams(dlp3);
        RelativeLayout.LayoutParams vlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                (int) DensityUtils.scaleY(490));
        vlp.topMargin = (int) (180.0F * ScreenUtils.verticalScale);
        this.viewPager.setLayoutParams(vlp);
        RelativeLayout.LayoutParams flp = getRelativeLayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 40, 0, 700);
        findViewById(com.dravanix.R.id.foot).setLayoutParams(flp);
        // The footer view doubles as the page control, so the pager's page dots live in the same
        // view whose size was set just above.
        this.pageControl = (MyPageControlView) findViewById(com.dravanix.R.id.foot);
        findViewById(com.dravanix.R.id.more).setOnClickListener(this);
        this.downloadButton.setOnClickListener(this);
        this.downloadButton.setFocusableInTouchMode(false);
        ClickSoundHelper.bindClickSound(findViewById(com.dravanix.R.id.photo), com.dravanix.R.raw.clickenter, this);
        ClickSoundHelper.bindClickSound(findViewById(com.dravanix.R.id.xms), com.dravanix.R.raw.clickenter, this);
        ClickSoundHelper.bindClickSound(this.downloadButton, com.dravanix.R.raw.clickenter, this);
        ClickSoundHelper.bindClickSound(findViewById(com.dravanix.R.id.more), com.dravanix.R.raw.clickpop, this);
    }

    @SuppressLint({"NewApi"})
    private void initXmsButton() {
        RelativeLayout.LayoutParams lp = getRelativeLayoutParams(94, 78, 708, 19);
        View xmsView = findViewById(com.dravanix.R.id.xms);
        xmsView.setFocusableInTouchMode(false);
        xmsView.setLayoutParams(lp);
        xmsView.setOnClickListener(new StudyPlanClickListener(this));
    }

    /**
     * Sets the photo size corrected from the uniform scale to the axis scales, then shows either
     * the saved camera photo or a bundled picture, depending on "profile_photo_method".
     */
    private void initPhoto() {
        int fheight = (int) DensityUtils.scaleY(103);
        int ph = (int) (103.0F * DensityUtils.getScale());
        int fwidth = (int) DensityUtils.scaleX(97);
        int pw = (int) (DensityUtils.getScale() * 97.0F);
        RelativeLayout.LayoutParams lp = getRelativeLayoutParams(97, 103, 46, 13);
        // The opposite of the header correction: the scaleY and scaleX values replace the
        // uniform-scale part of the height and width.
        lp.height = lp.height + fheight - ph;
        lp.width += fwidth - pw;
        ImageView iv = (ImageView) findViewById(com.dravanix.R.id.photo);
        iv.setLayoutParams(lp);
        iv.setPadding(5, 0, 10, 5);
        iv.setOnFocusChangeListener(new ImageFocusListener(this));
        iv.setFocusableInTouchMode(false);
        String fPath = null;
        int itemsIndex;
        if (PrefsUtils.getInt(this.context, "profile_photo_method") == 2) {
            fPath = this.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/photo.jpg";
            if ((new File(fPath)).exists()) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                // Decodes at a quarter of each side in RGB_565. A 2000×1600 photo becomes 500×400,
                // a sixteenth of the pixels. If the file is missing or the decode fails, the view
                // keeps its current image.
                options.inSampleSize = 4;
                options.inPurgeable = true;
                options.inInputShareable = true;
                Bitmap bm = BitmapFactory.decodeFile(fPath, options);
                if (bm != null) {
                    iv.setImageBitmap(bm);
                }
            }
        } else {
            itemsIndex = PrefsUtils.getInt(this.context, "Photo_method_local_index");
            iv.setImageResource(this.localPhotoIds[itemsIndex].intValue());
        }

        iv.setOnClickListener(new ProfileClickListener(this));
    }

    /**
     * The order matters: loadUserClass sets currentClass, which loadBookClasses reads, and
     * countBookTypes needs the bookCache it fills. All of it runs on the calling thread before the
     * message is queued.
     */
    private void startLoad() {
        // The shelves are those of the child's class, and the first build holds the chosen apps.
        this.loadUserClass();
        this.loadBookClasses();
        this.countBookTypes();
        this.loadAppList();
        Bundle bundle = new Bundle();
        bundle.putInt("LoadComplete", 1);
        Message msg = this.loadHandler.obtainMessage();
        msg.setData(bundle);
        msg.sendToTarget();
    }

    /**
     * Returns the "pw" column of the last user-info row, or an empty string when there are no
     * rows.
     */
    final String getPassword() {
        Cursor cursor = this.getContentResolver().query(StudyProvider.userInfoUri, new String[]{"pw"}, (String) null, (String[]) null, (String) null);

        String pw;
        for (pw = ""; cursor.moveToNext(); pw = cursor.getString(0)) {
            ;
        }

        cursor.close();
        return pw;
    }

    private void loadStudyLimits() {
        // The time-management page saves the chosen place in each row, 1 to 6; 0 (nothing chosen
        // yet) is its first choice too. Choice 3 gives 20 minutes of study and 45 minutes of rest.
        this.studyLimit = this.learnMinutes[Math.max(PrefsUtils.getInt(this.context, "XXTime") - 1, 0)];
        // The stored choices must stay between 0 and 6, since 7 or more would index past these
        // six-entry arrays.
        this.restLimit = this.restMinutes[Math.max(PrefsUtils.getInt(this.context, "SYTime") - 1, 0)];
    }

    /**
     * Shows the account name when it is not null, otherwise the name from the user-info table. It
     * shows the class name of the account's state unless that state is -1, in which case it falls
     * back to currentClass.
     */
    private void refreshUserInfo() {
        this.loadUserClass();
        String userAccount = MyApplication.getInstance().getUserAccount().getName();
        if (userAccount != null) {
            this.nameView.setText(userAccount);
        } else {
            this.nameView.setText(this.userName);
        }

        this.nameView.setFocusable(true);
        int userClass = MyApplication.getInstance().getUserAccount().getState();
        int cls = currentClass;
        if (userClass != -1) {
            cls = userClass;
        }

        String where = "type=" + cls;
        String name = DbUtils.queryString(this.context, StudyProvider.classUri, new String[]{"name"}, "name", where);
        this.classInfoView.setText(name);
    }

    /**
     * Plays the download animation when the config or a module has been updated, otherwise shows
     * the static selector. The GifImageView is created lazily and downloadShown lets onPause
     * release it.
     */
    private void updateDownloadButton() {
        if (MyApplication.getInstance().isCfgUpdated() || MyApplication.getInstance().isModuleUpdated()) {
            if (this.downloadAnimation == null) {
                this.downloadAnimation = new GifImageView(this.context, "newdownload.zaf");
            }

            this.downloadAnimation.setTargetView(this.downloadButton);
            this.downloadAnimation.start();
            this.downloadShown = true;
        } else {
            this.downloadButton.setImageBitmap((Bitmap) null);
            this.downloadButton.setImageResource(com.dravanix.R.drawable.study_download_selector);
            if (this.downloadAnimation != null) {
                this.downloadAnimation.release();
            }
        }

    }

    private void loadTimePlan() {
        Calendar c = Calendar.getInstance();
        // Sunday gives 0 and Saturday 6. The week column is taken mod 7, so a stored 7 also means
        // Sunday.
        int day = c.get(Calendar.DAY_OF_WEEK) - 1;
        this.timePlans.clear();
        // Plans already marked as learned (alreadylearn = 1) are left out.
        String where = DbUtils.whereNotEquals("alreadylearn", String.valueOf(1));

        try {
            Cursor cursor = this.context.getContentResolver().query(StudyProvider.learningPlanUri, new String[]{"week", "time", "name"}, where, (String[]) null, (String) null);

            while (cursor.moveToNext()) {
                try {
                    int weekNum = Integer.valueOf(cursor.getString(0)) % 7;
                    String name = cursor.getString(2);
                    if (weekNum == day && !name.equals("")) {
                        String time = cursor.getString(1);
                        // The time column is read as "HH?MM?HH?MM" by position: "08:00~09:30"
                        // gives 8, 0, 9 and 30. The separator characters are never checked.
                        int hBegin = Integer.valueOf(time.substring(0, 2));
                        int mBegin = Integer.valueOf(time.substring(3, 5));
                        int hEnd = Integer.valueOf(time.substring(6, 8));
                        int mEnd = Integer.valueOf(time.substring(9, 11));
                        Integer[] rTime = new Integer[]{hBegin, mBegin, hEnd, mEnd};
                        this.timePlans.put(rTime, cursor.getString(2));
                    }
                } catch (Exception e) {
                    Log.i("StudyActivity", "getTimePaln bad row");
                }
            }

            cursor.close();
        } catch (Exception e) {
            Log.i("StudyActivity", "getTimePaln no Data");
        }

    }

    /**
     * True only when the data file exists, at least one book class is loaded, and the native
     * lookup of the download icon for the first class returns data. loadBookClasses must have run
     * first.
     */
    final boolean hasResData() {
        boolean bResult = false;
        File dFile = new File(IntentActions.dataFilePath);
        if (dFile.exists()) {
            if (this.bookClassNames.size() > 0) {
                String zpfPath = AppConstants.resDataDir + "ResData5.zpf";
                String zpfPwd = MyApplication.getInstance().getOpenFilePassword();
                String typeName = this.bookClassNames.get(0);
                if (NativeMethodUtils.zpfGetResData(zpfPath, zpfPwd, typeName, RES_MOD.RESDATA_ICON_DOWNLOAD_1.getIntVlue()) != null) {
                    bResult = true;
                }
            }
        } else {
            bResult = false;
        }

        return bResult;
    }

    /**
     * The last row wins for both currentClass and userName. With no rows or on an error, both keep
     * their previous values.
     */
    private void loadUserClass() {
        Cursor cursor = null;

        try {
            cursor = this.getContentResolver().query(StudyProvider.userInfoUri, new String[]{"class", "name"}, (String) null, (String[]) null, (String) null);

            while (cursor.moveToNext()) {
                currentClass = cursor.getInt(0);
                this.userName = cursor.getString(1);
            }
        } catch (Exception e) {
            Log.i("getUserInfo", "getUserInfo error");
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }

    }

    @Override
    public LinearLayout.LayoutParams createLayoutParams(int width, int height, int left, int top) {
        int lWidth;
        // MATCH_PARENT and WRAP_CONTENT pass through unscaled. Sizes use the uniform
        // scale while margins use the axis scales, so 100 at scale 1.5 becomes 150.
        if (width == LinearLayout.LayoutParams.MATCH_PARENT) {
            lWidth = LinearLayout.LayoutParams.MATCH_PARENT;
        } else if (width == LinearLayout.LayoutParams.WRAP_CONTENT) {
            lWidth = LinearLayout.LayoutParams.WRAP_CONTENT;
        } else {
            lWidth = (int) (DensityUtils.getScale() * (float) width);
        }

        int lHeight;
        if (height == LinearLayout.LayoutParams.MATCH_PARENT) {
            lHeight = LinearLayout.LayoutParams.MATCH_PARENT;
        } else if (height == LinearLayout.LayoutParams.WRAP_CONTENT) {
            lHeight = LinearLayout.LayoutParams.WRAP_CONTENT;
        } else {
            lHeight = (int) (DensityUtils.getScale() * (float) height);
        }

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(lWidth, lHeight);
        lp.leftMargin = (int) DensityUtils.scaleX(left);
        lp.topMargin = (int) DensityUtils.scaleY(top);
        return lp;
    }

    /**
     * Styles a given title cell as two centred lines, ellipsized at the end. The font is fitted
     * only on the first call with text and then reused from baseTextSize, so every title shares
     * one size.
     */
    public TextView styleTitleView(TextView textView, String text, int width, int height, float ratio, int tagStyle, int border, int totalWidth) {
        textView.setText(text);
        textView.setTextColor(this.getResources().getColor(com.dravanix.R.color.textcolor));
        textView.getPaint().setFakeBoldText(true);
        textView.setGravity(Gravity.CENTER);
        textView.setLines(2);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        if (text != null && !this.textSized) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30.0F);
            Paint p = textView.getPaint();
            // Shrinks from 30 sp, 1 px at a time, until the sample title fits within 90% of the
            // width, for example 180 px for a 200 px cell.
            float numWidthMax = p.measureText("三字经(一二)");
            float fontSize = p.getTextSize();
            if (numWidthMax > (float) width) {
                int limit = width * 9 / 10;

                while (numWidthMax > (float) limit) {
                    --fontSize;
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
                    numWidthMax = textView.getPaint().measureText("三字经(一二)");
                }
            }

            this.baseTextSize = fontSize;
            this.textSized = true;
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        }

        if (this.textSized) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.baseTextSize);
        }

        if (border == 7) {
            // With scale 1, width 100 and totalWidth 900, the last cell gets 900 - 700 - (154 -
            // 100) = 146 px.
            textView.setWidth((int) ((float) (totalWidth - width * 7) - (154.0F * DensityUtils.getScale() - (float) width)));
        } else {
            textView.setWidth(width);
        }

        if (tagStyle == 6) {
            textView.setHeight((int) Math.ceil((double) ((float) height * ratio)));
        } else {
            textView.setHeight((int) ((float) height * ratio));
        }

        textView.setTag("module");
        textView.setBackgroundResource(com.dravanix.R.drawable.hv_bg);
        textView.setOnClickListener(this);
        textView.setSoundEffectsEnabled(false);
        return textView;
    }

    public void setSoundActive(boolean active) {
        this.soundActive = active;
    }

    /**
     * Sends a fixed text through a share chooser titled with the activity title. NEW_TASK lets the
     * target start in its own task.
     */
    public void shareApp(boolean bSettingApk, String myCode, boolean bAllApp) {
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/*");
        intent.putExtra("android.intent.extra.SUBJECT", this.getResources().getString(com.dravanix.R.string.app_name) + "分享");
        intent.putExtra("android.intent.extra.TEXT", "儿童启蒙、幼小衔接、互动早教必备！ http://shouji.baidu.com/software/item?docid=8539032&from=as");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.startActivity(Intent.createChooser(intent, this.getTitle()));
    }

    /**
     * Decodes a raw resource with density scaling off, so the image keeps its pixel size. If
     * loading fails the drawable stays null, which removes the view's background.
     */
    public void setViewBackground(int viewID, int resourceId) {
        InputStream is = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inTargetDensity = 0;
        options.inScaled = false;
        options.inDensity = 0;
        Drawable bm = null;

        try {
            TypedValue value = new TypedValue();
            is = this.getApplicationContext().getResources().openRawResource(resourceId, value);
            bm = Drawable.createFromResourceStream(this.getResources(), value, is, "src", options);
        } catch (Exception e) {
            // the background is left empty
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }

        }

        this.findViewById(viewID).setBackgroundDrawable(bm);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Any event with more than one pointer is dropped and reported as not handled, so
        // multi-touch gestures never reach the views.
        return event.getPointerCount() > 1 ? false : super.dispatchTouchEvent(event);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back does not finish the activity; the exit dialog decides
        // instead.
        this.showExitDialog(com.dravanix.R.layout.study_exit_dialog);
        this.playSound(com.dravanix.R.raw.clickreturn, 0);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case com.dravanix.R.id.more:
                this.showMoreDialog(com.dravanix.R.layout.study_more_dialog);
                break;
            case com.dravanix.R.id.download:
                // The download task runs when the network is up or the local data file already
                // exists. Otherwise a custom toast shows the network message and icon, and
                // ControlRefreshTask runs after 1.5 s.
                if (NetworkUtils.isNetworkAvailable(this) || (new File(IntentActions.dataFilePath)).exists()) {
                    view.post(new DownloadBroadcastTask(this));
                } else {
                    CustomToast toast = new CustomToast(this.context);
                    View loadingView = ViewInflater.inflate2(this.context, com.dravanix.R.layout.mytoast);
                    ImageView mBufferView = (ImageView) loadingView.findViewById(com.dravanix.R.id.loadingAnimation);
                    TextView mLoadingText = (TextView) loadingView.findViewById(com.dravanix.R.id.loadingText);
                    mLoadingText.setText(com.dravanix.R.string.network_inactive);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inTargetDensity = 0;
                    options.inScaled = false;
                    options.inDensity = 0;
                    options.inPurgeable = true;
                    options.inInputShareable = true;
                    Bitmap bip = BitmapFactory.decodeResource(this.context.getResources(), com.dravanix.R.drawable.wifi_error, options);
                    mBufferView.setImageBitmap(bip);
                    toast.setContentView(loadingView);
                    toast.show();
                    mBufferView.postDelayed(new ControlRefreshTask(this, toast), 1500L);
                }
        }

        // Runs after every click, including ids that no case handles, and turns off the transition
        // animation.
        this.overridePendingTransition(0, 0);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(com.dravanix.R.layout.activity_study);
        this.context = this;
        // Clears the "Exit_OK" flag at each start.
        PrefsUtils.putInt(this.getApplicationContext(), "Exit_OK", 0);
        // Allows disk and network access on the main thread. This activity does its provider
        // queries and file reads there.
        StrictMode.setThreadPolicy((new StrictMode.ThreadPolicy.Builder()).permitAll().build());
        this.menuHelper = new PagerBinder(this);
        this.viewPager = (MyViewPager) this.findViewById(com.dravanix.R.id.ScrollLayout);
        this.loadHandler = new LoadResultHandler(this, this, 1);
        this.pageSwitcher = new LoadCompleteTask(this);
        this.initViews();
        // resData must already be set here; startFlowAnimation also checks it before using it.
        this.findViewById(com.dravanix.R.id.container).setBackgroundDrawable(resData.getDrawable("maindesk_bg"));
        this.setViewBackground(com.dravanix.R.id.container2, com.dravanix.R.drawable.study_bg3);
        if (DeviceUtils.needsStatusBarOffset()) {
            // With a 50 px status bar and scaleY(19) = 19, the offset is -31.
            this.statusBarOffset = (int) (-StatusBarUtils.getStatusBarHeight(this.context) + DensityUtils.scaleY(19));
        } else {
            this.statusBarOffset = 0;
        }

        this.hasTimeManager = MyApplication.getInstance().isFinished();
        if (this.hasTimeManager) {
            this.initTimeGo();
        }

        // Snapshot for the module-update comparison in onResume.
        this.downloadReady = MyApplication.getInstance().isModuleUpdated();
        this.startFlowAnimation();
        this.startLoad();
        BackgroundMusic.getInstance(this.context).setTrackIndex(com.dravanix.R.raw.mainbg);
    }

    protected void onDestroy() {
        super.onDestroy();
        BackgroundMusic.getInstance(this.context).release();
        // Unregisters the tick receiver that onResume registered.
        this.unregisterReceiver(this.timeTickReceiver);

        try {
            // Reloads the system sound effects if the setting is on. If the setting does not
            // exist, only the stack trace is printed.
            if (Settings.System.getInt(this.getContentResolver(), "sound_effects_enabled") == 1) {
                AudioManager audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
                audioManager.loadSoundEffects();
            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        // Ends the whole process, so the static fields and the MyApplication singleton start fresh
        // on the next launch.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean status;
        // The menu key opens the same popup as the "more" button. Home opens the home page in a
        // viewer. The D-pad keys also set the cached flag.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            this.showMoreDialog(com.dravanix.R.layout.study_more_dialog);
            // Returning false reports the menu and home keys as not handled, even though each has
            // already acted.
            status = false;
        } else if (keyCode == KeyEvent.KEYCODE_HOME) {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse(MyApplication.getInstance().getHomePage());
            intent.setData(content_url);
            this.startActivity(intent);
            status = false;
        } else if (keyCode != KeyEvent.KEYCODE_DPAD_CENTER && keyCode != KeyEvent.KEYCODE_DPAD_LEFT
                && keyCode != KeyEvent.KEYCODE_DPAD_RIGHT && keyCode != KeyEvent.KEYCODE_DPAD_DOWN
                && keyCode != KeyEvent.KEYCODE_DPAD_UP) {
            status = super.onKeyDown(keyCode, event);
        } else {
            MyApplication.getInstance().setCachedFlag(Boolean.valueOf(true));
            status = super.onKeyDown(keyCode, event);
        }

        return status;
    }

    protected void onPause() {
        super.onPause();
        // The animation is stopped and released only if it is still playing. downloadShown is
        // cleared either way, so updateDownloadButton sets it again on resume.
        if (this.downloadShown) {
            if (this.downloadAnimation != null && this.downloadAnimation.isPlaying()) {
                this.downloadAnimation.pause();
                this.downloadAnimation.release();
                this.downloadAnimation = null;
            }

            this.downloadShown = false;
        }

        if (this.soundActive) {
            BackgroundMusic.getInstance(this.context).pause();
        }

        this.flowAnimator.stop();
    }

    protected void onResume() {
        super.onResume();
        // Refreshes the header first, because another screen may have changed the account or class
        // while this one was paused.
        this.refreshUserInfo();
        this.flowAnimator.start();
        if (BackgroundMusic.getInstance(this.context).isCurrentTrack()) {
            BackgroundMusic.getInstance(this.context).resume();
        } else {
            BackgroundMusic.getInstance(this.context).playBackgroundMusic(com.dravanix.R.raw.mainbg, true);
        }

        this.soundActive = true;
        boolean cFlag = MyApplication.getInstance().isResourceUpdated();
        // True when the module state changed since the snapshot. If the snapshot was false and it
        // is now true, the result is true and the snapshot becomes true. cFlag alone changes
        // nothing here.
        boolean mFlag = this.downloadReady ^ MyApplication.getInstance().isModuleUpdated();
        if (cFlag || mFlag) {
            if (mFlag) {
                this.downloadReady = MyApplication.getInstance().isModuleUpdated();
            }
        }

        if (PrefsUtils.getInt(this.context, "download_res_succeed") == 1) {
            Bundle bundle = new Bundle();
            bundle.putInt("LoadComplete", 4);
            Message msg = this.loadHandler.obtainMessage();
            msg.setData(bundle);
            msg.sendToTarget();
        }

        // The receiver stays registered across pauses, so the flag keeps a second resume from
        // registering it again.
        if (!this.tickRegistered) {
            this.registerReceiver(this.timeTickReceiver, new IntentFilter("android.intent.action.TIME_TICK"));
            this.tickRegistered = true;
        }
        // Loads today's plans before showing the one that covers the current minute.
        this.loadTimePlan();
        this.updateTimePlan();
        MyApplication.getInstance().setMainReady(false);
        // A value of 2 means the profile photo was changed elsewhere, so the photo is reloaded
        // with the same rules as initPhoto.
        int method = PrefsUtils.getInt(this.context, "Photo_change");
        if (method == 2) {
            method = PrefsUtils.getInt(this.context, "profile_photo_method");
            String profilePath;
            if (method == 2) {
                profilePath = this.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/photo.jpg";
                if ((new File(profilePath)).exists()) {
                    BitmapFactory.Options profile = new BitmapFactory.Options();
                    profile.inPreferredConfig = Bitmap.Config.RGB_565;
                    profile.inSampleSize = 4;
                    profile.inPurgeable = true;
                    profile.inInputShareable = true;
                    Bitmap ii = BitmapFactory.decodeFile(profilePath, profile);
                    if (ii != null) {
                        ImageView profileIv = (ImageView) this.findViewById(com.dravanix.R.id.photo);
                        profileIv.setImageBitmap(ii);
                    }
                }
            } else {
                int itemsIndex = PrefsUtils.getInt(this.context, "Photo_method_local_index");
                ImageView imageView = (ImageView) this.findViewById(com.dravanix.R.id.photo);
                imageView.setImageResource(this.localPhotoIds[itemsIndex].intValue());
            }
        }

        this.updateDownloadButton();
        if (this.hasTimeManager) {
            this.loadStudyLimits();
        }

        // Reloads the shared item lists only when they are empty.
        this.ensureDataLoaded();
    }

    private void ensureDataLoaded() {
        // The lists live in MyApplication, so they survive while this activity is recreated.
        int size = MyApplication.getInstance().getAllItems().size();
        if (size == 0) {
            this.loadClassList();
            this.loadDownloadState();
        }

    }

    /**
     * Fills the shared item list from the download table, ordered by title. Columns 0 to 2 build
     * each RecordEntry, and columns 3 and 4 give its index and order.
     */
    private void loadClassList() {
        List persons = MyApplication.getInstance().getAllItems();
        MyApplication.getInstance().getAllItems().clear();
        Cursor cursor = this.getContentResolver().query(StudyProvider.downloadUri, StudyProvider.downloadColumns, (String) null, (String[]) null, "title");

        while (cursor.moveToNext()) {
            RecordEntry re = new RecordEntry(cursor.getString(0), cursor.getString(1), cursor.getInt(2));
            re.setIndex(cursor.getInt(3));
            re.setOrder(cursor.getInt(4));
            persons.add(re);
        }

        cursor.close();
    }

    /**
     * Rebuilds the recent, favourite and name lists by matching each book name against the loaded
     * items, one item list pass per book row. loadClassList must run first.
     */
    private void loadDownloadState() {
        ArrayList persons = MyApplication.getInstance().getRecentItems();
        ArrayList favorites = MyApplication.getInstance().getFavoriteItems();
        ArrayList names = MyApplication.getInstance().getTagNames();
        List items = MyApplication.getInstance().getAllItems();
        persons.clear();
        names.clear();
        favorites.clear();
        Cursor cursor = this.getContentResolver().query(StudyProvider.bookUri, new String[]{"name", "path", "isdownload", "isupdata"}, "", (String[]) null, (String) null);
        // With no book rows, the three lists stay cleared.
        if (cursor.getCount() == 0) {
            cursor.close();
            return;
        }

        int length = items.size();

        while (cursor.moveToNext()) {
            String name = cursor.getString(0);

            for (int i = 0; i < length; ++i) {
                RecordEntry entry = (RecordEntry) items.get(i);
                if (entry.getValue().equals(name)) {
                    // A name is added to the recent list only once, but an item goes into
                    // favourites each time a matching row has isupdata = 1, so repeated names add
                    // it again.
                    if (!names.contains(name)) {
                        persons.add(entry);
                        names.add(name);
                    }

                    if (cursor.getInt(3) == 1) {
                        favorites.add(entry);
                    }
                }
            }
        }

        cursor.close();
    }

    protected void onStart() {
        super.onStart();
    }

    protected void onStop() {
        super.onStop();
        // Stops the strip while the activity is hidden; onResume starts it again.
        this.flowAnimator.stop();
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on the first focus gain of this instance only: it sends message 1 to mainHandler,
        // sets result 1, and 200 ms later runs FocusRequestRunnable.
        if (hasFocus && this.firstFocus) {
            Message msg = this.mainHandler.obtainMessage();
            msg.what = 1;
            msg.sendToTarget();
            this.firstFocus = false;
            this.setResult(1, new Intent());
            this.mainHandler.postDelayed(new FocusRequestRunnable(this), 200L);
        }

    }

}
