/*
 * Runs a family of word-recognition mini games, numbered 0 to 8, whose words, images and sounds
 * all come from a content file opened through NativeMethodUtils. onCreate opens the file and
 * settles the game type, then loadRound resets state, picks the target word, fills wordPool with
 * distractors and loads that game's images and sounds; once isFirstLaunch is false it also builds
 * the tap targets with buildViews and fills them through registerScreenReceiver. onClick scores
 * taps: most games hide targetWord on one view, games 3, 5 and 8 match tiles in pairs, and in 4, 6
 * and 7 the three answer boxes play their words. Round count, score, per-gate tallies and the
 * enabled flag of the rlbg layout are shared with helper task objects built around this activity,
 * and that flag blocks taps between a hit and the next setup. A hit with roundCount at five, or a
 * pairing score of 100, ends the game through scheduleNextRound (game 0 posts TileDropOnceTask
 * instead).
 */
package com.dravanix.app.games;

import static android.util.TypedValue.COMPLEX_UNIT_PX;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravanix.MyApplication;
import com.dravanix.R;
import com.dravanix.RecordStudyTimeActivity;
import com.dravanix.app.HappyEnglish.TheGJYB;
import com.dravanix.app.StudyActivity;
import com.dravanix.common.utils.NativeMethodUtils;
import com.dravanix.common.utils.ScreenUtils;
import com.dravanix.common.zhenum.MODULE_ID;
import com.dravanix.ui.MarqueeAnimator;
import com.dravanix.ui.animation.FlashAnimation;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Random;

/**
 * Helper classes such as TszGameWaitTask, TileRefresher and MatchChecker are constructed with this
 * activity and read or change its package-visible fields, so those fields form a shared contract
 * and renaming or retyping one affects them.
 */
public class TszGame extends RecordStudyTimeActivity {

    /**
     * Audio bytes for the prompt of the current target word, set in loadRound and replayed by the
     * vSound button and after a correct hit in game 1.
     */
    byte[] voiceData = null;
    /**
     * Main-thread handler for most delayed game steps; removeCallbacksAndMessages(null) on it
     * drops every pending step at once, which scheduleNextRound, loadRound and resetFirstRun rely
     * on.
     */
    Handler handler = new Handler();
    /**
     * Handle returned by Generalfopen and passed to every native call; 0 means the file did not
     * open, and resetFirstRun closes it.
     */
    int nativeHandle = 0;
    /**
     * Index of the target word in the content file: taken from the "wordindex" extra, or drawn at
     * random in loadRound for modules at or past moduleDaDiShu.
     */
    private int wordIndex = 0;
    private int totalWords = 0;
    /**
     * Distractor words for the current game; loadRound never adds a word equal to targetWord.
     */
    ArrayList<String> wordPool = new ArrayList<String>();
    /**
     * Working copy of wordPool that registerScreenReceiver consumes so the distractors in one
     * round do not repeat until the copy runs out and is cloned again.
     */
    ArrayList<String> remainingWords = null;
    String targetWord = null;
    /**
     * Tap targets of the current game, at ids 1001 + slot; game 2 fills all 11 slots, and games 4,
     * 6 and 7 keep their three answer boxes (ids 2001 to 2003) in slots 6 to 8.
     */
    View[] gameViews = new View[11];
    /**
     * Flat list of x,y pairs in design coordinates for layoutView; pair i sits at [2i] and [2i +
     * 1], and loadRound picks one of the arrays below before buildViews reads it.
     */
    private int[] layoutPositions = null;
    /**
     * Last value drawn from nextInt(5) in games 3 to 8; the do-while loops in
     * registerScreenReceiver redraw until they get a different value, so two calls in a row never
     * repeat it.
     */
    int lastChoice;
    /**
     * Seven x,y pairs, one per apple in game 0.
     */
    private final int[] defaultLayout = {126, 173, 225, 343, 432, 278, 333, 110, 806, 249, 932, 354, 1022, 213};
    /**
     * Eleven x,y pairs that all share y -440; game 1 uses the first six for its balloons.
     */
    private final int[] layoutCase1 = {100, -440, 230, -440, 410, -440, 600, -440, 770, -440, 950, -440, 1030, -440, 100, -440, 410, -440, 600, -440, 950, -440};
    /**
     * Eleven x,y pairs on three rows (y 104, 254 and 411), one per mole in game 2.
     */
    private final int[] layoutCase2 = {100, 104, 432, 104, 736, 104, 1028, 104, 240, 254, 548, 254, 840, 254, 100, 411, 430, 411, 736, 411, 1028, 411};
    /**
     * Forty x,y pairs forming five layouts of eight tiles (16 ints each); registerScreenReceiver
     * picks layout x in 0..4 and reads tile i at [x * 16 + i * 2].
     */
    private final int[] layoutCase3 = {72, 412, 1016, 551, 214, 598, 1016, 294, 636, 225,
            436, 412, 781, 433, 228, 234, 81, 390, 280, 251,
            1055, 459, 609, 598, 868, 261, 609, 364, 347, 501,
            834, 551, 81, 261, 621, 234, 989, 529, 361, 321,
            967, 273, 741, 447, 161, 585, 436, 516, 191, 282,
            914, 294, 834, 609, 609, 282, 1034, 470, 569, 503,
            177, 586, 369, 412, 258, 234, 502, 377, 768, 224,
            1034, 282, 883, 481, 608, 598, 205, 598, 95, 411};
    /**
     * Nine x,y pairs: the first six place the tiles of game 4 and pairs 6 to 8 (from index 12)
     * place its three answer boxes.
     */
    private final int[] layoutCase4 = {180, 287, 10, 567, 420, 450, 934, 280, 680, 507, 1014, 594, 100, 586, 400, 586, 700, 586};
    /**
     * Same nine-pair layout as layoutCase4, shared by games 6 and 7.
     */
    private final int[] layoutCase6 = {160, 93, 40, 307, 400, 200, 734, 80, 680, 307, 1014, 234, 100, 600, 400, 600, 700, 600};
    /**
     * Slot in gameViews that shows targetWord this round; onClick compares the tapped slot with
     * it.
     */
    int targetIndex = 0;
    /**
     * Rounds set up since loadRound, raised at the start of registerScreenReceiver; it runs 1 to
     * 5, so drawables[roundCount - 1] uses images 0 to 4.
     */
    private int roundCount = 0;
    /**
     * Images loaded per game in loadRound: slots 0 to 4 usually hold one image per round, slot 6
     * the tile or box background, and game 1 also fills slot 5 for its sixth balloon colour.
     */
    Drawable[] drawables = new Drawable[7];
    int gameType = 0;
    GameSoundPool soundPlayer = null;
    Intent resultIntent = new Intent();
    /**
     * Round score: +20 per target hit in tap games and +25 per matched pair in games 3, 5 and 8,
     * where it is capped at 100 and four pairs finish the round.
     */
    int score = 0;
    /**
     * Rounds played per gate, stored at index 3 - gates (gates 3 gives 0, gates 1 gives 2) and at
     * 0 when gates is 0, so gates must stay within 0..3.
     */
    int[] gateRounds=new int[3];
    /**
     * Wrong taps per gate, indexed the same way as gateRounds.
     */
    int[] gateErrors=new int[3];
    /**
     * Reseeded from SystemClock.elapsedRealtime() at several points so each round shuffles
     * differently.
     */
    Random random = new Random();
    /**
     * Tiles picked in games 3, 5 and 8; onClick only accepts a tile while the list holds fewer
     * than two entries, and registerScreenReceiver adds every tile to it when it lays out a round.
     */
    ArrayList<TextView> selectedViews = new ArrayList<TextView>();

    private LinearInterpolator interpolator = new LinearInterpolator(); // 匀速动画
    /**
     * Horizontal shake of 50 * ScreenUtils.scale px either side, played on a wrong tap; onCreate
     * sets it to 50 ms with two reversed repeats, three passes of about 150 ms in all.
     */
    TranslateAnimation shakeAnimation = new TranslateAnimation(-50 * ScreenUtils.scale, 50 * ScreenUtils.scale, 0, 0);
    /**
     * Flash played on a picked tile in the pairing games; loadRound attaches TileColorListener to
     * it for games 3, 5 and 8.
     */
    FlashAnimation flashAnimation = new FlashAnimation(0, 0, true, 700);
    /**
     * Gates still to play, from the "gates" extra; above 1 a finished game leads to
     * ModeSwitchTask, and onBackPressed only leaves when it is 0 or TheGJYB.phase is 0.
     */
    int gates = 0;
    /**
     * While true, loadRound loads assets but skips music, view building and round setup, and posts
     * TszGameWinSoundTask after 10 ms instead of 3000 ms.
     */
    boolean isFirstLaunch = true;
    /**
     * Scrolls the cloud views; made once, then cleared and refilled by each loadRound.
     */
    private MarqueeAnimator vyunAnimator = null;

