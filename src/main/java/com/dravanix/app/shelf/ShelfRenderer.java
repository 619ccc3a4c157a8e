/*
 * Renders a three-slot book carousel with OpenGL ES 2.0 and rotates the cover order after swipes.
 * onSurfaceChanged sets the projection and loads one texture per cover through
 * ShelfSurfaceView.loadTexture; drawScene draws slots 0 and 2, then an incoming cover, then the
 * center slot 1. animateSwipe runs on the view's handler thread and waits on the lock after each
 * requested frame until drawScene calls notifyAll. It then rotates textureIds and rebuilds the
 * key, resource and group lists in the new order. Most state lives in the view's fields, which
 * both threads read.
 */
package com.dravanix.app.shelf;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.dravanix.R;

import java.util.Set;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class ShelfRenderer implements GLSurfaceView.Renderer {
	final ShelfSurfaceView shelfView;
	
	private Object lock;
	
	/**
	 * Holds one sprite per slot, created in onSurfaceCreated; index 1 is the center cover.
	 */
	CoverSprite[] coverSprites = new CoverSprite[3];
	
	ShelfRenderer(ShelfSurfaceView shelfView) {
		this.shelfView = shelfView;
		// Hands frames off between threads: animateSwipe waits on this lock, and the GL thread
		// notifies it after each drawn frame.
		this.lock = new Object();
	}
	
	/**
	 * True when any key's text before its last underscore equals groupName; for example, "math_2"
	 * matches "math". A key with no underscore makes substring throw.
	 */
	private boolean containsGroup(Set<String> keys, String groupName) {
		boolean flag = false;
		for (String key : keys) {
			int idx = key.lastIndexOf("_");
			String temp = key.substring(0, idx);
			if (!groupName.equals(temp))
				continue;
			flag = true;
			break;
		}

		return flag;
	}
	
	/**
	 * 绘制书架上的封面，包括左右滑动动画：
	 * 
	 *A1-1、画三个cover，
	 *A1-2、第一幅cover缩放
	 *A1-3、第三幅cover缩放
	 */
	public void drawScene(){
		for (int i=0; i<3; i++) {
			//(1)、中间的cover不做变换
			if (i == 1) 
				continue;
			
			//(2)、两侧cover：动画中缩放
			float scale = 1f;
			// The side cover moving out shrinks as the step grows: step 6 gives 1 - 6/15 = 0.6,
			// while step 7 gives 0.53, which is below 0.6 and so is set to 0.7.
			if (i == 0 && !shelfView.animateForward || i == 2 && shelfView.animateForward) {
				scale = 1.0f - (float) shelfView.animationStep / 15f;
				if (scale < 0.6)
					scale = 0.7f;
			}
			
			//保存当前矩阵，进行封面变换
			MatrixStack.pushMatrix();
			//应用变换矩阵
			applyCoverTransform(i, shelfView.animationStep, shelfView.animateForward);

			int idx;
			if (i > shelfView.coverCount - 1)
				idx = i % shelfView.coverCount;
			else
				idx = i;
			
			//绘制封面
			coverSprites[i].drawCover(shelfView.textureIds[idx], scale);
			//恢复变换矩阵
			MatrixStack.popMatrix();
		}
		
		//绘制第0幅封面、第2幅封面
		//========================================
		float alphaScale = (float) shelfView.animationStep / 15f;
		// Step 2 gives 2/15 = 0.13, which is below 0.2, so 0.7 is used; step 9 gives 0.6.
		if (alphaScale < 0.2) {
			alphaScale = 0.7f;
		}
		// 中间的图片，不做缩放处理
		float centerScale = 1f;
		// Draws the cover entering the row at the rest position of the far slot. Going forward,
		// the last texture is drawn at slot 0; otherwise texture 3 is drawn at slot 2, wrapping to
		// 0 when coverCount is 3.
		if (shelfView.animateForward) {
			MatrixStack.pushMatrix();
			applyCoverTransform(0, 0, shelfView.animateForward);
			
			coverSprites[0].drawCover(shelfView.textureIds[shelfView.coverCount - 1], alphaScale);
			
			MatrixStack.popMatrix();
		} else {
			MatrixStack.pushMatrix();
			applyCoverTransform(2, 0, shelfView.animateForward);
			
			int idx = 3;
			if (idx > shelfView.coverCount - 1) {
				idx = 3 % shelfView.coverCount;
			}
			coverSprites[2].drawCover(shelfView.textureIds[idx], alphaScale);
			
			MatrixStack.popMatrix();
		}
		
		
		//(3)、中间的cover
		//========================================
		MatrixStack.pushMatrix();

		// 由textrue id得到数据key
		shelfView.selectedTextureId = shelfView.textureIds[1];
		// The center is drawn last, with scale 1. selectedTextureId, set just above from
		// textureIds[1], is what onTouchEvent reads to look up the tapped book's key.
		int idx;
		if (1 > shelfView.coverCount - 1)
			idx = 1 % shelfView.coverCount;
		else
			idx = 1;
		
		
		applyCoverTransform(1, shelfView.animationStep, shelfView.animateForward);
		coverSprites[1].drawCover(shelfView.textureIds[idx], centerScale);
		MatrixStack.popMatrix();
		
		//向UI线程发出已绘制时序控制信号
        synchronized (this.lock) {
            // Wakes animateSwipe, which waits on this lock after each requestRender; without this
            // call the swipe thread stays blocked.
            this.lock.notifyAll();
        }
	}
	
	/**
	 * 实现平移操作
	 * 
	 * @param field cover序号
	 */
	public void setCoverPosition(int field) {
		// Slot 0 goes to (-1.8, 0, -4.8), slot 1 stays at the origin and slot 2 goes to (1.8, 0,
		// -4.8), so the side covers sit behind the center.
		int delta = field - 1;
		// Translate x、y、z 指的是世界坐标系
		MatrixStack.translate(delta *1.8f, 0, -4.8f *Math.abs(delta *1.0f));
	}

	/**
	 * 实现两个操作:
	 * 1、平移操作：由setCoverPosition函数自动实现
	 * 2、动画：根据动画步数平移封面
	 * 
	 * (在animStep=0的时候，就正常显示)
	 * @param i cover序号
	 * @param animStep 动画步数
	 * @param animDirection 动画方向
	 */
	public void applyCoverTransform( int i, int animStep, boolean animDirection) {
		//控制封面平移展示
		setCoverPosition(i);
		
		
		// Step 0 leaves the cover at its slot position; every other step adds an offset that grows
		// by 0.12 in x and 0.32 in z per step.
		if (animStep != 0) {
			int delta = i - 1;
			
			//displacement, 为了控制动画在向左、向右滑屏的时候不同的方式
			float dispX = 0.12f * animStep;
			
			//z方向位移
			float rotZ = -0.32000002f * animStep;
			
			// Example at step 5, going forward: slot 0 moves by (0.6, 0, 1.6), toward the camera,
			// while slots 1 and 2 move by (0.6, 0, -1.6). At step 14 the x offset is 1.68, close
			// to the 1.8 slot spacing.
			if((animDirection && delta<0) || (!animDirection && delta >0)){
				rotZ =- rotZ ;
			}
			
			if ( animDirection) {
				MatrixStack.translate(dispX, 0,  rotZ);
			}else{
				MatrixStack.translate(-dispX, 0, rotZ);
				
			}
		}
	}
	
	/**
	 * 左右滑屏动画
	 * 
	 * @param isLeftSwip true 时封面整体向右移一位，false 时向左移一位
	 */
	public void animateSwipe( final boolean isLeftSwip) {
		// Runs steps 1 to 14. Each step sets the frame state under the lock and waits until
		// drawScene notifies, so this call blocks its thread for fourteen drawn frames and cannot
		// run on the GL thread itself.
		for (int i = 1; i < 1 * 15; i++) {
			synchronized (this.lock) {
				shelfView.animationStep = i;
				shelfView.animateForward = isLeftSwip;
				shelfView.requestRender();
				try {
					this.lock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		}
		
		int newID;
		if (!isLeftSwip) {
			newID = shelfView.textureIds[0];
		} else {
			newID = shelfView.textureIds[shelfView.coverCount - 1];
		}
		
		// false rotates the row left, so [A, B, C] becomes [B, C, A]; true rotates it right, so
		// [A, B, C] becomes [C, A, B]. newID is the texture that wraps around.
		if (!isLeftSwip) {
			for (int i = 0; i < shelfView.coverCount - 1; i++) {
				shelfView.textureIds[i] = shelfView.textureIds[i + 1];
			}
			
	        ((SimpleShelfActivity) shelfView.context).playSound(R.raw.selectbook, 0);
	        
			shelfView.textureIds[shelfView.coverCount - 1] = newID;
		} else {
			for (int i = shelfView.coverCount - 1; i > 0; i--) {
				shelfView.textureIds[i] = shelfView.textureIds[i - 1];
			}
			
	        ((SimpleShelfActivity) shelfView.context).playSound(R.raw.selectbook, 0);
	        
			shelfView.textureIds[0] = newID;
		}
		
		shelfView.animationStep = 0;
		shelfView.animateForward = true;
		shelfView.requestRender();
		
		// The new center's key gives currentGroup; for example, "math_1" gives "math". A key with
		// no underscore gives "None" and an index of -1.
		String value = shelfView.keysByTexture.get(shelfView.textureIds[1]);
        int idx = value.lastIndexOf("_");
        if (idx != -1) {
        	shelfView.currentGroup = value.substring(0, idx);
        } else {
        	shelfView.currentGroup = "None";
        	shelfView.currentIndex = -1;
        }
        
        shelfView.textureKeys.clear();
		if (shelfView.groupByName)
			shelfView.groupNames.clear();
		
		// Rebuilds the per-slot lists in the new order; resIds.set needs resIds to already hold at
		// least textureIds.length entries, which loadTexture appends.
		for (int i = 0; i < shelfView.textureIds.length; i++) {
			shelfView.textureKeys.add(shelfView.keysByTexture.get(shelfView.textureIds[i]));
			shelfView.resIds.set(i, shelfView.textureToResId.get(shelfView.textureIds[i]));
			if (shelfView.groupByName) {
				String type = shelfView.keysByTexture.get(shelfView.textureIds[i]);
				idx = type.lastIndexOf("_");
				if (idx != -1)
					type = type.substring(0, idx);
				shelfView.groupNames.add(type);
			}
		}

		shelfView.selectedTextureId = newID;
	}
	
	
	/**
	 * 1、设置视口矩阵:透视投影
	 * 2、加载封面纹理
	 *
	 * width	设备屏幕宽
	 * height	设备屏幕高
	 */
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
        // This method is called when the surface changes, e.g. when it's size is set.

        // Set the viewport to be taking up the entire surface.
        GLES20.glViewport(0, 0, width, height);
        
        // We need to know the current width and height.
        BookImageCache.aspectRatio = (float)width / (float)height;

	    // 透视投影..
        int SCREEN_WIDTH = width;
        int SCREEN_HEIGHT = height; 
        // A 1280 x 800 surface gives a ratio of 1.6, so the frustum spans x from -1.6 to 1.6 and y
        // from -1 to 1, with near 9 and far 100. onTouchEvent reuses these fields to build its
        // pick ray.
        float ratio = 1.0f * SCREEN_WIDTH / SCREEN_HEIGHT;
        //左、右、上、下裁剪平面
        shelfView.frustumRight = ratio;
        shelfView.frustumTop = 1.0f;
        shelfView.frustumHalfWidth = ratio;
        shelfView.frustumHalfHeight = 1;
        shelfView.nearPlane = 9;
        shelfView.farPlane = 100;
        
        //视景体调整到和视口相同的纵横比
        MatrixStack.setFrustum(-shelfView.frustumHalfWidth, shelfView.frustumRight, 
        		-shelfView.frustumHalfHeight, shelfView.frustumTop, shelfView.nearPlane, shelfView.farPlane);

        // We want to look down -z.
        MatrixStack.lookAt(0, 0, 10, 0, 0, 0, 0, 1, 0);

        // Load the identity into the model-view matrix, so we can start making our transforms.
        //加载单位矩阵
        MatrixStack.loadIdentity();
        
        // Finds the first bitmap key in the current group and takes its number after the
        // underscore as currentIndex; a non-numeric suffix makes Integer.valueOf throw
        // NumberFormatException.
        if (shelfView.restoreSelection) {
			if (!shelfView.currentGroup.equals("None")) {
				Set<String> keys = shelfView.bitmaps.keySet();
				for (String key : keys) {
					int idx = key.lastIndexOf("_");
					String type = key.substring(0, idx);
					String index = key.substring(idx + 1);

					if (type.equals(shelfView.currentGroup)) {
						shelfView.currentKey = key;
						shelfView.currentIndex = Integer.valueOf(index);
						break;
					}
				}
			}
		}
        
        // Locked because onTouchEvent reads keysByTexture on the UI thread; loadTexture refills it
        // below.
        synchronized (shelfView.keysByTexture) {
            shelfView.keysByTexture.clear();
        }
		shelfView.textureToResId.clear();
		// Keeps each group in its slot. Groups gone from bitmaps become " " placeholders, then
		// each new group fills the first placeholder. For example, [a, b, c] with bitmaps in
		// groups a, c and d becomes [a, " ", c], then [a, d, c].
		if (shelfView.groupByName && shelfView.groupNames.size() > 0) {
			Set<String> bmpKeys = shelfView.bitmaps.keySet();
			for (int i = 0; i < shelfView.groupNames.size(); i++) {
				String type = shelfView.groupNames.get(i);
				if (!containsGroup(bmpKeys, type)) {
					if (!type.equals(" ")) {
						shelfView.groupNames.set(i, " ");
					}
				}
			}

			for (String key : bmpKeys) {
				int idx = key.lastIndexOf("_");
				String type = key.substring(0, idx);
				if (shelfView.groupNames.contains(type))
					continue;

				for (int i = 0; i < shelfView.groupNames.size(); i++) {
					if (!shelfView.groupNames.get(i).equals(" "))
						continue;
					shelfView.groupNames.set(i, type);
					break;
				}
			}
		}
        int[] imgRes = new int[] {R.drawable.huangshu, 
        		R.drawable.lanshu, R.drawable.lvshu };
        
		//初始化纹理
		for (int i = 0; i < shelfView.coverCount; i++) {
			// Base drawables cycle by slot, so slot 3 reuses the first one; loadTexture swaps in
			// the slot's recorded resource once groupNames is full.
			shelfView.textureIds[i] = shelfView.loadTexture(imgRes[(i % 3)], i);
		}
		
		if (shelfView.groupByName) {
			Log.i("AA", "Debug");
		}
	}

	@Override
	public void onDrawFrame(GL10 gl) {
        // Clear color and buffers
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        //除了设置观察矩阵的位置，没有add其他的矩阵
        //视点位置(最常用的)
        //不设置角度 ， 角度的效果，由投影来决定 
        MatrixStack.setCameraPosition(0, 5, 5.0f);

        drawScene();
        
    }

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// Set the background frame color
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        
        // The sprites list receives these three in slot order, so index 1 in onTouchEvent is the
        // center cover.
        for(int i=0; i<3; i++) {
        	//Sprite初始化
        	coverSprites[i] = new CoverSprite(shelfView);
        	coverSprites[i].setKey(""+i);
        	shelfView.sprites.add(coverSprites[i]);
        }

        // Enable depth testing and use culling to remove back faces.
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        GLES20.glEnable(GLES20.GL_CULL_FACE);
	}

}
