package com.dravanix;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dravanix.common.utils.BitmapUtils;
import com.dravanix.common.utils.DensityUtils;
import com.dravanix.common.utils.NativeMethodUtils;
import com.dravanix.common.utils.ScreenUtils;
import com.dravanix.ui.StateDrawableFactory;
import com.dravanix.ui.sound.SoundPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * Base of the app's screens: click sounds from res/raw through a SoundPool, two players for voice
 * clips, layout parameters in design units (1280x720, see ScreenUtils), and views placed and
 * images loaded through an open native file handle (0 stands for the screen).
 */
public class BaseActivity extends Activity implements View.OnClickListener, SoundPlayer {

	public Resources resources;
	public ScreenUtils screenUtils;
	/** Divisor of scaled text sizes: the height of monitor_time over 23, rounded up. */
	public double textScaleBase;

	public SoundPool soundPool;
	/** Slot 0 is the sample of playSound, slot 1 that of loadSound. */
	int[] soundIds = new int[2];
	int[] soundLoops = new int[2];

	/** Voice clips of playVoice(byte[]); it keeps the listeners that subclasses set. */
	public MediaPlayer mediaPlayer;
	/** Made anew for each playVoice(byte[], int). */
	public MediaPlayer effectPlayer;
	/** Set while the screen is in the background: its timers wait and its clicks are dropped. */
	public boolean isPaused;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		resources = getResources();
		screenUtils = ScreenUtils.getInstance(this);
		textScaleBase = Math.ceil(BitmapFactory.decodeResource(resources, R.drawable.monitor_time).getHeight() / 23.0F);
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnErrorListener(new MediaErrorListener(this));
		mediaPlayer.setOnPreparedListener(new PlayOnPreparedListener(this));
	}

	@Override
	protected void onDestroy() {
		if (soundPool != null)
			soundPool.release();
		if (mediaPlayer != null)
			mediaPlayer.release();
		if (effectPlayer != null)
			effectPlayer.release();
		super.onDestroy();
	}

	/** A result (onActivityResult) comes after onStart and before onResume: it may click. */
	@Override
	protected void onStart() {
		super.onStart();
		isPaused = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		isPaused = false;
	}

	@Override
	protected void onPause() {
		isPaused = true;
		super.onPause();
	}

	public boolean isBusy() {
		return isPaused;
	}

	/** The user counts as active, as after a touch (a slideshow runs without touches). */
	public void reportClick(boolean click) {
		if (click)
			onUserInteraction();
	}

	/** The return sound, then finish once it has played. */
	@Override
	public void onBackPressed() {
		playSound(R.raw.clickreturn, 0);
		new Handler().postDelayed(new FinishRunnable(this), 200);
	}

	@Override
	public void onClick(View v) {
	}

	/** Plays the sample once it is loaded (SoundLoadListener); one sample is kept. */
	@Override
	public void playSound(int rawResId, int loop) {
		loadSound(0, rawResId, loop);
	}

	/** The same in the second slot, so that it doesn't cut the sample of playSound. */
	public void loadSound(int rawResId, int loop) {
		loadSound(1, rawResId, loop);
	}

	private void loadSound(int slot, int rawResId, int loop) {
		createSoundPool();
		soundLoops[slot] = loop;
		soundPool.unload(soundIds[slot]);
		soundIds[slot] = soundPool.load(this, rawResId, 1);
	}

	private void createSoundPool() {
		if (soundPool == null) {
			soundPool = new SoundPool(9, AudioManager.STREAM_MUSIC, 100);
			soundPool.setOnLoadCompleteListener(new SoundLoadListener(this));
		}
	}

	/** Sound bytes from a file of the app, played in soundPool once loaded (loop as in playSound). */
	public void playSoundData(byte[] sound, int loop) {
		if (sound == null)
			return;
		createSoundPool();
		File file = new File(getCacheDir(), "sound" + Arrays.hashCode(sound));
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(sound);
			} finally {
				out.close();
			}
			soundLoops[1] = loop;
			soundPool.unload(soundIds[1]);
			soundIds[1] = soundPool.load(file.getPath(), 1);
		} catch (IOException e) {
			Log.e("BaseActivity", "playSoundData: " + e.getMessage());
		}
	}

	/** Plays a sample already loaded in soundPool again, at the given volume. */
	public void adjustVolume(int sampleId, float volume) {
		soundPool.play(sampleId, volume, volume, 1, 0, 1);
	}

	public void playVoice(byte[] audio) {
		mediaPlayer.reset();
		play(mediaPlayer, audio, "voice");
	}

	/**
	 * Plays once on effectPlayer; a loop other than 0 plays on mediaPlayer, repeating until its
	 * looping is turned off (the pass step's count-up sound).
	 */
	public void playVoice(byte[] audio, int loop) {
		if (loop != 0) {
			mediaPlayer.reset();
			mediaPlayer.setLooping(true);
			play(mediaPlayer, audio, "voice");
			return;
		}
		if (effectPlayer != null)
			effectPlayer.release();
		effectPlayer = new MediaPlayer();
		effectPlayer.setOnErrorListener(new MediaErrorResetListener(this));
		effectPlayer.setOnPreparedListener(new PlayStartListener(this));
		play(effectPlayer, audio, "effect");
	}

	/** Plays a sound file on mediaPlayer, as playVoice(byte[]) plays bytes. */
	public void playVoiceFile(String path) {
		mediaPlayer.reset();
		try {
			mediaPlayer.setDataSource(path);
			mediaPlayer.prepareAsync();
		} catch (IOException e) {
			Log.e("BaseActivity", "playVoiceFile: " + e.getMessage());
		}
	}

	/** The player takes a file: the bytes go to the cache folder first. */
	private void play(MediaPlayer player, byte[] audio, String fileName) {
		if (audio == null)
			return;
		File file = new File(getCacheDir(), fileName);
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(audio);
			} finally {
				out.close();
			}
			player.setDataSource(file.getPath());
			player.prepareAsync();
		} catch (IOException e) {
			Log.e("BaseActivity", "playVoice: " + e.getMessage());
		}
	}

	public void setImageFromResource(ImageView imageView, int resId) {
		imageView.setImageResource(resId);
	}

	// ---- layout parameters in design units ----

	/** MATCH_PARENT and WRAP_CONTENT pass through; sizes take the uniform scale. */
	private static int scaledSize(int size) {
		return (size == ViewGroup.LayoutParams.MATCH_PARENT || size == ViewGroup.LayoutParams.WRAP_CONTENT)
				? size : (int) (DensityUtils.getScale() * size);
	}

	/** Margins take the scale of their axis. */
	private static <T extends ViewGroup.MarginLayoutParams> T withMargins(T params, int left, int top) {
		params.leftMargin = (int) DensityUtils.scaleX(left);
		params.topMargin = (int) DensityUtils.scaleY(top);
		return params;
	}

	public LinearLayout.LayoutParams createLinearLayoutParams(int width, int height, int left, int top) {
		return withMargins(new LinearLayout.LayoutParams(scaledSize(width), scaledSize(height)), left, top);
	}

	public RelativeLayout.LayoutParams getRelativeLayoutParams(int width, int height, int left, int top) {
		return withMargins(new RelativeLayout.LayoutParams(scaledSize(width), scaledSize(height)), left, top);
	}

	public FrameLayout.LayoutParams createFrameParams(int width, int height, int left, int top) {
		return withMargins(new FrameLayout.LayoutParams(scaledSize(width), scaledSize(height)), left, top);
	}

	/**
	 * Frame layout parameters. Generic so that a screen may override it for the layout it holds
	 * (SetupActivity returns FrameLayout's, StudyActivity and DownloadActivity LinearLayout's).
	 */
	@SuppressWarnings("unchecked")
	public <T extends ViewGroup.MarginLayoutParams> T createLayoutParams(int width, int height, int left, int top) {
		return (T) createFrameParams(width, height, left, top);
	}

	// ---- views and images from an open native file ----

	/**
	 * Places a view at a design rectangle, through the file's design size or, for handle 0, the
	 * screen's. width == -height asks for a square of the smaller side. A view in a parent needs
	 * RelativeLayout parameters; one without a parent gets its bounds set.
	 */
	public void layoutView(View view, int x, int y, int width, int height, int handle) {
		int w = Math.abs(width);
		int h = Math.abs(height);
		Rect rect;
		if (handle == 0) {
			rect = ScreenUtils.getScaledRect(view, x, y, w, h);
		} else {
			int[] p = NativeMethodUtils.MiaoHongConvertPosition(handle, x, y, x + w, y + h);
			rect = new Rect(p[0], p[1], p[2] - p[0], p[3] - p[1]);
		}
		if (width == -height) {
			rect.right = rect.bottom = Math.min(rect.right, rect.bottom);
		}
		if (view.getParent() == null) {
			view.layout(rect.left, rect.top, rect.left + rect.right, rect.top + rect.bottom);
		} else {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
			params.leftMargin = rect.left;
			params.topMargin = rect.top;
			params.width = rect.right;
			params.height = rect.bottom;
			view.setLayoutParams(params);
		}
	}

	/** A design size (text size, padding) in screen pixels. */
	public int convertSize(int handle, int size) {
		return NativeMethodUtils.MiaoHongConvertSize(handle, size);
	}

	/** The image of a key in the file, or null. */
	public static Bitmap loadImage(int handle, String key, String voiceKey) {
		return BitmapUtils.decode(NativeMethodUtils.GeneralGetImageData(handle, key, voiceKey));
	}

	public Drawable loadDrawable(int handle, String key, String voiceKey) {
		return new BitmapDrawable(resources, loadImage(handle, key, voiceKey));
	}

	/** Pressed, focused or selected shows the second image. */
	public StateListDrawable buildStateDrawable(int handle, String normalKey, String pressedKey) {
		return StateDrawableFactory.createStateDrawable(this, loadImage(handle, normalKey, ""),
				loadImage(handle, pressedKey, ""));
	}
}
