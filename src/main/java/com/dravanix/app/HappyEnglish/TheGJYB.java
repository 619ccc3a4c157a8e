/*
 * Runs a multi-step lesson activity over words read from a content file opened through native
 * calls, whose handle every resource lookup, position conversion and size conversion uses.
 * onCreate opens the file and builds the fixed screen; resetFirstRun builds the step tabs, word
 * pager and card adapter; loadWordContent fills one pageItems slot per word. setStep builds each
 * step's views inside stepLayout (0 word cards, 1 review, 2 intro, 3 follow-read, 4 writing
 * practice, 5 quiz, 6 pass screen), and exitStep tears down what a step added. onClick and onKeyUp
 * move between steps through the vNextStep and vMulu buttons. The steps share mutable state:
 * currentStep, wordIndex, wordLines/textOffset, the draw colours, the shared decodeOptions and the
 * inherited mediaPlayer's completion listener.
 */
package com.dravanix.app.HappyEnglish;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravanix.MyApplication;
import com.dravanix.R;
import com.dravanix.RecordStudyTimeActivity;
import com.dravanix.app.StudyActivity;
import com.dravanix.common.utils.BitmapUtils;
import com.dravanix.common.utils.NativeMethodUtils;
import com.dravanix.common.utils.ScreenUtils;
import com.dravanix.common.zhenum.MAINK_MOD;
import com.dravanix.common.zhenum.MODULE_ID;
import com.dravanix.common.zhenum.SUBKEY;
import com.dravanix.ui.GifImageView;
import com.dravanix.ui.StateDrawableFactory;
import com.dravanix.ui.myControl.FixedTextView;
import com.dravanix.ui.myControl.TztMiaoHong;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;

/**
 * Activity holding the lesson state; stepLayout's first three children are treated as fixed, and
 * the steps add or remove only children at index 3 and above.
 */
public class TheGJYB extends RecordStudyTimeActivity {
    /**
     * Static, so it is shared by every instance of this activity; setStep writes 0 on returning to
     * the word cards and 5 on entering the quiz.
     */
    public static int phase = 0;
    // 文件句柄
    int handle = 0;
    //资源数据
    byte[] voiceData = null;
    //背景图
    private Bitmap background = null;
    // 单词总数
    int totalWords = 0;
    // 免费字数
    private int freeNum = 0;
    // 页码
    private TextView pageText = null;

    // 单词布局
    RelativeLayout stepLayout = null;
    // 分页参数
    private RelativeLayout.LayoutParams pageParams = null;
    /**
     * Monitor for loadWordContent; onCreate points it at this activity before starting the
     * score-loading thread.
     */
    Object lock;
    // 0:单词;1:复习;2:导语;3:跟读;4:演练;5:测验;6:过关
    int currentStep = 0;
    // 当前单词
    int wordIndex = 0;
    // 全部笔划数
    int biHuaNum = 0;
    /**
     * Set to 0 whenever the practice buttons 4001–4003 restart drawing, following or free writing.
     */
    int playCount = 0;
    //模块id
    int moduleId = 0;
    //消息队列
    Handler handler = new Handler();
    //识字描红
    final int shiZiModuleId = MODULE_ID.MODID_ShiZiMiaoHong.ordinal();
    //字母描红
    private final int ziMuModuleId = MODULE_ID.MODID_ZiMuMiaoHong.ordinal();
    //拼音描红
    final int pinYinModuleId = MODULE_ID.MODID_PinYinMiaoHong.ordinal();
    //音标描红
    private final int yinBiaoModuleId = MODULE_ID.MODID_YinBiaoMiaoHong.ordinal();
    //复习难字数据
    short[] fuxiWords = null;
    /**
     * Set to the review list length minus ten, floored at 0, when review starts; exitStep moves it
     * to totalWords when review is left.
     */
    int scrollIndex = 0;
    //触摸描红组件
    View activeView = null;
    //当前单词行数据
    String[] wordLines = null;
    //分隔符索引
    int textOffset = 0;
    //绘图大小
    int drawSize = 1000;
    //填充色
    int fillColor = Color.BLACK;
    //透明色
    int strokeColor = 0x9c9c9c;
    //轮廓色
    int outlineColor = Color.WHITE;
    /**
     * Pager of the word picker; its page for a word is wordIndex / 10, as set when the picker is
     * opened.
     */
    ViewPager viewPager = null;
    WordPagerAdapter wordListAdapter = null;
    //名片翻转适配器
    PageItemAdapter pageAdapter = null;
    //名片翻转组件
    PageWidget pageWidget = null;
    /**
     * Cropped from the main background in onCreate and given to every loaded card as its
     * background.
     */
    private Drawable stepBg = null;
    //名片数据项
    ArrayList<PageData> pageItems = new ArrayList<PageData>();
    //分数
    byte[] scores = null;
    /**
     * Font size passed to each native drawing render; drawSize (1000, or 500 outside the ShiZi
     * module) sets the canvas size.
     */
    private final int drawFontSize = 24;
    //BitmapFactory.Options
    BitmapFactory.Options decodeOptions = null;
    //是否第一次获得焦点
    private boolean firstFocus = true;
    private Typeface typeface;
    String shelfType;
    private final String bgMusicName = "/szmhbg.mp3";
    private MediaPlayer bgMusicPlayer;
    private PageEventListener pageTurnListener = new StepCallback(this);
    //是否绘图中
    boolean isDrawing = false;
    //是否跟读中
    boolean isFollowing = false;
    /**
     * Only the practice buttons 4001 and 4002 assign it, and each starts a new thread only while
     * it is null, so it starts at most once from there.
     */
    Thread drawThread = null;
    Runnable drawRunnable = new FrameDrawLoopTask(this);
    //绘图数据
    byte[] drawData = null;
    /**
     * Reset to null before each new drawing run so that drawRunnable starts from a fresh render.
     */
    Drawable cachedDrawable = null;
    Bitmap cachedBitmap = null;
    Runnable checkRunnable = new ReleaseBackgroundRunnable(this);
    Runnable hintRunnable = new LoadVoiceRunnable(this);
    //发音提示
    private final String promptTitle = "发音提示";
    private LinearInterpolator interpolator = new LinearInterpolator();
    /**
     * Moves right 25 and up 10 units scaled by screen density; onCreate makes it run 200 ms and
     * reverse once, so one shake lasts 400 ms.
     */
    private TranslateAnimation shakeAnim = new TranslateAnimation(0.0f, 25.0f * ScreenUtils.scale, 0.0f, -10.0f * ScreenUtils.scale);
    //选择索引
    int selectedIndex = 99;
    //当前点读的文字
    FixedTextView selectedTextView = null;
    /**
     * Tap order of controls for each module; onCreate chooses one into activeIds. selectedIndex
     * starts at 99, above every array length (the longest has 11 entries), so the check in onClick
     * does nothing until a vdh tap sets it to 0.
     */
    private final int[] buttonIdsAll = {R.id.vzc, R.id.ftvcz1, R.id.ftvcz2, R.id.ftvcz3, R.id.ftvcz4, R.id.ftvjz};
    private final int[] buttonIdsPinYin = {R.id.vzc, R.id.ftvjz, 80010, 80000, 80001, 80002, 80003, R.id.ftvcz1, R.id.ftvcz2, R.id.ftvcz3, R.id.ftvcz4};
    private final int[] buttonIdsZiMu = {81000, R.id.ftvcz1, R.id.ftvcz2, R.id.ftvcz3, R.id.ftvcz4, R.id.ftvjz};
    private final int[] buttonIdsShiZi = {81000, 80010, R.id.ftvcz1, R.id.ftvcz2, R.id.ftvcz3, R.id.ftvcz4};
    /**
     * ShiZi keeps this default set, and the YinBiao module is given buttonIdsShiZi in onCreate.
     */
    int[] activeIds = buttonIdsAll;
    //发音完毕事件
    private MediaPlayer.OnCompletionListener dictationCompletion = new PlaybackAdvanceListener(this);
    ExAudioRecorder recorder = null;
    File lyFile = null;
    private MediaPlayer.OnCompletionListener lyCompletion = new RecordCompletionListener(this);
    GifImageView voicePlayer = null;
    //进度
    ProgressBar progressBar = null;
    String scoreLabel = null;
    //过关分数
    int score = 0;
    /**
     * Three quiz results taken from the game activity; onActivityResult turns them into score.
     */
    private int[] sceneScores = new int[3];
    //奖励索引
    int rewardIndex = 0;
    /**
     * Filled only when review starts in setStep(1): indices 0–2 come from anim resources, and 3
     * and 4 slide one parent width left and right in 700 ms.
     */
    Animation[] animations = new Animation[5];
    private Animation.AnimationListener animListener = new AnimationCallback(this);
    //进度格式
    private final String progressFormat = "跟读进度：%d/3";
    private Runnable pageRunnable = new SwitchIndexRunnable(this);
    GifImageView secondaryPlayer = null;
    private Runnable showRunnable = new SpeakBubbleAnimator(this);

    /**
     * 加载图片
     */
    Bitmap loadBitmap(String key, String playVoiceKey) {
        // Both voiceData and the background field are overwritten on every call, so the bitmap
        // returned here replaces whatever background held before.
        voiceData = NativeMethodUtils.MiaoHongGetImageData(handle, key, playVoiceKey);
        // A failed lookup is only logged; the method then returns null, and callers that pass the
        // result on get a null bitmap.
        if (voiceData == null) Log.e("com.zhihui.*****", "get " + key + " fail");
        background = null;
        if (voiceData != null) {
            background = BitmapUtils.decode(voiceData);
            if (background == null) Log.e("com.zhihui.*****", "decode bitmap fail");
        }
        return background;
    }

    /**
     * Brings the text above its siblings, then runs three 700 ms animations at the same time:
     * colour from blue to black, and both scales from startScale back to 1.
     */
    private void popText(TextView text, float startScale) {
        text.bringToFront();
        ObjectAnimator animator = ObjectAnimator.ofInt(text, "textColor", new int[]{Color.BLUE, Color.BLACK});
        animator.setDuration(700).start();
        animator = ObjectAnimator.ofFloat(text, "ScaleX", new float[]{startScale, 1.0f});
        animator.setDuration(700).start();
        animator = ObjectAnimator.ofFloat(text, "ScaleY", new float[]{startScale, 1.0f});
        animator.setDuration(700).start();
    }

    /**
     * 目录
     */
    void toggleMenu(boolean show) {
        // Scaling pivots on the menu's top-right corner, so it grows toward the left and downward.
        View menu = findViewById(R.id.vMulu);
        menu.setPivotX(menu.getWidth());
        menu.setPivotY(0);
        // The button stays disabled while it animates; the end actions given to the animator run
        // once the scaling has finished.
        menu.setEnabled(false);
        if (show) {
            menu.setVisibility(View.INVISIBLE);
            menu.animate().scaleX(1.4f).scaleY(1.4f).setDuration(700).withStartAction(new MuluShowRunnable(this)).withEndAction(new MuluEnableRunnable(this)).start();
            findViewById(R.id.vClose).setVisibility(View.INVISIBLE);
        } else {
            // Hiding clears any running view animation first, then scales back to 1.0 and shows
            // the close button again.
            menu.clearAnimation();
            menu.setVisibility(View.VISIBLE);
            menu.animate().scaleX(1.0f).scaleY(1.0f).setDuration(700).withEndAction(new MuluResetRunnable(this)).start();
            findViewById(R.id.vClose).setVisibility(View.VISIBLE);
        }
    }

