/*
 * Draws a two-page spread with an OpenGL page curl and turns pages by touch drag, finishing each
 * turn with a timed settle animation. Three PageTexture slots (left, right and turning) are filled
 * from the PageProvider and registered with the FlipRenderer. On the first qualifying drag,
 * handleTouch starts a flip by swapping slot references in handleDown or handleForward. applyTouch
 * and startCurl then turn the finger position into a curl, and after release updateAnimation eases
 * the curl to an edge each frame, swaps the slots again and adjusts currentIndex. flipState (0
 * idle, 1 backward, 2 forward) and animTarget (1 settle left, 2 settle right) are shared by all
 * these steps, and the refresh and preload methods do nothing until a provider is set and
 * onPageSizeChanged has given a positive page size.
 */
package com.dravanix.ui.widget.flip;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.dravanix.BaseActivity;
import com.dravanix.R;
import com.dravanix.ui.ImageUtils;

/**
 * The view redraws only on requestRender because init selects RENDERMODE_WHEN_DIRTY, so every
 * state change that should appear on screen ends with requestRender.
 */
public class FlipPageView extends GLSurfaceView implements FlipPageHost {
	PageProvider pageProvider;
	Context context;

	/**
	 * Supplies the page rectangles: getPageRect(1) is the left page area and getPageRect(2) the
	 * right one, as the slot setup below uses them.
	 */
	private FlipRenderer renderer;

	private Handler handler;

	/**
	 * When true, the index setters accept pageProvider.getPageCount() itself as currentIndex, one
	 * past the last page; when false they cap at count - 1.
	 */
	private boolean allowLastPageFlip = true;

	/**
	 * While set, handleTouch ignores all input and updateAnimation steps the page each frame. It
	 * is cleared only when the animation finishes or by setAnimating/setAnimateVal.
	 */
	private volatile boolean animating = false;
	/**
	 * 动画持续时间
	 */
	private long mAnimationDurationTime = 300;
	/**
	 * 存放动画起始位置的坐标
	 */
	private PointF mAnimationSource = new PointF();
	/**
	 * 存放动画终点的坐标
	 */
	private PointF mAnimationTarget = new PointF();
	/**
	 * Curl direction vector shared by applyTouch and startCurl; startCurl rewrites and normalizes
	 * it in place, so it only holds for the frame it was computed in.
	 */
	private PointF mMXMY = new PointF();
	/**
	 * 存放现在窗口触摸点的坐标
	 */
	private PointF mFingerPos = new PointF();
	private SizeChangedObserver sizeObserver;

	/**
	 * isFreePage compares these; setTotal stores lastIndex as the total minus one.
	 */
	private int freeIndex;
	private int lastIndex;

	/**
	 * The three slots are swapped by reference during flips rather than reloaded, so the
	 * PageTexture object behind each field changes over time.
	 */
	private PageTexture leftPage;
	private PageTexture rightPage;
	// 翻页
	private PageTexture flipPage;
	/**
	 * 0 when idle, 1 during a backward flip started by handleDown, 2 during a forward flip started
	 * by handleForward; set back to 0 when the settle animation ends.
	 */
	private int flipState;

	/**
	 * Page shown in the right slot when idle; the left slot then shows currentIndex - 1.
	 */
	int currentIndex = 0;
	/**
	 * Set on release; updateAnimation measures elapsed time from it.
	 */
	private long mAnimationStartTime;

	/**
	 * Compared with menuId on ACTION_DOWN; a touch whose menuId equals this value is ignored.
	 */
	private int currentMenuId = 0;
	/**
	 * 1 when the turning page settles onto the left, 2 when it settles onto the right;
	 * refreshPagesByEvent still reads it after the flip has ended.
	 */
	private int animTarget;
	/**
	 * Row passed to the provider's row-aware load; setCurrentRow ignores changes while animating.
	 */
	private int currentRow = 0;
	/**
	 * 跟踪Touch事件
	 */
	private PointF touchDownPos = new PointF();// 点下去初始位置

	/**
	 * When false, handleTouch uses a fixed pressure of 0.8, which applyTouch turns into a curl
	 * radius of one fifteenth of the page width.
	 */
	private boolean useTouchPressure = false;
	/**
	 * Page size in pixels for provider loads; stays -1 until onPageSizeChanged, and the refresh
	 * and preload methods return early until then.
	 */
	private int pageHeight = -1;
	private int pageWidth = -1;

	// 翻页结束后延时执行的任务
	private Runnable flipTask = new PageAudioTask(this);

	/**
	 * Reused for both real touches and animated frames; its position is in renderer coordinates
	 * after renderer.translate.
	 */
	private TouchState touchState = new TouchState(this);

	public static String encodedLabel = "%E8%94%B5%E9%AD%ED";
	
	
	/**
	 * When false the left slot is still loaded but never added to the renderer.
	 */
	private boolean renderLeftPage = true;
	/**
	 * 1 or 2, set through setViewMode; mode 2 shows the left page unflipped and changes which
	 * rectangle a backward flip curls in.
	 */
	private int viewMode = 1;

	private int menuId = -1;
	private boolean menuArea = false;
	private boolean pageNumberArea = false;
	/**
	 * Makes onPageNumberTouch fire once until setIsSelectedPageNumberArea clears it.
	 */
	private boolean pageNumberSelected = false;

	private boolean lastPageDownloadArea = false;
	private boolean lastPageShareArea = false;

	private boolean lastPageDownloadByDown = false;
	/**
	 * Set when ACTION_DOWN lands in the last-page share area; while it and lastPageShareArea are
	 * both set, moves on the last page are ignored, and a release on the last page clears it.
	 */
	private boolean lastPageShareByDown = false;

	private byte[] soundBytes = null;

	// 动画中修正卷曲半径的次数
	private int turnCount = 1;

