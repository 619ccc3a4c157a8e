/*
 * Activity that reads a talking book, built on RecordStudyTimeActivity. onCreate takes the book
 * path from the FileName extra, finishing when it is absent or missing, and records its encoded
 * name on the study record and loads its time slots. It also starts a ShareButtonLoader thread,
 * prepares the yema bitmap at two sizes and fills the page offset table. Exit_OK is set to 1 in
 * onCreate and to 0 in onDestroy. The share button is drawn normal or pressed by the flip view's
 * last-page state, and a touch inside its rectangle plays a click and posts a
 * RestartPlaybackRunnable after 300 ms.
 */
package com.dravanix.app.flipbook;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.dravanix.MyApplication;
import com.dravanix.R;
import com.dravanix.RecordStudyTimeActivity;
import com.dravanix.common.utils.AppConstants;
import com.dravanix.common.utils.PrefsUtils;
import com.dravanix.ui.LyricRenderer;
import com.dravanix.ui.widget.flip.FlipPageView;

import java.io.File;
import java.util.HashMap;

public class TalkingBookActivity extends RecordStudyTimeActivity {
	public static String accountId = "YOUR_ACCOUNT_ID";
	public static String flagValue = "0";
	public static String channelName = "sampleChannel";
	public static String encodedTitle = "%E8%94%B5%E9%AD%ED";
	private static final char[] hexChars = "91258976455555550abcdef".toCharArray();
	
    float[] pageOffsets;
    Bitmap pageBitmap;
    float downX;
    float downY;
    Bitmap scaledPageBitmap;
    FlipPageView flipView;
    /** The return, menu, previous and next buttons over the book. */
    View[] overlayViews = new View[4];
    /** The page text renderer, the application's one. */
    LyricRenderer textRenderer = MyApplication.getInstance().fixedWidthText;
    Bitmap shareBitmapNormal = null;
    Bitmap shareBitmapPressed = null;
    
	int pageHeight = 0;
	int pageShadowHeight = 0;
	int pageWidth = 0;
	int buttonHeight = 0;
	int buttonShadowHeight = 0;
	int buttonWidth = 0;
	Paint bitmapPaint = new Paint();
	int touchStartX = 0;
	int touchStartY = 0;
	float touchX;
	float touchY;
	HashMap<String, String[]> textMap = new HashMap<>();
	/**
	 * Bounds of the share button: drawShareButton draws at shareLeft and shareTop, and
	 * onShareAreaTouch tests all four inclusively.
	 */
	int shareLeft = 0;
	int shareTop = 0;
	int shareRight = 0;
	int shareBottom = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String fileName = this.getIntent().getStringExtra("FileName");
		// finish does not end onCreate, so the rest still runs, and fileName may be null below.
		if (fileName == null || !new File(fileName).exists()) {
			finish();
		}
		String folderName = null;
		if (fileName != null) {
			folderName = AppConstants.encodeName(fileName);
			this.studyRecord.setDescription(folderName);
			this.loadTimeSlots(fileName);
		}
		this.fileName = fileName;
		// The loader runs on its own thread, so it can overlap the bitmap work that follows.
		startPreload();
		this.registerScreenReceiver();
		PrefsUtils.putInt(getApplicationContext(), "Exit_OK", 1);
		this.resetFirstRun();