    /**
     * 切换步骤
     */
    private void selectStepTab(int newStep) {
        // Needs resetFirstRun to have run: tab 0 holds a two-layer drawable in its tag and tab 6
        // its own background, and both are read here.
        LinearLayout list = (LinearLayout) findViewById(R.id.ll);
        // Step 0 has no tab of its own, so leaving it restores tab 6. For example, going from 0 to
        // 2 gives tab 6 its own background back and gives tab 2 the layered drawable.
        if (currentStep == 0) currentStep = 6;
        TextView tvOld = (TextView) list.getChildAt(currentStep);
        TextView tvNew = (TextView) list.getChildAt(newStep);
        Drawable lastBg = (Drawable) list.getChildAt(6).getTag();
        Drawable orignBg = (Drawable) list.getChildAt(0).getTag();
        tvOld.setTextColor(0xff999999);
        if (6 == currentStep) tvOld.setBackground(lastBg);
        else tvOld.setBackgroundColor(Color.WHITE);
        tvOld.setPadding(convertSize(handle, 12), 0, 0, 0);
        tvNew.setTextColor(Color.WHITE);
        // The last tab takes only layer 1 of tab 0's layered drawable, without the white base
        // layer.
        if (6 == newStep) tvNew.setBackground(((LayerDrawable) orignBg).getDrawable(1));
        else tvNew.setBackground(orignBg);
        tvNew.setPadding(convertSize(handle, 12), 0, 0, 0);
        currentStep = newStep;
    }

    /**
     * 加载单词内容
     */
    final void loadWordContent(int wordIndex) {
        // Synchronized on lock, so loads of different words run one at a time and each
        // pageItems.set happens inside the lock.
        synchronized (lock) {
            String source = NativeMethodUtils.MiaoHongGetContent(handle, wordIndex);
            if (source != null) {
                PageData data = new PageData();
                data.texts = source.split("\\n");
                Log.e("xxxxxxxxxxxxxx==========", "aid=" + wordIndex);
                if (wordIndex == 0) {
                    for (int i = 0; i < data.texts.length; i++) {
                        Log.e("xxxxxxxxxxxxxx", "sl[" + i + "]=" + data.texts[i]);
                    }
                }
                data.splitIndex = data.texts[0].indexOf("||");
                if (pinYinModuleId == moduleId) {
                    for (int i = 6; i <= 10; i++) {
                        data.texts[i] = data.texts[i].split("\\|\\|")[1];
                    }
                    data.texts[10] = data.texts[10].replace("，", "， ");
                } else if (yinBiaoModuleId == moduleId) {
                    data.texts[5] = data.texts[5].split("\\|\\|")[0].replace("，", "， ");
                } else if (shiZiModuleId == moduleId) {
                    fillColor = Color.BLACK;
                    strokeColor = 0x9c9c9c;
                    outlineColor = Color.BLACK;
                    // The native call renders the word into the shared drawData buffer;
                    // decodeOptions is switched to RGB_565 just for this decode and set back to
                    // ARGB_4444, because every decodeBitmap call reads the same options.
                    NativeMethodUtils.MiaoHongGetBmpDrawingChi(handle, drawFontSize, data.texts[0].substring(data.splitIndex + 2), drawSize, fillColor, strokeColor, outlineColor, drawData, 100, 0);
                    decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
                    data.highlightBackground = BitmapUtils.toDrawable(decodeBitmap(drawData));
                    decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_4444;
                }
                data.rawData = NativeMethodUtils.MiaoHongGetImageData(handle, data.texts[0].substring(data.splitIndex + 2), data.texts[0].substring(0, data.splitIndex));
                // The picture is parsed as a GIF. With fewer than two frames rawData is set to
                // null, so no animation data is kept, and the first frame still becomes the grid
                // background.
                int gifHandle = NativeMethodUtils.zGifLoadData(data.rawData, data.rawData.length);
                if (NativeMethodUtils.zGifGetFrameNumber(gifHandle) < 2) data.rawData = null;
                NativeMethodUtils.zGifGetFirstFrame(gifHandle);
                byte[] frameData = NativeMethodUtils.zGifGetFrameData(gifHandle);
                NativeMethodUtils.zGifUnloadData(gifHandle);
                decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
                data.gridBackground = new BitmapDrawable(getResources(), decodeBitmap(frameData));
                decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_4444;
                data.background = stepBg;
                // Replaces the slot at wordIndex, which works only because onCreate has already
                // filled pageItems with one null per word.
                pageItems.set(wordIndex, data);
            }
        }
    }