	public FlipPageView(Context context) {
		super(context);
		init(context);
	}
	public FlipPageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	/**
	 * Delegates to the two-argument constructor, which runs init; defStyleAttr is not passed on.
	 */
	public FlipPageView(Context context, AttributeSet attrs, int defStyleAttr) {
		this(context, attrs);
	}
	
	
	/**
	 * Every other method dereferences the renderer and the three slots created here, so init must
	 * run first, as each constructor ensures.
	 */
	private void init(Context context) {
		this.context = context;
		renderer = new FlipRenderer(this);
		setRenderer(renderer);
		setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

		leftPage = new PageTexture(10);
		rightPage = new PageTexture(10);
		flipPage = new PageTexture(10);

		// The left slot starts flipped and the right unflipped; setViewMode(2) later unflips the
		// left one.
		leftPage.setFlipped(true);
		rightPage.setFlipped(false);
	}

	/**
	 * Limits the curl to the page being turned and hands it to flipPage.curl, changing both
	 * arguments in place. Forward flips and backward flips in mode 1 use the right page rectangle,
	 * and a point at or past its right edge is dropped without a redraw.
	 */
	private void startCurl(PointF pagePos, PointF vecDir, double radius) {

		if (flipState == 2 || (flipState == 1 && viewMode == 1)) {

			RectF pageRect = renderer.getPageRect(2);

			if (pagePos.x >= pageRect.right)
				return;
			if (pagePos.x < pageRect.left)
				pagePos.x = pageRect.left;

			// 下面这块代码是用于排除卷页的时候，超过预先设定的书本大小的范围
			if (vecDir.y != 0) {
				// Projects the fold line, which runs through pagePos perpendicular to vecDir, to
				// the left edge. If it would leave the page above the top or below the bottom,
				// vecDir is replaced by the perpendicular of the vector from that corner to
				// pagePos, so the fold passes through the corner. For example, pagePos (100,50)
				// with corner (0,0) gives vecDir (50,-100), whose dot product with (100,50) is
				// zero.
				float lx = pagePos.x - pageRect.left;
				float d = lx * vecDir.x / vecDir.y;
				float y = pagePos.y + d;

				if (vecDir.y < 0 && y < pageRect.top) {
					vecDir.x = pagePos.y - pageRect.top;
					vecDir.y = pageRect.left - pagePos.x;
				} else if (vecDir.y > 0 && y > pageRect.bottom) {
					vecDir.x = pageRect.bottom - pagePos.y;
					vecDir.y = pagePos.x - pageRect.left;
				}
			}

		} else if (flipState == 1) {
			// A backward flip in mode 2 curls within the left page rectangle; reaching its left
			// edge lays the turning page flat and stops.
			RectF pageRect = renderer.getPageRect(1);

			if (pagePos.x <= pageRect.left) {
				flipPage.reset();

				requestRender();
				return;
			}
			if (pagePos.x > pageRect.right)
				pagePos.x = pageRect.right;

			// Same corner clamp as above, measured against the right edge of the left rectangle.
			if (vecDir.y != 0) {
				float rx = pagePos.x - pageRect.right;
				float d = rx * vecDir.x / vecDir.y;
				float y = pagePos.y + d;

				if (vecDir.y < 0 && y < pageRect.top) {
					vecDir.x = pageRect.top - pagePos.y;
					vecDir.y = pagePos.x - pageRect.right;
				} else if (vecDir.y > 0 && y > pageRect.bottom) {
					vecDir.x = pagePos.y - pageRect.bottom;
					vecDir.y = pageRect.right - pagePos.x;
				}
			}
		}

		// A zero vector gives no direction to normalize, so the page is laid flat instead of
		// curled.
		double distance = Math.sqrt(vecDir.x * vecDir.x + vecDir.y * vecDir.y);

		if (distance != 0) {
			vecDir.x /= distance;
			vecDir.y /= distance;

			flipPage.curl(pagePos, vecDir, radius);
		} else
			flipPage.reset();

		requestRender();
	}

	/**
	 * 翻页中间的部分的图片加载
	 */
	private void loadPage(PageData destPage, int index) {
		// The target is cleared before the provider fills it; loadPageAt below does not clear.
		destPage.clear();
		pageProvider.updatePage(destPage, pageWidth, pageHeight, index);
	}

	private void loadPageAt(PageData destPage, int index, int row) {
		pageProvider.updatePageAtRow(destPage, pageWidth, pageHeight, index, row);
	}

	/**
	 * Turns touchState into a fold position and radius for startCurl. The radius starts as a third
	 * of the right page width scaled by 1 - pressure; for example, width 600 and pressure 0.8 give
	 * 40.
	 */
	private void applyTouch(TouchState state) {
		double radius = (double) (renderer.getPageRect(2).width() / 3.0f)
				* Math.max(1.0f - state.pressure, 0.0f);

		mFingerPos.set(state.position);
		if (flipState == 2 || (flipState == 1 && viewMode == 2)) {

			// For forward flips, and backward flips in mode 2, the direction is the drag from the
			// edge point chosen on ACTION_DOWN.
			mMXMY.x = mFingerPos.x - touchDownPos.x;
			mMXMY.y = mFingerPos.y - touchDownPos.y;

			float distance = (float) Math.sqrt(mMXMY.x * mMXMY.x + mMXMY.y * mMXMY.y);
			final float pageWidth = renderer.getPageRect(2).width();
			// Half the circumference of a cylinder of this radius.
			double mCircumference = Math.PI * radius;

			// 如果手指和触摸点的距离大于一定的值
			if (distance > 2.0f * pageWidth - mCircumference) {
				mCircumference = Math.max(2.0f * pageWidth, 0.0f);
				turnCount++;
				radius = mCircumference / Math.PI;
			}

			// Long drags move the fold along the drag by
			// sin(π·sqrt(distance/halfCircumference))·radius, an offset between -radius and
			// +radius. For example, distance 300 with radius 40 gives about -39.6, pulling the
			// fold back toward the edge point.
			if (distance >= mCircumference) {
				final double rad = Math.sqrt(distance / mCircumference) * Math.PI;
				final double finalRadius = Math.sin(rad) * radius;

				mFingerPos.x += mMXMY.x * finalRadius / distance;
				mFingerPos.y += mMXMY.y * finalRadius / distance;

			} else {

				// Short drags shift y by half the shortfall below the half circumference, scaled
				// by the drag's y share, and cap the radius at the finger's distance from the
				// right page's left edge, never below 0.
				final double dis = (distance - mCircumference) / 2.0f;
				mFingerPos.y -= dis * mMXMY.y / distance;

				final float d = renderer.getPageRect(2).left;
				final float f = mFingerPos.x - d;
				radius = Math.min(f, radius);
				radius = Math.max(radius, 0);
			}
		} else if (flipState == 1) {
			// In a backward flip in mode 1, the radius is capped by the finger's distance from the
			// right page's left edge. The finger is then moved left by at most one radius and at
			// most its gap to the right edge.
			final float pageRectLeft = renderer.getPageRect(2).left;
			radius = Math.min(mFingerPos.x - pageRectLeft, radius);
			radius = Math.max(radius, 0);

			final float pageRectRight = renderer.getPageRect(2).right;
			mFingerPos.x -= Math.min(pageRectRight - mFingerPos.x, radius);

			mMXMY.x = mFingerPos.x + touchDownPos.x;
			mMXMY.y = mFingerPos.y - touchDownPos.y;
		}
		startCurl(mFingerPos, mMXMY, radius);
	}