    /**
     * Sets up the shake, opens the content file, reads the intent and module to choose a game
     * type, and leaves the first loadRound to TszGameWaitTask.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_szgame);
        String str = getIntent().getStringExtra("ShelfType");
        // The "ShelfType" extra becomes the description of the inherited study-time record.
        studyRecord.setDescription(str);
        shakeAnimation.setDuration(50);
        shakeAnimation.setRepeatCount(2);
        shakeAnimation.setStartOffset(0);
        shakeAnimation.setRepeatMode(Animation.REVERSE);
        shakeAnimation.setInterpolator(interpolator);
        // Concatenating with "" turns a missing extra into the text "null" instead of a null
        // reference.
        String filename = "" + getIntent().getStringExtra("FileName");
        nativeHandle = NativeMethodUtils.Generalfopen(filename, MyApplication.getInstance().getOpenFilePassword());
        // Finishing here and returning keeps every later native call from receiving handle 0.
        if (nativeHandle == 0) {
            finish();
            return;
        }
        // The module id decides below whether the intent's game type is overridden, and in
        // loadRound how the distractor pool is built.
        moduleId = NativeMethodUtils.GeneralGetModuleID(nativeHandle);
        // Gives the native side the screen size it uses for positions and sizes returned later.
        NativeMethodUtils.GeneralInitializePosition(nativeHandle, ScreenUtils.screenWidth, ScreenUtils.screenHeight);
        // The grade becomes a single-bit mask: currentClass 2 gives 4.
        NativeMethodUtils.GeneralSetGradeGroup(nativeHandle, 1 << StudyActivity.currentClass);
        gates = getIntent().getIntExtra("gates", 0);
        wordIndex = getIntent().getIntExtra("wordindex", 0);
        gameType = getIntent().getIntExtra("whichgame", 0);
        // Modules at or past moduleDaDiShu choose their own game: module id 11 gives game 2, 12
        // gives game 1, 13 gives game 5 and any other gives game 4.
        if (moduleId >= moduleDaDiShu) {
            random.setSeed(SystemClock.elapsedRealtime());
            switch (moduleId) {
                case 11:
                    gameType = 2;
                    break;
                case 12:
                    gameType = 1;
                    break;
                case 13:
                    gameType = 5;
                    break;
                default:
                    gameType = 4;
                    break;
            }
        }
        // The background player is made once per activity and loops; its data source is set in
        // loadRound from the cached music file.
        if (bgPlayer == null) {
            bgPlayer = new MediaPlayer();
            bgPlayer.setOnErrorListener(new SoundErrorListener(this));
            bgPlayer.setOnPreparedListener(new SoundPreparedListener(this));
            bgPlayer.setLooping(true);
        }
        // The first loadRound does not run here; TszGameWaitTask is posted 500 ms later.
        handler.postDelayed(new TszGameWaitTask(this), 500);
    }

    @Override
    protected void onResume() {
        // Resumes sound effects and music after the activity comes back; start() throws on a
        // player that is not prepared, and such errors are dropped here.
        super.onResume();
        if (soundPlayer != null) {
            soundPlayer.autoResume();
        }
        if (bgPlayer != null) {
            try {
                bgPlayer.start();
            }
            catch (Exception e) {
            }
        }
    }

    @Override
    protected void onPause() {
        // When the activity is finishing, resetFirstRun releases and nulls both players first, so
        // the pause steps below skip them.
        if (isFinishing()) {
            resetFirstRun();
        }
        if (soundPlayer != null) {
            soundPlayer.autoPause();
        }
        if (bgPlayer != null) {
            try {
                bgPlayer.pause();
            }
            catch (Exception e) {
            }
        }
        super.onPause();
    }

    /**
     * Ends the game: it drops pending handler work, stops the music with reset(), plays effect 3,
     * stores roundCount for the current gate and posts the next step after milliSeconds + 3000 ms.
     * Example: scheduleNextRound(2000) with gates 2 writes gateRounds[1] and runs ModeSwitchTask
     * after 5000 ms; with gates 1 it writes gateRounds[2] and runs RoundFinisher. bgPlayer and
     * soundPlayer must still be non-null, so it cannot run after resetFirstRun.
     */
    final void scheduleNextRound(int milliSeconds) {
        handler.removeCallbacksAndMessages(null);
        bgPlayer.reset();
        soundPlayer.play(soundPlayer.streamIds[3], 1.0F, 1.0F, 1, 0, 1F);
        if (gates>=1) {
            gateRounds[3-gates]=roundCount;
        } else {
            gateRounds[0]=roundCount;
        }
        if (gates > 1) {
            handler.postDelayed(new ModeSwitchTask(this), milliSeconds + 3000);
        } else {
            handler.postDelayed(new RoundFinisher(this), milliSeconds + 3000);
        }
    }

    /**
     * Ordinal of the module in MODULE_ID; it is compared with the ordinals below, so those
     * comparisons depend on the order of that enum.
     */
    int moduleId = 0;
    private final int moduleShiZiMiaoHong = MODULE_ID.MODID_ShiZiMiaoHong.ordinal();
    private final int moduleShuZiMiaoHong = MODULE_ID.MODID_ShuZiMiaoHong.ordinal();
    private final int moduleZiMuMiaoHong = MODULE_ID.MODID_ZiMuMiaoHong.ordinal();
    /**
     * Only the PinYin module switches buildViews to the smaller textSize1 font sizes.
     */
    private final int modulePinYinMiaoHong = MODULE_ID.MODID_PinYinMiaoHong.ordinal();
    private final int moduleDanCiMiaoHong = MODULE_ID.MODID_DanCiMiaoHong.ordinal();
    /**
     * Upper bound of the modules that read a review file of word indices in loadRound.
     */
    private final int moduleYinBiaoMiaoHong = MODULE_ID.MODID_YinBiaoMiaoHong.ordinal();

    /**
     * First module ordinal treated as a game module: a random target word and a game type forced
     * in onCreate.
     */
    final int moduleDaDiShu = MODULE_ID.MODID_GameDaDiShu.ordinal();

    private final int moduleDaQiQiu = MODULE_ID.MODID_GameDaQiQiu.ordinal();
    private final int moduleDuiDuiPeng = MODULE_ID.MODID_GameDuiDuiPeng.ordinal();

    int stateFlag = 0;

    /**
     * Tiles of games 4, 6 and 7 get this touch listener instead of the click listener, so onClick
     * never scores them.
     */
    private View.OnTouchListener touchListener = new TszGameTouchListener(this);


    /**
     * Game 2 only: a foreground image laid over the bottom of each mole, created lazily with one
     * slot per entry of gameViews and removed by loadRound.
     */
    private View[] backgroundViews = null;
    MediaPlayer.OnCompletionListener completionListener = new RoundCompletionListener(this);

