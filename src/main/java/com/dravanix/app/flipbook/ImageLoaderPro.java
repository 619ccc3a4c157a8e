/*
 * Loads flipbook page bitmaps through one shared instance: display tags an ImageView with its
 * position and queues an ImageLoadTask, addTask signals taskHandler, and takeTask pops tasks
 * first-in or last-in first by the chosen type. Page data is read from the native scene resource
 * by position and decoded at a quarter of its size. sendResult wraps a bitmap, position and view
 * into an ImageLoadResult and posts it to uiHandler. init starts the LooperThread before the
 * queue, cache, pool and semaphore exist, and addTask waits on initSemaphore while taskHandler is
 * still null. composeThumbnail layers a page under background and caption images that
 * loadBackgrounds and initPaint prepare once and recycleBitmaps frees.
 */
package com.dravanix.app.flipbook;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.dravanix.R;
import com.dravanix.common.utils.NativeMethodUtils;
import com.dravanix.common.utils.ScreenUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

/**
 * 图片加载类 一级缓存 LruCache
 */
public class ImageLoaderPro {
	
	Bitmap textBitmap;
	/**
	 * Guards both loadBackgrounds and initPaint; recycleBitmaps clears it so both run again.
	 */
	boolean resourcesLoaded = false;
	Bitmap selectedBackgroundBitmap;
	Bitmap backgroundBitmap;
	
	/**
	 * Pixels of inset around the background and caption, set by initPaint from 5 divided by
	 * density.
	 */
	int padding = 0;
	Paint paint;
	private ScreenUtils displayHelper;

	private LinkedList<Runnable> taskQueue;

	private Thread pollingThread;

	private Handler uiHandler;

	Handler taskHandler;

	/**
	 * Holds threadCount permits, the same as the fixed pool's thread count.
	 */
	Semaphore threadPoolSemaphore;

	/**
	 * Sized in init to one eighth of the maximum heap.
	 */
	private LruCache<String, Bitmap> bitmapCache;
	ExecutorService threadPool;
	/**
	 * Starts with no permits. The looper thread releases one once taskHandler exists.
	 */
	Semaphore initSemaphore = new Semaphore(0);
	private boolean running = true;
	String[] texts;
	int pageIndex;
	private int sceneId;
	
	public enum Type {
		FIFO, LIFO
	}

	private static ImageLoaderPro instance;

	/**
	 * Default order, replaced by the type passed to init.
	 */
	private Type loadType = Type.LIFO;

	/**
	 * The layout params must be set; their width and height reach decodeSampledBitmap, whose
	 * sample size is fixed at 4.
	 */
	Bitmap getBitmapForView(int position, ImageView view) {
		return decodeSampledBitmap(position, view.getLayoutParams().width,
				view.getLayoutParams().height);
	}

	/**
	 * Sizes remembered by composeThumbnail; both stay 0 until a call passes a non-negative size.
	 */
	private int lastWidth = 0;
	private int lastHeight = 0;