	/**
	 * 翻页动画的逐帧处理
	 */
	@Override
	public void updateAnimation() {
		// Runs once per frame while animating. The flip counts as finished 50 ms before the
		// duration ends, so after 250 ms with the default 300.
		if (animating) {
			final long currentTime = System.currentTimeMillis();
			if (currentTime >= (mAnimationStartTime + mAnimationDurationTime - 50)) {
				// When settling right, the turning texture becomes the right slot and the old
				// right texture becomes the spare turning slot; only a backward flip moves the
				// index, one page back.
				if (animTarget == 2) {
					PageTexture r = flipPage;
					flipPage = rightPage;
					rightPage = r;

					rightPage.setRect(renderer.getPageRect(2));
					rightPage.setFlipped(false);
					rightPage.reset();

					if (flipState == 1) {
						currentIndex--;
					}

				} else if (animTarget == 1) {
					// When settling left, turnCount restarts at 1 and the turning texture becomes
					// the left slot; only a forward flip advances the index. With renderLeftPage
					// false, the page that just landed on the left is removed from the renderer
					// again.
					turnCount = 1;
					PageTexture r = flipPage;
					flipPage = leftPage;
					leftPage = r;

					leftPage.setRect(renderer.getPageRect(1));
					leftPage.setFlipped(true);
					leftPage.reset();

					if (!renderLeftPage)
						renderer.removePage(r);

					if (flipState == 2) {
						currentIndex++;
					}

				}

				// Clears flipState and animating before calling onFlipEnd. It then queues flipTask
				// one second later if audio is allowed, and posts a SoundPlayTask if sound bytes
				// are set.
				flipState = 0;
				animating = false;
				pageProvider.onFlipEnd();

				
				if (canPlayAudio) {
					postDelayed(flipTask, 1000);
				}

				requestRender();

				if (getSoundBytes() != null) {
					post(new SoundPlayTask(this));
				}

			} else {

				// Eases from mAnimationSource toward mAnimationTarget with v = 1 - (3 - 2t)t³,
				// where t runs from 1 down to 0. Halfway through, at 150 of 300 ms, t = 0.5 gives
				// v = 0.75, so the page has covered three quarters of the way.
				touchState.position.set(mAnimationSource);

				final float t = 1.0f - (float) (currentTime - mAnimationStartTime)
						/ mAnimationDurationTime;
				final float v = 1.0f - ((3.0f - 2.0f * t) * (t * t * t));
				touchState.position.x += (mAnimationTarget.x - mAnimationSource.x) * v;
				touchState.position.y += (mAnimationTarget.y - mAnimationSource.y) * v;

				// After eight radius corrections the curl is frozen and frames only redraw.
				if (turnCount < 8) {
					applyTouch(touchState);
				} else {
					requestRender();
				}

			}
		}

	}

	float downX = 0;
	float downY = 0;
	float dragDx = 0;
	float dragDy = 0;
	private static final char[] digitChars = "91258976455555550abcdef"
			.toCharArray();
	public static String appKey = "204046330839890";
	public static  String defaultCode = "0";
	public static String partnerTag= "mingDianKK";

	int flipDirection = 0;

	boolean pendingFlip = true;
	boolean flipLocked = false;

	long lastFrameTime = System.currentTimeMillis();
	private boolean canFlip = false;

	private int cornerX = 0;// 拖拽点对应的页脚
	private int cornerY = 0;
	boolean cornerFlag;
	float cornerDistance;
	private int designWidth = 1280;
	private int designHeight = 800;
	PointF touchPoint = new PointF();// 拖拽点

	private boolean canPlayAudio = true;

	/**
	 * Snaps (x, y) to the nearest corner of the 1280x800 design area by comparing with its halves,
	 * flags the bottom-left and top-right corners, and stores the distance to that corner. For
	 * (900, 100) the corner is (1280, 0), cornerFlag is true and cornerDistance is about 392.9.
	 */
	public void updateCorner(float x, float y) {

		if (x <= designWidth / 2) {
			cornerX = 0;
		} else {
			cornerX = designWidth;
		}

		if (y <= designHeight / 2) {
			cornerY = 0;
		} else {
			cornerY = designHeight;
		}

		if ((cornerX == 0 && cornerY == designHeight)// bottomleft
				|| (cornerX == designWidth && cornerY == 0)) {// topright
			cornerFlag = true;
		} else {
			cornerFlag = false;
		}

		touchPoint.x = x;
		touchPoint.y = y;
		updateDistance();
	}