    /**
     * Creates the tap targets for a game type and adds them to rlbg, positioning most of them from
     * layoutPositions, so loadRound must pick that array first. Sizes and offsets are design units
     * that layoutView and convertSize scale to the screen.
     */
    private void buildViews(final int gameType) {
        final RelativeLayout layout = findViewById(R.id.rlbg);
        // Font sizes indexed by game type 0 to 8, plus index 9 for the answer boxes of games 4, 6
        // and 7; for game 3 that is 80, or 56 in the PinYin module.
        int[] textSize={50,72,60,80,72,88,72,48,80,64};
        int[] textSize1={40,64,56,56,64,64,64,40,56,48};

        if (this.modulePinYinMiaoHong!=this.moduleId) {
            textSize1=textSize;
        }
        switch (gameType) {
            // Game 0 and any unlisted type: seven white apples of 152 by 152, each shifted 30
            // units left of its layout point.
            default:
                random.setSeed(SystemClock.elapsedRealtime());
                for (int i = 0; i < 7; i++) {
                    final TextView txtView = new TextView(this);
                    txtView.setId(1001 + i);
                    txtView.setIncludeFontPadding(false);
                    txtView.setTextColor(0xffffffff);
                    txtView.setPadding(0, convertSize(nativeHandle, 20), 0, 0);
                    txtView.setTextSize(COMPLEX_UNIT_PX, convertSize(nativeHandle, textSize1[gameType]));
                    txtView.setGravity(Gravity.CENTER);
                    txtView.setClickable(true);
                    txtView.setOnClickListener(this);
                    gameViews[i] = txtView;
                    layout.addView(txtView);
                    layoutView(txtView, layoutPositions[i * 2] - 30, layoutPositions[i * 2 + 1], 152, 152, nativeHandle);
                }
                break;
            // Game 1: six balloons. Rotation 1 marks a balloon as not tappable (onClick shifts its
            // slot by 20000), and registerScreenReceiver sets it back to 0 when it fills in the
            // words.
            case 1:
                for (int i = 0; i < 6; i++) {
                    final TextView txtView = new TextView(this);
                    txtView.setId(1001 + i);
                    txtView.setIncludeFontPadding(false);
                    txtView.setTextColor(0xff520101);
                    txtView.setTextSize(COMPLEX_UNIT_PX, convertSize(nativeHandle, textSize1[gameType]));
                    txtView.setGravity(Gravity.CENTER);
                    txtView.setClickable(true);
                    txtView.setOnClickListener(this);
                    txtView.setRotation(1);
                    gameViews[i] = txtView;
                    layout.addView(txtView);
                    layoutView(txtView, layoutPositions[i * 2], layoutPositions[i * 2 + 1], 175, 214, nativeHandle);
                    // Each balloon gets its own TszGameDropTask, started on the view's own message
                    // queue.
                    TszGameDropTask dropTask = new TszGameDropTask(this);
                    dropTask.view = txtView;
                    txtView.post(dropTask);
                }
                break;
            // Game 2: one mole per slot of gameViews, hidden at first, each with a foreground
            // piece placed 210 units lower.
            case 2:

                if (backgroundViews == null) {
                    backgroundViews = new View[gameViews.length];
                }
                random.setSeed(SystemClock.elapsedRealtime());
                for (int i = 0; i < gameViews.length; i++) {
                    final TdishuView view = new TdishuView(this);
                    view.setId(1001 + i);
                    view.setClickable(true);
                    view.setOnClickListener(this);
                    gameViews[i] = view;
                    layout.addView(view);
                    layoutView(view, layoutPositions[i * 2] - 16, layoutPositions[i * 2 + 1] + 46, 186, 269, nativeHandle);
                    view.loadImages(nativeHandle);
                    view.setVisibility(View.INVISIBLE);
                    TszGameDropTask dropTask = new TszGameDropTask(this);
                    dropTask.view = view;
                    // Each mole starts after a random delay of 1 to 11 steps of 618 ms, that is
                    // 618 to 6798 ms, so they do not all appear together.
                    view.postDelayed(dropTask, (1 + random.nextInt(11)) * 618);
                    View bgView = new View(this);
                    bgView.setBackground(drawables[0]);
                    backgroundViews[i] = bgView;
                    layout.addView(bgView);
                    layoutView(bgView, layoutPositions[i * 2] - 32, layoutPositions[i * 2 + 1] + 210, 228, 132, nativeHandle);
                }
                break;
            // Games 3 and 8: eight tiles without a position here; registerScreenReceiver places
            // them from layoutCase3 each round.
            case 3:
            case 8:
                selectedViews.clear();
                for (int i = 0; i < 8; i++) {
                    final TextView txtView = new TextView(this);
                    txtView.setId(1001 + i);
                    txtView.setIncludeFontPadding(false);
                    txtView.setTextSize(COMPLEX_UNIT_PX, convertSize(nativeHandle, textSize1[gameType]));
                    txtView.setGravity(Gravity.CENTER);
                    txtView.setClickable(true);
                    txtView.setOnClickListener(this);
                    gameViews[i] = txtView;
                    layout.addView(txtView);
                }
                break;
            // Games 4, 6 and 7: six tiles followed by three answer boxes. Tile sizes and vertical
            // shift differ: game 4 uses 261 by 286 moved up 200, game 6 183 by 261 unmoved, game 7
            // 264 by 197 moved down 100. Example: tile 0 of game 4 lands at (180, 87).
            case 4:
            case 6:
            case 7:
                final Drawable bg0 = drawables[0];
                int w=261, h=286, ydiff=0;
                if (6 == gameType) {
                    ydiff = 0;
                    w=183;
                    h=261;
                } else if (7 == gameType) {
                    ydiff = 100;
                    w=264;
                    h=197;
                } else {
                    ydiff = -200;
                }
                for (int i = 0; i < 6; i++) {
                    final TextView txtView = new TextView(this);
                    txtView.setId(1001 + i);
                    txtView.setIncludeFontPadding(false);
                    txtView.setTextSize(COMPLEX_UNIT_PX, convertSize(nativeHandle, textSize1[gameType]));
                    if (4 == gameType) {
                        txtView.setTextColor(0xff000000);
                        txtView.setGravity(Gravity.CENTER_HORIZONTAL);
                        txtView.setBackground(bg0);
                        txtView.setPadding(0, convertSize(nativeHandle, 12), 0, 0);
                    } else if (6 == gameType) {
                        txtView.setTextColor(0xff000000);
                        txtView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
                        txtView.setPadding(0, 0, 0, convertSize(nativeHandle, 20));
                    } else {
                        txtView.setPadding(convertSize(nativeHandle, 6), convertSize(nativeHandle, 12), 0, 0);
                        txtView.setTextSize(COMPLEX_UNIT_PX, convertSize(nativeHandle, textSize1[gameType]));
                        txtView.setTextColor(0xff000000);
                        txtView.setGravity(Gravity.CENTER);
                    }
                    txtView.setClickable(true);
                    txtView.setOnTouchListener(touchListener);
                    gameViews[i] = txtView;
                    layout.addView(txtView);
                    layoutView(txtView, layoutPositions[i * 2], layoutPositions[i * 2 + 1] + ydiff, w, h, nativeHandle);
                }

                // Boxes use the basket image in slot 1 in game 4 and the image in slot 6 in games
                // 6 and 7.
                final Drawable bg1 = (4 == gameType) ? drawables[1] : drawables[6];
                for (int i = 0; i < 3; i++) {
                    final TextView txtView = new TextView(this);
                    txtView.setId(2001 + i);
                    txtView.setIncludeFontPadding(false);
                    txtView.setTextSize(COMPLEX_UNIT_PX, convertSize(nativeHandle, textSize1[9]));
                    txtView.setBackground(bg1);
                    txtView.setClickable(true);
                    txtView.setOnClickListener(this);
                    // Boxes take slots 6 to 8 and ids 2001 to 2003, which onClick treats as
                    // play-the-word buttons.
                    gameViews[6 + i] = txtView;
                    layout.addView(txtView);
                    if (7 == gameType) {
                        txtView.setTextColor(0xccffffff);
                        txtView.setPadding(0, 0, 0, convertSize(nativeHandle, 20));
                        txtView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
                        // Boxes come from pairs 6 to 8 of the layout, shifted right by 145 units
                        // in games 4 and 7 and by 120 in game 6.
                        layoutView(txtView, layoutPositions[12 + i * 2] + 145, layoutPositions[12 + i * 2 + 1], 186, 213, nativeHandle);
                    } else if (4 == gameType) {
                        txtView.setTextColor(0xffffffff);
                        txtView.setPadding(0, 0, 0, convertSize(nativeHandle, 40));
                        txtView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
                        layoutView(txtView, layoutPositions[12 + i * 2] + 145, layoutPositions[12 + i * 2 + 1], 186, 213, nativeHandle);
                    } else {
                        txtView.setTextColor(0xffffffff);
                        txtView.setPadding(0, 0, 0, convertSize(nativeHandle, 40));
                        txtView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
                        layoutView(txtView, layoutPositions[12 + i * 2] + 120, layoutPositions[12 + i * 2 + 1], 186, 213, nativeHandle);
                    }
                }
                break;
            // Game 5: eight tiles in a fixed 4 by 2 grid, x = 234 + (i % 4) * 218 and y 190 or
            // 420; tile 5 lands at (452, 420).
            case 5:
                selectedViews.clear();
                for (int i = 0; i < 8; i++) {
                    final TextView txtView = new TextView(this);
                    txtView.setId(1001 + i);
                    txtView.setIncludeFontPadding(false);
                    txtView.setTextColor(0xff000000);
                    txtView.setTextSize(COMPLEX_UNIT_PX, convertSize(nativeHandle, textSize1[gameType]));
                    txtView.setGravity(Gravity.CENTER);
                    txtView.setClickable(true);
                    txtView.setOnClickListener(this);
                    gameViews[i] = txtView;
                    layout.addView(txtView);
                    layoutView(txtView, 234 + i % 4 * 218, i < 4 ? 190 : 420, 182, -182, nativeHandle);
                }
                break;
        }
    }

