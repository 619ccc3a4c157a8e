/*
 * Plays a list of audio tracks in one of two modes, "talk" or "sing", chosen from the launching
 * intent's action, and drives a separate AudioPlayerService by sending it startService intents
 * with an integer "MSG" code: 1 plays the file in "FN", 2 toggles play and pause, 3 stops. Track
 * paths are first read from the StudyProvider book table into pathList, either for a whole class
 * or for one downloaded file. AudioUtil later turns them into the AudioItem playlist.
 * currentIndex, isPlaying, isFirstPlay and canPlayPause are shared by the click handlers, the
 * helper listener classes and the UI refresh methods, so each method that moves currentIndex also
 * refreshes the seek bar, lyrics and list selection. Progress and completion come back through
 * local broadcasts, and screen on and off through system broadcasts, both delivered to one
 * receiver that is registered in onCreate and unregistered in onDestroy.
 */
package com.dravanix.app.audioplay;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dravanix.R;
import com.dravanix.app.ImageCallback;
import com.dravanix.app.ImageLoader;
import com.dravanix.common.utils.AppConstants;
import com.dravanix.common.utils.DbUtils;
import com.dravanix.common.utils.NetworkUtils;
import com.dravanix.common.utils.PrefsUtils;
import com.dravanix.common.utils.ScreenUtils;
import com.dravanix.db.StudyProvider;
import com.dravanix.service.AudioPlayerService;
import com.dravanix.ui.GifImageView;
import com.dravanix.ui.ImageUtils;
import com.dravanix.ui.ViewInflater;
import com.dravanix.ui.adapter.PlayModeAdapter;
import com.dravanix.ui.adapter.PlaylistAdapter;
import com.dravanix.ui.myControl.AudioLrcView;
import com.dravanix.ui.sound.ClickSoundHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The helper listener and runnable classes are built with this activity and read its
 * package-private fields, so changing a field's visibility or type affects them too.
 */
@SuppressLint("NewApi")
public class AudioPlayActivity extends AudioBaseActivity implements View.OnClickListener {

    protected int unusedIndex;
    Context context;
    private boolean isTalkMode = false;
    /**
     * Background bitmap for the frame layout, taken from coverFlow in initViews.
     */
    Bitmap backgroundBitmap;
    /**
     * Time in milliseconds at which onCreate finished its setup.
     */
    long startTime2 = 0;
    
    /**
     * A single receiver instance serves both the local broadcast registration and the system
     * screen-broadcast registration in resetFirstRun.
     */
    private BroadcastReceiver playerReceiver = new AudioProgressReceiver(this);
    
    private ImageButton closeButton;
    /**
     * Each entry is either the track name, AudioSeparator.SEPARATOR and the file path, the name
     * followed only by the separator (for rows with isupdata 1), or a bare file path from
     * loadFilePlaylist.
     */
    List<String> pathList = new ArrayList<String>();
    HashMap<String, String> nameToPathMap = new HashMap<String,String>();
    /**
     * Cursor readers depend on this order: index 0 is name, 1 is path, 3 is isupdata.
     */
    String[] queryColumns = new String[] {"name", "path", "isdownload","isupdata"};
    /**
     * Shelf type from the intent; it filters the database queries and becomes studyRecord's
     * description, which is part of the preference keys for play mode and saved position.
     */
    private String shelfType = null;
    /** 底部按钮 播放 及 播放模式 */
    ImageButton playButton;
    ImageButton modeButton;
    /**
     * Values 0 to 4 select the mode icon in updatePlayModeIcon; any other value leaves the icon
     * unchanged.
     */
    protected int playModeIndex;
    
    ListView listView;
    AudioLrcView lrcView;
    SeekBar seekBar;
    /** 当前播放时间及时间总长度 */
    TextView currentTimeView, totalTimeView;
    
    private Handler uiHandler = new Handler();
    // 播放列表
    ArrayList<AudioItem> playlist = new ArrayList<AudioItem>();

    /**
     * Index into playlist; -1 makes the UI refresh methods return at once, and a value equal to
     * the playlist size is treated as "past the end".
     */
    int currentIndex = 0;
    /**
     * Whether the play button currently means "pause"; playPauseClick flips it and updatePlayerUi
     * sets it to true.
     */
    boolean isPlaying = true;
    
    // 点击播放按钮时的标志
    boolean isFirstPlay = true;
    int unusedCounter = 0;
    /**
     * True until the play button is pressed once with a non-empty list: that first press goes
     * through playFile, every later press through playPauseClick.
     */
    boolean canPlayPause = true;

    PlaylistAdapter playlistAdapter;
    /**
     * onPause writes the saved position only while this is not -1.
     */
    int savedIndex = 0;

    int unusedPosition = 0;
    SoundPool soundPool = null;
    private String playType;

