/*
 * Hosts the shelf carousel on a translucent GL surface and turns touches into commands. Swipes
 * become messages handled on a private HandlerThread, where ShelfRenderer plays its blocking
 * animation. A tap on the center cover is picked with a ray and either broadcasts open_book with
 * the key's path or sends the download broadcast. loadTexture, called by the renderer on the GL
 * thread, composites each cover over a base drawable and records which key and resource each
 * texture holds.
 */
package com.dravanix.app.shelf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;

import com.dravanix.app.coverflow.ImageCache;
import com.dravanix.common.utils.AppConstants;
import com.dravanix.common.utils.BroadcastUtils;
import com.dravanix.common.utils.DbUtils;
import com.dravanix.db.StudyProvider;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

class ShelfSurfaceView extends GLSurfaceView {
	final Context context;
	final ShelfRenderer renderer;
	
	/**
	 * Number of slots and textures; at least 3, even when there are fewer bitmaps.
	 */
	int coverCount = 3;
	
	float nearPlane, farPlane;
	float frustumRight, frustumTop;
	float frustumHalfWidth, frustumHalfHeight;
	
	/**
	 * Texture per slot in display order; index 1 is the center, and animateSwipe rotates the
	 * array.
	 */
	int[] textureIds;
	int selectedTextureId;
	
	boolean groupByName = true;
	
	/**
	 * Started in the constructor so the handler can take its looper; onDetachedFromWindow replaces
	 * it with a fresh thread.
	 */
	private HandlerThread renderThread = new HandlerThread("SimpleShelfSurfaceView");
	private Handler handler;
	/**
	 * These codes match the cases in ShelfMessageHandler: 1 for a left swipe, 2 for a right swipe
	 * and 3 for enter.
	 */
	private int msgPrev = 1 ;
	private int msgNext = 2 ;
	private int msgEnter = 3;
	private float touchDownX;
	
	/**
	 * Frame of the swipe animation: 0 at rest, and 1 to 14 while moving.
	 */
	int animationStep = 0;
	boolean animateForward = true;
	
	Map<String,Bitmap> bitmaps = new LinkedHashMap<String,Bitmap>();
	
	String currentGroup = "None";
	String currentKey = "";
	int currentIndex = -1;
	ArrayList<String> textureKeys = new ArrayList<String>();
	ArrayList<ShelfBookItem> sprites = new ArrayList<ShelfBookItem>();
	
	int pickedSprite = -1;
	private int viewWidth = 0;
	private int viewHeight = 0;
	
	private ImageCache resourceLoader = null;
	boolean restoreSelection = false;
	
	private boolean idle = true;
	
	/**
	 * Group per slot; " " marks an empty slot that onSurfaceChanged can fill.
	 */
	ArrayList<String> groupNames = new ArrayList<String>();
	/**
	 * Maps texture name to key; written on the GL thread and read on the UI thread, both times
	 * under a lock on this array.
	 */
	SparseArray<String> keysByTexture = new SparseArray<String>();
	HashMap<Integer,Integer> textureToResId = new HashMap<Integer,Integer>();
	ArrayList<Integer> resIds = new ArrayList<Integer>();
	
	public ShelfSurfaceView(Context context, Map<String,Bitmap> bitmaps, int w, int h) {
		super(context);
        
        this.context = context;
        this.viewWidth = w;
        this.viewHeight = h;
        
        renderThread.start();
        
        setEGLContextClientVersion(2);
        
        renderer = new ShelfRenderer(this);
        setZOrderOnTop(true);
        // Requests RGBA 8888 with a 16-bit depth buffer. The EGL settings must come before
        // setRenderer, which must itself come before setRenderMode.
        setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        
        this.bitmaps = bitmaps;
        this.coverCount = this.bitmaps.size();
        // With 0 to 2 bitmaps the row still has 3 slots, and loadTexture gives the extra slots
        // placeholder keys.
        if (this.coverCount <= 2) {
        	this.coverCount = 3;//基本要保证有三本书
        }
        textureIds = new int[this.coverCount];
        
        setRenderer(renderer);

        // Render only when we need to.
        this.setRenderMode(RENDERMODE_WHEN_DIRTY);

        handler = new ShelfMessageHandler(this, renderThread.getLooper(), context);
        
        BookImageCache.defaultZoom = 1.0410367f;
	}
	