		// currentFilePath comes from the application's logo, not from the FileName extra.
		String currentFileName = MyApplication.getInstance().getLogo();
		folderName = AppConstants.toFolderName(currentFileName);
		this.currentFilePath = AppConstants.storageDir + folderName;
	}

	private String fileName = null;

	private String currentFilePath = null;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		PrefsUtils.putInt(getApplicationContext(), "Exit_OK", 0);
		this.drawCanvas = null;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String fileName = intent.getStringExtra("FileName");
		if (fileName == null || !new File(fileName).exists()) {
			// fileName is kept as it was when the name is absent or the file is missing.
			finish();
			return;
		}
		// Only fileName changes; the study record and time slots loaded in onCreate are kept.
		this.fileName = fileName;
	}

	/**
	 * Decodes with density scaling off, then scales by screenUtils.getScale() times 160 over the
	 * bitmap's density: scale 1.5 with density 240 gives 1.5 × 160 / 240 = 1.0.
	 */
	Bitmap decodeScaledResource(int resource) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		options.inTargetDensity = 0; // Bitmap.DENSITY_NONE;
		options.inScaled = true;
		options.inDensity = 0; // Bitmap.DENSITY_NONE;
		options.inPurgeable = true; // the Bitmap can be cleared when memory is needed
		options.inInputShareable = true; // keep a reference to the input for re-decoding
		Bitmap b = BitmapFactory.decodeResource(this.getResources(), resource,
				options);
		Matrix m = new Matrix();
		float density = screenUtils.getScale();
		density *= (float) 160 / b.getDensity();
		m.postScale(density, density);
		Bitmap scaled = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(),
				m, true);
		return scaled;
	}

	private void resetFirstRun() {
		// Offsets are measured up from nine tenths of the screen height: with 1000 px, the first
		// is 900, the second 860 and the sixteenth 900 - 560.98 = 339.02.
		float floatX1 = screenUtils.getHeight() * 9 / 10.0f;
		float floatX2 = floatX1 - 40.0f;
		float floatX3 = floatX1 - 107.369f;
		float floatX4 = floatX1 - 151.708f;
		float floatX5 = floatX1 - 232.110f;
		float floatX6 = floatX1 - 294.192f;
		float floatX7 = floatX1 - 350.882f;
		float floatX8 = floatX1 - 425.132f;
		float floatX9 = floatX1 - 480.342f;
		float floatX10 = floatX1 - 497.342f;
		float floatX11 = floatX1 - 515.507f;
		float floatX12 = floatX1 - 524.300f;
		float floatX13 = floatX1 - 539.940f;
		float floatX14 = floatX1 - 515.578f;
		float floatX15 = floatX1 - 534.542f;
		float floatX16 = floatX1 - 560.98f;

		pageOffsets = new float[] { floatX1, floatX2, floatX3, floatX4,
				floatX5, floatX6, floatX7, floatX8, floatX9, floatX10, floatX11,
				floatX12, floatX13, floatX14, floatX15, floatX16 };
	}

	private void registerScreenReceiver() {
		Matrix m = new Matrix();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		options.inTargetDensity = 0; // Bitmap.DENSITY_NONE;
		options.inScaled = true;
		options.inDensity = 0; // Bitmap.DENSITY_NONE;
		options.inPurgeable = true; // the Bitmap can be cleared when memory is needed
		options.inInputShareable = true; // keep a reference to the input for re-decoding
		// Decodes the yema drawable without density scaling; the matrix then shrinks it to two
		// thirds only on screens smaller than large with a density above 1.
		Bitmap b = BitmapFactory.decodeResource(resources, R.drawable.yema, options);
		if ((this.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) < Configuration.SCREENLAYOUT_SIZE_LARGE
				&& screenUtils.getDensity() > 1.0f) {
			// A 300x120 image becomes 200x80 here.
			m.postScale(0.6666667f, 0.6666667f);
		}
		this.pageBitmap = Bitmap.createBitmap(b, 0, 0, b.getWidth(),
				b.getHeight(), m, true);
		this.pageHeight = this.pageBitmap.getHeight();
		// Shadow heights are four fifths by integer division: 80 gives 64.
		this.pageShadowHeight = this.pageHeight * 4 / 5;
		this.pageWidth = this.pageBitmap.getWidth();

		// m is reset first, so the already scaled page becomes 115x45 on every screen.
		m.reset();
		m.postScale(115f / this.pageBitmap.getWidth(), 45f / this.pageBitmap.getHeight());
		this.scaledPageBitmap = Bitmap.createBitmap(this.pageBitmap, 0, 0,
				this.pageBitmap.getWidth(), this.pageBitmap.getHeight(), m,
				true);
		this.buttonHeight = this.scaledPageBitmap.getHeight();
		// With the 45 px button height, 45 * 4 / 5 gives 36.
		this.buttonShadowHeight = this.buttonHeight * 4 / 5;
		this.buttonWidth = this.scaledPageBitmap.getWidth();
	}

	private void startPreload() {
		new Thread(new ShareButtonLoader(this)).start();
	}

	void drawShareButton(Canvas canvas) {
		// Both share bitmaps start null and must be set before this draws.
		if (!this.flipView.isLastPageShared()) {
			canvas.drawBitmap(this.shareBitmapNormal, this.shareLeft,
					this.shareTop, this.bitmapPaint);
		}else{
			canvas.drawBitmap(this.shareBitmapPressed, this.shareLeft,
					this.shareTop, this.bitmapPaint);
		}
	}

	/**
	 * Opens a chooser for plain-text ACTION_SEND with the app name plus 分享 as subject and fixed
	 * text; a null chooseTitle falls back to the activity title.
	 */
	void shareBook(boolean showAsDialog,String chooseTitle,boolean ignoreAccount) {
		Intent share2favor = new Intent(Intent.ACTION_SEND);
		share2favor.setType("text/plain");
		String title = this.getResources().getString(R.string.app_name)+"分享";
		share2favor.putExtra(Intent.EXTRA_SUBJECT, title);
		String html = "儿童启蒙、幼小衔接、互动早教必备！ "
				+ "http://shouji.baidu.com/software/item?docid=8539032&from=as";
		share2favor.putExtra(Intent.EXTRA_TEXT, html);
		// NEW_TASK lets the chooser start outside this activity's task.
		share2favor.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(Intent.createChooser(share2favor, chooseTitle != null ? chooseTitle : getTitle()));
	}

	void onShareAreaTouch(int xCoord, int yCoord) {
		// Bounds are inclusive: with shareLeft 10 and shareRight 50, x = 50 still counts as a hit.
		if (xCoord >= this.shareLeft && xCoord <= this.shareRight
				&& yCoord >= this.shareTop && yCoord <= this.shareBottom) {
			flipView.setLastPageShareArea(true);
			playSound(R.raw.clickenter, 0);
			// The restart runs 300 ms after the click sound starts, on the flip view's thread.
			flipView.postDelayed(new RestartPlaybackRunnable(this), 300);
		}else{
			// Any touch outside the rectangle clears the flip view's share-area flag.
			flipView.setLastPageShareArea(false);
		}
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Created with the activity and dropped in onDestroy.
	 */
	Canvas drawCanvas = new Canvas();
}