    /**
     * Sets up one round: it raises roundCount, picks targetIndex and writes words (and per-round
     * images) onto the tiles built by buildViews, then re-enables rlbg so onClick accepts taps
     * again. Each game family has its own branch below.
     */
    final synchronized void registerScreenReceiver() {
        // Number of slots in play: 7 for game 0, 6 for games 1, 4, 6 and 7, 8 for games 3, 5 and
        // 8, and all 11 for game 2.
        int loops = gameViews.length;
        if (gameType == 0) {
            loops = 7;
        }
        if (1 == gameType) {
            loops = 6;
        } else if (3 == gameType || 5 == gameType || 8 == gameType) {
            loops = 8;
        } else if (4 == gameType || 6 == gameType || 7 == gameType) {
            loops = 6;
        }
        // Raised before any use so round 1 reads drawables[0].
        roundCount++;
        targetIndex = random.nextInt(loops); // 随机选择一个view
        random.setSeed(SystemClock.elapsedRealtime());
        // Games 4, 6 and 7: the three boxes show the target and two distinct distractors, and the
        // six tiles carry those words so each box word sits on at least one tile.
        if (4 == gameType || 6 == gameType || 7 == gameType) {
            int next = 0;
            do {
                next = random.nextInt(5);
            } while (lastChoice == next);
            lastChoice = next;
            ArrayList<String> answers = new ArrayList<String>();
            // Loops until two distinct words are found, so wordPool must hold at least two
            // different words.
            do {
                next = random.nextInt(wordPool.size());
                if (!answers.contains(wordPool.get(next)))
                    answers.add(wordPool.get(next));
            } while (answers.size() < 2);
            // The target goes to box 0 when next is 0, box 1 when 1 and box 2 when 2.
            next = random.nextInt(3);
            if (1 == next) {
                answers.add(1, targetWord);
            } else if (2 == next) {
                answers.add(targetWord);
            } else {
                answers.add(0, targetWord);
            }
            ArrayList<TextView> arList = new ArrayList<TextView>();
            for (int i = 0; i < loops; i++) {
                arList.add((TextView) gameViews[i]);
                gameViews[i].setScaleX(1);
                gameViews[i].setScaleY(1);
                if (6 == gameType || 7 == gameType) {
                    // Games 6 and 7 change the tile image every round; game 7 also moves the text
                    // padding to suit each of its five images.
                    gameViews[i].setBackground(drawables[roundCount - 1]);
                    if (7 == gameType) {
                        switch (roundCount - 1) {
                            case 1:
                                gameViews[i].setPadding(0, convertSize(nativeHandle, 40), convertSize(nativeHandle, 14), 0);
                                break;
                            case 2:
                                gameViews[i].setPadding(0, 0, convertSize(nativeHandle, 50), convertSize(nativeHandle, 10));
                                break;
                            case 3:
                                gameViews[i].setPadding(0, convertSize(nativeHandle, 40), 0, 0);
                                break;
                            case 4:
                                gameViews[i].setPadding(0, convertSize(nativeHandle, 40), convertSize(nativeHandle, 20), 0);
                                break;
                            default:
                                gameViews[i].setPadding(0, convertSize(nativeHandle, 20), convertSize(nativeHandle, 20), 0);
                                break;
                        }
                    }
                }
                // Clears translation and rotation left over from the previous round's animations.
                gameViews[i].setTranslationX(0);
                gameViews[i].setTranslationY(0);
                gameViews[i].setRotation(0);
            }
            // Box i shows answer i, and one randomly chosen tile also gets it; after three passes
            // three tiles remain in arList.
            for (int i = 0; i < 3; i++) {
                ((TextView) gameViews[6 + i]).setText(answers.get(i));
                int end = random.nextInt(arList.size());
                TextView art = arList.get(end);
                art.setText(answers.get(i));
                arList.remove(end);
            }
            // The remaining three tiles get random answers, which may repeat; walking from index 2
            // down means each removal leaves the indices still to visit unchanged.
            for (int i = 2; i >= 0; i--) {
                int start = random.nextInt(3);
                TextView art = arList.get(i);
                art.setText(answers.get(start));
                arList.remove(i);
            }
            answers.clear();
            arList.clear();
        } else if (3 == gameType || 5 == gameType || 8 == gameType) {
            int next = 0;
            do {
                next = random.nextInt(5);
            } while (lastChoice == next);
            lastChoice = next;
            ArrayList<String> answers = new ArrayList<String>();
            answers.add(targetWord);
            do {
                next = random.nextInt(wordPool.size());
                if (!answers.contains(wordPool.get(next)))
                    answers.add(wordPool.get(next));
            } while (answers.size() < 4);
            ArrayList<TextView> arList = new ArrayList<TextView>();
            // Picks one of the five layouts in layoutCase3; game 5 keeps the grid set in
            // buildViews.
            final int x = random.nextInt(5);
            for (int i = 0; i < loops; i++) {
                gameViews[i].setVisibility(View.VISIBLE);
                ((TextView) gameViews[i]).setTextColor(0xff000000);
                arList.add((TextView) gameViews[i]);
                gameViews[i].setTranslationX(0);
                gameViews[i].setTranslationY(0);
                gameViews[i].setRotation(0);
                selectedViews.add((TextView) gameViews[i]);
                gameViews[i].setBackground(drawables[6]);
                if (3 == gameType) {
                    ((TextView) gameViews[i]).setTextColor(0xffffffff);
                    // Example: layout x = 2 and tile i = 3 read indices 38 and 39, placing the
                    // tile at (361, 321).
                    layoutView(gameViews[i], layoutPositions[x * 16 + i * 2], layoutPositions[x * 16 + i * 2 + 1], 184, -184, nativeHandle);
                } else if (8 == gameType) {
                    ((TextView) gameViews[i]).setTextColor(0xff000000);
                    layoutView(gameViews[i], layoutPositions[x * 16 + i * 2], layoutPositions[x * 16 + i * 2 + 1], 184, -184, nativeHandle);
                }
            }
            // Each pass puts one word on two random tiles and removes both from arList, so the
            // eight tiles are used up after four passes.
            for (int i = 0; i < 4; i++) {
                int end = random.nextInt(arList.size());
                TextView art = arList.get(end);
                art.setText(answers.get(i));
                arList.remove(end);
                end = random.nextInt(arList.size());
                art = arList.get(end);
                art.setText(answers.get(i));
                arList.remove(end);
            }
            answers.clear();
            arList.clear();
            // TileAnimStarter runs 3200 ms after the tiles are laid out.
            handler.postDelayed(new TileAnimStarter(this), 3200);
        } else if (1 == gameType && !findViewById(R.id.rlbg).isEnabled()) {
            targetIndex = random.nextInt(loops); // 随机选择一个view
            remainingWords = (ArrayList<String>) wordPool.clone();
            gameViews[0].postDelayed(new TileRefresher(this), 10);
        } else if (2 == gameType && !findViewById(R.id.rlbg).isEnabled()) {
            targetIndex = random.nextInt(loops); // 随机选择一个view
            remainingWords = (ArrayList<String>) wordPool.clone();
            gameViews[0].postDelayed(new WordTileRefresher(this), 10);
        } else {
            remainingWords = (ArrayList<String>) wordPool.clone();
            random.setSeed(SystemClock.elapsedRealtime());
            for (int i = 0; i < loops; i++) {
                if (0 == remainingWords.size()) {
                    remainingWords = (ArrayList<String>) wordPool.clone();
                }
                // Drawn for every slot, the target slot included, because game 1 also uses it to
                // pick the balloon colour.
                int next = random.nextInt(remainingWords.size());
                if (i == targetIndex) {
                    if (gameViews[i] instanceof TextView) {
                        ((TextView) gameViews[i]).setText(targetWord);
                    } else {
                        ((TdishuView) gameViews[i]).setWord(targetWord);
                    }
                } else {
                    if (gameViews[i] instanceof TextView) {
                        ((TextView) gameViews[i]).setText(remainingWords.get(next));
                    } else {
                        ((TdishuView) gameViews[i]).setWord(remainingWords.get(next));
                    }
                    remainingWords.remove(next);
                }
                if (gameType == 0) {
                    // Game 0 shows the same image on every apple, chosen by round number.
                    gameViews[i].setBackground(drawables[roundCount - 1]);
                } else if (1 == gameType) {
                    // Rotation 0 makes a balloon tappable again (see onClick), and its colour
                    // comes from next % 6.
                    gameViews[i].setRotation(0);
                    gameViews[i].setBackground(drawables[next % 6]);
                }
            }
        }
        // Re-opens taps closed by a hit in onClick.
        findViewById(R.id.rlbg).setEnabled(true);
    }

    /**
     * Looping background music player, created in onCreate, reset for each game and released and
     * nulled in resetFirstRun.
     */
    protected MediaPlayer bgPlayer = null;

    /**
     * Stops players, pending callbacks and listeners so nothing fires after the activity finishes,
     * and closes the file. Mole views free their images only in game 2.
     */
    private void resetFirstRun() {
        if (bgPlayer != null) {
            try {
                // Nulling after release makes onResume and onPause skip the player.
                bgPlayer.release();
                bgPlayer = null;
            }
            catch (Exception e) {
            }
        }
        if (effectPlayer != null) {
            effectPlayer.setOnCompletionListener(null);
        }
        handler.removeCallbacksAndMessages(null);
        for (int i = 0; i < gameViews.length; i++) {
            if (gameViews[i] != null) {
                // Each view's own queue is cleared too, since balloon and mole tasks are posted on
                // the views, not on handler.
                gameViews[i].getHandler().removeCallbacksAndMessages(null);
                gameViews[i].setOnClickListener(null);
                gameViews[i].setOnTouchListener(null);
            }
        }
        shakeAnimation.cancel();
        if (soundPlayer != null) {
            soundPlayer.release();
            soundPlayer = null;
        }
        if (2 == gameType) {
            for (int i = 0; i < gameViews.length; i++) {
                if (gameViews[i] != null) {
                    ((TdishuView) gameViews[i]).release();
                }
            }
        }
        // Closes the content file last, after everything that could still read it has been
        // stopped.
        NativeMethodUtils.Generalfclose(nativeHandle);
    }