	private Bitmap overlayBitmaps(Bitmap bitmap1, Bitmap bitmap2) {
		Bitmap result = null;
		// Draws bitmap2 over bitmap1 into a new ARGB_4444 bitmap the size of bitmap1; returns null
		// when either bitmap is null.
		if (bitmap1 != null && bitmap2 != null) {
            result = Bitmap.createBitmap(bitmap1.getWidth(),
            		bitmap1.getHeight(), Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(result);
            canvas.drawBitmap(bitmap1, 0, 0, null);
            canvas.drawBitmap(bitmap2, 0, 0, null);
            canvas.save(Canvas.ALL_SAVE_FLAG);
            canvas.restore();
		}
        return result;
	}
	
	private void sendDownloadBroadcast() {
		BroadcastUtils.sendBroadcast(context, "android.intent.action.DRAVANIX.DOWNLOAD", false,
    			queryGroupType());
	}
	
	private String queryGroupType() {
		String firstGroup = " ";
		Set<String> keys = bitmaps.keySet();
		
		for (String key : keys) {
			if (!key.equals(" ")) {
				firstGroup = key;
				break;
			}
		}
		
		// Strips the index after the last underscore, so "math_2" becomes "math"; when there is no
		// usable key the group stays " ".
		int idx = firstGroup.lastIndexOf("_");
		if (idx != -1)
			firstGroup = firstGroup.substring(0, idx);
		
		String where = DbUtils.buildSelection("path", firstGroup);
		// Appends a group by clause on type and class to the selection text.
		String group = (new StringBuilder(where)).append(" group by ")
				.append("type").append(",").append("class").toString();

		// 通过游标得到当前分组的分类类型
		Cursor c = context.getContentResolver().query(StudyProvider.bookUri,
				new String[] { "type" }, group, null, null);
		String type = " ";
		// Keeps the type from the last row; no rows leaves " ".
		while (c.moveToNext()) {
			type = c.getString(0);
		}
		c.close();
		return type;
	}

	public int loadTexture(int resId, int index) {
		//通过输入流加载图片===============
		final int[] textureIds = new int[1];
        // Must run on the GL thread with a current context, as when the renderer calls it from
        // onSurfaceChanged.
        GLES20.glGenTextures(1, textureIds, 0);
        final int textureId = textureIds[0];
    	GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
			GLES20.        GL_TEXTURE_MIN_FILTER, 
			GLES20.        GL_NEAREST);
		// This second MIN_FILTER call replaces GL_NEAREST with GL_LINEAR.
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
			GLES20.        GL_TEXTURE_MIN_FILTER,
			GLES20.        GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
			GLES20.        GL_TEXTURE_WRAP_S,
			GLES20.        GL_CLAMP_TO_EDGE);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
			GLES20.        GL_TEXTURE_WRAP_T, 
			GLES20.        GL_CLAMP_TO_EDGE);
		
		Set<String> bitmapKeys = this.bitmaps.keySet();
		// Fills textureKeys from the bitmap keys on the first call after the list is cleared, such
		// as after setBitmaps.
		if (this.textureKeys.size() < 1) {
			for (String key : bitmapKeys) {
				this.textureKeys.add(key);
				int idx = key.lastIndexOf("_");
				if (idx != -1)
					Log.i("all Add", AppConstants
						.toDisplayName(AppConstants.fromPath(key.substring(
						0, idx))));
			}
		}

		// Once groupNames covers every slot, each slot keeps the base drawable recorded for it in
		// resIds.
		if (this.groupByName && this.groupNames.size() == this.coverCount) {
			resId = this.resIds.get(index);
			
		}
        InputStream is = this.getResources().openRawResource(resId);
        String key = " ";
        // With fewer than 3 keys, one key goes to the center slot only and two keys fill slots 0
        // and 1; the remaining slots get the " " placeholder.
        if (this.textureKeys.size() < 3) {
        	if (this.textureKeys.size() == 1) {
        		if (index == 1) {
        			key = this.textureKeys.get(0);
        		} else {
        			key = " ";
        		}
        	} else if(index < this.textureKeys.size()) {
                key = this.textureKeys.get(index);
            } else {
            	key = " ";
            }
        } else {
        	key = this.textureKeys.get(index);
        }
		Bitmap coverBitmap = null;
		// Matches with contains, so the first key whose text includes the group name supplies the
		// cover.
		if (this.groupByName && this.groupNames.size() > 0
				&& index < this.groupNames.size()) {
			Set<String> allKeys = this.bitmaps.keySet();
			String type = this.groupNames.get(index);
			for (String aKey : allKeys) {
				if (aKey.contains(type)) {
					coverBitmap = this.bitmaps.get(aKey);
					break;
				}
			}
		} else {
			coverBitmap = this.bitmaps.get(key);
		}
		// While groupNames is still short, the first load pass records each slot's group from its
		// key.
		if (this.groupByName && this.groupNames.size() != this.coverCount) {
			String type = key;
			int idx = type.lastIndexOf("_");
			if (idx != -1) {
				type = type.substring(0, idx);
			}
			this.groupNames.add(type);
		}
		if (this.groupByName && this.textureToResId.size() != this.coverCount) {
			this.textureToResId.put(textureId, resId);
			this.resIds.add(resId);
		}
        Bitmap bitmap = null;
        Bitmap baseBitmap = null;
        try {
            bitmap = BitmapFactory.decodeStream(is);
            
            // A cover with no bitmap falls back to the "shelf_default" image, so setResourceLoader
            // must be called first.
            if (coverBitmap == null) {
            	byte[] tmp = this.resourceLoader.getImageData("shelf_default");
            	coverBitmap = BitmapFactory.decodeByteArray(tmp, 0, tmp.length);
            }
            baseBitmap = overlayBitmaps(bitmap, coverBitmap);
        } finally {
            try {
                is.close();
            } catch(IOException e) {
                e.printStackTrace();
            }
        }
        
        // 通过GLUtil类绑定位图和纹理===============
	    GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, baseBitmap, 0);
	    // With groups, the stored key is group_index, such as "math_2" for slot 2; onTouchEvent
	    // later strips the suffix to get the book path.
	    synchronized (this.keysByTexture) {
	    if (this.groupByName) {
	    	if (this.groupNames.size() > 0) {
				this.keysByTexture.put(textureId, this.groupNames
						.get(index) + "_" + index);
			} else {
				this.keysByTexture.put(textureId, key);
			}
		} else {
			this.keysByTexture.put(textureId, key);
		}
	    }
        // texImage2D has already copied the pixels into the texture, so both bitmaps can be
        // recycled here.
        baseBitmap.recycle();
        bitmap.recycle();
        return textureId;
	}
	
	public void highlightSprite(int spriteId) {
		// Highlights only the given index; -1 clears every highlight.
		if (spriteId != -1) {
			for (int i = 0; i<sprites.size(); i++) {
				if (i == spriteId)
					sprites.get(i).setHighlighted(true);
				else
					sprites.get(i).setHighlighted(false);
			}
		} else {
			for (int i = 0; i<sprites.size(); i++)
				sprites.get(i).setHighlighted(false);
		}
		requestRender();
	}

	public void setResourceLoader(ImageCache imageCache) {
		this.resourceLoader = imageCache;
	}

	public void setBitmaps(Map<String, Bitmap> bitmaps) {
		// Clearing textureKeys makes the next loadTexture refill it from the new map; groupNames
		// and resIds are kept.
		this.textureKeys.clear();
		this.bitmaps = bitmaps;
		this.coverCount = this.bitmaps.size();
		if (this.coverCount <= 2) {
			this.coverCount = 3;
		}
		this.textureIds = new int[this.coverCount];
	}
	
	public void setRestoreSelection(boolean restoreSelection) {
		this.restoreSelection = restoreSelection;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// True only after onDetachedFromWindow has swapped in an unstarted thread; the handler is
		// then rebuilt on the new looper.
		if (renderThread.getState() == Thread.State.NEW) {
			renderThread.start();
			handler = new ShelfMessageHandler(this, renderThread.getLooper(), context);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Quitting drops any swipe messages still queued.
		renderThread.quit();
		renderThread = new HandlerThread("SimpleShelfSurfaceView");
		super.onDetachedFromWindow();
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
        float x = e.getX();
        float y = e.getY();
        
        //点图标消除
		context.sendBroadcast(new Intent("XXXXXXX1"));
		idle = false;
		
        switch (e.getAction()) {
    	//按下
    	case MotionEvent.ACTION_DOWN:
    		touchDownX = x;
    		break;
    	//弹起
    	case MotionEvent.ACTION_UP:
    		float dX = x - touchDownX;
    		//向左滑动
    		if (dX < -20) {
    			handler.obtainMessage(msgPrev).sendToTarget();
    		}
    		//向右滑动
    		else if (dX > 20) {
    			handler.obtainMessage(msgNext).sendToTarget();
    		}
    		else {
    			//没有中间书籍或移动过大时不处理点击
    			if (this.selectedTextureId == 0 || Math.abs(dX) >= 10)
    				break;
    			//选中的是中间的书籍 ， 就算中间box相交，也不需要旋转，直接trigger
    			String key;
    			// This point is reached only for a tap: a center texture exists (GL never
    			// generates texture name 0) and the finger moved less than 10 px. The key is read
    			// under the same lock that loadTexture writes with.
    			synchronized (keysByTexture) {
    				key = keysByTexture.get(this.selectedTextureId);
    			}
    			if (key == null)
    				return false;
    			
    			int idx = key.lastIndexOf("_");
    			
    			//1、计算射线 准备射线参数
    			float [] pos = ShelfProjection.screenRay(x, y, viewWidth, viewHeight, frustumHalfWidth, frustumHalfHeight, nearPlane, farPlane);
    			// pos holds the ray's near point in elements 0 to 2 and its far point in elements
    			// 3 to 5.
    			Vector3 near = new Vector3(pos[0], pos[1], pos[2]);
    			Vector3 far = new Vector3(pos[3], pos[4], pos[5]);
    			//方向向量
    			Vector3 dir = far.subtract(near);
    			
    			//2、检测射线hit的是哪个sprite
    			pickedSprite = -1;
    			//遍历所有可操作的对象
    			float distance = 1f;
    			// Only sprite 1, the center, can trigger. distance starts at 1 and is lowered to d
    			// after each open, so a later hit needs a d no larger than that.
    			for (int i=0; i<sprites.size(); i++) {

    				float d = sprites.get(i).getHitShape()
    						.intersect(near, dir, null);

    				// 中间按钮，enter操作
    				if (d <= distance && i == 1) {
    					handler.obtainMessage(msgEnter).sendToTarget();

    					// 空包
    					if (key.equals(" ")) {
    						sendDownloadBroadcast();
    						return false;
    					}

    					// 分组名为空
    					if (groupByName && key.substring(0, idx).equals(" ")) {
    						sendDownloadBroadcast();
    						return false;
    					}
    					// 打开书籍
    					else {
    						// The open_book broadcast goes out 100 ms later, and
    						// ShelfActionReceiver passes its FP extra to openBook.
    						Intent broadCast = new Intent("open_book");
    						broadCast.putExtra("FP", key.substring(0, idx));
    						postDelayed(new BroadcastRunnable(this, broadCast),
    								100);
    						distance = d;
    					}
    				}
    			}
    			
    			break;
    		}
    		break;
    	case MotionEvent.ACTION_MOVE:
    		highlightSprite(-1);
    		break;
		}
		// Returning true keeps later MOVE and UP events coming to this view.
		return true;
      }
}