	/**
	 * Scales the whole source to the new size: 200x100 to 100x50 uses factors 0.5 and 0.5, with
	 * filtering on. width and height must be the source's own size.
	 */
	private Bitmap scaleBitmap(Bitmap bitmap, int width, int height,
			int newWidth, int newHeight) {
		int w = width;
		int h = height;
		// Create a matrix for the manipulation
		Matrix matrix = new Matrix();
		// Resize the bitmap
		matrix.postScale((float) newWidth / w, (float) newHeight / h);
		return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix,
				true);
	}

	/**
	 * Double-checked locking builds the single instance; threadCount and type count only on the
	 * first call, and later arguments are ignored.
	 */
	public static ImageLoaderPro getInstance(int threadCount, Type type) {
		if (instance == null) {
			synchronized (ImageLoaderPro.class) {
				if (instance == null) {
					instance = new ImageLoaderPro(threadCount, type);
				}
			}
		}
		return instance;
	}

	/**
	 * Queues loading of the page bitmap at the given position into the view.
	 */
	public void display(int position, ImageView imageView, boolean isFlag) {
		if (imageView != null) {
			// set tag
			imageView.setTag(Integer.valueOf(position));
			// Built on the first display call; sendResult depends on it being set, so display must
			// run before any result is sent.
			if (uiHandler == null) {
				uiHandler = new ImageLoadHandler(this);
			}
			// set task
			addTask(createLoadTask(position, imageView, isFlag));
		}
	}

	/**
	 * Packs the bitmap, position and view into one message so delivery happens through uiHandler
	 * rather than on the caller's thread.
	 */
	void sendResult(int position, ImageView imageView, Bitmap bm) {
		Message msg = Message.obtain();
		ImageLoadResult res = new ImageLoadResult(this);
		res.bitmap = bm;
		res.position = position;
		res.imageView = imageView;
		msg.obj = res;
		uiHandler.sendMessage(msg);
	}

	private ImageLoaderPro(int threadCount, Type type) {
		init(threadCount, type);
	}

	void initPaint(ImageView imageView) {
		if (!this.resourcesLoaded) {
			this.displayHelper = ScreenUtils.getInstance(imageView.getContext());
			// With density 2.0, padding is (int) 2.5 = 2 and the text size is 7.5.
			this.padding = (int) (5.0F / this.displayHelper.getDensity());
			this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			this.paint.setTypeface(Typeface.DEFAULT_BOLD);
			this.paint.setTextSize(15.0F / this.displayHelper.getDensity());
			this.paint.setAntiAlias(true);
			this.paint.setFilterBitmap(true);
			this.paint.setColor(Color.WHITE);
		}
	}

	// 添加到任务队列
	private synchronized void addTask(Runnable r) {
		// Being synchronized keeps insertion and the wait together; while taskHandler is null the
		// caller blocks on initSemaphore until the looper thread releases a permit.
		taskQueue.add(r);
		try {
			if (taskHandler == null) {
				initSemaphore.acquire();
			}
		} catch (InterruptedException e) {
		}
		// One message with what 0x110 is sent for each queued task.
		taskHandler.sendEmptyMessage(0x110);
	}

	/**
	 * Reads a resource of the scene from the native library.
	 */
	private byte[] loadSceneResource(int handler, int id) {
		// handler is the scene handle and id the resource id within it; the result is used as
		// returned, and null stands for no data.
		return NativeMethodUtils.SceneGetResource(handler, id);
	}

	/**
	 * 创建加载任务
	 */
	private Runnable createLoadTask(final int position, final ImageView imageView, final boolean isFlag) {
		return new ImageLoadTask(this, position, imageView);
	}

	private void startPollingThread() {
		pollingThread = new LooperThread(this);
		pollingThread.start();
	}

	private void init(int threadCount, Type type) {
		// The looper starts first so it can set up taskHandler while the rest of init runs;
		// addTask's wait covers the case where it is not ready yet.
		startPollingThread();
		int maxMemory = (int) Runtime.getRuntime().maxMemory();
		// One eighth of the heap limit: a 64 MiB limit gives 8 MiB.
		int cacheSize = maxMemory / 8;
		bitmapCache = new BitmapLruCache(this, cacheSize);
		threadPool = Executors.newFixedThreadPool(threadCount);
		taskQueue = new LinkedList<Runnable>();
		loadType = type;
		threadPoolSemaphore = new Semaphore(threadCount);
	}

	void loadBackgrounds(ImageView imageView) {
		// Three raw images are decoded in turn, each stream closed after its decode;
		// resourcesLoaded is set only after all three.
		if (!resourcesLoaded) {
			// load background image
			InputStream is = imageView.getContext().getResources()
					.openRawResource(R.drawable.thumbnail_bg);
			this.backgroundBitmap = BitmapFactory.decodeStream(is);
			try {
				is.close();
				is = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
			// load selected background image
			is = imageView.getContext().getResources()
					.openRawResource(R.drawable.thumbnail_bg_selected);
			this.selectedBackgroundBitmap = BitmapFactory.decodeStream(is);
			try {
				is.close();
				is = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
			// load text image
			is = imageView.getContext().getResources()
					.openRawResource(R.drawable.thumbnail_txt);
			this.textBitmap = BitmapFactory.decodeStream(is);
			try {
				is.close();
				is = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
			resourcesLoaded = true;
		}
	}

	// 取出任务
	final Runnable takeTask() {
		Runnable r = null;
		// FIFO uses removeFirst, which throws on an empty queue, while LIFO catches that case and
		// returns null.
		if (loadType == Type.FIFO) {
			r = taskQueue.removeFirst();
		} else if (loadType == Type.LIFO) {
			try {
				r = taskQueue.removeLast();
			} catch (Exception e) {
				return null;
			}
		}
		return r;
	}

	protected Bitmap decodeSampledBitmap(int position, int w, int h) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A sample size of 4 keeps a quarter of the width and height, one sixteenth of the pixels:
		// 800x600 decodes to 200x150.
		options.inSampleSize = 4;
		options.inPurgeable = true; // the Bitmap can be cleared when memory is needed
		options.inInputShareable = true; // keep a reference to the input for re-decoding

		// The position is the resource id inside scene sceneId; missing data returns null.
		byte[] data = loadSceneResource(sceneId,
				Integer.valueOf(position).intValue());

		if (data == null)
			return null;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	/**
	 * Draws the bitmap on the background with the caption strip and text;
	 * a negative width or height reuses the last size.
	 */
	Bitmap composeThumbnail(Bitmap bitmap, Bitmap backgroundImage, Bitmap textImage, String info, int width, int height) {

		// Any null or recycled input returns null without touching lastWidth or lastHeight; paint
		// and displayHelper must already be set by initPaint.
		if (bitmap != null && !bitmap.isRecycled()
				&& backgroundImage != null && !backgroundImage.isRecycled()
				&& textImage != null && !textImage.isRecycled()) {
			int bihwidth=bitmap.getWidth();
			int bmpHeight = bitmap.getHeight();
			int bsbwidth = backgroundImage.getWidth(); 
			int bsbheight = backgroundImage.getHeight();
			// iwidth holds the text image's height and is the source height for the caption scale.
			int iwidth = textImage.getHeight();
			int tiwidth = textImage.getWidth();
			// Caption height is the text image height over density: 60 px at density 2 gives 30.
			int tiheight = (int) (textImage.getHeight() / this.displayHelper.getDensity());
			if (width < 0) {
				width = this.lastWidth;
			} else {
				this.lastWidth = width;
			}
			if (height < 0) {
				height = this.lastHeight;
			} else {
				this.lastHeight = height;
			}
			Bitmap tw = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(tw);
			// The page fills the whole canvas, the background is drawn inset by padding on each
			// side, and the caption sits at the bottom inside the padding. For 200x150 with
			// padding 2: background 196x146 at (2,2), caption 196 wide with its top at 150 -
			// textHeight - 2.
			bitmap = scaleBitmap(bitmap, bihwidth, bmpHeight, width, height);
			canvas.drawBitmap(bitmap, 0f, 0f, null);
			bitmap = scaleBitmap(backgroundImage, bsbwidth, bsbheight, width - this.padding
					* 2, height - this.padding * 2);
			canvas.drawBitmap(bitmap, this.padding, this.padding, null);
			bitmap = scaleBitmap(textImage, tiwidth, iwidth, width - this.padding
					* 2, tiheight);
			int textHeight = bitmap.getHeight();
			canvas.drawBitmap(bitmap, this.padding, height - textHeight
					- this.padding, null);
			// Saving and restoring at once leaves the canvas state unchanged.
			canvas.save(Canvas.ALL_SAVE_FLAG);// 保存
			canvas.restore();

			canvas = new Canvas(tw);
			Paint.FontMetrics fm = this.paint.getFontMetrics();
			float textWidth = this.paint.measureText(info);
			// Text is centred horizontally; the baseline centres the text box in the caption band.
			// With tiheight 30, dh 20, bottom 4, height 150 and padding 2: 30 - 5 - 4 + 120 - 2 =
			// 139.
			float dh = fm.bottom - fm.top;
			canvas.drawText(info, (width - textWidth) / 2,
					(tiheight - (tiheight - dh) / 2) - fm.bottom
							+ (height - tiheight) - this.padding, this.paint);
			return tw;
		}
		return null;
	}

	/**
	 * Frees each of the three shared images that is still live and clears resourcesLoaded, so the
	 * next loadBackgrounds and initPaint load them again.
	 */
	public void recycleBitmaps() {
		if (textBitmap != null && !textBitmap.isRecycled()) {
			textBitmap.recycle();
			textBitmap = null;
			resourcesLoaded = false;
		}
		if (selectedBackgroundBitmap != null
				&& !selectedBackgroundBitmap.isRecycled()) {
			selectedBackgroundBitmap.recycle();
			selectedBackgroundBitmap = null;
			resourcesLoaded = false;
		}
		if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
			backgroundBitmap.recycle();
			backgroundBitmap = null;
			resourcesLoaded = false;
		}
	}

	/**
	 * @param pageIndex the pageIndex to set
	 */
	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}
	
	public void setTexts(String[] texts) {
		this.texts = texts;
	}
	
	/**
	 * sceneId becomes the handle for every later page decode.
	 */
	public void setSceneId(int sceneId) {
		this.sceneId = sceneId;
	}
	
}