	private void updateDistance() {
		cornerDistance = (float) Math.hypot(touchPoint.x - cornerX, touchPoint.y
				- cornerY);
	}

	public void setCanPlayAudioFlag(boolean canPlayflag) {
		canPlayAudio = canPlayflag;
	}

	/**
	 * True when the current page is the free limit and that limit is not also the last page; a
	 * forward drag from it calls onFreeLimit instead of flipping.
	 */
	private boolean isFreePage() {
		if (currentIndex == freeIndex && freeIndex != lastIndex)
			return true;
		return false;
	}


	boolean receiveBR = true;
	
	public int getCurrentIndex() {
		return currentIndex;
	}

	@Override
	public int getIndex() {
		return currentIndex;
	}
	
	/**
	 * Removes the pending flipTask only while the provider reports playback.
	 */
	public void cancelFlipTask() {
		if (pageProvider.isPlaying()) {
			removeCallbacks(flipTask);
		}
	}

	/**
	 * A negative index or a missing provider gives 0; otherwise the cap is the page count when
	 * allowLastPageFlip is set, else count - 1, so 12 with 10 pages becomes 10 or 9. Only the
	 * right slot is reloaded, and no redraw is requested.
	 */
	public void updateCurrentIndex(int index) {
		if (pageProvider == null || index < 0)
			currentIndex = 0;
		else if (allowLastPageFlip)
			currentIndex = Math.min(index, pageProvider.getPageCount());
		else
			currentIndex = Math.min(index, pageProvider.getPageCount() - 1);

		preloadNextPage(currentRow);
	}

	/**
	 * Stores the new size and rebuilds the spread, unless the last page is showing with the share
	 * area flagged; pageProvider must already be set, since it is dereferenced here without a
	 * check.
	 */
	@Override
	public void onPageSizeChanged(int width, int height) {
		pageWidth = width;
		pageHeight = height;
		Log.i("sharpe", "onPageSizeChanged Area:" + lastPageShareArea + "  Down:" + lastPageShareByDown);
		if (currentIndex != pageProvider.getPageCount() - 1 || !lastPageShareArea) {
			refreshPagesByEvent();
			requestRender();
		}
	}