    /**
     * Truncating first keeps bytes of an older, longer file from trailing the new music. Any
     * failure is logged and otherwise ignored.
     */
    private void saveBackgroundMusic(byte[] data) {
        try {
            // Same cache path that loadRound gives to bgPlayer.setDataSource.
            File file = new File(MyApplication.getInstance().getExternalCacheDir() + "/gamebg.mp3");
            file.deleteOnExit();
            RandomAccessFile raf = new RandomAccessFile(file, "rw");
            try {
                raf.setLength(0);
                raf.write(data);
            } finally {
                raf.close();
            }
        }
        catch (Exception e) {
            Log.e("TszGame", "saveBackgroundMusic failed", e);
        }
    }

    /**
     * Handles every tap: play-the-word boxes in games 4, 6 and 7, pair picking in games 3, 5 and
     * 8, target hits and misses in the other games, and the exit and sound buttons.
     */
    @Override
    public void onClick(View view) {
        // Ignores taps once finishing or before loadRound has made the sound pool.
        if (isFinishing() || soundPlayer == null) {
            return;
        }
        // While isBusy() is true, taps are dropped in every game except 4.
        if (isBusy() && (4 != gameType)) {
            return;
        }
        // rlbg is disabled between a correct hit and the next round setup, so repeated taps in
        // that window do nothing.
        if (findViewById(R.id.rlbg).isEnabled() == false) {
            // 连续点击了
            return;
        }
        // Hidden views, such as moles not yet up, cannot be hit.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        int sIndex = -1;

        switch (gameType) {

            // In games 4, 6 and 7, a tap on any of the three answer boxes only speaks that box's
            // word.
            case 7:
            case 6:
            case 4:
                if (view.getId() == 2002) {
                    playVoice(NativeMethodUtils.GeneralGetVoiceData(nativeHandle, ((TextView) view).getText().toString(), ""));
                    return;
                } else if ( view.getId() == 2001) {
                    playVoice(NativeMethodUtils.GeneralGetVoiceData(nativeHandle, ((TextView) view).getText().toString(), ""));
                    return;
                } else if (view.getId() == 2003) {
                    playVoice(NativeMethodUtils.GeneralGetVoiceData(nativeHandle, ((TextView) view).getText().toString(), ""));
                    return;
                }
                break;
        }

        switch (view.getId()) {
            case 1001:
            case 1002:
            case 1003:
            case 1004:
            case 1005:
            case 1006:
            case 1007:
            case 1008:
            case 1009:
            case 1010:
            case 1011:
                // Slot index from the id, 1004 giving 3.
                sIndex = view.getId() - 1001;
                // Moving the index past 20000 means it can never equal targetIndex, so a balloon
                // with non-zero rotation or a tagged mole counts as a miss.
                if (1 == gameType && 0 != view.getRotation()) {
                    sIndex = 20000 + sIndex;
                }
                if (2 == gameType) {
                    if (view.getTag() != null) {
                        sIndex = 20000 + sIndex;
                    }
                }
                // A mole whose offsetY lies within 90 * scale px of its height is ignored; tiles
                // of games 4, 6 and 7 are handled by touchListener, so a click on them is dropped.
                if (2 == gameType && ((TdishuView) view).offsetY >= view.getHeight() - 90 * ScreenUtils.scale) {
                    return;
                } else if (4 == gameType || 6 == gameType || 7 == gameType) {
                    return;
                }

                // First pick: flash, effect 1 and the tile's word. Tapping the same tile again
                // drops the duplicate and replays the word. A different tile compares texts: a
                // match adds 25 and ends the game once score reaches 100, a mismatch counts an
                // error; both post wrongAnswerRunnable after 1000 ms.
                if (3 == gameType || 5 == gameType || 8 == gameType) {
                    if (selectedViews.size() < 2) {
                        selectedViews.add((TextView) view);
                        if (selectedViews.size() < 2) {
                            view.startAnimation(flashAnimation);
                            soundPlayer.play(soundPlayer.streamIds[1], 1.0F, 1.0F, 1, 0, 1F);
                            playVoice(NativeMethodUtils.GeneralGetVoiceData(nativeHandle, selectedViews.get(0).getText().toString(), ""));
                            break;
                        }
                        if (selectedViews.get(0) == view) {
                            selectedViews.remove(1);
                            playVoice(NativeMethodUtils.GeneralGetVoiceData(nativeHandle, selectedViews.get(0).getText().toString(), ""));
                            break;
                        }
                        view.startAnimation(flashAnimation);
                        playVoice(NativeMethodUtils.GeneralGetVoiceData(nativeHandle, selectedViews.get(1).getText().toString(), ""));
                        if (selectedViews.get(0).getText().equals(((TextView) view).getText())) {
                            score += 25;
                            soundPlayer.play(soundPlayer.streamIds[2], 1.0F, 1.0F, 1, 0, 1F);
                            if (score < 100) {
                                // Removing before posting keeps at most one pending check on this
                                // view.
                                view.removeCallbacks(wrongAnswerRunnable);
                                view.postDelayed(wrongAnswerRunnable, 1000);
                            } else {
                                // Four matched pairs of 25 reach exactly 100.
                                score = 100;
                                scheduleNextRound(2000);
                            }
                        } else {
                            if (gates>=1) {
                                gateErrors[3-gates]++;
                            } else {
                                gateErrors[0]++;
                            }
                            soundPlayer.play(soundPlayer.streamIds[1], 1.0F, 1.0F, 1, 0, 1F);
                            view.removeCallbacks(wrongAnswerRunnable);
                            view.postDelayed(wrongAnswerRunnable, 1000);
                        }
                        return;
                    } else {
                        return;
                    }
                }
                // Correct target: +20; five hits give 100.
                if (sIndex == targetIndex) { // 判断是否打中目标
                    score += 20;
                    int loop = 0;
                    if (gameType == 0) {
                        // Game 0 passes -1 as the loop argument of the correct-answer effect, and
                        // the returned stream id goes to the drop task that stops or follows it.
                        loop = -1;
                    }
                    final int id =
                            soundPlayer.play(soundPlayer.streamIds[2], 1.0F, 1.0F, 1, loop, 1F);
                    // Blocks further taps until registerScreenReceiver re-enables rlbg.
                    findViewById(R.id.rlbg).setEnabled(false);
                    // Rounds 1 to 4: animate the hit and set up another round.
                    if (roundCount < 5) {
                        if (1 == gameType) {
                            view.setEnabled(false);
                            random.setSeed(SystemClock.elapsedRealtime());
                            for (int i = 0; i < 6; i++) {
                                // Rotation -1 marks every balloon not tappable while the hit
                                // balloon spins seven turns and fades over 2100 ms.
                                gameViews[i].setRotation(-1);
                            }
                            ObjectAnimator.ofFloat(view, "rotationY", 0, 7 * 360).setDuration(2100).start();
                            ObjectAnimator.ofFloat(view, "alpha", 1f, 0f).setDuration(2100).start();
                        } else if (2 == gameType) {
                            view.setEnabled(false);
                            random.setSeed(SystemClock.elapsedRealtime());
                            for (int i = 0; i < gameViews.length; i++) {
                                // A non-null tag makes every mole a miss until the next round.
                                gameViews[i].setTag(2);
                            }
                            ((TdishuView) view).playGif(1);
                            handler.removeCallbacksAndMessages(null);
                            handler.postDelayed(new NextRoundTask(this), 700);
                        } else if (gameType == 0) {
                            handler.removeCallbacksAndMessages(null);
                            handler.postDelayed(new TileDropTask(this, id), 10);
                        }
                        // In game 1, rlbg is now disabled, so registerScreenReceiver takes its
                        // TileRefresher branch and the prompt is replayed at once.
                        if (2 != gameType && gameType != 0) {
                            registerScreenReceiver();
                            playVoice(voiceData);
                        }
                    } else {
                        if (1 == gameType) {
                            for (int i = 0; i < 6; i++) {
                                // Stops each balloon's own pending tasks and sets rotation 1 so no
                                // balloon can be hit again while the winner spins five turns and
                                // grows to twice its size.
                                gameViews[i].getHandler().removeCallbacksAndMessages(null);
                                gameViews[i].setRotation(1);
                            }
                            view.setEnabled(false);
                            view.bringToFront();
                            ObjectAnimator.ofFloat(view, "rotationY", 0, 5 * 360).setDuration(2100).start();
                            ObjectAnimator.ofFloat(view, "scaleX", 1f, 2f).setDuration(2100).start();
                            ObjectAnimator.ofFloat(view, "scaleY", 1f, 2f).setDuration(2100).start();
                        } else if (2 == gameType) {
                            view.setEnabled(false);
                            ((TdishuView) view).playGif(1);
                            view.postDelayed(new CancelTileCallbacks(this), 200);
                        }
                        handler.removeCallbacksAndMessages(null);
                        if (gameType == 0) {
                            handler.postDelayed(new TileDropOnceTask(this, id), 10);
                        } else {
                            scheduleNextRound(2000);
                        }
                    }
                }else {
                    if (gates>=1) {
                        gateErrors[3-gates]++;
                    } else {
                        gateErrors[0]++;
                    }
                    if (2 == gameType) {
                        ((TdishuView) view).playGif(0);
                    } else {
                        view.startAnimation(shakeAnimation);
                    }
                    soundPlayer.play(soundPlayer.streamIds[1], 1.0F, 1.0F, 1, 0, 1F);
                }
                break;
            case R.id.vExit:
                onBackPressed();
                break;
            case R.id.vSound:
                // Replays the prompt only when the inherited effect player is not already playing.
                if (effectPlayer == null || effectPlayer.isPlaying() == false) {
                    playVoice(voiceData);
                }
                break;
        }

    }