    /**
     * Receives the what=2 message posted by loadPlaylistIfEmpty once the playlist has been built.
     */
    PlayHandler playerHandler = new PlayHandler(this);
    boolean refreshEnabled = true;
    ImageLoader coverLoader = new ImageLoader();
    AbsListView.OnScrollListener scrollListener = new PlaylistScrollListener(this);
    ImageCallback imageCallback = new DownloadImageCallback(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_play);
        context = this;
        // -1, the default, means the activity was opened for a single file, so it reads FileName
        // and schedules an automatic play below.
        int controlType = getIntent().getIntExtra("ControlType", -1);
        shelfType = getIntent().getStringExtra("ShelfType");
        
        // The description set here is read back by updatePlayModeIcon, restorePosition and onPause
        // to build their preference keys, so it must be set before any of them runs.
        studyRecord.setDescription(shelfType);

        // The action picks the mode: "com.dravanix.action.AUDIOPLAY" means talk, anything else sing.
        // initViews reads isTalkMode and playType, so they must be set before it runs.
        if (getIntent().getAction().equals("com.dravanix.action.AUDIOPLAY"))
        {
        	isTalkMode = true;
        	playType = "talk";
        }else{
        	isTalkMode = false;
        	playType = "sing";
        }
        
        // The single-file query keeps only downloaded rows whose file exists, while the class
        // query lists every row of the selected class that matches the search keyword.
        if (controlType == -1)
        {
            String fileName = getIntent().getStringExtra("FileName");
            loadFilePlaylist(shelfType, fileName);
        }
        else
        {
            loadClassPlaylist(shelfType);
        }

        // initViews builds the GifImageView player and modeButton, so updatePlayModeIcon and every
        // later call that touches player must come after it.
        initViews();
        updatePlayModeIcon();
        initSoundPool();

        new Thread(new DeferredUpdateRunnable(this)).start();
        
        startTime2 = System.currentTimeMillis();
        