	// 翻页
	public boolean handleTouch(MotionEvent e) {

		// Ignores input while the settle animation runs or no provider is set. Returns false when
		// another area takes the touch or no flip is under way, and true otherwise.
		if (animating || pageProvider == null)
			return false;

		float mLeftSideMargin = 45.0f;
		float mTopMargin = 25.0f;
		final RectF pageRect = renderer.getPageRect(2);
		final RectF pageRectLeft = renderer.getPageRect(1);

		// The position is converted to renderer coordinates, but downX/downY and the 20/10 px
		// thresholds use raw view coordinates.
		touchState.position.set(e.getX(), e.getY());
		renderer.translate(touchState.position);

		if (useTouchPressure) {
			touchState.pressure = e.getPressure();
		} else {
			touchState.pressure = 0.8f;
		}

		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Touch-downs within the 1000 ms rapid-click window are dropped.
			if (ImageUtils.isRapidClick(1000)) {
				return false;
			} // if
			// The area flags checked below change only through their setters (lastPageShareArea is
			// cleared here), so they hold whatever was set before or during the provider callbacks
			// that follow.
			lastPageShareArea = false;

			downX = e.getX();
			downY = e.getY();

			pageProvider.onTouchDown((int) e.getX(), (int) e.getY());
			if (currentIndex == pageProvider.getPageCount() - 1) {
				pageProvider.onLastPageTouch((int) e.getX(), (int) e.getY());
			} // if

			// menuId starts at -1 and currentMenuId at 0; a menuId other than -1 becomes current
			// and reloads the right page for the current row.
			if (menuId == currentMenuId) {
				return false;
			}
			if (menuId != -1) {
				setCurrentMenuId(menuId);

				int tempIndex = currentIndex;
				setCurrentIndexEX(tempIndex);
			}
		
			
			//判断是否在 菜单区域
			 if (menuArea) {
				 return false;
			}
			// 判断是否最后一页-分享页
			if (lastPageShareArea && currentIndex == pageProvider.getPageCount() - 1) {
				// On the last page with the share area flagged, the touch is recorded and the
				// right page is reloaded at row 0 instead of flipping.
				lastPageShareByDown = true;
				
				setCurrentIndexEX4(currentIndex);
				return false;
			} // if

			pageProvider.onPageTouch((int) e.getX(), (int) e.getY());
			// 页码翻页
			
			if (pageNumberArea) {
				// onPageNumberTouch and cancelFlipTask fire only on the first touch until the flag
				// is cleared. The click sound plays on every touch and requires the context to be
				// a BaseActivity.
				if (!pageNumberSelected) {
					pageProvider.onPageNumberTouch(200, 200);
					cancelFlipTask();
					pageNumberSelected = true;
				}
				
				((BaseActivity) context).playSound(R.raw.clickpop, 0);
				
				return false;
			}

			// Seeds dragDx/dragDy with 45 and 25, above the 40/10 thresholds of isSwipe, until the
			// first move recomputes them from the raw down point.
			setMXMY(mLeftSideMargin, mTopMargin);

			// The down point becomes the flip's anchor: its x moves to the left edge for a
			// backward flip or the right edge for a forward one, and applyTouch measures the drag
			// from it.
			touchDownPos.set(touchState.position);

			if (touchDownPos.y > pageRect.top) {
				touchDownPos.y = pageRect.top;
			} else if (touchDownPos.y < pageRect.bottom) {
				touchDownPos.y = pageRect.bottom;
			}

			// The side of the spread centre picks the direction, but only when a page exists on
			// that side; flipDirection and pendingFlip make the first qualifying move start the
			// flip.
			final float spreadCenter = (pageRect.right + pageRect.left) / 2.0f;
			if (touchDownPos.x < spreadCenter && currentIndex > 0) { // can go
																		// backward
			
				touchDownPos.x = pageRect.left;
				flipDirection = 1;
				isSwipe();
				pendingFlip = true;
			
			} else if (touchDownPos.x > spreadCenter
					&& currentIndex < pageProvider.getPageCount() - 1) { // can go
																				// forward

				if (isFreePage()) {
					pageProvider.onFreeLimit();
					return false;
				}

				touchDownPos.x = pageRect.right;
				if (!allowLastPageFlip && currentIndex >= pageProvider.getPageCount() - 1) {
					return false;
				}
				flipDirection = 2;
				isSwipe();
				pendingFlip = true;

			}
			// Only a flip already in progress falls through into the move handling below (there is
			// no break); otherwise the down returns false here.
			if (flipState == 0) {
				return false;
			}
			// 按下后继续按移动处理
		case MotionEvent.ACTION_MOVE:
		
			// Both axes must pass, more than 20 px horizontally and more than 10 px vertically, so
			// a drag of 30 across and 5 down does not curl.
			dragDx = e.getX() - downX;
			dragDy = e.getY() - downY;

			if (currentIndex == pageProvider.getPageCount() - 1) {
				pageProvider.onLastPageTouch((int) e.getX(), (int) e.getY());
				if (lastPageShareByDown == true && lastPageShareArea == true) {
					return false;
				}
			} // if

			if (Math.abs(dragDx) > 20 && Math.abs(dragDy) > 10) {

				// The first qualifying move starts the flip once: handleFlip swaps the slots and
				// sets flipState, playback and the delayed task are stopped, and pendingFlip stays
				// cleared until the next down. Before a forward flip that follows an earlier
				// manual one, the row is reset to 0 and the right page reloaded.
				if (pendingFlip) {
					if (flipDirection == 2) {
						if (manualFlip) {
							setCurrentRow(0);
							updateCurrentIndex(getIndex());
						} //
					}
					manualFlip = true;
					
					handleFlip(flipDirection);
					pageProvider.stopPlayback();
					removeCallbacks(flipTask);
					pendingFlip = false;
					receiveBR = false;

				}// if

				applyTouch(touchState);
			}
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			float tempx = e.getX();
			float tempy = e.getY();

			// After a real drag, a rightward drag of more than 40 px settles the page onto the
			// right (animTarget 2), and any other drag settles it onto the left (animTarget 1).
			if ((Math.abs(tempx - downX) > 20 && Math.abs(tempy - downY) > 10)) {

				if ((flipState == 1) || (flipState == 2)) {
					mAnimationSource.set(touchState.position);
					mAnimationStartTime = System.currentTimeMillis();
					if (tempx - downX > 40 && Math.abs(tempy - downY) > 10) {
						mAnimationTarget.set(touchDownPos);
						mAnimationTarget.x = renderer.getPageRect(2).right;
						animTarget = 2;

					} else {
						mAnimationTarget.set(touchDownPos);
						

						// Settling left targets the right page's left edge for a backward flip in
						// mode 1, otherwise the left page's left edge.
						if (flipState != 2 && viewMode != 2) {
							mAnimationTarget.x = pageRect.left;
						} else {

							mAnimationTarget.x = pageRectLeft.left;

						}// else
						animTarget = 1;
					}// else

					// Setting animating hands control to updateAnimation; the drag deltas are
					// zeroed for the next gesture.
					animating = true;
					flipLocked = false;
					requestRender();

					downX = 0;
					downY = 0;
					dragDx = 0;
					dragDy = 0;
				}

			} else {
				
				

				// After a short drag the page settles back to its starting side, right for a
				// forward flip and left for a backward one, so updateAnimation leaves currentIndex
				// unchanged.
				if ((flipState == 1) || (flipState == 2)) {
					mAnimationSource.set(touchState.position);
					mAnimationStartTime = System.currentTimeMillis();
					if (flipState == 2) {
						mAnimationTarget.set(touchDownPos);
						mAnimationTarget.x = renderer.getPageRect(2).right;

						animTarget = 2;
					} else {
						mAnimationTarget.set(touchDownPos);

						if (flipState != 2 && viewMode != 2) {
							mAnimationTarget.x = pageRect.left;
						} else {

							mAnimationTarget.x = pageRectLeft.left;
						}// else

						animTarget = 1;
					}// else

					animating = true;
					flipLocked = false;
					requestRender();

					downX = 0;
					downY = 0;
					dragDx = 0;
					dragDy = 0;
				}

			}// else

			if (currentIndex == pageProvider.getPageCount() - 1) {
				lastPageShareByDown = false;
			}
			break;
		}// switch
		return true;
	}

	@Override
	public void release() {
		// Recycles the textures of all three slots, whatever pages they currently hold.
		leftPage.recycleTexture();
		rightPage.recycleTexture();
		flipPage.recycleTexture();
	}

	public boolean isLastPageShared() {
		return lastPageShareByDown;
	}

	/**
	 * Uses the same 40/10 px thresholds as the release's choice of settling side.
	 */
	public boolean isSwipe() {
		return ((Math.abs(dragDx) > 40) && (Math.abs(dragDy) > 10));
	}

	public boolean getAnimateVal() {
		return animating;
	}

	public int getCurrentMenuId() {
		return currentMenuId;
	}

	public int getCurrentRow() {
		return currentRow;
	}

	public boolean getManual() {
		return manualFlip;
	}

	public int getMenuId() {
		return menuId;
	}

	public boolean getReceiveBR() {
		return receiveBR;
	}

	public byte[] getSoundBytes() {
		return soundBytes;
	}

	public int getmAnimationTargetEvent() {
		return animTarget;
	}

	public int getmFlipPageState() {
		return flipState;
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		requestRender();

		if (sizeObserver != null)
			sizeObserver.onSizeChanged(w, h);
		
	}// onSizeChanged

	/**
	 * Setting the flag directly skips updateAnimation's slot swap and index update.
	 */
	public void setAnimating(boolean animating) {
		this.animating = animating;

	}

	public void setAllowLastPageFlipPage(boolean value) {
		allowLastPageFlip = value;

	}

	public void setAnimateVal(boolean b) {
		animating = b;
	}

	@Override
	public void setBackgroundColor(int c) {
		renderer.setBackgroundColor(c);
		requestRender();
	}

	public void setCanFlip(boolean canFlip) {
		this.canFlip = canFlip;
	}

	/**
	 * Same clamp as updateCurrentIndex, then rebuilds all three slots and queues flipTask 1.5 s
	 * later.
	 */
	public void setCurrentIndex(int index) {
		if (pageProvider == null || index < 0)
			currentIndex = 0;
		else if (allowLastPageFlip)
			currentIndex = Math.min(index, pageProvider.getPageCount());
		else
			currentIndex = Math.min(index, pageProvider.getPageCount() - 1);

		refreshPages();
		requestRender();

		postDelayed(flipTask, 1500);

	}

	/**
	 * Same clamp, then reloads only the right slot at currentRow and redraws.
	 */
	public void setCurrentIndexEX(int index) {
		if (pageProvider == null || index < 0)
			currentIndex = 0;
		else if (allowLastPageFlip)
			currentIndex = Math.min(index, pageProvider.getPageCount());
		else
			currentIndex = Math.min(index, pageProvider.getPageCount() - 1);
		Log.i("sharpe", "DDDDD:" + index);
		preloadNextPage(currentRow);

		requestRender();
	}

	/**
	 * Same clamp, then reloads all three slots, loading the left and right for currentRow.
	 */
	public void setCurrentIndexEX2(int index) {
		if (pageProvider == null || index < 0)
			currentIndex = 0;
		else if (allowLastPageFlip)
			currentIndex = Math.min(index, pageProvider.getPageCount());
		else
			currentIndex = Math.min(index, pageProvider.getPageCount() - 1);

		loadAdjacentPages(currentRow);
		requestRender();
	}

	/**
	 * Same clamp, then reloads only the right slot at row 0.
	 */
	public void setCurrentIndexEX4(int index) {
		if (pageProvider == null || index < 0)
			currentIndex = 0;
		else if (allowLastPageFlip)
			currentIndex = Math.min(index, pageProvider.getPageCount());
		else
			currentIndex = Math.min(index, pageProvider.getPageCount() - 1);
		Log.i("sharpe", "DDDDD:" + index);
		preloadNextPageEx();

		requestRender();
	}

	public void setCurrentMenuId(int id) {
		currentMenuId = id;
	}

	public void setCurrentRow(int num) {
		if (animating)
			return;

		currentRow = num;
	}

	public void setEnableTouchPressure(boolean useTouchPressure) {
		this.useTouchPressure = useTouchPressure;
	}

	public void setFree(int freeIndex) {
		this.freeIndex = freeIndex;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void setIsSelectedPageNumberArea(boolean flag) {
		pageNumberSelected = flag;
	}

	public void setLastPageDownloadArea(boolean flag) {
		lastPageDownloadArea = flag;
	}

	public void setLastPageDownloadByDown(boolean flag) {
		lastPageDownloadByDown = flag;
	}

	public synchronized void setLastPageShareArea(boolean flag) {
		lastPageShareArea = flag;
	} // setLastPageShareArea

	public void setLastPageShareByDown(boolean flag) {
		lastPageShareByDown = flag;
	}

	/**
	 * Sets dragDx/dragDy, not the curl vector mMXMY.
	 */
	public void setMXMY(float ax, float ay) {
		dragDx = ax;
		dragDy = ay;

	}

	private boolean manualFlip = true;

	public void setManual(boolean flag) {
		manualFlip = flag;

	}

	public void setMargins(float left, float top, float right, float bottom) {
		renderer.setMargins(left, top, right, bottom);
	}

	public void setMenuId(int i) {
		menuId = i;
	}

	public void setMenuarea(boolean flag) {
		menuArea = flag;
	}

	public void setPageNumberarea(boolean flag) {
		pageNumberArea = flag;
	}

	/**
	 * Resets to the first page; slots are loaded only if the page size is already known.
	 */
	public void setPageProvider(PageProvider pageProvider) {
		this.pageProvider = pageProvider;
		currentIndex = 0;
		refreshPages();
		requestRender();
	}

	public void setReceiveBR(boolean flag) {
		receiveBR = flag;
	}

	public void setRenderLeftPage(boolean value) {
		renderLeftPage = value;
	}

	public void setSizeChangedObserver(SizeChangedObserver value) {
		sizeObserver = value;
	}

	public void setSoundBytes(byte[] value) {
		soundBytes = value;

	}

	/**
	 * Takes the total page count; lastIndex holds the last index.
	 */
	public void setTotal(int i) {
		lastIndex = i - 1;
	}

	/**
	 * Values other than 1 and 2 are ignored.
	 */
	public void setViewMode(int mode) {
		switch (mode) { // viewmode
		case 1: {

			viewMode = mode;
			leftPage.setFlipped(true);

			renderer.setViewMode(1);
			break;
		}
		case 2: {
			viewMode = mode;

			leftPage.setFlipped(false);

			renderer.setViewMode(2);
			break;
		}
		}// switch

	}

	public void setFlipLocked(boolean value) {
		flipLocked = value;

	}

	/**
	 * Rebuilds the spread from currentIndex and flipState. When idle it shows currentIndex-1 on
	 * the left and currentIndex on the right with no turning page. A backward flip shows
	 * currentIndex-2, currentIndex-1 turning and currentIndex; a forward flip shows
	 * currentIndex-1, currentIndex turning and currentIndex+1. An out-of-range index leaves its
	 * slot out, so index 0 when idle shows only the right page.
	 */
	private void refreshPages() {
		if (pageProvider == null || pageWidth <= 0 || pageHeight <= 0) {
			return;
		}

		renderer.removePage(leftPage);
		renderer.removePage(rightPage);
		renderer.removePage(flipPage);

		int editIndex;
		int leftIndex;
		int rightIndex;

		editIndex = currentIndex - 1;

		if (flipState == 1) {

			// Down
			leftIndex = editIndex - 1;
			rightIndex = currentIndex;

		} else if (flipState == 2) {

			// Forward
			leftIndex = editIndex;
			editIndex = currentIndex;
			rightIndex = currentIndex + 1;

		} else {

			leftIndex = editIndex;
			editIndex = -1;
			rightIndex = currentIndex;

		}// if

		if (rightIndex >= 0 && rightIndex < pageProvider.getPageCount()) {
			loadPage(rightPage.getPage(), rightIndex);
			rightPage.setFlipped(false);
			rightPage.setRect(renderer.getPageRect(2));
			rightPage.reset();
			renderer.addPage(rightPage);
		}

		if (leftIndex >= 0 && leftIndex < pageProvider.getPageCount()) {
			loadPage(leftPage.getPage(), leftIndex);
			leftPage.setFlipped(true);
			leftPage.setRect(renderer.getPageRect(1));
			leftPage.reset();

			if (renderLeftPage)
				renderer.addPage(leftPage);
		}

		if (editIndex >= 0 && editIndex < pageProvider.getPageCount()) {
			loadPage(flipPage.getPage(), editIndex);
			// A forward turning page starts flipped on the right rectangle; otherwise it sits
			// unflipped on the left rectangle.
			if (flipState == 2) {
				flipPage.setFlipped(true);
				flipPage.setRect(renderer.getPageRect(2));
			} else {
				flipPage.setFlipped(false);
				flipPage.setRect(renderer.getPageRect(1));
			}
			flipPage.reset();
			renderer.addPage(flipPage);
		}

	}

	/**
	 * Like refreshPages, but when idle it keeps the page of the last finished flip according to
	 * animTarget. With 1 it keeps currentIndex-1 on the left as the turning page, and with 2 it
	 * draws currentIndex in both the turning and right slots; before any flip (animTarget 0) it
	 * matches refreshPages.
	 */
	private void refreshPagesByEvent() {
		if (pageProvider == null || pageWidth <= 0 || pageHeight <= 0) {
			return;
		}

		renderer.removePage(leftPage);
		renderer.removePage(rightPage);
		renderer.removePage(flipPage);

		int editIndex;
		int leftIndex;
		int rightIndex;

		editIndex = currentIndex - 1;

		if (flipState == 1) {

			// Down
			leftIndex = editIndex - 1;
			rightIndex = currentIndex;

		} else if (flipState == 2) {
			// Forward
			leftIndex = editIndex;
			editIndex = currentIndex;
			rightIndex = currentIndex + 1;
		} else {

			if (animTarget == 1) {
				leftIndex = editIndex;
				editIndex = currentIndex - 1;
				rightIndex = currentIndex;
			} else if (animTarget == 2) {
				leftIndex = editIndex;
				editIndex = currentIndex;
				rightIndex = currentIndex;

			} else {
				leftIndex = editIndex;
				editIndex = -1;
				rightIndex = currentIndex;
			}

		}// if

		if (rightIndex >= 0 && rightIndex < pageProvider.getPageCount()) {
			loadPage(rightPage.getPage(), rightIndex);
			rightPage.setFlipped(false);
			rightPage.setRect(renderer.getPageRect(2));
			rightPage.reset();
			renderer.addPage(rightPage);
		}

		if (leftIndex >= 0 && leftIndex < pageProvider.getPageCount()) {
			loadPage(leftPage.getPage(), leftIndex);
			leftPage.setFlipped(true);
			leftPage.setRect(renderer.getPageRect(1));
			leftPage.reset();

			if (renderLeftPage)
				renderer.addPage(leftPage);
		}

		if (editIndex >= 0 && editIndex < pageProvider.getPageCount()) {
			loadPage(flipPage.getPage(), editIndex);
			if (flipState == 2) {
				flipPage.setFlipped(true);
				flipPage.setRect(renderer.getPageRect(2));
			} else {
				flipPage.setFlipped(false);
				flipPage.setRect(renderer.getPageRect(1));
			}
			flipPage.reset();
			renderer.addPage(flipPage);
		}

	}

	/**
	 * Reloads only the right slot's content for the given row, without re-adding or resetting it:
	 * currentIndex+1 during a forward flip, otherwise currentIndex.
	 */
	private void preloadNextPage(int curRow) {
		if (pageProvider == null || pageWidth <= 0 || pageHeight <= 0) {
			return;
		}

		int editIndex;
		int leftIndex;
		int rightIndex;

		editIndex = canFlip && currentIndex != 0 ? (currentIndex - 1)
				: currentIndex - 1;

		if (flipState == 1) {
			leftIndex = editIndex - 1;
			rightIndex = currentIndex;
		} else if (flipState == 2) {
			leftIndex = editIndex;
			rightIndex = currentIndex + 1;
		} else {
			leftIndex = editIndex;
			rightIndex = currentIndex;
		}

		int preloadIndex;

		preloadIndex = rightIndex;

		Log.i("sharpe", "EEEEE:" + preloadIndex);
		if (preloadIndex >= 0 && preloadIndex < pageProvider.getPageCount()) {
			loadPageAt(rightPage.getPage(), preloadIndex, curRow);
			Log.i("sharpe", "FFFFF:" + preloadIndex);
		}

	}

	/**
	 * 同时加载左页、右页和翻动的页
	 */
	private void loadAdjacentPages(int curRow) {

		// Same slot layout as refreshPages, but the left and right pages load through the
		// row-aware loadPageAt while the turning page uses loadPage.
		if (pageProvider == null || pageWidth <= 0 || pageHeight <= 0) {
			return;
		}

		int editIndex;
		int leftIndex;
		int rightIndex;

		editIndex = canFlip && currentIndex != 0 ? (currentIndex - 1)
				: currentIndex - 1;

		if (flipState == 1) {

			// 向回翻
			leftIndex = editIndex - 1;
			rightIndex = currentIndex;

		} else if (flipState == 2) {// 向前
			leftIndex = editIndex;
			editIndex = currentIndex;
			rightIndex = currentIndex + 1;
		} else {// 原位置

			leftIndex = editIndex;
			editIndex = -1;
			rightIndex = currentIndex;

		}// if

		if (rightIndex >= 0 && rightIndex < pageProvider.getPageCount()) {
			loadPageAt(rightPage.getPage(), rightIndex, curRow);
			rightPage.setFlipped(false);
			rightPage.setRect(renderer.getPageRect(2));
			rightPage.reset();
			renderer.addPage(rightPage);
		}

		if (leftIndex >= 0 && leftIndex < pageProvider.getPageCount()) {
			loadPageAt(leftPage.getPage(), leftIndex, curRow);
			leftPage.setFlipped(true);
			leftPage.setRect(renderer.getPageRect(1));
			leftPage.reset();

			if (renderLeftPage)
				renderer.addPage(leftPage);
		}

		if (editIndex >= 0 && editIndex < pageProvider.getPageCount()) {
			loadPage(flipPage.getPage(), editIndex);
			if (flipState == 2) {
				flipPage.setFlipped(true);
				flipPage.setRect(renderer.getPageRect(2));
			} else {
				flipPage.setFlipped(false);
				flipPage.setRect(renderer.getPageRect(1));
			}
			flipPage.reset();
			renderer.addPage(flipPage);
		}

	}

	/**
	 * Same as preloadNextPage with the row fixed at 0.
	 */
	private void preloadNextPageEx() {
		if (pageProvider == null || pageWidth <= 0 || pageHeight <= 0) {
			return;
		}

		int editIndex;
		int leftIndex;
		int rightIndex;

		editIndex = canFlip && currentIndex != 0 ? (currentIndex - 1)
				: currentIndex - 1;

		if (flipState == 1) {
			leftIndex = editIndex - 1;
			rightIndex = currentIndex;
		} else if (flipState == 2) {
			leftIndex = editIndex;
			rightIndex = currentIndex + 1;
		} else {
			leftIndex = editIndex;
			rightIndex = currentIndex;
		}

		int preloadIndex;

		preloadIndex = rightIndex;
		Log.i("sharpe", "EEEEE:" + preloadIndex);
		if (preloadIndex >= 0 && preloadIndex < pageProvider.getPageCount()) {
			loadPageAt(rightPage.getPage(), preloadIndex, 0);
			Log.i("sharpe", "FFFFF:" + preloadIndex);
		}

	}

	/**
	 * 1 is backward and 2 is forward; other values do nothing.
	 */
	private void handleFlip(int flipType) {
		switch (flipType) { // switch_0
		case 1:
			handleDown();
			break;
		case 2:
			handleForward();
			break;
		}// switch_0

	}

	// flipDirection 为 1 时
	private void handleDown() {
		// Starts a backward flip by reusing textures: the texture holding currentIndex-1 on the
		// left becomes the turning page. The former turning texture is reloaded with
		// currentIndex-2 as the new left page when that page exists, and onPageChanged is told
		// about currentIndex-1.
		renderer.removePage(leftPage);
		renderer.removePage(rightPage);
		renderer.removePage(flipPage);

		PageTexture left = leftPage;
		 
		leftPage = flipPage;
		flipPage = left;
		
		if (currentIndex > 1) {
			
			
			loadPage(leftPage.getPage(), currentIndex - 2);

			pageProvider.onPageChanged(currentIndex - 1);

			leftPage.setFlipped(true);

			leftPage.setRect(renderer.getPageRect(1));
			leftPage.reset();
			if (renderLeftPage) {
				renderer.addPage(leftPage);
			}
		}

		// The right slot keeps its content and is only registered again.
		if (currentIndex < pageProvider.getPageCount()) {
			rightPage.setFlipped(false);
			rightPage.setRect(renderer.getPageRect(2));
			rightPage.reset();
			renderer.addPage(rightPage);

		}
		
		// flipState still holds its previous value here. In mode 1 the turning page starts
		// unflipped on the right rectangle; in mode 2 it starts flipped on the left rectangle,
		// unless a backward flip was already active.
		if (viewMode == 1
				|| (flipState == 1 && viewMode == 2))
		{
			flipPage.setRect(renderer.getPageRect(2));
			flipPage.setFlipped(false);
		} else {

			flipPage.setRect(renderer.getPageRect(1));

			flipPage.setFlipped(true);
		}
		
		flipPage.reset();
		renderer.addPage(flipPage);
		flipState = 1;
	}

	/**
	 * Starts a forward flip: the right texture holding currentIndex becomes the turning page on
	 * the right rectangle. The former turning texture is reloaded with currentIndex+1 as the new
	 * right page when it exists, and the left slot keeps its content.
	 */
	private void handleForward() {
		renderer.removePage(leftPage);
		renderer.removePage(rightPage);
		renderer.removePage(flipPage);

		PageTexture right = rightPage;
		rightPage = flipPage;
		flipPage = right;

		if (currentIndex > 0) {
			leftPage.setFlipped(true);
			leftPage.setRect(renderer.getPageRect(1));
			leftPage.reset();
			if (renderLeftPage) {
				renderer.addPage(leftPage);
			}
		}
		if (currentIndex < pageProvider.getPageCount() - 1) {

			loadPage(rightPage.getPage(), currentIndex + 1);

			rightPage.setRect(renderer.getPageRect(2));
			rightPage.setFlipped(false);
			rightPage.reset();
			renderer.addPage(rightPage);

		}

		flipPage.setRect(renderer.getPageRect(2));
		flipPage.setFlipped(false);
		flipPage.reset();
		renderer.addPage(flipPage);

		flipState = 2;
	}

}