    /**
     * Starts game type `type` from scratch: it hides and clears the previous game's clouds, strip
     * and views, makes a fresh sound pool, picks the target word, builds wordPool, reads the
     * prompt voice and loads that game's images, sounds and background music. Only when
     * isFirstLaunch is false does it also start the music, build the views and set up round 1.
     */
    void loadRound(int type) {
        // The bubble strip made for game 3 keeps id 1280 and is only hidden, so a later game 3 can
        // show it again.
        if (findViewById(1280) != null) {
            findViewById(1280).setVisibility(View.INVISIBLE);
        }
        if (nativeHandle == 0) {
            return;
        }
        findViewById(R.id.vyun1).setVisibility(View.INVISIBLE);
        findViewById(R.id.vyun2).setVisibility(View.INVISIBLE);
        findViewById(R.id.vyun1).setBackground(null);
        findViewById(R.id.vyun2).setBackground(null);
        if (findViewById(R.id.vyun1).getHandler() != null) {
            findViewById(R.id.vyun1).getHandler().removeCallbacksAndMessages(null);
        }
        if (effectPlayer != null) {
            effectPlayer.setOnCompletionListener(null);
        }
        roundCount = 0;
        score = 0;
        final RelativeLayout layout = findViewById(R.id.rlbg);
        if (soundPlayer != null) {
            soundPlayer.release();
            soundPlayer = null;
        }
        soundPlayer = new GameSoundPool();
        soundPlayer.setOnLoadCompleteListener(null);
        bgPlayer.reset();
        for (int i = 0; i < gameViews.length; i++) {
            if (gameViews[i] != null) {
                if (gameViews[i] instanceof TdishuView) {
                    ((TdishuView) gameViews[i]).release();
                }
                layout.removeView(gameViews[i]);
                gameViews[i] = null;
            }
            // Only game 2 allocates backgroundViews, so for other games there is nothing more to
            // remove.
            if (backgroundViews == null) {
                continue;
            }
            if (backgroundViews[i] != null) {
                layout.removeView(backgroundViews[i]);
            }
            backgroundViews[i] = null;
        }

        totalWords = NativeMethodUtils.GeneralGetTotalNum(nativeHandle);
        if (moduleId >= moduleDaDiShu) {
            // Game modules pick a random target; totalWords must be above 0 for nextInt.
            wordIndex = random.nextInt(totalWords);
        }
        targetWord = NativeMethodUtils.GeneralGetWordOne(nativeHandle, wordIndex);
        wordPool.clear();
        // MiaoHong modules first use the review file "fuxi." plus the "mhTag" extra, a list of
        // 2-byte word indices: a 10-byte file holds 5. "rw" mode creates the file when missing, so
        // it then reads as empty.
        if (moduleId <= moduleYinBiaoMiaoHong) {
            try {
                final RandomAccessFile fos = new RandomAccessFile(getExternalFilesDir(null) + "/fuxi." + getIntent().getStringExtra("mhTag"), "rw");
                try {
                    final int remainingItems = (int) fos.length() / 2;
                    if (remainingItems >= 1) {
                        for (int i = 0; i < remainingItems; i++) {
                            final String word = NativeMethodUtils.GeneralGetWordOne(nativeHandle, fos.readShort());
                            if (!word.equals(targetWord)) {
                                wordPool.add(word);
                            }
                        }
                    }
                } finally {
                    fos.close();
                }
            }
            catch (Exception e) {
                Log.e("TszGame", "reading review file failed", e);
            }
            // Tops the pool up with distinct words from the start of the word list until it holds
            // 12 or the list ends.
            if (wordPool.size() < 12) {
                for (int i = 0; i < totalWords; i++) {
                    final String word = NativeMethodUtils.GeneralGetWordOne(nativeHandle, i);
                    if (!word.equals(targetWord) && !wordPool.contains(word)) {
                        wordPool.add(word);
                    }
                    if (wordPool.size() >= 12) {
                        break;
                    }
                }
            }
        } else {
            // Game modules use every word except the target.
            for (int i = 0; i < totalWords; i++) {
                final String word = NativeMethodUtils.GeneralGetWordOne(nativeHandle, i);
                if (!word.equals(targetWord)) {
                    wordPool.add(word);
                }
            }
        }
        for (int i = 0; i < wordPool.size(); i++) {
            Log.e("xxxxxxxxxxxxxxxx", "als[" + i + "]=" + wordPool.get(i));
        }
        handler.removeCallbacksAndMessages(null);
        // Without content, the prompt is the target word's own audio. Otherwise the first line is
        // split at "||": the part after it is the first argument and the part before it the
        // second, so "ab||cd" passes "cd" and "ab"; the line must contain the separator, or
        // substring(0, -1) throws.
        String tts = NativeMethodUtils.GeneralGetContent(nativeHandle, wordIndex);
        if (tts == null) {
            voiceData = NativeMethodUtils.GeneralGetVoiceData(nativeHandle, targetWord, "");
        } else {
            String[] lines = tts.split("\\n");
            tts = lines[0];
            int pos = tts.indexOf("||");
            voiceData = NativeMethodUtils.GeneralGetVoiceData(nativeHandle, tts.substring(pos + 2), tts.substring(0, pos));
        }
        gameType = type;
        View v = findViewById(R.id.rlbg);
        v.setEnabled(true);
        // rlbg fills the screen and vbg takes the screen height before the per-game setup below
        // changes them.
        layoutPositions = defaultLayout;
        FrameLayout.LayoutParams rlParams = (FrameLayout.LayoutParams) v.getLayoutParams();
        rlParams.width = ScreenUtils.screenWidth;
        rlParams.height = ScreenUtils.screenHeight;
        v.requestLayout();
        v = findViewById(R.id.vbg);
        RelativeLayout.LayoutParams rlpParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
        rlpParams.height = ScreenUtils.screenHeight;
        switch (gameType) {
            // Game 1 makes rlbg two screen heights tall and loads six balloon colours into slots 0
            // to 5.
            case 1://气球
                layoutPositions = layoutCase1;
                layoutView(findViewById(R.id.vyun1), -169, 120, 169, 90, nativeHandle);
                layoutView(findViewById(R.id.vyun2), -169, 240, 169, 90, nativeHandle);
                findViewById(R.id.vyun1).setBackground(loadDrawable(nativeHandle, "游戏-云21", ""));
                findViewById(R.id.vyun2).setBackground(loadDrawable(nativeHandle, "游戏-云22", ""));
                // The first cloud starts from half the screen width and the second from 0; the
                // animator is reused by clearing it.
                if (vyunAnimator == null) {
                    vyunAnimator = new MarqueeAnimator(findViewById(R.id.vyun1), ScreenUtils.screenWidth / 2);
                } else {
                    vyunAnimator.clear().addView(findViewById(R.id.vyun1), ScreenUtils.screenWidth / 2);
                }
                vyunAnimator.addView(findViewById(R.id.vyun2), 0);
                vyunAnimator.start();
                v.setBackground(loadDrawable(nativeHandle, "游戏-气球-bg", ""));
                drawables[0] = loadDrawable(nativeHandle, "游戏-气球-粉色", "");
                drawables[1] = loadDrawable(nativeHandle, "游戏-气球-红色", "");
                drawables[2] = loadDrawable(nativeHandle, "游戏-气球-黄色", "");
                drawables[3] = loadDrawable(nativeHandle, "游戏-气球-蓝色", "");
                drawables[4] = loadDrawable(nativeHandle, "游戏-气球-绿色", "");
                drawables[5] = loadDrawable(nativeHandle, "游戏-气球-紫色", "");
                rlParams.height += ScreenUtils.screenHeight;
                findViewById(R.id.rlbg).requestLayout();
                soundPlayer.loadSound(voiceData, 0);
                // The music is written to the cache file here and only read by bgPlayer further
                // down.
                saveBackgroundMusic(NativeMethodUtils.GeneralGetVoiceData(nativeHandle, "打气球-背景音效", ""));
                soundPlayer.loadSound(NativeMethodUtils.GeneralGetVoiceData(nativeHandle, "打气球-答错音效", ""), 2);
                soundPlayer.loadSound(NativeMethodUtils.GeneralGetVoiceData(nativeHandle, "打气球-答对音效", ""), 0);
                break;

            case 2://地鼠
                layoutPositions = layoutCase2;
                layoutView(findViewById(R.id.vyun1), -169, 10, 169, 90, nativeHandle);
                layoutView(findViewById(R.id.vyun2), -169, 60, 169, 90, nativeHandle);
                findViewById(R.id.vyun1).setBackground(loadDrawable(nativeHandle, "游戏-云31", ""));
                findViewById(R.id.vyun2).setBackground(loadDrawable(nativeHandle, "游戏-云32", ""));
                if (vyunAnimator == null) {
                    vyunAnimator = new MarqueeAnimator(findViewById(R.id.vyun1), ScreenUtils.screenWidth / 2);
                } else {
                    vyunAnimator.clear().addView(findViewById(R.id.vyun1), ScreenUtils.screenWidth / 2);
                }
                vyunAnimator.addView(findViewById(R.id.vyun2), 0);
                vyunAnimator.start();
                v.setBackground(loadDrawable(nativeHandle, "游戏-地鼠-bg", ""));
                drawables[0] = loadDrawable(nativeHandle, "游戏-地鼠前景", "");
                soundPlayer.loadSound(voiceData, 0);
                saveBackgroundMusic(NativeMethodUtils.GeneralGetVoiceData(nativeHandle, "打地鼠-背景音效", ""));
                soundPlayer.loadSound(NativeMethodUtils.GeneralGetVoiceData(nativeHandle, "打地鼠-答错音效", ""), 2);
                soundPlayer.loadSound(NativeMethodUtils.GeneralGetVoiceData(nativeHandle, "打地鼠-答对音效", ""), 0);
                break;
            // Game 3 lays a 1280 by 200 strip cut from its background at y 275 over the tiles; the
            // source image must be at least 1280 wide and 475 tall or createBitmap throws.
            case 3://泡泡
                layoutPositions = layoutCase3;
                layoutView(findViewById(R.id.vyun1), -169, 10, 169, 90, nativeHandle);
                layoutView(findViewById(R.id.vyun2), -169, 60, 169, 90, nativeHandle);
                findViewById(R.id.vyun1).setBackground(loadDrawable(nativeHandle, "游戏-云71", ""));
                findViewById(R.id.vyun2).setBackground(loadDrawable(nativeHandle, "游戏-云72", ""));
                if (vyunAnimator == null) {
                    vyunAnimator = new MarqueeAnimator(findViewById(R.id.vyun1), ScreenUtils.screenWidth / 2);
                } else {
                    vyunAnimator.clear().addView(findViewById(R.id.vyun1), ScreenUtils.screenWidth / 2);
                }
                vyunAnimator.addView(findViewById(R.id.vyun2), 0);
                vyunAnimator.start();
                v.setBackground(loadDrawable(nativeHandle, "游戏-气泡-bg", ""));
                // 从背景图截取的一条前景层
                if (findViewById(1280) == null) {
                    final TflowView tflowView = new TflowView(this);
                    tflowView.setId(1280);
                    Bitmap bitmap = Bitmap.createBitmap(loadImage(nativeHandle, "游戏-气泡-bg", ""), 0, 275, 1280, 200);
                    tflowView.setBackground(new BitmapDrawable(getResources(), bitmap));
                    tflowView.setOnClickListener(null);
                    ((RelativeLayout) findViewById(R.id.rlbg)).addView(tflowView);
                    layoutView(tflowView, 0, 275, bitmap.getWidth(), bitmap.getHeight(), nativeHandle);
                } else {
                    findViewById(1280).setVisibility(View.VISIBLE);
                }
                // Keeps the sound and exit buttons above the strip just added.
                findViewById(R.id.vSound).bringToFront();
                findViewById(R.id.vExit).bringToFront();
                drawables[0] = loadDrawable(nativeHandle, "游戏-气泡-鱼1", "");
                drawables[1] = loadDrawable(nativeHandle, "游戏-气泡-鱼2", "");
                drawables[2] = loadDrawable(nativeHandle, "游戏-气泡-鱼3", "");
                drawables[3] = loadDrawable(nativeHandle, "游戏-气泡-鱼4", "");
                drawables[4] = loadDrawable(nativeHandle, "游戏-气泡-鱼5", "");
                drawables[6] = loadDrawable(nativeHandle, "游戏-气泡-粉色", "");
                soundPlayer.loadSound(voiceData, 0);
                saveBackgroundMusic(NativeMethodUtils.GeneralGetVoiceData(nativeHandle, "高级贝壳-背景音效", ""));
                soundPlayer.loadSound(NativeMethodUtils.GeneralGetVoiceData(nativeHandle, "高级贝壳-答错音效", ""), 2);
                soundPlayer.loadSound(NativeMethodUtils.GeneralGetVoiceData(nativeHandle, "高级贝壳-答对音效", ""), 0);
                break;
            case 4://找相同
                layoutPositions = layoutCase4;
                layoutView(findViewById(R.id.vyun1), -169, 50, 169, 90, nativeHandle);
                layoutView(findViewById(R.id.vyun2), -169, 120, 169, 90, nativeHandle);
                findViewById(R.id.vyun1).setBackground(loadDrawable(nativeHandle, "游戏-云41", ""));
                findViewById(R.id.vyun2).setBackground(loadDrawable(nativeHandle, "游戏-云42", ""));
                if (vyunAnimator == null) {
                    vyunAnimator = new MarqueeAnimator(findViewById(R.id.vyun1), ScreenUtils.screenWidth / 2);
                } else {
                    vyunAnimator.clear().addView(findViewById(R.id.vyun1), ScreenUtils.screenWidth / 2);
                }
                vyunAnimator.addView(findViewById(R.id.vyun2), 0);
                vyunAnimator.start();
                v.setBackground(loadDrawable(nativeHandle, "游戏-找相同-bg", ""));
                drawables[0] = loadDrawable(nativeHandle, "游戏-找相同-螃蟹", "");
                drawables[1] = loadDrawable(nativeHandle, "游戏-找相同-篓子", "");
                soundPlayer.loadSound(voiceData, 0);
                saveBackgroundMusic(NativeMethodUtils.GeneralGetVoiceData(nativeHandle, "中级贝壳-背景音效", ""));
                soundPlayer.loadSound(NativeMethodUtils.GeneralGetVoiceData(nativeHandle, "中级贝壳-答错音效", ""), 2);
                soundPlayer.loadSound(NativeMethodUtils.GeneralGetVoiceData(nativeHandle, "中级贝壳-答对音效", ""), 0);

                break;
            case 5://水果
                layoutPositions = layoutCase3;
                layoutView(findViewById(R.id.vyun1), -169, 5, 169, 90, nativeHandle);
                layoutView(findViewById(R.id.vyun2), -169, 20, 169, 90, nativeHandle);
                findViewById(R.id.vyun1).setBackground(loadDrawable(nativeHandle, "游戏-云21", ""));
                findViewById(R.id.vyun2).setBackground(loadDrawable(nativeHandle, "游戏-云22", ""));
                if (vyunAnimator == null) {
                    vyunAnimator = new MarqueeAnimator(findViewById(R.id.vyun1), ScreenUtils.screenWidth / 2);
                } else {
                    vyunAnimator.clear().addView(findViewById(R.id.vyun1), ScreenUtils.screenWidth / 2);
                }
                vyunAnimator.addView(findViewById(R.id.vyun2), 0);
                vyunAnimator.start();
                v.setBackground(loadDrawable(nativeHandle, "游戏-对对碰-bg", ""));
                drawables[0] = loadDrawable(nativeHandle, "游戏-水果-苹果", "");
                drawables[1] = loadDrawable(nativeHandle, "游戏-水果-梨子", "");
                drawables[2] = loadDrawable(nativeHandle, "游戏-水果-桃子", "");
                drawables[3] = loadDrawable(nativeHandle, "游戏-水果-芒果", "");
                drawables[4] = loadDrawable(nativeHandle, "游戏-水果-橘子", "");
                drawables[6] = loadDrawable(nativeHandle, "游戏-对对碰-字bg", "");
                soundPlayer.loadSound(voiceData, 0);
                saveBackgroundMusic(NativeMethodUtils.GeneralGetVoiceData(nativeHandle, "高级水果-背景音效", ""));
                soundPlayer.loadSound(NativeMethodUtils.GeneralGetVoiceData(nativeHandle, "高级水果-答错音效", ""), 2);
                soundPlayer.loadSound(NativeMethodUtils.GeneralGetVoiceData(nativeHandle, "高级水果-答对音效", ""), 0);
                break;
            // Game 6 has no clouds and starts TszGameFlipTask after 700 ms.
            case 6:
                layoutPositions = layoutCase6;
                findViewById(R.id.vyun1).postDelayed(new TszGameFlipTask(this), 700);
                v.setBackground(loadDrawable(nativeHandle, "游戏-菜果园-bg", ""));
                drawables[0] = loadDrawable(nativeHandle, "游戏-菜果-菠萝", "");
                drawables[1] = loadDrawable(nativeHandle, "游戏-菜果-草莓", "");
                drawables[2] = loadDrawable(nativeHandle, "游戏-菜果-南瓜", "");
                drawables[3] = loadDrawable(nativeHandle, "游戏-菜果-西瓜", "");
                drawables[4] = loadDrawable(nativeHandle, "游戏-菜果-番茄", "");
                drawables[6] = loadDrawable(nativeHandle, "游戏-找相同-篓子", "");
                soundPlayer.loadSound(voiceData, 0);
                saveBackgroundMusic(NativeMethodUtils.GeneralGetVoiceData(nativeHandle, "中级水果-背景音效", ""));
                soundPlayer.loadSound(NativeMethodUtils.GeneralGetVoiceData(nativeHandle, "中级水果-答错音效", ""), 2);
                soundPlayer.loadSound(NativeMethodUtils.GeneralGetVoiceData(nativeHandle, "中级水果-答对音效", ""), 0);
                break;
            case 7://玩具
                layoutPositions = layoutCase6;
                layoutView(findViewById(R.id.vyun1), -169, 10, 169, 90, nativeHandle);
                layoutView(findViewById(R.id.vyun2), -169, 50, 169, 90, nativeHandle);
                findViewById(R.id.vyun1).setBackground(loadDrawable(nativeHandle, "游戏-云21", ""));
                findViewById(R.id.vyun2).setBackground(loadDrawable(nativeHandle, "游戏-云22", ""));
                if (vyunAnimator == null) {
                    vyunAnimator = new MarqueeAnimator(findViewById(R.id.vyun1), ScreenUtils.screenWidth / 2);
                } else {
                    vyunAnimator.clear().addView(findViewById(R.id.vyun1), ScreenUtils.screenWidth / 2);
                }
                vyunAnimator.addView(findViewById(R.id.vyun2), 0);
                vyunAnimator.start();
                v.setBackground(loadDrawable(nativeHandle, "游戏-玩具-bg", ""));
                drawables[0] = loadDrawable(nativeHandle, "游戏-玩具-车1", "");
                drawables[1] = loadDrawable(nativeHandle, "游戏-玩具-车2", "");
                drawables[2] = loadDrawable(nativeHandle, "游戏-玩具-车3", "");
                drawables[3] = loadDrawable(nativeHandle, "游戏-玩具-车4", "");
                drawables[4] = loadDrawable(nativeHandle, "游戏-玩具-车5", "");
                drawables[6] = loadDrawable(nativeHandle, "游戏-玩具-箱", "");
                soundPlayer.loadSound(voiceData, 0);
                saveBackgroundMusic(NativeMethodUtils.GeneralGetVoiceData(nativeHandle, "中级玩具-背景音效", ""));
                soundPlayer.loadSound(NativeMethodUtils.GeneralGetVoiceData(nativeHandle, "中级玩具-答错音效", ""), 2);
                soundPlayer.loadSound(NativeMethodUtils.GeneralGetVoiceData(nativeHandle, "中级玩具-答对音效", ""), 0);
                break;
            // Game 8 has no clouds.
            case 8://小鸟
                layoutPositions = layoutCase3;
                v.setBackground(loadDrawable(nativeHandle, "游戏-小鸟-bg", ""));
                drawables[0] = loadDrawable(nativeHandle, "游戏-小鸟1", "");
                drawables[1] = loadDrawable(nativeHandle, "游戏-小鸟2", "");
                drawables[2] = loadDrawable(nativeHandle, "游戏-小鸟3", "");
                drawables[3] = loadDrawable(nativeHandle, "游戏-小鸟4", "");
                drawables[4] = loadDrawable(nativeHandle, "游戏-小鸟5", "");
                drawables[6] = loadDrawable(nativeHandle, "游戏-小鸟-字bg", "");
                soundPlayer.loadSound(voiceData, 0);
                saveBackgroundMusic(NativeMethodUtils.GeneralGetVoiceData(nativeHandle, "高级小鸟-背景音效", ""));
                soundPlayer.loadSound(NativeMethodUtils.GeneralGetVoiceData(nativeHandle, "高级小鸟-答错音效", ""), 2);
                soundPlayer.loadSound(NativeMethodUtils.GeneralGetVoiceData(nativeHandle, "高级小鸟-答对音效", ""), 0);
                break;
            // Game 0 and unknown types use a single cloud.
            default:
                layoutPositions = defaultLayout;
                layoutView(findViewById(R.id.vyun1), -169, 10, 169, 90, nativeHandle);
                findViewById(R.id.vyun1).setBackground(loadDrawable(nativeHandle, "游戏-云1", ""));
                if (vyunAnimator == null) {
                    vyunAnimator = new MarqueeAnimator(findViewById(R.id.vyun1), ScreenUtils.screenWidth / 2);
                } else {
                    vyunAnimator.clear().addView(findViewById(R.id.vyun1), ScreenUtils.screenWidth / 2);
                }
                vyunAnimator.start();

                v.setBackground(loadDrawable(nativeHandle, "游戏-苹果-bg", ""));
                drawables[0] = loadDrawable(nativeHandle, "游戏-水果-苹果", "");
                drawables[1] = loadDrawable(nativeHandle, "游戏-水果-梨子", "");
                drawables[2] = loadDrawable(nativeHandle, "游戏-水果-桃子", "");
                drawables[3] = loadDrawable(nativeHandle, "游戏-水果-芒果", "");
                drawables[4] = loadDrawable(nativeHandle, "游戏-水果-橘子", "");
                soundPlayer.loadSound(voiceData, 0);
                saveBackgroundMusic(NativeMethodUtils.GeneralGetVoiceData(nativeHandle, "摘苹果-背景音效", ""));
                soundPlayer.loadSound(NativeMethodUtils.GeneralGetVoiceData(nativeHandle, "摘苹果-答错音效", ""), 2);
                soundPlayer.loadSound(NativeMethodUtils.GeneralGetVoiceData(nativeHandle, "摘苹果-答对音效", ""), 0);
                break;
        }
        // TszGameWinSoundTask runs after 3000 ms, or 10 ms while isFirstLaunch is true.
        int loop = 3000;
        if (isFirstLaunch) {
            loop = 10;
        }
        findViewById(R.id.vyun2).postDelayed(new TszGameWinSoundTask(this), loop);
        // The sound button stays hidden except in games 0 to 2.
        v = findViewById(R.id.vSound);
        v.setVisibility(View.INVISIBLE);
        v.setBackground(buildStateDrawable(nativeHandle, "游戏-发音", "游戏-发音-d"));
        layoutView(v, 4, 6, 100, -100, nativeHandle);
        v.setOnClickListener(this);
        v = findViewById(R.id.vExit);
        v.setBackground(buildStateDrawable(nativeHandle, "游戏-关闭", "游戏-关闭-d"));
        layoutView(v, 1090, 6, 100, -100, nativeHandle);
        v.setOnClickListener(this);

        // The music must be prepared from the cache file written above, and buildViews must run
        // before registerScreenReceiver because the latter fills the views the former creates.
        if (!isFirstLaunch) {
            bgPlayer.reset();
            bgPlayer.setLooping(true);
            bgPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            try {
                bgPlayer.setDataSource(getExternalCacheDir() + "/gamebg.mp3");
                bgPlayer.prepareAsync();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            buildViews(gameType);
            registerScreenReceiver();
        }
        if (gameType < 3) {
            findViewById(R.id.vSound).setVisibility(View.VISIBLE);
            if (!isFirstLaunch) {
                // Games 0 to 2 run TszGameStartTask 700 ms later.
                handler.postDelayed(new TszGameStartTask(this), 700);
            }
        }
        if (4 == gameType || 3 == gameType || 8 == gameType || 7 == gameType) {
            if (findViewById(R.id.vbg).getHandler() != null) {
                findViewById(R.id.vbg).getHandler().removeCallbacksAndMessages(findViewById(R.id.vbg));
            }
            // Games 3, 4, 7 and 8 start TileShaker on vbg after 500 ms.
            findViewById(R.id.vbg).postDelayed(new TileShaker(this), 500);
        }
        if (3 == gameType || 5 == gameType || 8 == gameType) {
            flashAnimation.setFlashListener(new TileColorListener(this));
        }
    }

    /**
     * Back only leaves when TheGJYB.phase is 0 or no gates remain, returning zero for all three
     * scores; otherwise it is ignored.
     */
    @Override
    public void onBackPressed() {
        if (TheGJYB.phase==0 || gates==0) {
            resultIntent.putExtra("score0", 0);
            resultIntent.putExtra("score1", 0);
            resultIntent.putExtra("score2",0);
            setResult(RESULT_OK, resultIntent);
            finish();
            overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
        }
    }

    /**
     * Shared MatchChecker instance, posted 1000 ms after a second pick in games 3, 5 and 8, for
     * both matches below 100 points and mismatches.
     */
    private Runnable wrongAnswerRunnable = new MatchChecker(this);
}