        // 未指定ControlType时延时自动播放
        if (-1 == controlType) {
			// Simulates a play button press 700 ms after start, but only in single-file mode.
			playButton.postDelayed(new PlayButtonClickRunnable(this),
					700);
		}
        // Despite its name, this registers the progress and screen receivers.
        resetFirstRun();
        //记录事件
        AppConstants.recordEvent(AppConstants.eventName);

    }

    /**
     * Draws the drawable at its intrinsic size into a new bitmap. Opaque drawables use RGB_565,
     * which takes two bytes per pixel instead of four. A drawable without an intrinsic size
     * reports -1, which Bitmap.createBitmap rejects.
     */
    private Bitmap toBitmap(Drawable drawable) {
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        Bitmap.Config format = drawable.getOpacity() != PixelFormat.OPAQUE ? 
                Bitmap.Config.ARGB_8888: Bitmap.Config.RGB_565;
        Bitmap bitmap = Bitmap.createBitmap(width, height, format);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Scales a resource image to the requested pixel size by scaling each axis separately, so the
     * aspect ratio can change. For example, a 20x20 source requested at 40x30 uses factors 2.0 and
     * 1.5.
     */
    private Drawable scaledDrawable(int resId, int width, int height) {
        Drawable sourceDrawable = resources.getDrawable(resId);
        Bitmap sourceBitmap = toBitmap(sourceDrawable);
        Matrix matrix = new Matrix();
        int sourceWidth = sourceDrawable.getIntrinsicWidth();
        int sourceHeight = sourceDrawable.getIntrinsicHeight();
        matrix.postScale((float)width / sourceWidth, (float)height / sourceHeight);
        Bitmap scaledBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceWidth, sourceHeight, matrix, true);
        return new BitmapDrawable(scaledBitmap);
    }
    
    /**
     * Recycling twice is avoided by the isRecycled check; after recycling, the bitmap must not be
     * drawn again.
     */
    void recycleBitmap(Bitmap bit) {
        if (!bit.isRecycled()) {
            bit.recycle();
            System.gc();
        }
    }

    /**
     * Refreshes the controls for the track at currentIndex. With resetProgress true, the button
     * shows the start icon and the time and progress go back to zero; otherwise it shows the pause
     * icon. Either way isPlaying becomes true. The duration is read from the file, so the seek bar
     * maximum matches the real audio length.
     */
    void updatePlayerUi(boolean resetProgress) {
        if (currentIndex == -1) {
            return;
        }
        int playlistSize = playlist.size();
        // For example, with 3 tracks and currentIndex 3, playback has run past the end, so the
        // lyrics and times are cleared instead of reading playlist.get(3).
        if (playlistSize == 0 || currentIndex == playlistSize) {
            // 播放器末尾或播放列表为空
            AudioLrcView.setLrcText(null);
            totalTimeView.setText(AudioUtil.formatTime(0D));
            seekBar.setProgress(0);
            seekBar.setMax(0);
            if (lrcView.getVisibility() == View.VISIBLE) {
            lrcView.resetLines();
            lrcView.resetScroll();
            lrcView.postInvalidate();
            }
            return;
        }
        if (resetProgress) {
            playButton.setImageResource(R.drawable.play_start_selector);
            seekBar.setProgress(0);
            currentTimeView.setText(AudioUtil.formatTime(0D));
        } else {
            playButton.setImageResource(R.drawable.play_pause_selector);
        }
        isPlaying = true;
        AudioItem playItem = playlist.get(currentIndex);
        loadLyric(playItem.getUrl());

        int duration = AudioUtil.getAudioDuration(playItem.getUrl());
        totalTimeView.setText(AudioUtil.formatTime(duration));
        seekBar.setMax(duration);

        playlistAdapter.setSelectedPosition(currentIndex);
        playlistAdapter.setSelectedName(playItem.getTitle());
        playlistAdapter.notifyDataSetChanged();
        seekBar.setProgress(0);
        // Lyrics are reloaded and scrolled to the top only when the lyric view is shown.
        if (lrcView.getVisibility() == View.VISIBLE) {
            loadLyric(playItem.getUrl());
            lrcView.resetLines();
            lrcView.resetScroll();
            lrcView.postInvalidate();
        }
    }
    
    /**
     * Moves the list selection to currentIndex and shows that track as stopped: isPlaying becomes
     * false, the times are reset, and the lyric view is reset whether or not it is visible. The
     * isLast flag picks an icon, but that icon is replaced on the next lines.
     */
    void selectCurrentTrack(boolean isLast) {
        if (currentIndex == -1) {
            return;
        }
        int size = playlist.size();
        if (size == 0 || currentIndex == size) {
            // 播放器末尾或播放列表为空
            AudioLrcView.setLrcText(null);
            totalTimeView.setText(AudioUtil.formatTime(0D));
            seekBar.setProgress(0);
            seekBar.setMax(0);
            lrcView.resetLines();
            lrcView.resetScroll();
            lrcView.postInvalidate();
            return;
        }
        listView.setSelection(currentIndex);
        if (isLast) {
            playButton.setImageResource(R.drawable.play_start_selector);
        } else {
            playButton.setImageResource(R.drawable.play_pause_selector);
        }
        // This assignment runs after the isLast choice, so the button always ends on
        // play_start_normal here.
        playButton.setImageResource(R.drawable.play_start_normal);
        isPlaying = false;
        AudioItem playItem = playlist.get(currentIndex);

        loadLyric(playItem.getUrl());
        int duration = AudioUtil.getAudioDuration(playItem.getUrl());
        currentTimeView.setText(AudioUtil.formatTime(0D));
        totalTimeView.setText(AudioUtil.formatTime(duration));
        playlistAdapter.setSelectedPosition(currentIndex);
        playlistAdapter.setSelectedName(playItem.getTitle());
        playlistAdapter.notifyDataSetInvalidated();
        seekBar.setMax(duration);
        seekBar.setProgress(0);

        lrcView.resetLines();
        lrcView.resetScroll();
        lrcView.postInvalidate();
    }

    /**
     * Builds pathList for a class listing. The filter is type equals the given type, class equals
     * the stored ClassSelect value divided by two (for example 5 gives "2"), and name like
     * "%keyword%". The keyword is passed as a selection argument, not joined into the SQL.
     */
    private void loadClassPlaylist(String type) {
        pathList.clear();
        String where = DbUtils.equalsClause("type", type);
        where = where + " and " + DbUtils.equalsClause("class", String.valueOf(PrefsUtils.getInt(this, "ClassSelect") / 2));
        where = where + " and " + "name" + "  like ?";
        String[] selectionArgs = new String[] {"%" + AppConstants.searchKeyword + "%"};
        Cursor cursor = getContentResolver().query(StudyProvider.bookUri, queryColumns, where, selectionArgs, null);
        if (cursor.getCount() != 0) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0) + AudioSeparator.SEPARATOR + cursor.getString(1);
                // Rows with isupdata 1 keep only the name and separator, without a path; playFile
                // later resolves such entries by name.
                if(cursor.getInt(3)==1){
                    path = cursor.getString(0)+AudioSeparator.SEPARATOR;
                }
                pathList.add(path);
            }
        }
        cursor.close();
    }
    
    /**
     * Builds pathList for one downloaded file of the given type. Rows whose path does not exist on
     * disk are skipped, so a deleted download yields an empty list.
     */
    private void loadFilePlaylist(String classType, String fileName) {
        pathList.clear();
        String where = DbUtils.equalsClause("type", classType)
                + " and " + DbUtils.equalsClause("path", fileName)
                + " and " + DbUtils.equalsClause("isdownload",
                        String.valueOf(1))
                + "group by " + "name";
        Cursor cursor = getContentResolver().query(StudyProvider.bookUri, queryColumns, where, null, null);
        if (cursor.getCount() != 0) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(1);
                File file = new File(path);
                // The existence check uses the path column even for rows that are then stored as
                // name plus separator.
                if (file.exists()) {
                    if(cursor.getInt(3)==1){
                        path = cursor.getString(0)+AudioSeparator.SEPARATOR;
                    }
                    pathList.add(path);
                }
            }
        }
        cursor.close();
    }
    
	/**
	 * 启动播放服务播放音乐
	 * 
	 * @param filePath
	 * 
	 */
    final void playFile(String filePath) {
       String nextUrl = filePath;
       
        if (filePath.contains(currentAudioPath)) {
            // For example, a filePath that is currentAudioPath followed by "abc" yields the name
            // "abc".
            String urlPath = filePath.substring(currentAudioPath.length(),
                    filePath.length());
            urlPath = lookupPathByName(urlPath);
            // The lookup result is rejected when it is null, empty or the literal text "null".
            if (urlPath != null && !urlPath.equals("") && !"null".equals(urlPath)) {
                String lrcText = AudioUtil.getLyricsText(urlPath);
                if(lrcText!=null)
                	lrcView.setVisibility(View.VISIBLE);
                playButton.setImageResource(R.drawable.play_pause_selector);
                AudioLrcView.setLrcText(lrcText);
                lrcView.loadLrc();
                nextUrl = urlPath;
            } else {
                // Offline with no local copy: the UI resets to the start state and the service is
                // stopped, so nothing keeps playing the previous track.
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    showNetworkError();
                    updatePlayerUi(true);
                    if (player.isPlaying())
                        player.pause();
                    lrcView.setVisibility(View.GONE);
                    stopPlayerService();
                    return;
                }
                lrcView.setVisibility(View.GONE);
                String name = (playlist.get(currentIndex)).getTitle();
                stopPlayerService();
                // The task receives both the remote path and the track title, and the method
                // returns on either outcome without sending MSG 1.
                AudioUrlCheckTask async = new AudioUrlCheckTask(this);
                if (!async.execute(filePath, name).equals("success")) {
                    return;
                }
                return;
            }
        } else {
            String lrcText = AudioUtil.getLyricsText(filePath);
            playButton.setImageResource(R.drawable.play_pause_selector);
            if (lrcText != null) {
            	 lrcView.setVisibility(View.VISIBLE);
                AudioLrcView.setLrcText(lrcText);
                lrcView.loadLrc();
            }
        }
        
        Intent intent = new Intent();
        intent.putExtra("MSG", 1);
        intent.putExtra("FN", nextUrl);
        intent.setClass(context, AudioPlayerService.class);
        
        // The animation is paused before it is started, so it restarts for the new track even if
        // it was already running.
        startService(intent);
        if (player.isPlaying())
            player.pause();
        player.start();
    }
    /**
     * Returns the path column of the row whose name equals the given name and whose isupdata is
     * like 1, using DbUtils.queryString.
     */
    private String lookupPathByName(String name){
		String where = DbUtils.equalsClause("name", name);
		where += " and " + DbUtils.likeClause("isupdata", String.valueOf(1));
        return DbUtils.queryString(this, StudyProvider.bookUri, new String[] {"path"},"path", where);
    }
    
    private void updatePlayModeIcon() {
        // Reads the play mode saved for this shelf type; the popup in playMode numbers its modes
        // from 1 to 5 instead.
        playModeIndex = PrefsUtils.getInt(context, "AudioPM_"+studyRecord.getDescription()+"PlayMod");
        switch (playModeIndex) {
            case 0:
                modeButton.setImageDrawable(resources.getDrawable(R.drawable.play_one_selector));
                break;
            case 1:
                modeButton.setImageDrawable(resources.getDrawable(R.drawable.play_one_loop_selector));
                break;
            case 2:
                modeButton.setImageDrawable(resources.getDrawable(R.drawable.play_order_selector));
                break;
            case 3:
                modeButton.setImageDrawable(resources.getDrawable(R.drawable.play_loop_selector));
                break;
            case 4:
                modeButton.setImageDrawable(resources.getDrawable(R.drawable.play_random_selector));
                break;
            default:
                break;
        }
    }
    
    /**
     * Gives the playlist adapter a callback into this activity; playlistAdapter must already exist
     * when this runs.
     */
    final void bindAdapterListener() {
        playlistAdapter.audioPlayer = new ActivityCallbackListener(this);
    }
    
    /**
     * Sizes and places every control and builds the animation player. Talk mode uses the
     * "player_bg2" background, white time text and a hidden lyric view. It also places the
     * animation area at top value 115 instead of 150.
     */
    private void initViews() {
    	
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.frameLayout1);
        BitmapFactory.Options opt = new BitmapFactory.Options();
        String bgName = "player_bg";
        opt.inJustDecodeBounds = false;
        opt.inSampleSize = 1;
        opt.inPurgeable = true;// 同时设置才会有效
        opt.inInputShareable = true;// 当系统内存不够时候图片自动被回收
        if(isTalkMode)
        {
        	bgName += "2";
        }

        backgroundBitmap = coverFlow.getBitmap(bgName);
         frameLayout.setBackgroundDrawable(new BitmapDrawable(backgroundBitmap));
        // Base scale between the real screen width and the design width; the time and title text
        // sizes are multiplied by it.
        screenScale = ScreenUtils.getScreenWidth() / baseScreenWidth;
        
        listView = (ListView) findViewById(R.id.listView_music);
      
        FrameLayout.LayoutParams layoutParams = LayoutUtil.createWidthScaledParams(384, 550,
                16, 200, context);
           listView.setLayoutParams(layoutParams); 
        
        listView.setOnScrollListener(scrollListener);

        // 设置控制播放按钮(播放/暂停,上一首,下一首)
        playButton = (ImageButton) findViewById(R.id.ib_play);
        playButton.setFocusable(true);
        layoutParams = LayoutUtil.createWidthScaledParams(57, 64, 896,
                647, context);
        playButton.setLayoutParams(layoutParams);
        playButton.setScaleType(ImageView.ScaleType.FIT_XY);
        playButton.setOnClickListener(this);
        
        ImageButton beforeButton = (ImageButton) findViewById(R.id.ib_per);
        layoutParams = LayoutUtil.createWidthScaledParams(57, 64, 746,
                647, context);
        beforeButton.setLayoutParams(layoutParams);
        beforeButton.setScaleType(ImageView.ScaleType.FIT_XY);
        beforeButton.setOnClickListener(this);
        
        ImageButton nextButton = (ImageButton) findViewById(R.id.ib_next);
        layoutParams = LayoutUtil.createWidthScaledParams(57, 64, 1044,
                647, context);
        nextButton.setLayoutParams(layoutParams);
        nextButton.setScaleType(ImageView.ScaleType.FIT_XY);
        nextButton.setOnClickListener(this);
        
        modeButton = (ImageButton) findViewById(R.id.ib_mode);
        layoutParams = LayoutUtil.createWidthScaledParams(57, 64,
                602, 647, context);
        modeButton.setLayoutParams(layoutParams);


         modeButton.setScaleType(ImageView.ScaleType.FIT_XY);
        seekBar = (SeekBar) findViewById(R.id.sb_porgerss);
        layoutParams = LayoutUtil.createWidthScaledParams(485, 42,
                607, 595, context);
           seekBar.setLayoutParams(layoutParams); 
           
        Drawable thumbDrawable = resources.getDrawable(R.drawable.progress_point);
        // The seek bar thumb is resized to the dp-to-pixel value of its own intrinsic size,
        // through scaledDrawable.
        seekBar.setThumb(scaledDrawable(R.drawable.progress_point, (int)ScreenUtils.dpToPx(thumbDrawable.getIntrinsicWidth()), (int)ScreenUtils.dpToPx(thumbDrawable.getIntrinsicHeight())));
        seekBar.setThumbOffset((int) ScreenUtils.dpToPx(10));

        currentTimeView = (TextView) findViewById(R.id.tv_currentTime);
        float textSize = currentTimeView.getTextSize();
        textSize = screenScale * textSize;
        currentTimeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        layoutParams = LayoutUtil.createWidthScaledParams(120, 50,
                520, 597, context);
        currentTimeView.setLayoutParams(layoutParams);

        totalTimeView = (TextView) findViewById(R.id.tv_totalTime);
        float totalTextSize = totalTimeView.getTextSize() * screenScale;
        totalTimeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, totalTextSize);
        layoutParams = LayoutUtil.createWidthScaledParams(120, 50,
                1085, 597, context);
        totalTimeView.setLayoutParams(layoutParams);
        
        TextView textView = (TextView) findViewById(R.id.textView3);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize() * screenScale);
        layoutParams = LayoutUtil.createWidthScaledParams(180, 80,
               756, 50, context);
        textView.setLayoutParams(layoutParams);
        
        lrcView = (AudioLrcView) findViewById(R.id.mylrc);
        int lrcHeight = 150;
        if(isTalkMode)
        {
        	currentTimeView.setTextColor(Color.WHITE);
        	totalTimeView.setTextColor(Color.WHITE);
        	lrcView.setVisibility(View.GONE);
        	lrcHeight = 115;
        }else{
        	layoutParams = LayoutUtil.createWidthScaledParams(620, 80, 536, 25, context);
        	lrcView.setLayoutParams(layoutParams);
        }

        // 动画区
        ImageView audioImageView = (ImageView) findViewById(R.id.audioIvs);
        layoutParams = createLayoutParams(400,400,642,lrcHeight);
        // Shifts the animation area down by the difference between 320 dp in pixels and 320
        // multiplied by the width scale.
        layoutParams.topMargin = (int)(layoutParams.topMargin + (ScreenUtils.dpToPx(320)-320*ScreenUtils.getWidthScale()));
        
        audioImageView.setLayoutParams(layoutParams);
    	
    	// The player is created only here, so any call to player before initViews would hit a null
    	// field.
    	player = new GifImageView(this, coverFlow, playType); 
    	player.setTargetView(audioImageView);
    	player.setStopWhenHidden(false);
    	
    	// Saves the lyric view's height and top margin under "LRCH" and "LRCT", as they were just
    	// laid out.
    	PrefsUtils.put(context, "LRCH",lrcView.getLayoutParams().height);
    	PrefsUtils.put(context, "LRCT",((FrameLayout.LayoutParams)lrcView.getLayoutParams()).topMargin);
    	
        // The playlist is normally still empty at this point, so this only shows a time once the
        // list has been filled.
        updateTotalTime();
        
        closeButton = (ImageButton) findViewById(R.id.image_close);
        layoutParams = LayoutUtil.createUniformScaledParams(89, 89,
                1176, 7, context);
        closeButton.setLayoutParams(layoutParams);
        closeButton.setScaleType(ImageView.ScaleType.FIT_XY);
        closeButton.setOnClickListener(this);
        
        ClickSoundHelper.bindClickSound(playButton,R.raw.clickenter,this);
        ClickSoundHelper.bindClickSound(nextButton,R.raw.clickenter,this);
        ClickSoundHelper.bindClickSound(beforeButton,R.raw.clickenter,this);
        ClickSoundHelper.bindClickSound(modeButton,R.raw.clickpop,this);
        ClickSoundHelper.bindClickSound(closeButton,R.raw.clickreturn,this);
        
    }

    /**
     * Setting the same layout params again makes the list request a new layout; onResume calls
     * this on every return to the activity.
     */
    private void refreshListLayout() {
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = params.height;
        listView.setLayoutParams(params);
    }

    /**
     * Shows the current item's stored position value as the total time, unlike updatePlayerUi,
     * which reads the duration from the file.
     */
    private void updateTotalTime() {
        int size = playlist.size();
        if (size != 0) {
            AudioItem item = playlist.get(currentIndex);
            loadLyric(item.getUrl());
            totalTimeView.setText(AudioUtil.formatTime(item.getPosition()));
        }
    }
        
    private void initSoundPool() {
        // One stream at a time on the music stream; it is released and set to null in onDestroy.
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 10);
        soundPool.load(context, R.raw.clickselect, 1);
    }
       
    /**
     * Binds the seek bar and list listeners only when the playlist has items, and uses
     * currentIndex to size the seek bar, so currentIndex must be valid first.
     */
    final void bindSeekAndListListeners() {
        int size = playlist.size();
        if (size > 0) {
            AudioItem item = playlist.get(currentIndex);
            seekBar.setMax(item.getPosition());
            seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
            listView.setOnItemClickListener(new PlaylistItemClickListener(this));
        }
    }
    
    /**
     * Builds the playlist from pathList only once. Later calls return early, so changes to
     * pathList after the first build are ignored. The handler message, what 2 with shelfType as
     * obj, is posted after the list exists.
     */
    final void loadPlaylistIfEmpty() {
        if (playlist.size() > 0) {
           return;
        }
        playlist = AudioUtil.buildAudioList(context, pathList);
        Message msg = playerHandler.obtainMessage();
        msg.what = 2;
        msg.obj = shelfType;
        msg.sendToTarget();
    }
    
    /**
     * Returns without playing when the list is empty or currentIndex is past the end. Otherwise it
     * plays the URL of the current item.
     */
    final void playCurrentTrack() {
        if (playlist.size() == 0 || playlist.size()==currentIndex)
            return;
        if(currentIndex>playlist.size())
        {
        	currentIndex = playlist.size()-1;
        }
        playFile(playlist.get(currentIndex).getUrl());
    }
    
    private LocalBroadcastManager localBroadcastManager = null;
    
    /**
     * 添加播放器事件监听器
     */
    public void resetFirstRun(){
      	localBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.DRAVANIX.AUDIOPROCESS");
        intentFilter.addAction("android.intent.action.DRAVANIX.AUDIOCOMPLETE");
        localBroadcastManager.registerReceiver(playerReceiver, intentFilter);
        IntentFilter screenFilter = new IntentFilter();
        screenFilter.addAction ("android.intent.action.SCREEN_OFF");
        screenFilter.addAction ("android.intent.action.SCREEN_ON");
        registerReceiver(playerReceiver, screenFilter);
    }
    
    /**
     * Limits the cover loader to the list rows on screen, clamping the last index to the loaded
     * item count. For example, with 10 items and a last visible position of 12, the range ends at
     * 9. The loader's waiting threads are then woken.
     */
    public void registerScreenReceiver(){
    	
        int firstVisiblePosition = listView.getFirstVisiblePosition();
        int lastVisiblePosition = listView.getLastVisiblePosition();
        
        if (lastVisiblePosition >= playlistItems.size()) {
            lastVisiblePosition = playlistItems.size() - 1;
        }
        
        coverLoader.setVisibleRange(firstVisiblePosition,
        		lastVisiblePosition);
        
        coverLoader.wakeWaiters();
    }
    /**
     * MSG 3 asks the service to stop; the local animation is paused to match.
     */
    final void stopPlayerService() {
        Intent intent = new Intent();
        intent.putExtra("MSG", 3);
        intent.setClass(context, AudioPlayerService.class);
        context.startService(intent);
        if (player.isPlaying()){
            player.pause();
        }
    }

    PowerManager.WakeLock wakeLock = null;
    
    /**
     * A partial wake lock keeps the CPU running while the screen is off. The null check means
     * repeated onResume calls take it only once, and releaseWakeLock in onDestroy clears it.
     */
    private void acquireWakeLock() {
        if (wakeLock == null) {
            PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK| PowerManager.ON_AFTER_RELEASE,
                    "PostLocationService");
            if (wakeLock != null)
                wakeLock.acquire();
        }
    }
    
    private void releaseWakeLock() {
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    /**
     * Reads back the "index|name" value written by onPause; a single space means nothing was
     * saved. For example, "4|Song" restores index 4, but only if pathList has more than 4 entries.
     * A non-numeric first part makes Integer.valueOf throw NumberFormatException.
     */
    final void restorePosition() {
        String prefName = "AudioTT_"+studyRecord.getDescription();
        String firstPosition = PrefsUtils.getString(context, prefName);
        if (firstPosition.equals(" ")) {
            return;
        }
        String[] values = firstPosition.split("\\|");
        if (values[0].equals("")) {
            return;
        }
        int lastSavedPosition = Integer.valueOf(values[0]);
        if (lastSavedPosition < pathList.size())
            currentIndex = lastSavedPosition;
    }
    
    @Override
    public void setImageFromResource(ImageView imageView, int resource){
    	
    	BitmapFactory.Options options = new BitmapFactory.Options();
    	options.inTargetDensity = 0;
    	options.inScaled = false;
    	options.inDensity = 0;
        options.inPurgeable = true;// 同时设置才会有效
        options.inInputShareable = true;// 当系统内存不够时候图片自动被回收
        
    	Bitmap bitmap = BitmapFactory.decodeResource(resources, resource,options);
    	
    	imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    	imageView.setImageBitmap(bitmap);
    	
    }
    
    /**
     * Loads lyrics only for local files and returns whether any were found. When none exist, the
     * lyric view is hidden but keeps its space (INVISIBLE). Remote URLs return false and leave the
     * view untouched.
     */
    public boolean loadLyric(String url)
    {
    	if(!url.contains(currentAudioPath)){
	    	 String lrc = AudioUtil.getLyricsText(url);
	         if(lrc==null) {
	         	 AudioLrcView.setLrcText(null);
	             lrcView.setVisibility(View.INVISIBLE);
	             return false;
	         } else {
	        	 AudioLrcView.setLrcText(lrc);
	             lrcView.loadLrc();
	             return true;
	         }
    	}else {
    		return false;
    	}
    }

	@Override
	public void onClick(View v) {
		 switch (v.getId()) {
	        case R.id.image_close:
	            stopPlayerService();
	            // Finishing is posted after the stop request, so the service intent is sent before
	            // the activity goes away.
	            v.post(new FinishActivityRunnable(this));
	            break;
	        // 下一首
	        case R.id.ib_next:
                if (!ImageUtils.isRapidClick(1000) && currentIndex != playlist.size() - 1) {
                    currentIndex++;
                    if (currentIndex > listView.getLastVisiblePosition()) {
                        listView.setSelection(currentIndex);
                    }
                    updatePlayerUi(false);
                    playCurrentTrack();
                }
	            break;
	        // 上一首
	        case R.id.ib_per:
                if (!ImageUtils.isRapidClick(1000) && currentIndex != 0) {
                    currentIndex--;
                    if (currentIndex < listView.getFirstVisiblePosition()) {
                        listView.setSelection(currentIndex);
                    }
                    updatePlayerUi(false);
                    playCurrentTrack();
                }
	            break;
	        case R.id.ib_play:
	        {
	        	if(playlist.size()==0) {
	            	break;
	            }
	        	// The first press plays through playFile, which sends MSG 1 with the file. Later
	        	// presses toggle through playPauseClick and MSG 2.
	        	if (canPlayPause) {
	                updatePlayerUi(false);
	                if (currentIndex == -1)
	                    break;
	                playFile(playlist.get(currentIndex).getUrl());
	                canPlayPause = false;
	            } else {
	                playPauseClick(v);
	            }
	            break;
	        }
	        default:
	            break;
		}
	
	}

	@Override
    protected void onDestroy() {
        super.onDestroy();
        releaseWakeLock();
        stopPlayerService();
        soundPool.release();
        soundPool = null;
        localBroadcastManager.unregisterReceiver(playerReceiver);
        unregisterReceiver(playerReceiver);
        
        handler.removeCallbacks(hideRunnable);
        
        playButton.postDelayed(new DelayedPlayRunnable(this),400);
        
        player.release();
    }
	 Handler handler = new Handler();
	 Runnable hideRunnable = new RefreshPlaylistRunnable(this);

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(ImageUtils.isRapidClick(1000)){
            return super.onKeyDown(keyCode, event);
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (player.isPlaying())
                    player.pause();
                finish();
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                int focusedId = ImageUtils.getFocusedViewId(this);
                if (focusedId == listView.getId()
                        && listView.getSelectedItemPosition() == listView
                                .getLastVisiblePosition()) {
                    if (listView.getSelectedItemPosition() + 1 < listView
                            .getCount()) {
                        listView.setSelection(listView.getSelectedItemPosition() + 1);
                    }
                }
                listView.setSelector(R.drawable.biankuang);
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        // Stores the adapter's selected position and name as "position|name" under the
        // shelf-specific key that restorePosition reads. Nothing is saved if the adapter or
        // context is missing.
        super.onPause();
        
        // 保存当前选中曲目的位置及名称
        if (savedIndex != -1) {
        	if(playlistAdapter==null ||context==null)
        	  return;
        	String prefValue = playlistAdapter.getSelectedPosition() + "|"
                    + playlistAdapter.getSelectedName();
            String prefName = "AudioTT_"+studyRecord.getDescription();
            PrefsUtils.putString(context,prefName, prefValue);
        }
    }
    
	@Override
    protected void onResume() {
        super.onResume();
        refreshListLayout();
        // Taken on every resume; the null check inside keeps it from being acquired twice.
        acquireWakeLock();
    }
	 
	/**
	 * Shows a popup list of the five play modes, keyed 1 to 5, with sizes scaled by the width
	 * scale. The popup's vertical offset from the screen center is the mode button's top margin
	 * minus half the popup height minus half the screen height. For example, 600 - 175 - 540 gives
	 * -115, which places the popup 115 px above center.
	 */
	public void playMode(View v) {
        SparseIntArray mSoundPoolMap = new SparseIntArray();
        mSoundPoolMap.put(1, R.drawable.play_mode_one_selector);
        mSoundPoolMap.put(2, R.drawable.play_mode_one_loop_selector);
        mSoundPoolMap.put(3, R.drawable.play_mode_order_selector);
        mSoundPoolMap.put(4, R.drawable.play_mode_all_selector);
        mSoundPoolMap.put(5, R.drawable.play_mode_random_selector);

        PlayModeAdapter audioAdapter = new PlayModeAdapter(context, mSoundPoolMap,
                studyRecord.getDescription());
        View layout = ViewInflater.inflate2(context, R.layout.listview_music_dialog);
        // 所有播放模式列表
        ListView playModeListView = (ListView) layout.findViewById(R.id.listview);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                (int) (245*ScreenUtils.getWidthScale()),
                (int) (301*ScreenUtils.getWidthScale()));
        layoutParams.topMargin = 5;
        layoutParams.leftMargin = 5;
        playModeListView.setLayoutParams(layoutParams);
        playModeListView.setVerticalScrollBarEnabled(false);
        playModeListView.setAdapter(audioAdapter);
        PopupWindow popupWindow = new PopupWindow(layout,
                (int) (253*ScreenUtils.getWidthScale()),
                (int) (350*ScreenUtils.getWidthScale()));
        popupWindow.setBackgroundDrawable(resources.getDrawable(R.drawable.play_order_bg));

        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);

        popupWindow.update();
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(layout, Gravity.CENTER, 0,
                ((FrameLayout.LayoutParams) modeButton.getLayoutParams()).topMargin - popupWindow.getHeight()/2 - ScreenUtils.getScreenHeight()/2);
        playModeListView
                .setOnItemClickListener(new PlayModeItemClickListener(this, popupWindow));
    }

    /**
     * Toggles playback. Pausing a remote track while offline only shows an error and marks the
     * player stopped, without telling the service. Resuming a remote track goes through playFile,
     * which sends its own MSG 1, and returns early. Resuming a local track sends the file only on
     * the first play. Every other path ends by sending MSG 2 to the service.
     */
    public void playPauseClick(View v) {
    	
    	if(playlist.size()==0)
    		return;
    
        Intent intent = new Intent();
        if (isPlaying) {
        	if (playlist.get(currentIndex).getUrl().contains(currentAudioPath)&&!NetworkUtils.isNetworkAvailable(context)) {
                showNetworkError();
                isPlaying = false;
                return;
            }
        	
            playButton.setImageResource(R.drawable.play_start_selector);
            
            if(player.isPlaying())
                player.pause();
            
            isPlaying = false;
        } else {
            AudioItem item = playlist.get(currentIndex);
            String url = item.getUrl();
            // The first play after opening takes the current track's URL.
            if (isFirstPlay) {
                url = playlist.get(currentIndex).getUrl();
            }
            if (url.contains(currentAudioPath)) {
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    showNetworkError();
                    return;
                }
                if (url.contains(currentAudioPath)) {
                    String urlPath = url.substring(currentAudioPath.length(),
                                             url.length());
                    urlPath = lookupPathByName(urlPath);
                    // When a local copy exists, the item's URL is replaced by the local path, so
                    // later plays of this item skip the network check.
                    if (urlPath != null && !urlPath.equals("") && !"null".equals(urlPath)) {
                        playFile(urlPath);
                        item.setUrl(urlPath);
                    } else {
                        playFile(url);
                    }
                } else {
                    playFile(url);
                }
                isPlaying = true;
                return;
            } else {
                // Only the first local play passes the file in FN and sets the seek bar length
                // from the current track. Later resumes send MSG 2 without a file.
                if (isFirstPlay) {
                    intent.putExtra("FN", url);
                    seekBar.setMax(item.getPosition());
                    isFirstPlay = false;
                }
                playButton.setImageResource(R.drawable.play_pause_selector);
                
            player.start();
           
                isPlaying = true;
            }
        }
        // Reached only by a normal pause or a local resume, so the service receives MSG 2 in
        // exactly those cases.
        intent.putExtra("MSG", 2);
        intent.setClass(context, AudioPlayerService.class);
        context.startService(intent);
    } 

}