    /**
     * 切换到指定步骤
     *
     * @param newStep 新步骤，0:单词;1:复习;2:导语;3:跟读;4:演练;5:测验;6:过关
     */
    final void setStep(int newStep) {
        // currentStep is set before the switch, so any code run during the switch already sees the
        // new step.
        currentStep = newStep;
        switch (currentStep) {
            // 返回
            case 0:
                // Returning to the word cards resets the colours, stops drawing and background
                // music, shows the four step buttons (700–703) again and makes the page arrows
                // opaque.
                fillColor = Color.BLACK;
                strokeColor = 0x9c9c9c;
                outlineColor = Color.BLACK;
                selectedTextView = null;
                isDrawing = false;
                toggleMenu(false);
                if (bgMusicPlayer != null) bgMusicPlayer.reset();
                for (int i = 700; i < 704; i++) findViewById(i).setVisibility(View.VISIBLE);
                findViewById(710).setAlpha(1.0f);
                findViewById(711).setAlpha(1.0f);
                phase = 0;
                findViewById(R.id.vClick).setVisibility(View.INVISIBLE);
                findViewById(R.id.vNextStep).setBackground(StateDrawableFactory.createStateDrawable(this, loadBitmap("开始", ""), loadBitmap("开始-bit", "")));
                if (effectPlayer != null) {
                    effectPlayer.release();
                    effectPlayer = null;
                }
                mediaPlayer.setLooping(false);
                // Rebinds the page widget at the current word, then registerScreenReceiver
                // refreshes the arrows and this word's text lines.
                pageWidget.setAdapter(pageAdapter, wordIndex);
                registerScreenReceiver();
                pageWidget.disableInput = false;
                if (voicePlayer != null) voicePlayer.release();
                findViewById(R.id.vMulu).setVisibility(View.VISIBLE);
                findViewById(R.id.vLogo).setVisibility(View.INVISIBLE);
                stepLayout.setBackground(null);
                isFollowing = false;
                findViewById(R.id.vxxdh).setBackground(null);
                findViewById(R.id.vxxdh).setVisibility(View.INVISIBLE);
                // Removes everything from index 3 upward, from the top down, leaving stepLayout's
                // three fixed children.
                for (int i = stepLayout.getChildCount() - 1; i > 2; i--) stepLayout.removeViewAt(i);
                pageWidget.setEnabled(true);
                // In ShiZi the stroke view goes back to the highlight picture made when the word
                // was loaded.
                if (shiZiModuleId == moduleId) {
                    activeView = null;
                    View childView = findViewById(R.id.vzc);
                    childView.setBackground(pageItems.get(wordIndex).highlightBackground);
                }
                pageWidget.setVisibility(View.VISIBLE);
                break;
            // 复习
            case 1:
                for (int i = 700; i < 704; i++) findViewById(i).setVisibility(View.INVISIBLE);
                findViewById(710).setAlpha(0.0f);
                findViewById(711).setAlpha(0.0f);
                if (effectPlayer != null) {
                    effectPlayer.release();
                    effectPlayer = null;
                }
                pageWidget.setEnabled(false);
                pageWidget.disableInput = true;
                if (voicePlayer != null) voicePlayer.release();
                findViewById(R.id.vClose).setVisibility(View.INVISIBLE);
                findViewById(R.id.vLogo).setVisibility(View.VISIBLE);
                // 加载难字遍历数据fuxi
                fuxiWords = null;
                // Reads the review list as big-endian shorts, one per word index; a file of 10
                // bytes gives 5 entries. Mode "rw" creates the file when it is missing, so a first
                // run reads an empty list.
                try {
                    RandomAccessFile raf = new RandomAccessFile(getExternalFilesDir(null) + "/fuxi." + shelfType, "rw");
                    try {
                        int l = (int) raf.length() / 2;
                        fuxiWords = new short[l];
                        if (l >= 1) {
                            for (int i = 0; i < fuxiWords.length; i++)
                                fuxiWords[i] = raf.readShort();
                        }
                    } finally {
                        raf.close();
                    }
                } catch (Exception ex) {
                }
                // With no entries, a semi-transparent clickable overlay covers the screen with a
                // notice image, or a bundled drawable if the content has none, and
                // RemoveLastViewTask is posted to run 2100 ms later.
                if (fuxiWords == null || fuxiWords.length < 1) {
                    RelativeLayout rl = (RelativeLayout) findViewById(R.id.rlbg);
                    RelativeLayout newLayout = new RelativeLayout(this);
                    newLayout.setLayoutParams(rl.getLayoutParams());
                    newLayout.setBackgroundColor(0x80000000);
                    newLayout.setClickable(true);
                    View v = new View(this);
                    newLayout.addView(v);
                    rl.addView(newLayout);
                    layoutView(v, 417, 234, 445, 332, handle);
                    Bitmap bmp = loadImageBitmap(handle, "复习温馨提示", "");
                    if (bmp == null) v.setBackground(getResources().getDrawable(R.drawable.z_fuxi_none));
                    else v.setBackground(new BitmapDrawable(getResources(), bmp));
                    newLayout.postDelayed(new RemoveLastViewTask(this), 2100);
                } else {
                    fillColor = Color.BLACK;
                    strokeColor = 0x9c9c9c;
                    outlineColor = Color.BLACK;
                    findViewById(R.id.vClick).setVisibility(View.VISIBLE);
                    stepLayout.post(showRunnable);
                    stepLayout.setBackground(BitmapUtils.toDrawable(loadBitmap("daditu", "")));
                    pageWidget.setVisibility(View.INVISIBLE);
                    mediaPlayer.setOnCompletionListener(null);
                    handler.removeCallbacksAndMessages(null);
                    findViewById(R.id.vNextStep).setVisibility(View.INVISIBLE);
                    // Two views, 4000 and 4001, go in at indices 3 and 4 with the same
                    // module-specific rectangle. A negative height such as -500 makes layoutView
                    // fit a square.
                    View child = new View(this);
                    child.setId(4000);
                    stepLayout.addView(child, 3);
                    if (ziMuModuleId == moduleId) layoutView(child, 183, 110, 914, 420, handle);
                    else if (pinYinModuleId == moduleId)
                        layoutView(child, 133, 110, 1014, 420, handle);
                    else if (yinBiaoModuleId == moduleId)
                        layoutView(child, 272, 70, 735, 500, handle);
                    else if (shiZiModuleId == moduleId)
                        layoutView(child, 390, 70, 500, -500, handle);
                    child = new View(this);
                    child.setId(4001);
                    stepLayout.addView(child, 4);
                    if (ziMuModuleId == moduleId) layoutView(child, 183, 110, 914, 420, handle);
                    else if (pinYinModuleId == moduleId)
                        layoutView(child, 133, 110, 1014, 420, handle);
                    else if (yinBiaoModuleId == moduleId)
                        layoutView(child, 272, 70, 735, 500, handle);
                    else if (shiZiModuleId == moduleId)
                        layoutView(child, 390, 70, 500, -500, handle);
                    // Example: 25 review entries give 15, and 4 entries give 0.
                    scrollIndex = fuxiWords.length - 10;
                    if (scrollIndex < 0) scrollIndex = 0;
                    // The word picker's tab row keeps the word index in its tag while review runs.
                    findViewById(R.id.ll).setTag(wordIndex);
                    if (effectPlayer != null) {
                        effectPlayer.release();
                        effectPlayer = null;
                    }
                    animations[0] = AnimationUtils.loadAnimation(this, R.anim.alpha);
                    animations[0].setAnimationListener(animListener);
                    animations[1] = AnimationUtils.loadAnimation(this, R.anim.xuanzhuan);
                    animations[1].setAnimationListener(animListener);
                    animations[2] = AnimationUtils.loadAnimation(this, R.anim.zoom);
                    animations[2].setAnimationListener(animListener);
                    animations[3] = new TranslateAnimation(
                            Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_PARENT, -1.0f,
                            Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
                    animations[3].setAnimationListener(animListener);
                    animations[3].setDuration(700);
                    animations[4] = new TranslateAnimation(
                            Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_PARENT, 1.0f,
                            Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f
                    );
                    animations[4].setAnimationListener(animListener);
                    animations[4].setDuration(700);
                    handler.post(new FrameSlideshowTask(this));
                }
                break;
            // 导语
            case 2:
                // Intro swaps the next button to its next-step images, plays the intro sound,
                // clears pending handler work and shows the page widget again. AutoNextTask is
                // posted to run after 500 ms.
                findViewById(R.id.vNextStep).setBackground(StateDrawableFactory.createStateDrawable(this, loadBitmap("xiayibu", ""), loadBitmap("xiayibu-bit", "")));
                if (effectPlayer != null) {
                    effectPlayer.release();
                    effectPlayer = null;
                }
                // 播放导语音效: 进入导语-整体认读
                playVoice(NativeMethodUtils.MiaoHongGetVoiceData(handle, "进入导语-整体认读", ""));
                isDrawing = false;
                handler.removeCallbacksAndMessages(null);
                pageWidget.disableInput = false;
                findViewById(R.id.vClose).setVisibility(View.INVISIBLE);
                findViewById(R.id.vLogo).setVisibility(View.INVISIBLE);
                if (voicePlayer != null) voicePlayer.release();
                stepLayout.setBackground(null);
                isFollowing = false;
                findViewById(R.id.vxxdh).setBackground(null);
                findViewById(R.id.vxxdh).setVisibility(View.INVISIBLE);
                for (int i = stepLayout.getChildCount() - 1; i > 2; i--) stepLayout.removeViewAt(i);
                pageWidget.setEnabled(true);
                pageWidget.setVisibility(View.VISIBLE);
                pageWidget.postDelayed(new AutoNextTask(this), 500);
                break;
            // 跟读
            case 3: {
                // Follow-read hides the parts of the visible card that do not belong to it; each
                // module then moves its main text or stroke view aside instead of hiding it.
                for (int i = 700; i < 704; i++) findViewById(i).setVisibility(View.INVISIBLE);
                findViewById(710).setAlpha(0.0f);
                findViewById(711).setAlpha(0.0f);
                findViewById(R.id.vLogo).setVisibility(View.VISIBLE);
                isDrawing = false;
                if (voicePlayer != null) voicePlayer.release();
                // Removes only the messages whose token is the page widget itself from the
                // widget's handler.
                pageWidget.getHandler().removeCallbacksAndMessages(pageWidget);
                try {
                    mediaPlayer.setOnCompletionListener(null);
                    mediaPlayer.reset();
                } catch (Exception ex2) {
                }
                pageWidget.setEnabled(false);
                View child = pageWidget.getChildAt(0);
                child.findViewById(R.id.vdh).setVisibility(View.INVISIBLE);
                child.findViewById(R.id.vdhzz).setVisibility(View.INVISIBLE);
                child.findViewById(R.id.ftvcz1).setVisibility(View.INVISIBLE);
                child.findViewById(R.id.ftvcz2).setVisibility(View.INVISIBLE);
                child.findViewById(R.id.ftvcz3).setVisibility(View.INVISIBLE);
                child.findViewById(R.id.ftvcz4).setVisibility(View.INVISIBLE);
                child.findViewById(R.id.tvpy).setVisibility(View.INVISIBLE);
                child.findViewById(R.id.ftvjz).setVisibility(View.INVISIBLE);
                if (pinYinModuleId == moduleId) {
                    child.findViewById(80010).setVisibility(View.INVISIBLE);
                    for (int i = 0; i < 4; i++) {
                        child.findViewById(80000 + i).setVisibility(View.INVISIBLE);
                    }
                } else if (yinBiaoModuleId == moduleId) {
                    child.findViewById(80010).setVisibility(View.INVISIBLE);
                    child.findViewById(81000).setTranslationX(0 - convertSize(handle, 100));
                    child.findViewById(81000).setTranslationY(convertSize(handle, 120));
                } else if (ziMuModuleId == moduleId) {
                    child.findViewById(81000).setTranslationX(convertSize(handle, 480));
                    child.findViewById(81000).setTranslationY(convertSize(handle, 117));
                } else {
                    child.findViewById(R.id.vzc).setVisibility(View.VISIBLE);
                    child.findViewById(R.id.vzc).setTranslationX(0 - convertSize(handle, 100));
                }
                // Inserts are made in order at indices 1, 2 (Pinyin only), 3 and 4. exitStep
                // removes 4, 3, 2, 1 from the top down so that earlier indices do not shift.
                child = new View(this);
                child.setId(3000);
                child.setEnabled(false);
                child.setBackground(BitmapUtils.toDrawable(loadBitmap("gendubg", "")));
                stepLayout.addView(child, 1);
                layoutView(child, 60, 0, 580, 630, handle);
                layoutView(findViewById(R.id.vly), 80, 110, 104, 106, handle);
                layoutView(findViewById(R.id.vxxdh), 300, 100, 300, 450, handle);
                findViewById(R.id.vxxdh).setClickable(false);
                if (pinYinModuleId == moduleId) {
                    TextView tv = new TextView(this);
                    tv.setIncludeFontPadding(false);
                    tv.setGravity(Gravity.CENTER);
                    tv.setTextColor(Color.BLACK);
                    tv.setBackground(pageAdapter.backgroundDrawable);
                    tv.setPadding(0, -convertSize(handle, 46), 0, 0);
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, convertSize(handle, 200));
                    tv.setTypeface(typeface);
                    tv.setText(wordLines[0].substring(textOffset + 2));
                    stepLayout.addView(tv, 2);
                    layoutView(tv, 620, 160, 500, 340, handle);
                }
                // Progress caption starting at "1/3", then a countdown label that stays hidden;
                // the progress bar added below keeps the countdown label in its tag.
                TextView tv = new TextView(this);
                tv.setEnabled(false);
                tv.setIncludeFontPadding(false);
                tv.setTextColor(0xffc22708);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, convertSize(handle, 36));
                tv.setText(String.format(progressFormat, 1));
                stepLayout.addView(tv, 3);
                layoutView(tv, 340, 70, 280, 50, handle);
                tv = new TextView(this);
                tv.setEnabled(false);
                tv.setIncludeFontPadding(false);
                tv.setTextColor(0xffc22708);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, convertSize(handle, 36));
                tv.setText("倒计时:");
                tv.setVisibility(View.INVISIBLE);
                stepLayout.addView(tv, 4);
                layoutView(tv, 670, 70, 120, 50, handle);
                // The microphone picture is stored as the tag of vxxdh, and the speaking GIF plays
                // into vxxdh in a loop (stopAtEnd false).
                byte[] data = NativeMethodUtils.MiaoHongGetImageData(handle, "拿出麦克风", "");
                if (data != null)
                    findViewById(R.id.vxxdh).setTag(BitmapUtils.toDrawable(decodeBitmap(data)));
                data = NativeMethodUtils.MiaoHongGetImageData(handle, "说话", "");
                if (voicePlayer == null) {
                    voicePlayer = new GifImageView(this, data);
                    voicePlayer.stopAtEnd = false;
                    voicePlayer.setTargetView(findViewById(R.id.vxxdh));
                    voicePlayer.start();
                } else {
                    voicePlayer.release();
                    voicePlayer.stopAtEnd = false;
                    voicePlayer.setGifData(data);
                    voicePlayer.start();
                }
                findViewById(R.id.vxxdh).setVisibility(View.VISIBLE);
                findViewById(R.id.vNextStep).setVisibility(View.INVISIBLE);
                findViewById(R.id.vly).setTag(0);
                findViewById(R.id.vNextStep).setTag(3);
                // Any earlier recording in the cache directory is deleted, and the recording
                // completion listener is attached before the intro prompt starts.
                lyFile = new File(getExternalCacheDir() + "/ly.wav");
                if (lyFile.exists()) lyFile.delete();
                mediaPlayer.setOnCompletionListener(lyCompletion);
                String[] sl = wordLines;
                // voiceData is set to the word's own voice here, while the call that follows plays
                // the follow-read intro prompt.
                voiceData = NativeMethodUtils.MiaoHongGetVoiceData(handle, sl[0].substring(textOffset + 2), sl[0].substring(0, textOffset));
                playVoice(NativeMethodUtils.MiaoHongGetVoiceData(handle, "进入导语-跟读对比", ""));
                handler.removeCallbacks(checkRunnable);
                // The stroke view on the card is redrawn with the current colours, decoded in
                // RGB_565 and then switched back.
                NativeMethodUtils.MiaoHongGetBmpDrawingChi(handle, drawFontSize, sl[0].substring(textOffset + 2), drawSize, fillColor, strokeColor, outlineColor, drawData, 100, 0);
                decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
                child = pageWidget.getChildAt(0);
                child.findViewById(R.id.vzc).setBackground(BitmapUtils.toDrawable(decodeBitmap(drawData)));
                decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_4444;
                progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
                progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.jindutiao_gendu));
                progressBar.setId(7000);
                progressBar.setProgress(0);
                progressBar.setVisibility(View.INVISIBLE);
                progressBar.setTag(tv);
                stepLayout.addView(progressBar);
                layoutView(progressBar, 796, 72, 196, 36, handle);
                break;
            }
            // 演练
            case 4: {
                // Practice loads the map background, renders the word into view 4000 at index 3
                // and puts the writing view 8888, hidden, at index 4. onClick reaches that writing
                // view as stepLayout.getChildAt(4).
                for (int i = 700; i < 704; i++)
                    findViewById(i).setVisibility(View.INVISIBLE);
                findViewById(710).setAlpha(0.0f);
                findViewById(711).setAlpha(0.0f);
                findViewById(R.id.vLogo).setVisibility(View.VISIBLE);
                if (mediaPlayer != null) {
                    mediaPlayer.setOnCompletionListener(null);
                    mediaPlayer.reset();
                }
                fillColor = Color.BLACK;
                strokeColor = 0x9c9c9c;
                outlineColor = 0xfffffe;
                isDrawing = false;
                if (voicePlayer != null) voicePlayer.release();
                stepLayout.setBackground(BitmapUtils.toDrawable(loadBitmap("daditu", "")));
                findViewById(R.id.vly).setBackground(null);
                findViewById(R.id.vxxdh).setBackground(null);
                findViewById(R.id.vly).setVisibility(View.INVISIBLE);
                findViewById(R.id.vxxdh).setVisibility(View.INVISIBLE);
                pageWidget.setVisibility(View.INVISIBLE);
                View child = new View(this);
                child.setId(4000);
                PageData pageData = pageItems.get(wordIndex);
                NativeMethodUtils.MiaoHongGetBmpDrawingChi(handle, drawFontSize, pageData.texts[0].substring(pageData.splitIndex + 2), drawSize, fillColor, strokeColor, outlineColor, drawData, 100, 0);
                decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
                Drawable d = BitmapUtils.toDrawable(decodeBitmap(drawData));
                decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_4444;
                child.setBackground(d);
                child.setClickable(true);
                stepLayout.addView(child, 3);
                if (ziMuModuleId == moduleId) layoutView(child, 183, 60, 914, 420, handle);
                else if (pinYinModuleId == moduleId)
                    layoutView(child, 133, 60, 1014, 420, handle);
                else if (yinBiaoModuleId == moduleId)
                    layoutView(child, 272, 20, 735, 500, handle);
                else if (shiZiModuleId == moduleId)
                    layoutView(child, 390, 20, 500, -500, handle);
                // ShiZi takes its stroke count from one native call and other modules from
                // another; both store it in biHuaNum.
                if (shiZiModuleId == moduleId)
                    biHuaNum = NativeMethodUtils.MiaoHongBiHuaGetTotalNum(handle);
                else
                    biHuaNum = NativeMethodUtils.MiaoHongBmpDrawingGetBiHuaNum(handle);
                TztMiaoHong tztMiaoHong = new TztMiaoHong(this);
                tztMiaoHong.setId(8888);
                tztMiaoHong.setOnNextStep(new HandwritingSubmitHandler(this));
                tztMiaoHong.setVisibility(View.INVISIBLE);
                stepLayout.addView(tztMiaoHong, 4);
                if (ziMuModuleId == moduleId) {
                    layoutView(tztMiaoHong, 183, 60, 914, 420, handle);
                } else if (pinYinModuleId == moduleId)
                    layoutView(tztMiaoHong, 133, 60, 1014, 420, handle);
                else if (shiZiModuleId == moduleId) {
                    layoutView(tztMiaoHong, 390, 20, 500, -500, handle);
                }
                // Four buttons 4001–4004 go in at indices 5 to 8, at x = 259, 459, 659 and 859,
                // and each gets its normal/pressed images below.
                for (int i = 0; i < 4; i++) {
                    child = new View(this);
                    child.setClickable(true);
                    child.setOnClickListener(this);
                    child.setId(4001 + i);
                    stepLayout.addView(child, 5 + i);
                    layoutView(child, 259 + i * 200, 546, 163, 67, handle);
                }
                findViewById(4001).setBackground(StateDrawableFactory.createStateDrawable(this, loadBitmap("yanshi", ""), loadBitmap("yanshi-bit", "")));
                findViewById(4001).setFocusable(true);
                findViewById(4002).setBackground(StateDrawableFactory.createStateDrawable(this, loadBitmap("fenbu", ""), loadBitmap("fenbu-bit", "")));
                findViewById(4002).setFocusable(true);
                findViewById(4003).setBackground(StateDrawableFactory.createStateDrawable(this, loadBitmap("miaohong", ""), loadBitmap("miaohong-bit", "")));
                findViewById(4003).setFocusable(true);
                findViewById(4004).setBackground(StateDrawableFactory.createStateDrawable(this, loadBitmap("fayin", ""), loadBitmap("fayin-bit", "")));
                findViewById(4004).setFocusable(true);
                playVoice(NativeMethodUtils.MiaoHongGetVoiceData(handle, "进入导语-书写演练", ""));
                // child is the last button, 4004, at this point; AudioWaitClickTask is posted on
                // it to run after 500 ms.
                child.postDelayed(new AudioWaitClickTask(this), 500);
                break;
            }
            // Quiz clears the step's views, sets score to 0 and starts the game activity with
            // request code 100. onActivityResult picks up the result from there.
            case 5: {
                for (int i = 700; i < 704; i++) findViewById(i).setVisibility(View.INVISIBLE);
                findViewById(710).setAlpha(0.0f);
                findViewById(711).setAlpha(0.0f);
                findViewById(R.id.vLogo).setVisibility(View.VISIBLE);
                findViewById(R.id.vMulu).setVisibility(View.INVISIBLE);
                findViewById(R.id.vClose).setVisibility(View.INVISIBLE);
                if (mediaPlayer != null) {
                    mediaPlayer.setOnCompletionListener(null);
                    mediaPlayer.reset();
                }
                pageWidget.setVisibility(View.INVISIBLE);
                stepLayout.setBackground(BitmapUtils.toDrawable(loadBitmap("daditu", "")));
                fillColor = Color.BLACK;
                strokeColor = 0x9c9c9c;
                outlineColor = 0xfffffe;
                findViewById(R.id.vNextStep).setVisibility(View.INVISIBLE);
                phase = 5;
                findViewById(R.id.vClick).setVisibility(View.VISIBLE);
                stepLayout.post(showRunnable);
                score = 0;
                for (int i = stepLayout.getChildCount() - 1; i > 2; i--) stepLayout.removeViewAt(i);
                // The extras give the same content file, three gates, the word and the shelf type.
                // whichgame is the elapsed time modulo 3, so it is 0, 1 or 2.
                Intent intent = new Intent("com.dravanix.action.games.TszGame");
                intent.putExtra("FileName", "" + getIntent().getStringExtra("FileName"));
                intent.putExtra("gates", 3);
                intent.putExtra("wordindex", wordIndex);
                intent.putExtra("mhTag", shelfType);
                intent.putExtra("whichgame", (int) (SystemClock.elapsedRealtime() % 3));
                startActivityForResult(intent, 100);
                overridePendingTransition(0, 0);
                break;
            }
            case 6: {
                // The pass-screen music player is made only once: the sound's bytes are written to
                // a cache file, and the player loops and is prepared asynchronously from that
                // path.
                if (bgMusicPlayer == null) {
                    bgMusicPlayer = new MediaPlayer();
                    bgMusicPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    bgMusicPlayer.setLooping(true);
                    bgMusicPlayer.setOnPreparedListener(new MediaPreparedListener(this));
                    String bgMusicPath = getExternalCacheDir() + bgMusicName;
                    new File(bgMusicPath);
                    byte[] bufData = NativeMethodUtils.MiaoHongGetVoiceData(handle, "过关背景音效", "");
                    if (bufData != null) {
                        try {
                            RandomAccessFile raf = new RandomAccessFile(bgMusicPath, "rw");
                            try {
                                raf.setLength(0);
                                raf.write(bufData);
                            } finally {
                                raf.close();
                            }
                        } catch (Exception e) {
                        }
                    }
                }
                try {
                    mediaPlayer.reset();
                    bgMusicPlayer.setDataSource(getExternalCacheDir() + bgMusicName);
                    bgMusicPlayer.prepareAsync();
                } catch (Exception e2) {
                }
                for (int i = stepLayout.getChildCount() - 1; i > 2; i--) stepLayout.removeViewAt(i);
                byte[] bufData = null;
                // Keeps the stored best before it is updated, so the best-score label shows the
                // previous record.
                byte recodedScore = scores[wordIndex];
                try {
                    // A new best is written back as one byte at offset wordIndex in the scores
                    // file. A stored best other than 0 also picks the record-breaking picture and
                    // label.
                    if (scores[wordIndex] < score) {
                        if (scores[wordIndex] != 0) {
                            bufData = NativeMethodUtils.MiaoHongGetImageData(handle, "吐红心", "");
                            scoreLabel = "学习评价-评价破记录";
                        }
                        scores[wordIndex] = (byte) score;
                        RandomAccessFile raf = new RandomAccessFile(getExternalFilesDir(null) + "/scores." + shelfType, "rw");
                        raf.seek(wordIndex);
                        raf.writeByte(score);
                        raf.close();
                    }
                    // Rating by score when no record picture was chosen: 95 and up is three stars,
                    // 80 and up two, 60 and up one, else none. For example, 87 gives the two-star
                    // label.
                    if (bufData == null) {
                        if (score >= 95) {
                            bufData = NativeMethodUtils.MiaoHongGetImageData(handle, "打招呼", "");
                            scoreLabel = "学习评价-评价3星";
                        } else if (score >= 80) {
                            bufData = NativeMethodUtils.MiaoHongGetImageData(handle, "小熊卖萌", "");
                            scoreLabel = "学习评价-评价2星";
                        } else if (score >= 60) {
                            bufData = NativeMethodUtils.MiaoHongGetImageData(handle, "说话", "");
                            scoreLabel = "学习评价-评价1星";
                        } else {
                            bufData = NativeMethodUtils.MiaoHongGetImageData(handle, "不开心", "");
                            scoreLabel = "学习评价-评价0星";
                        }
                    }
                    RandomAccessFile raf = new RandomAccessFile(getExternalFilesDir(null) + "/fuxi." + shelfType, "rw");
                    try {
                        // Adds the word to the review file once. With an empty file, count is 0,
                        // the search ends at index 0 >= 0, and the index is appended as a short.
                        int count = (int) raf.length() / 2;
                        if (count >= 1) {
                            fuxiWords = new short[count];
                            for (int i = 0; i < count; i++)
                                fuxiWords[i] = raf.readShort();
                        }
                        int index = 0;
                        for (; index < count; index++) {
                            if (wordIndex == fuxiWords[index]) break;
                        }
                        if (index >= count) {
                            raf.seek(raf.length());
                            raf.writeShort(wordIndex);
                        }
                    } finally {
                        raf.close();
                    }
                } catch (Exception e3) {
                }
                findViewById(R.id.vxxdh).setOnClickListener(null);
                findViewById(R.id.vxxdh).setVisibility(View.VISIBLE);
                layoutView(findViewById(R.id.vxxdh), 240, 120, 400, 400, handle);
                rewardIndex = 0;
                Drawable drawable = BitmapUtils.toDrawable(loadBitmap("huabg", ""));
                // Three flower slots 5001–5003 sit 100 units apart. The filled flower drawable
                // goes into the progress bar's tag for ProgressTicker, which is posted below with
                // the pass sound and the chosen picture.
                for (int i = 0; i < 3; i++) {
                    View child = new View(this);
                    child.setOnClickListener(this);
                    child.setId(5001 + i);
                    child.setBackground(drawable);
                    stepLayout.addView(child, 3 + i);
                    layoutView(child, 600 + i * 100, 160, 92, 128, handle);
                }
                drawable = BitmapUtils.toDrawable(loadBitmap("hua", ""));
                TextView tv = new TextView(this);
                tv.setId(7001);
                tv.setIncludeFontPadding(false);
                tv.setGravity(Gravity.CENTER_VERTICAL);
                tv.setTextColor(Color.RED);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, convertSize(handle, 36));
                stepLayout.addView(tv);
                layoutView(tv, 820, 315, 200, 70, handle);
                tv = new TextView(this);
                tv.setId(8001);
                tv.setBackground(BitmapUtils.toDrawable(loadBitmap("高分榜", "")));
                stepLayout.addView(tv);
                layoutView(tv, 600, 410, 167, 58, handle);
                tv = new TextView(this);
                tv.setId(8002);
                tv.setIncludeFontPadding(false);
                tv.setGravity(Gravity.CENTER_VERTICAL);
                tv.setTextColor(0xFFB73609);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, convertSize(handle, 36));
                tv.setText(recodedScore + "");
                stepLayout.addView(tv);
                layoutView(tv, 820, 410, 167, 58, handle);
                progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
                progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.jindutiao));
                progressBar.setProgress(0);
                progressBar.setId(7000);
                stepLayout.addView(progressBar);
                layoutView(progressBar, 600, 335, 200, 30, handle);
                progressBar.setTag(drawable);
                byte[] data = NativeMethodUtils.MiaoHongGetImageData(handle, "唱歌", "");
                if (voicePlayer == null) {
                    voicePlayer = new GifImageView(this, data);
                    voicePlayer.setTargetView(findViewById(R.id.vxxdh));
                    voicePlayer.start();
                } else {
                    voicePlayer.release();
                    voicePlayer.setGifData(data);
                    voicePlayer.start();
                }
                mediaPlayer.setOnCompletionListener(null);
                mediaPlayer.setLooping(false);
                //过关计分音效
                playVoice(NativeMethodUtils.MiaoHongGetVoiceData(handle, "过关计分音效", ""), -1);
                //过关得红花音效
                byte[] passData = NativeMethodUtils.MiaoHongGetVoiceData(handle, "过关得红花音效", "");
                progressBar.postDelayed(new ProgressTicker(this, passData, bufData), 50);
                // 选出分数最低的单词
                int minScore = 1000;
                for (int i = 0; i < totalWords; i++) {
                    if (scores[i] < minScore) {
                        minScore = scores[i];
                        wordIndex = i;
                    }
                }
                System.gc();
                break;
            }
            default:
                // Any other step value only clears the views above stepLayout's three fixed
                // children.
                for (int i = stepLayout.getChildCount() - 1; i > 2; i--)
                    stepLayout.removeViewAt(i);
                break;
        }
    }

    /**
     * 初次执行
     */
    final void resetFirstRun() {
        // Sets up the step tabs, word picker and card adapter; selectStepTab and the vMulu picker
        // both depend on what is built here.
        pageWidget.setOnPageTurnListener(pageTurnListener);
        viewPager = (ViewPager) findViewById(R.id.vp);
        viewPager.setFocusable(true);
        // The pager itself takes the keys: its clickable pages would take the focus (Android 8 on).
        viewPager.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        // The picker starts with word 0 selected; onClick updates the selection to wordIndex when
        // the picker opens.
        wordListAdapter = new WordPagerAdapter(this, handle, totalWords);
        wordListAdapter.setSelectedWord(0);
        viewPager.setOnKeyListener(new KeyNavigationListener(this));
        wordListAdapter.clickListener = new ItemClickListener(this);
        viewPager.setAdapter(wordListAdapter);
        freeNum = NativeMethodUtils.MiaoHongGetFreeNum(handle);
        pageText = (TextView) findViewById(R.id.tvPage);
        pageText.setOnClickListener(this);
        layoutView(pageText, 578, 754, 122, 40, handle);
        pageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, convertSize(handle, 24));
        Drawable tagBgDrawable = BitmapUtils.toDrawable(loadBitmap("jindu-bg", ""));
        LinearLayout list = (LinearLayout) findViewById(R.id.ll);
        layoutView(list, 80, 24, 1120, 48, handle);
        String[] texts = getResources().getStringArray(R.array.StudySteps);
        // Builds seven tab TextViews with ids 2001–2007 from the StudySteps array. Tab 0 is a
        // larger title, and tabs 1–6 share the row width equally (weight 1, width 0).
        for (int i = 0; i < 7; i++) {
            TextView tv = new TextView(this);
            tv.setId(2001 + i);
            tv.setIncludeFontPadding(false);
            tv.setText(texts[i]);
            tv.setTextColor(Color.WHITE);
            tv.setGravity(Gravity.CENTER_VERTICAL);
            list.addView(tv);
            if (i >= 1) {
                tv.setPadding(convertSize(handle, 12), 0, 0, 0);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, convertSize(handle, 22));
                tv.setBackgroundColor(Color.WHITE);
                tv.setTextColor(0xff999999);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tv.getLayoutParams();
                params.weight = 1.0f;
                params.width = 0;
                params.height = (int) (50.0f * ScreenUtils.scale);
                tv.setLayoutParams(params);
            }
        }
        TextView tv = (TextView) list.getChildAt(0);
        tv.setBackground(null);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, convertSize(handle, 32));
        // Tab 0 has no background of its own; its tag holds the white plus image layers that
        // selectStepTab gives to whichever tab becomes selected.
        Drawable[] d = new Drawable[2];
        d[0] = new ColorDrawable(Color.WHITE);
        d[1] = BitmapUtils.toDrawable(loadBitmap("jindu-bg02", ""));
        tv.setTag(new LayerDrawable(d));
        list.getChildAt(6).setBackground(tagBgDrawable);
        list.getChildAt(6).setTag(tagBgDrawable);
        findViewById(R.id.vClose).setOnClickListener(this);
        findViewById(R.id.vMulu).setOnClickListener(this);
        findViewById(R.id.vNextStep).setOnClickListener(this);
        findViewById(R.id.rlSelectWord).setOnClickListener(this);
        pageAdapter = new PageItemAdapter(this, totalWords, handle);
        pageAdapter.moduleId = moduleId;
        pageAdapter.clickListener = this;
        pageAdapter.backgroundDrawable = BitmapUtils.toDrawable(loadBitmap("bg_letter", ""));
        pageAdapter.frameBackground = BitmapUtils.toDrawable(loadBitmap("donghua-bg", ""));
        // Only the Pinyin and YinBiao modules get the prompt background for the card adapter.
        if (pinYinModuleId == moduleId || yinBiaoModuleId == moduleId)
            pageAdapter.tagBackground = BitmapUtils.toDrawable(loadBitmap("prompt-bg", ""));
        pageAdapter.setDataProvider(new EntryListProviderImpl(this));
        if (totalWords > 0) pageText.setText((wordIndex + 1) + "/" + totalWords);
        pageWidget.post(new ResetPageTask(this));
    }

    /**
     * 刷新翻页按钮与当前单词数据
     */
    final void registerScreenReceiver() {
        // Named as a receiver registration, but it refreshes the current word: the previous arrow
        // shows only from word 1 on and the next arrow only before the last. With 5 words, word 0
        // hides the previous arrow and word 4 hides the next one.
        View pageArrow = findViewById(710);
        pageArrow.setEnabled(wordIndex >= 1);
        if (pageArrow.isEnabled()) pageArrow.setVisibility(View.VISIBLE);
        else pageArrow.setVisibility(View.INVISIBLE);
        pageArrow = findViewById(711);
        pageArrow.setEnabled(wordIndex < totalWords - 1);
        if (pageArrow.isEnabled()) pageArrow.setVisibility(View.VISIBLE);
        else pageArrow.setVisibility(View.INVISIBLE);
        // Synchronized on pageWidget. It reads pageItems at wordIndex, so that slot must already
        // hold loaded data.
        synchronized (pageWidget) {
            isDrawing = false;
            handler.removeCallbacksAndMessages(null);
            try {
                mediaPlayer.setOnCompletionListener(null);
            } catch (Exception ex) {
            }
            wordListAdapter.setSelectedWord(wordIndex);
            handler.removeCallbacksAndMessages(null);
            wordLines = pageItems.get(wordIndex).texts;
            textOffset = pageItems.get(wordIndex).splitIndex;
            // The hint runnable is scheduled again 100 ms later only on the card screen, and only
            // while the vClick overlay is hidden.
            if (currentStep == 0 && findViewById(R.id.vClick).getVisibility() != View.VISIBLE) {
                handler.removeCallbacks(hintRunnable);
                handler.postDelayed(hintRunnable, 100);
            }
            if (totalWords >= 1)
                pageText.setText((wordIndex + 1) + "/" + totalWords);
        }
    }

    /**
     * 退出步骤
     */
    final void exitStep() {
        // Tears down the current step's extra state; only the follow-read case goes back to step 0
        // by itself, and callers such as vMulu call setStep(0) for the other cases.
        switch (currentStep) {
            // 复习
            case 1:
                scrollIndex = totalWords;
                break;
            // 跟读
            case 3:
                if (mediaPlayer != null) {
                    mediaPlayer.setOnCompletionListener(null);
                    mediaPlayer.reset();
                }
                isDrawing = false;
                // The tag is cleared and the bar removed before the indexed removals below, so
                // those indices count only the follow-read views.
                if (progressBar != null) {
                    progressBar.setTag(null);
                    stepLayout.removeView(progressBar);
                    progressBar = null;
                }
                View child = pageWidget.getChildAt(0);
                child.findViewById(R.id.vdh).setVisibility(View.VISIBLE);
                child.findViewById(R.id.vdhzz).setVisibility(View.VISIBLE);
                child.findViewById(R.id.ftvcz1).setVisibility(View.VISIBLE);
                child.findViewById(R.id.ftvcz2).setVisibility(View.VISIBLE);
                child.findViewById(R.id.ftvcz3).setVisibility(View.VISIBLE);
                child.findViewById(R.id.ftvcz4).setVisibility(View.VISIBLE);
                if (shiZiModuleId == moduleId) {
                    child.findViewById(R.id.tvpy).setVisibility(View.VISIBLE);
                } else if (pinYinModuleId == moduleId) {
                    child.findViewById(80010).setVisibility(View.VISIBLE);
                    for (int i = 0; i < 4; i++) {
                        child.findViewById(80000 + i).setVisibility(View.VISIBLE);
                    }
                } else if (yinBiaoModuleId == moduleId) {
                    child.findViewById(80010).setVisibility(View.VISIBLE);
                    child.findViewById(81000).setTranslationX(0);
                    child.findViewById(81000).setTranslationY(0);
                } else {
                    child.findViewById(81000).setTranslationX(0);
                    child.findViewById(81000).setTranslationY(0);
                }
                child.findViewById(R.id.ftvjz).setVisibility(View.VISIBLE);
                child.findViewById(R.id.vzc).setTranslationX(0);
                child.findViewById(R.id.vzc).setTranslationY(0);
                findViewById(R.id.vNextStep).setVisibility(View.VISIBLE);
                if (voicePlayer != null) voicePlayer.release();
                // Removes the views that setStep(3) inserted, from the highest index down,
                // skipping index 2 outside Pinyin, where nothing was inserted there.
                stepLayout.removeViewAt(4);
                stepLayout.removeViewAt(3);
                if (pinYinModuleId == moduleId) stepLayout.removeViewAt(2);
                stepLayout.removeViewAt(1);
                setStep(0);
                break;
            // 演练
            case 4:
                // A view's getHandler belongs to its window, so each call removes every pending
                // post and message on that handler, not only those of the button.
                findViewById(4001).getHandler().removeCallbacksAndMessages(null);
                findViewById(4002).getHandler().removeCallbacksAndMessages(null);
                findViewById(4003).getHandler().removeCallbacksAndMessages(null);
                if (mediaPlayer != null) mediaPlayer.reset();
                fillColor = Color.BLACK;
                // Leaves the draw colours at black fill with white stroke and outline.
                strokeColor = Color.WHITE;
                outlineColor = Color.WHITE;
                findViewById(R.id.vNextStep).setVisibility(View.INVISIBLE);
                // Shows the vClick overlay; onClick ignores taps while it is visible.
                findViewById(R.id.vClick).setVisibility(View.VISIBLE);
                for (int i = stepLayout.getChildCount() - 1; i > 2; i--)
                    stepLayout.removeViewAt(i);
                break;
            default:
                break;
        }
    }

    private void releaseResources() {
        isDrawing = false;
        handler.removeCallbacksAndMessages(null);
        // The native handle is closed and set to 0, so calls made after this use handle 0.
        NativeMethodUtils.MiaoHongfclose(handle);
        handle = 0;
        if (voicePlayer != null) {
            // releaseOnStop is set before release on both GIF players.
            voicePlayer.releaseOnStop = true;
            voicePlayer.release();
        }
        if (secondaryPlayer != null) {
            secondaryPlayer.releaseOnStop = true;
            secondaryPlayer.release();
        }
        if (bgMusicPlayer != null) bgMusicPlayer.release();
        drawData = null;
    }

    /**
     * 布局组件
     *
     * @param handler 句柄，0：屏幕
     * @param x       左边距
     * @param y       上边距
     * @param width   宽
     * @param height  高，宽等于负的高时取正方形
     */
    @Override
    public void layoutView(View view, int x, int y, int width, int height, int handler) {
        // A negative height only marks the square case, so its absolute value is used. With
        // handler 0 the rectangle is scaled by ScreenUtils, otherwise converted by the native call
        // from the corners (x, y) and (x + |width|, y + h).
        int h = (height < 0 ? -height : height);
        Rect rect;
        if (0 == handler) rect = ScreenUtils.getScaledRect(view, x, y, width, h);
        else {
            int[] location = NativeMethodUtils.MiaoHongConvertPosition(handler, x, y, Math.abs(width) + x, Math.abs(h) + y);
            // The Rect holds left and top plus width and height in its right and bottom fields,
            // and the code below reads it that way.
            rect = new Rect(location[0], location[1], Math.abs(location[2] - location[0]), Math.abs(location[3] - location[1]));
        }
        // A view without a parent is positioned directly; one already in a layout gets
        // RelativeLayout margins and size, which means its parent must be a RelativeLayout.
        if (view.getParent() == null) {
            // When width equals -height, as in 77 and -77, the longer side is cut to the shorter
            // so the view is square.
            if (width == -height) {
                if (rect.right < rect.bottom) rect.bottom = rect.right;
                else rect.right = rect.bottom;
            }
            view.setLeft(rect.left);
            view.setTop(rect.top);
            view.setRight(rect.left + rect.right);
            view.setBottom(rect.top + rect.bottom);
        } else {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
            params.leftMargin = rect.left;
            params.topMargin = rect.top;
            params.width = rect.right;
            params.height = rect.bottom;
            if (width == -height) {
                if (params.width < params.height) params.height = params.width;
                else params.width = params.height;
            }
            view.setLayoutParams(params);
        }
    }

    /**
     * Recycles the bitmap of the view's background, which the caller replaces next.
     */
    static void free(View view) {
        // Drawing the view before it gets a new background would use a recycled bitmap, which
        // Android rejects.
        if (view.getBackground() instanceof BitmapDrawable)
            ((BitmapDrawable) view.getBackground()).getBitmap().recycle();
    }

    /**
     * 解码
     */
    public Bitmap decodeBitmap(byte[] buf) {
        // Null or empty input returns null. The bitmap config comes from the shared decodeOptions,
        // so callers that switch it to RGB_565 must set it back to ARGB_4444.
        Bitmap bitmap = null;
        if (buf != null && buf.length != 0) bitmap = BitmapFactory.decodeByteArray(buf, 0, buf.length, decodeOptions);
        return bitmap;
    }

    /**
     * 转换尺寸
     */
    @Override
    public int convertSize(int handler, int src) {
        return NativeMethodUtils.MiaoHongConvertSize(handler, src);
    }

    /**
     * 生成状态图片
     *
     * @param handler    文件句柄
     * @param normalImg  默认图片
     * @param pressedImg 选择图片
     */
    @Override
    public StateListDrawable buildStateDrawable(int handler, String normalImg, String pressedImg) {
        // Builds the two states from images looked up with the given handle rather than the
        // activity's own handle field.
        return StateDrawableFactory.createStateDrawable(this, loadImageBitmap(handler, normalImg, ""), loadImageBitmap(handler, pressedImg, ""));
    }

    public Bitmap loadImageBitmap(int handler, String key, String playVoiceKey) {
        // Unlike loadBitmap, it changes neither voiceData nor background.
        byte[] value = NativeMethodUtils.MiaoHongGetImageData(handler, key, playVoiceKey);
        if (value == null) Log.e("xxxxxxxxxxxxx", "miaohong get " + key + " fail");
        Bitmap bitmap = null;
        if (value != null) {
            bitmap = BitmapUtils.decode(value);
            if (bitmap == null) Log.e("xxxxxxxxxx", "miaohong decode bitmap fail");
        }
        return bitmap;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 100 is the quiz. When all three results are non-zero, each is raised to at least
        // 33 and the thirds are summed with integer division: 50, 20, 100 give 16 + 11 + 33 = 60.
        if (100 == requestCode) {
            if (data != null) {
                sceneScores[0] = data.getIntExtra("score0", 0);
                sceneScores[1] = data.getIntExtra("score1", 0);
                sceneScores[2] = data.getIntExtra("score2", 0);
                if (sceneScores[0] != 0 && sceneScores[1] != 0 && sceneScores[2] != 0) {
                    sceneScores[0] = sceneScores[0] > 33 ? sceneScores[0] : 33;
                    sceneScores[1] = sceneScores[1] > 33 ? sceneScores[1] : 33;
                    sceneScores[2] = sceneScores[2] > 33 ? sceneScores[2] : 33;
                    score = (sceneScores[0] / 3 + sceneScores[1] / 3 + sceneScores[2] / 3);
                    // Three results of 100 would sum to 99 (33 × 3), so a perfect run is set to
                    // 100 directly.
                    if (100 == sceneScores[0] && 100 == sceneScores[1] && 100 == sceneScores[2])
                        score = 100;
                }
            }
            // A first result of 0 (a cancelled game or no data) leaves the quiz through the intro
            // tab back to the cards. Otherwise the next-step click moves from 5 to step 6.
            if (5 == currentStep) {
                if (sceneScores[0] == 0) {
                    selectStepTab(2);
                    setStep(0);
                } else findViewById(R.id.vNextStep).performClick();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Acts only on the card screen; in other steps onKeyUp handles BACK itself and returns
        // before the default handling.
        if (currentStep == 0) findViewById(R.id.vClose).performClick();
    }

    @Override
    public void onClick(View view) {
        // A tap on the overlay disables it, tags it 1 and stops audio. The guard below still
        // returns, because the overlay is visible at that moment.
        if (R.id.vClick == view.getId()) {
            view.setEnabled(false);
            view.setTag(1);
            mediaPlayer.reset();
        }
        // Taps are dropped while the activity reports it is busy, while the overlay is visible, or
        // while the page widget is selected.
        if (isBusy() || findViewById(R.id.vClick).getVisibility() == View.VISIBLE || pageWidget.isSelected()) return;
        switch (view.getId()) {
            // 复习
            case 700:
                isDrawing = false;
                findViewById(R.id.vMulu).setVisibility(View.INVISIBLE);
                setStep(1);
                break;
            // 跟读
            case 701:
                isDrawing = false;
                toggleMenu(true);
                setStep(3);
                break;
            // 演练
            case 702:
                isDrawing = false;
                toggleMenu(true);
                setStep(4);
                break;
            // 测验
            case 703:
                isDrawing = false;
                setStep(5);
                break;
            // 10086 is a temporary view that removes itself from stepLayout when tapped.
            case 10086:
                view.setBackground(null);
                view.setClickable(false);
                stepLayout.removeView(view);
                break;
            // Close hides the word picker first if it is open; only a second press stops audio and
            // finishes the activity.
            case R.id.vClose:
                if (findViewById(R.id.rlSelectWord).getVisibility() == View.VISIBLE) {
                    findViewById(R.id.rlSelectWord).setVisibility(View.GONE);
                } else {
                    try {
                        if (mediaPlayer != null) mediaPlayer.stop();
                    } catch (Exception e2) {
                    }
                    finish();
                }
                break;
            case R.id.vMulu:
                //播放音效clickenter
                playSound(R.raw.clickenter, 0);
                // Inside a step, exitStep runs first. Follow-read already goes back to step 0
                // there, so the second sound and setStep(0) run only for the other steps.
                if (currentStep != 0) {
                    exitStep();
                    if (currentStep != 0) {
                        playSound(R.raw.clickentermoudle, 0);
                        setStep(0);
                    }
                    break;
                }
                if (mediaPlayer != null) {
                    mediaPlayer.setOnCompletionListener(null);
                    mediaPlayer.reset();
                }
                isDrawing = false;
                selectedTextView = null;
                wordListAdapter.setSelectedWord(wordIndex);
                // Opens the picker on the page holding the word by integer division: word 23 opens
                // page 2.
                viewPager.setCurrentItem(wordIndex / 10);
                findViewById(R.id.rlSelectWord).bringToFront();
                findViewById(R.id.rlSelectWord).setVisibility(View.VISIBLE);
                // Puts back the highlight picture on the stroke view that was drawing, so no
                // half-drawn frame stays on it.
                if (activeView != null) {
                    activeView.setBackground(pageItems.get(wordIndex).highlightBackground);
                    activeView = null;
                }
                viewPager.postDelayed(new FocusInputRunnable(this), 200);
                break;
            case R.id.vNextStep:
                if (bgMusicPlayer != null) bgMusicPlayer.reset();
                playSound(R.raw.clickentermoudle, 0);
                // Steps run in order and wrap from 6 to 0. Review (1) is skipped to intro (2)
                // whenever fuxiWords has already been loaded; step 0 itself gets no tab.
                int newStep = currentStep + 1;
                if (newStep >= 7) newStep = 0;
                if (1 == newStep && fuxiWords != null) newStep = 2;
                if (newStep != 0) selectStepTab(newStep);
                setStep(newStep);
                break;
            case R.id.rlSelectWord:
                //播放音效clickreturn
                playSound(R.raw.clickreturn, 0);
                view.setVisibility(View.INVISIBLE);
                break;
            case R.id.vdh:
            case R.id.vdhzz:
                // The word step, and the intro, which reads the word aloud by itself.
                if (currentStep == 0 || currentStep == 2) {
                    // Starts the automatic sequence: the dictation completion listener is attached
                    // and selectedIndex points at the first id in activeIds. Pinyin plays the word
                    // at once, while the others post ClickFirstItemRunnable to run after 500 ms.
                    if (mediaPlayer != null) mediaPlayer.setOnCompletionListener(dictationCompletion);
                    selectedIndex = 0;
                    if (pinYinModuleId == moduleId) {
                        String who = wordLines[0];
                        voiceData = NativeMethodUtils.MiaoHongGetVoiceData(handle, who.substring(textOffset + 2), who.substring(0, textOffset));
                        playVoice(voiceData);
                    } else view.postDelayed(new ClickFirstItemRunnable(this), 500);
                }
                break;
            // 字词
            case R.id.ftvcz1:
            case R.id.ftvcz2:
            case R.id.ftvcz3:
            case R.id.ftvcz4:
                // One tap at a time: nothing happens while another text item is selected. Ids
                // below 10000 map to line id - 1000, and larger ids to a line found by subtracting
                // a fixed base from the id and adding one.
                if (selectedTextView == null) {
                    // A tap on a control other than the one expected at selectedIndex detaches the
                    // completion listener, so this sound does not continue the sequence.
                    if (selectedIndex < activeIds.length && view.getId() != activeIds[selectedIndex])
                        mediaPlayer.setOnCompletionListener(null);
                    selectedTextView = (FixedTextView) view;
                    String line;
                    if (view.getId() < 10000) line = wordLines[view.getId() - 1000];
                    else line = wordLines[view.getId() - 2131427379 + 1];
                    // The voice key is the text after "||" on that line.
                    int rindex = line.indexOf("||");
                    view.startAnimation(shakeAnim);
                    voiceData = NativeMethodUtils.MiaoHongGetVoiceData(handle, line.substring(rindex + 2), "");
                    playVoice(voiceData);
                }
                break;
            case R.id.vzc:
                if (selectedIndex < activeIds.length && view.getId() != activeIds[selectedIndex])
                    mediaPlayer.setOnCompletionListener(null);
                // A new drawing run starts only when none is in progress; each tap starts a new
                // thread, and in practice the target is view 4000 instead of the tapped view.
                if (!isDrawing) {
                    isFollowing = false;
                    NativeMethodUtils.MiaoHongGetBmpDrawingChi(handle, drawFontSize, wordLines[0].substring(textOffset + 2), drawSize, fillColor, strokeColor, outlineColor, drawData, 100, 0);
                    cachedDrawable = null;
                    isDrawing = true;
                    activeView = view;
                    if (4 == currentStep) activeView = findViewById(4000);
                    new Thread(drawRunnable).start();
                }
                // The word's voice plays on every tap, including while a drawing run is already
                // going.
                String wordLine = wordLines[0];
                voiceData = NativeMethodUtils.MiaoHongGetVoiceData(handle, wordLine.substring(textOffset + 2), wordLine.substring(0, textOffset));
                if (voiceData != null) playVoice(voiceData);
                break;
            // 句子
            case R.id.ftvjz:
                if (selectedTextView == null) {
                    if (selectedIndex < activeIds.length && view.getId() != activeIds[selectedIndex])
                        mediaPlayer.setOnCompletionListener(null);
                    selectedTextView = (FixedTextView) view;
                    String line = wordLines[5];
                    if (line.indexOf("||") < 0)
                        line = NativeMethodUtils.MiaoHongGetContent(handle, wordIndex).split("\\n")[5];
                    int rindex = line.indexOf("||");
                    view.startAnimation(shakeAnim);
                    voiceData = NativeMethodUtils.MiaoHongGetVoiceData(handle, line.substring(rindex + 2), "");
                    playVoice(voiceData);
                }
                break;
            // 下一页
            case 711:
                // Paging works only on the card screen and within 0 to totalWords - 1. A pending
                // page switch is removed before posting, so quick presses end in a single switch.
                if (currentStep == 0 && wordIndex < totalWords - 1) {
                    isDrawing = false;
                    wordIndex++;
                    // 滑动效果
                    pageWidget.removeCallbacks(pageRunnable);
                    pageWidget.post(pageRunnable);
                }
                break;
            // 上一页
            case 710:
                if (currentStep == 0 && wordIndex >= 1) {
                    isDrawing = false;
                    wordIndex--;
                    // 滑动效果
                    pageWidget.removeCallbacks(pageRunnable);
                    pageWidget.post(pageRunnable);
                }
                break;
            case 80000:
            case 80001:
            case 80002:
            case 80003:
                if (selectedIndex < activeIds.length && view.getId() != activeIds[selectedIndex])
                    mediaPlayer.setOnCompletionListener(null);
                String word = wordLines[view.getId() - 80000 + 6];
                voiceData = NativeMethodUtils.MiaoHongGetVoiceData(handle, word, "");
                playVoice(voiceData);
                popText((TextView) view, 2f);
                break;
            case 80010:
                if (selectedIndex < activeIds.length && view.getId() != activeIds[selectedIndex])
                    mediaPlayer.setOnCompletionListener(null);
                if (pinYinModuleId == moduleId) {
                    // Takes out the space that loadWordContent added after each full-width comma,
                    // so the key matches the stored voice again.
                    word = wordLines[10].replace("， ", "，");
                } else {
                    word = wordLines[0].substring(textOffset + 2);
                    word += "发音提示";
                }
                voiceData = NativeMethodUtils.MiaoHongGetVoiceData(handle, word, "");
                playVoice(voiceData);
                break;
            case 81000:
                if (selectedIndex < activeIds.length && view.getId() != activeIds[selectedIndex])
                    mediaPlayer.setOnCompletionListener(null);
                word = wordLines[0].substring(textOffset + 2);
                voiceData = NativeMethodUtils.MiaoHongGetVoiceData(handle, word, "");
                playVoice(voiceData);
                popText((TextView) view, 1.4f);
                break;
            case R.id.vly:
            case R.id.vxxdh:
                // A new recording attempt is taken only while the next button is visible; it is
                // hidden at once, so repeated taps cannot start two attempts.
                if (findViewById(R.id.vNextStep).getVisibility() == View.VISIBLE) {
                    findViewById(R.id.vNextStep).setVisibility(View.INVISIBLE);
                    findViewById(R.id.vly).setTag(1);
                    if (lyFile.exists()) lyFile.delete();
                    mediaPlayer.setOnCompletionListener(lyCompletion);
                    String[] sl = wordLines;
                    voiceData = NativeMethodUtils.MiaoHongGetVoiceData(handle, sl[0].substring(textOffset + 2), sl[0].substring(0, textOffset));
                    playVoice(voiceData);
                }
                break;
            case 4001:
                view.setEnabled(false);
                // A tap while following and drawing stops the drawing and schedules
                // ClickItem4001Runnable 300 ms later.
                if (isFollowing && isDrawing) {
                    isDrawing = false;
                    view.postDelayed(new ClickItem4001Runnable(this), 300);
                } else if (!isDrawing) {
                    // Otherwise a drawing run starts: the writing view at index 4 is hidden,
                    // follow mode and pending checks are cleared, the word is rendered again and
                    // any playing sound is stopped.
                    isDrawing = true;
                    stepLayout.getChildAt(4).setVisibility(View.INVISIBLE);
                    isFollowing = false;
                    handler.removeCallbacks(checkRunnable);
                    selectedTextView = null;
                    mediaPlayer.setOnCompletionListener(null);
                    playCount = 0;
                    NativeMethodUtils.MiaoHongGetBmpDrawingChi(handle, drawFontSize,
                            wordLines[0].substring(textOffset + 2), drawSize, fillColor,
                            strokeColor, outlineColor, drawData, 100, 0);
                    activeView = findViewById(4000);
                    cachedDrawable = null;
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        try {
                            mediaPlayer.stop();
                        } catch (Exception e) {
                        }
                    }
                    if (drawThread == null) {
                        drawThread = new Thread(drawRunnable);
                        drawThread.start();
                    }
                }
                break;
            case 4002:
                // In follow mode with the writing view shown, a tap hides it and turns follow mode
                // off, so the branch below starts a fresh follow run.
                if (view.isEnabled() && isFollowing && stepLayout.getChildAt(4).getVisibility() == View.VISIBLE) {
                    isFollowing = false;
                    stepLayout.getChildAt(4).setVisibility(View.INVISIBLE);
                }
                handler.removeCallbacks(checkRunnable);
                selectedTextView = null;
                mediaPlayer.setOnCompletionListener(null);
                if (!isFollowing) {
                    isFollowing = true;
                    isDrawing = false;
                    playCount = 0;
                    handler.removeCallbacksAndMessages(null);
                    // A fresh follow run stops drawing, clears all handler work and posts
                    // LoadBitmapRunnable to run after 70 ms. Already in follow mode, it starts
                    // drawing instead if none is in progress.
                    view.postDelayed(new LoadBitmapRunnable(this), 70);
                } else {
                    isFollowing = true;
                    if (!isDrawing) {
                        activeView = findViewById(4000);
                        cachedDrawable = null;
                        isDrawing = true;
                        if (drawThread == null) {
                            drawThread = new Thread(drawRunnable);
                            drawThread.start();
                        }
                    }
                }
                break;
            case 4003:
                // Free writing disables this button and 4001, posts EnableItem4001Runnable to run
                // after 1200 ms, and shows a cleared writing view at index 4.
                view.setEnabled(false);
                findViewById(4001).setEnabled(false);
                view.postDelayed(new EnableItem4001Runnable(this), 1200);
                if (mediaPlayer != null && mediaPlayer.isPlaying()) mediaPlayer.reset();
                TztMiaoHong child = (TztMiaoHong) stepLayout.getChildAt(4);
                child.setEnabled(true);
                child.setVisibility(View.VISIBLE);
                isDrawing = false;
                isFollowing = false;
                playCount = 0;
                child.clear();
                break;
            case 4004:
                String[] sl = wordLines;
                voiceData = NativeMethodUtils.MiaoHongGetVoiceData(handle, sl[0].substring(textOffset + 2), sl[0].substring(0, textOffset));
                playVoice(voiceData, 0);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One Options object is shared by every decode, with ARGB_4444 as the resting config;
        // decodes that need RGB_565 switch it and set it back.
        decodeOptions = new BitmapFactory.Options();
        decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_4444;
        decodeOptions.inPurgeable = true;
        decodeOptions.inInputShareable = true;
        decodeOptions.inSampleSize = 1;
        typeface = MyApplication.getInstance().typeface;
        shelfType = getIntent().getStringExtra("ShelfType");
        studyRecord.setDescription(shelfType);
        String fileName = getIntent().getStringExtra("FileName") + "";
        shakeAnim.setDuration(200);
        shakeAnim.setRepeatCount(1);
        shakeAnim.setStartOffset(0);
        shakeAnim.setRepeatMode(Animation.REVERSE);
        shakeAnim.setInterpolator(interpolator);
        shakeAnim.setAnimationListener(new TextColorAnimListener(this));
        // Opening can fail with handle 0; the activity then shows a toast and finishes before any
        // layout is set.
        handle = NativeMethodUtils.MiaoHongfopen(fileName, MyApplication.getInstance().getOpenFilePassword());
        if (handle != 0) {
            moduleId = NativeMethodUtils.MiaoHongGetModuleID(handle);
            // Only ShiZi keeps the 1000 drawing size; every other module renders at 500.
            if (shiZiModuleId != moduleId) drawSize = 500;
            if (pinYinModuleId == moduleId) activeIds = buttonIdsPinYin;
            else if (ziMuModuleId == moduleId) activeIds = buttonIdsZiMu;
            else if (yinBiaoModuleId == moduleId) activeIds = buttonIdsShiZi;
        } else {
            Log.e("xxxxxxxxxxxx", getClass().getName() + " open file error:" + fileName);
            Toast.makeText(this, "文件访问失败", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        setContentView(R.layout.activity_hegjyb);
        NativeMethodUtils.MiaoHongInitializePosition(handle, ScreenUtils.screenWidth, ScreenUtils.screenHeight);
        // 设置嵌入年级信息
        NativeMethodUtils.MiaoHongSetGradeGroup(handle, 1 << StudyActivity.currentClass);
        totalWords = NativeMethodUtils.MiaoHongGetTotalNum(handle);
        // One null per word, so that loadWordContent can set its slot by index.
        for (int i = 0; i < totalWords; i++)
            pageItems.add(null);
        voiceData = NativeMethodUtils.MiaoHongGetData(handle, MAINK_MOD.SCRIPT_HEAD_SCENEID.getIntVlue(), SUBKEY.SUBK_BACKGROUND.getIntVlue());
        // Without the scene background the native file is closed and the activity finishes; the
        // same happens when the bytes do not decode.
        if (voiceData == null) {
            Log.e("xxxxxxxxxxxxxxxx", getClass().getName() + " get background fail");
            releaseResources();
            finish();
            return;
        }
        decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        background = decodeBitmap(voiceData);
        decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_4444;
        if (background == null) {
            Log.e("xxxxxxxxxxxxxxxx", getClass().getName() + " decode bitmap fail");
            releaseResources();
            finish();
            return;
        }
        if (background != null) {
            // Crops a 1158 × 640 region starting at (60, 115) as the shared card background.
            stepBg = BitmapUtils.toDrawable(Bitmap.createBitmap(background, 60, 115, 1158, 640));
        }
        findViewById(R.id.rlbg).layout(0, 0, ScreenUtils.screenWidth, ScreenUtils.screenHeight);
        findViewById(R.id.rlbg).setAlpha(0.0f);
        // 单词页
        stepLayout = (RelativeLayout) findViewById(R.id.rlStep1);
        stepLayout.setClickable(true);
        layoutView(stepLayout, 0, 115, 1280, 640, 0);
        pageWidget = (PageWidget) findViewById(R.id.pwPage);
        pageParams = (RelativeLayout.LayoutParams) pageWidget.getLayoutParams();
        pageParams.leftMargin = (int) (ScreenUtils.scale * 60.0f);
        pageParams.rightMargin = pageParams.leftMargin;
        pageWidget.requestLayout();
        // loadWordContent synchronizes on lock, so it is set here before the thread started next.
        lock = this;
        new ScoreLoaderThread(this).start();
        // The root background is set before loadBitmap("logo") below replaces the background
        // field.
        findViewById(R.id.rlbg).setBackground(BitmapUtils.toDrawable(background));
        View child = findViewById(R.id.vLogo);
        child.setVisibility(View.INVISIBLE);
        Bitmap bitmap = loadBitmap("logo", "");
        child.setBackground(BitmapUtils.toDrawable(bitmap));
        int logoWidth = bitmap.getWidth();
        // Centers the logo on the 1280-unit-wide layout: a logo 300 wide sits at x = 490.
        layoutView(child, (1280 - logoWidth) / 2, 5, logoWidth, bitmap.getHeight(), handle);
        // 返回键
        child = findViewById(R.id.vClose);
        child.setBackground(StateDrawableFactory.createStateDrawable(this, loadBitmap("fanhui", ""), loadBitmap("fanhui-bit", "")));
        layoutView(child, 3, 6, 77, -77, handle);
        // 目录键
        child = findViewById(R.id.vMulu);
        child.setBackground(StateDrawableFactory.createStateDrawable(this, loadBitmap("mulu", ""), loadBitmap("mulu-bit", "")));
        layoutView(child, 1190, 6, 77, -77, handle);
        // 下一步按钮
        child = findViewById(R.id.vNextStep);
        child.setBackground(StateDrawableFactory.createStateDrawable(this, loadBitmap("开始", ""), loadBitmap("开始-bit", "")));
        layoutView(child, 920, 719, 167, 82, handle);
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.rlbg);
        int[] resIds = new int[]{R.drawable.z_fuxi, R.drawable.z_gendu, R.drawable.z_yanlian, R.drawable.z_ceyan};
        ArrayList<Drawable> buttons = new ArrayList<Drawable>();
        // When the content has step-button images, those are used. Otherwise each bundled drawable
        // is paired with the resource id right after it as its pressed image.
        if (loadBitmap("复习", "") != null) {
            buttons.add(StateDrawableFactory.createStateDrawable(this, loadBitmap("复习", ""), loadBitmap("复习-bit", "")));
            buttons.add(StateDrawableFactory.createStateDrawable(this, loadBitmap("跟读", ""), loadBitmap("跟读-bit", "")));
            buttons.add(StateDrawableFactory.createStateDrawable(this, loadBitmap("演练", ""), loadBitmap("演练-bit", "")));
            buttons.add(StateDrawableFactory.createStateDrawable(this, loadBitmap("测验", ""), loadBitmap("测验-bit", "")));
        }
        // Four step buttons 700–703 at x = 296, 476, 656 and 836 on the root layout; setStep hides
        // and shows them by these ids.
        for (int i = 0; i < 4; i++) {
            child = new View(this);
            child.setId(700 + i);
            child.setClickable(true);
            child.setOnClickListener(this);
            layout.addView(child);
            layoutView(child, 296 + i * 180, 15, 154, 77, handle);
            if (buttons.size() == 0) {
                child.setBackground(StateDrawableFactory.createStateDrawable(this, getResources().getDrawable(resIds[i]), getResources().getDrawable(resIds[i] + 1)));
            } else child.setBackground(buttons.get(i));
        }
        buttons.clear();
        // Page arrows 710 and 711 are square (77 by -77); registerScreenReceiver hides whichever
        // one cannot move.
        child = new View(this);
        child.setId(710);
        child.setClickable(true);
        child.setOnClickListener(this);
        layout.addView(child);
        layoutView(child, 18, 716, 77, -77, handle);
        child.setBackground(StateDrawableFactory.createStateDrawable(this, loadBitmap("shangyiye", ""), loadBitmap("shangyiye-bit", "")));
        child = new View(this);
        child.setId(711);
        child.setClickable(true);
        child.setOnClickListener(this);
        layout.addView(child);
        layoutView(child, 1185, 716, 77, -77, handle);
        child.setBackground(StateDrawableFactory.createStateDrawable(this, loadBitmap("xiayiye", ""), loadBitmap("xiayiye-bit", "")));
        // The next button starts disabled and fully transparent; other code makes it usable later.
        findViewById(R.id.vNextStep).setEnabled(false);
        findViewById(R.id.vNextStep).setAlpha(0f);
    }

    /**
     * 按键抬起
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // While the word picker is open, keys go to the default handling, so the pager gets them.
        if (findViewById(R.id.rlSelectWord).getVisibility() == View.VISIBLE) return super.onKeyUp(keyCode, event);
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (currentStep == 0) findViewById(710).performClick();
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (currentStep == 0) findViewById(711).performClick();
                break;
            case KeyEvent.KEYCODE_PAGE_UP:
                if (currentStep == 0) findViewById(710).performClick();
                break;
            case KeyEvent.KEYCODE_PAGE_DOWN:
                if (currentStep == 0) findViewById(711).performClick();
                break;
            case KeyEvent.KEYCODE_MENU:
                if (currentStep == 0) findViewById(R.id.vMulu).performClick();
                break;
            case KeyEvent.KEYCODE_BACK:
                // Inside a step BACK leaves the step and is taken here, so the lesson stays open.
                if (currentStep != 0) {
                    findViewById(R.id.vMulu).performClick();
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                // On the card screen, Enter and the D-pad center act as a tap on the card's vdh
                // view.
                if (currentStep == 0) {
                    View view = findViewById(R.id.vdh);
                    if (view != null) view.performClick();
                }
                break;
            default:
                break;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onPause() {
        try {
            if (mediaPlayer != null) {
                // During follow-read, playing audio is only paused so onResume can start it again;
                // in every other case the player is reset.
                if (3 == currentStep && mediaPlayer.isPlaying()) mediaPlayer.pause();
                else mediaPlayer.reset();
            }
            if (bgMusicPlayer != null && 6 == currentStep) bgMusicPlayer.pause();
        } catch (Exception ex) {
        }
        // Resources are released only when the activity is finishing, not on every pause.
        if (isFinishing()) releaseResources();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Resumes follow-read audio and the pass-screen music only in their own steps; errors
            // from a player that was reset are caught.
            if (mediaPlayer != null && 3 == currentStep) mediaPlayer.start();
            if (bgMusicPlayer != null && 6 == currentStep) {
                bgMusicPlayer.setLooping(true);
                bgMusicPlayer.start();
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public void onWindowFocusChanged(boolean isFocus) {
        // On the first focus gain with the overlay hidden, the overlay is shown with tag 2 and
        // showRunnable is posted on it, after any earlier post of it is removed.
        if (firstFocus && findViewById(R.id.vClick).getVisibility() != View.VISIBLE) {
            firstFocus = false;
            findViewById(R.id.vClick).removeCallbacks(showRunnable);
            findViewById(R.id.vClick).setVisibility(View.VISIBLE);
            findViewById(R.id.vClick).setTag(2);
            findViewById(R.id.vClick).post(showRunnable);
        }
    }
}
