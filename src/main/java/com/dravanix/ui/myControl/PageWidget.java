/*
 * Draws a book-style page turn over its child views: the current page is drawn with a folded
 * corner cut away, the area under the fold shows another visible child, and, when nextView is
 * visible, the back of the fold shows it, with gradient shadows along the edges. Every
 * dispatchDraw first runs calculateBezierPoints, which derives the fold curves from touchPoint and
 * the corner cornerX/cornerY. drawCurrentPageFace then builds pagePath, which drawPageCurl and
 * drawNextPageCurl clip against after the children are drawn. A Scroller moves touchPoint during a
 * flip. computeScroll copies that position in and, when an animated flip ends, steps currentIndex
 * by one and rebinds currentView from the adapter.
 */
package com.dravanix.ui.myControl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Region;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Scroller;

public class PageWidget extends FrameLayout {
	/**
	 * Animates touchPoint toward the far edge; computeScroll reads its current position each
	 * frame.
	 */
	Scroller scroller;
	PageFlipListener pageTurnListener;
	int screenWidth = 0;
	int screenHeight = 0;
	/**
	 * After updateCorner this is 0 or screenWidth. setCurrentIndex sets it to 30 or -30, and
	 * startFlipAnimation and isFlippingForward read only its sign.
	 */
	int cornerX = 0; // 拖拽点对应的页脚
	int cornerY = 0;
	Paint paint;
	/**
	 * Position of the dragged page corner. While not animating, calculateBezierPoints may pull it
	 * back toward the corner, so it is both an input and an output of that method.
	 */
	PointF touchPoint = new PointF();

	GradientDrawable backShadowLeft, backShadowRight;
	int[] backColors;

	ColorMatrixColorFilter colorFilter;
	Matrix matrix;
	float[] matrixValues = { 0, 0, 0, 0, 0, 0, 0, 0, 1.0f };

	GradientDrawable cornerShadowRight, cornerShadowLeft;
	GradientDrawable foldShadowTop, foldShadowBottom, foldShadowRight, foldShadowLeft;
	int[] foldColors;

	/**
	 * Fold curve along the horizontal edge y = cornerY: it runs from bezierStart, bent by
	 * bezierControl, to bezierEnd1 on the curled edge; bezierVertex1 is that curve's midpoint.
	 */
	PointF bezierStart = new PointF();
	PointF bezierControl = new PointF();
	PointF bezierVertex1 = new PointF();
	PointF bezierEnd1 = new PointF();

	/**
	 * Matching curve along the vertical edge x = cornerX, from foldEnd via foldControl to
	 * bezierEnd2, with bezierVertex2 at its midpoint.
	 */
	PointF foldEnd = new PointF();
	PointF foldControl = new PointF();
	PointF bezierVertex2 = new PointF();
	PointF bezierEnd2 = new PointF();

	// 四个屏幕顶点
	PointF topLeft = new PointF();
	PointF topRight = new PointF();
	PointF bottomLeft = new PointF();
	PointF bottomRight = new PointF();

	/**
	 * Where the curled page's edge shadow ends; drawPageCurl reassigns it each frame, sometimes to
	 * the foldControl object itself.
	 */
	PointF crossPoint;
	PointF shadowPoint = new PointF();

	/**
	 * Screen diagonal, used as the length of every shadow strip so that the strip still spans the
	 * screen after rotation.
	 */
	float viewDiagonal;
	/**
	 * Distance from touchPoint to the corner; isFlipEnough tests it and drawUnderPage sizes its
	 * shadow from it.
	 */
	float touchDistance;
	/**
	 * Fold angle set in drawUnderPage; drawNextPageCurl rotates by whatever value drawUnderPage
	 * last left here.
	 */
	float rotateDegrees;
	float midY, midX;

	/**
	 * True from setCurrentIndex until the scroll finishes. It turns off the half-screen clamp in
	 * calculateBezierPoints and lets computeScroll step the page.
	 */
	boolean isAnimating = false;

	private View currentView = null;
	View prevView = null;
	View nextView = null;
	BaseAdapter adapter = null;
	int currentIndex = -1;
	int pageCount = 0;
	private Path pagePath;
	private Path shapePath;
	private long lastClickTime = 0;

	boolean hasMoved = false;
	boolean isFlipping = false;
	/**
	 * Set by updateCorner for the bottom-left and top-right corners, which take the mirrored
	 * shadow drawables and opposite angle signs.
	 */
	boolean isReverse;
	float scrollOffset = 0.0f;

	public PageWidget(Context context) {
		super(context);
		init();
	}

	public PageWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Returns true when called again within 700 ms of the last call that returned false. Only a
	 * false result updates lastClickTime, so repeated fast calls do not extend the window: calls
	 * at t, t+500 and t+800 ms give false, true, false.
	 */
	final boolean isClickTooFast() {
		long currentTime = SystemClock.elapsedRealtime();
		if ((currentTime - lastClickTime) < 700) {
			return true;
		}
		lastClickTime = SystemClock.elapsedRealtime();
		return false;
	}

	/**
	 * Scroller.startScroll takes offsets, so these are distances from touchPoint to the end point.
	 * A positive cornerX ends one pixel inside the left edge, otherwise one pixel inside the
	 * right; a positive cornerY ends at screenHeight - 1, else at y = 1. Example: touchPoint (600,
	 * 200), cornerX 720, cornerY 0 gives dx -599 and dy -199, ending at (1, 1).
	 */
	void startFlipAnimation(int duration) {
		int endX = (cornerX > 0) ? (int) (-touchPoint.x + 1) : (int) (screenWidth - touchPoint.x - 1);
		int endY = (cornerY > 0) ? (int) (screenHeight - touchPoint.y - 1) : (int) (1 - touchPoint.y);
		scroller.startScroll((int) touchPoint.x, (int) touchPoint.y, endX, endY, duration);
	}

	/**
	 * Draws two shadows on the curled page, each clipped to the outside of pagePath: one strip
	 * along the line from bezierControl to touchPoint, and one along the line from touchPoint
	 * toward foldControl.
	 */
	private void drawPageCurl(Canvas canvas) {
		double rotationAngle;
		if (isReverse)
			rotationAngle = Math.PI / 4 - Math.atan2(bezierControl.y - touchPoint.y, touchPoint.x - bezierControl.x);
		else
			rotationAngle = Math.PI / 4 - Math.atan2(touchPoint.y - bezierControl.y, touchPoint.x - bezierControl.x);
		// atan2 returns -180° to 180°, so rotationAngle lies from -135° up to 225°. The shadows
		// are skipped only when the atan2 term drops below about -175°.
		if (Math.toDegrees(rotationAngle) > 220)
			return;
		// x0, y0 is a point 35.35 px from touchPoint in the direction rotationAngle, with the y
		// offset subtracted unless isReverse. It closes both shadow polygons.
		double sinAngle = 35.35 * Math.sin(rotationAngle);
		double cosAngle = 35.35 * Math.cos(rotationAngle);
		float x0 = (float) (cosAngle + touchPoint.x);
		float y0;
		if(isReverse)
			 y0 = (float) (sinAngle + touchPoint.y);
		else
			 y0 = (float) (touchPoint.y - sinAngle);
		// 覆盖页卷曲面
		shapePath.reset();
		shapePath.moveTo(x0, y0);
		shapePath.lineTo(touchPoint.x, touchPoint.y);
		shapePath.lineTo(bezierControl.x, bezierControl.y);
		shapePath.lineTo(bezierStart.x, bezierStart.y);
		shapePath.close();

		canvas.save();
		// XOR against the view's clip leaves everything outside pagePath; intersecting with
		// shapePath then limits the shadow to the triangle just built.
		canvas.clipPath(pagePath, Region.Op.XOR);
		canvas.clipPath(shapePath, Region.Op.INTERSECT);

		int gradientLeft, gradientRight;
		GradientDrawable shadowDrawable;
		if (isReverse) {
			gradientLeft = (int) bezierControl.x;
			gradientRight = (int) (bezierControl.x + 25);
			shadowDrawable = foldShadowLeft;
		} else {
			gradientLeft = (int) (bezierControl.x - 25);
			gradientRight = (int) (bezierControl.x + 1);
			shadowDrawable = foldShadowRight;
		}

		float shadowAngle = (float) Math.toDegrees(Math.atan2(touchPoint.x - bezierControl.x, bezierControl.y - touchPoint.y));
		// Rotates about bezierControl so the upright 25 px gradient strip, which ends at
		// bezierControl.y and reaches viewDiagonal upward, lies along the fold edge.
		canvas.rotate(shadowAngle, bezierControl.x, bezierControl.y);
		shadowDrawable.setBounds(gradientLeft, (int) (bezierControl.y - viewDiagonal), gradientRight,
				(int) (bezierControl.y));
		shadowDrawable.draw(canvas);
		canvas.restore();

		int shadowOffset = (cornerX > 0) ? 30 : -30;
		// When foldControl lies above or below the screen, the edge shadow stops where the line
		// from touchPoint through foldControl crosses that screen edge. The end is shifted 30 px
		// left for a right-hand corner and 30 px right for a left-hand one.
		if (foldControl.y < 0) {
			crossPoint = getCrossPoint(topLeft, topRight, touchPoint, foldControl);
			shadowPoint.x = crossPoint.x - shadowOffset;
			shadowPoint.y = crossPoint.y;
		} else if (foldControl.y > screenHeight) {
			crossPoint = getCrossPoint(bottomLeft, bottomRight, touchPoint, foldControl);
			shadowPoint.x = crossPoint.x - shadowOffset;
			shadowPoint.y = crossPoint.y;
		} else {
			crossPoint = foldControl;
			shadowPoint = foldEnd;
		}

		// 翻起页边缘的阴影
		shapePath.reset();
		shapePath.moveTo(x0, y0);
		shapePath.lineTo(touchPoint.x, touchPoint.y);
		shapePath.lineTo(crossPoint.x, crossPoint.y);
		shapePath.lineTo(shadowPoint.x, shadowPoint.y);
		shapePath.close();

		canvas.save();
		canvas.clipPath(pagePath, Region.Op.XOR);
		canvas.clipPath(shapePath, Region.Op.INTERSECT);

		int topLeftY, topRightY;
		GradientDrawable foldDrawable;
		if (isReverse) {
			topLeftY = (int) (crossPoint.y);
			topRightY = (int) (crossPoint.y + 25);
			foldDrawable = foldShadowTop;
		} else {
			topLeftY = (int) (crossPoint.y - 25);
			topRightY = (int) (crossPoint.y);
			foldDrawable = foldShadowBottom;
		}

		// Rotates the 25 px strip, which ends at crossPoint.x, onto the line from touchPoint to
		// crossPoint.
		float foldAngle = (float) Math.toDegrees(Math.atan2(crossPoint.y - touchPoint.y, crossPoint.x - touchPoint.x));
		canvas.rotate(foldAngle, crossPoint.x, crossPoint.y);
		foldDrawable.setBounds((int) (crossPoint.x - viewDiagonal), topLeftY, (int) crossPoint.x, topRightY);
		foldDrawable.draw(canvas);
		canvas.restore();
	}

	/**
	 * Builds pagePath, the region turned away from the page: bezierStart, the curve to bezierEnd1,
	 * touchPoint, bezierEnd2, the curve to foldEnd, and the corner. The view is drawn everywhere
	 * outside it, and pagePath stays set for drawPageCurl and drawNextPageCurl later in the frame.
	 */
	private void drawCurrentPageFace(Canvas canvas, View view) {
		pagePath.reset();
		pagePath.moveTo(bezierStart.x, bezierStart.y);
		pagePath.quadTo(bezierControl.x, bezierControl.y, bezierEnd1.x, bezierEnd1.y);
		pagePath.lineTo(touchPoint.x, touchPoint.y);
		pagePath.lineTo(bezierEnd2.x, bezierEnd2.y);
		pagePath.quadTo(foldControl.x, foldControl.y, foldEnd.x, foldEnd.y);
		pagePath.lineTo(cornerX, cornerY);
		pagePath.close();

		canvas.save();
		canvas.clipPath(pagePath, Region.Op.XOR);
		view.draw(canvas);
		canvas.restore();
	}

	/**
	 * Draws another page in the part of pagePath that the curled back does not cover (bezierStart,
	 * both curve midpoints, foldEnd, the corner). It then adds a shadow strip beside bezierStart
	 * whose width is a quarter of touchDistance, e.g. 100 px for a 400 px drag. It reads pagePath
	 * as the last drawCurrentPageFace left it.
	 */
	private void drawUnderPage(Canvas canvas, View view) {
		shapePath.reset();
		shapePath.moveTo(bezierStart.x, bezierStart.y);
		shapePath.lineTo(bezierVertex1.x, bezierVertex1.y);
		shapePath.lineTo(bezierVertex2.x, bezierVertex2.y);
		shapePath.lineTo(foldEnd.x, foldEnd.y);
		shapePath.lineTo(cornerX, cornerY);
		shapePath.close();

		// Angle of the fold line, taken from bezierControl on the horizontal edge and foldControl
		// on the vertical edge relative to the corner.
		rotateDegrees = (float) Math.toDegrees(Math.atan2(bezierControl.x - cornerX, foldControl.y - cornerY));
		int gradientLeft, gradientRight;
		GradientDrawable shadowDrawable;
		if (isReverse) {
			gradientLeft = (int) (bezierStart.x);
			gradientRight = (int) (bezierStart.x + touchDistance / 4);
			shadowDrawable = backShadowLeft;
		} else {
			gradientLeft = (int) (bezierStart.x - touchDistance / 4);
			gradientRight = (int) bezierStart.x;
			shadowDrawable = backShadowRight;
		}

		canvas.save();
		canvas.clipPath(pagePath);
		canvas.clipPath(shapePath, Region.Op.INTERSECT);
		view.draw(canvas);

		canvas.rotate(rotateDegrees, bezierStart.x, bezierStart.y);
		shadowDrawable.setBounds(gradientLeft, (int) bezierStart.y, gradientRight,
				(int) (bezierStart.y + viewDiagonal));
		shadowDrawable.draw(canvas);
		canvas.restore();
	}

	private void init() {
		// Drawing goes to a software layer; the clips in this class combine paths with XOR as well
		// as INTERSECT region ops.
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		pagePath = new Path();
		shapePath = new Path();
		initShadows();
		paint = new Paint();
		paint.setStyle(Paint.Style.FILL);

		float darkenFactor = 0.55f; // Adjust this value to control darkness (0.0 to 1.0)
		// Scales each colour channel by 0.55 and adds 80, and scales alpha by 0.2: opaque white
		// becomes about (220, 220, 220) with alpha 51.
		float[] darkenMatrix = new float[] {
				darkenFactor, 0, 0, 0, 80, // R
				0, darkenFactor, 0, 0, 80, // G
				0, 0, darkenFactor, 0, 80, // B
				0, 0, 0, 0.2f, 0 // A
		};

		ColorMatrix cm = new ColorMatrix();
		cm.set(darkenMatrix);
		colorFilter = new ColorMatrixColorFilter(cm);

		matrix = new Matrix();
		scroller = new Scroller(getContext());

		this.setOnTouchListener(new PageWidgetTouchListener(this));
	}

	/**
	 * Draws nextView on the back of the curl. It is clipped to pagePath and to the polygon through
	 * both curve midpoints, both curve ends and touchPoint. The view is moved and rotated so one
	 * of its corners sits at touchPoint, and a shadow is drawn along the fold.
	 */
	private void drawNextPageCurl(Canvas canvas, View view) {
		// Roughly half the distance from bezierStart to bezierControl. The cast truncates the sum,
		// and the halving is integer division. Example: 300 and 400 give |350 - 400| = 50.
		float bezierDistanceX = Math.abs((int) (bezierStart.x + bezierControl.x) / 2 - bezierControl.x);

		// 覆盖页背影
		shapePath.reset();
		shapePath.moveTo(bezierVertex2.x, bezierVertex2.y);
		shapePath.lineTo(bezierVertex1.x, bezierVertex1.y);
		shapePath.lineTo(bezierEnd1.x, bezierEnd1.y);
		shapePath.lineTo(touchPoint.x, touchPoint.y);
		shapePath.lineTo(bezierEnd2.x, bezierEnd2.y);
		shapePath.close();

		int gradientLeft, gradientRight;
		GradientDrawable shadowDrawable;
		if (isReverse) {
			gradientLeft = (int) (bezierStart.x - 1);
			gradientRight = (int) (bezierStart.x + bezierDistanceX + 1);
			shadowDrawable = cornerShadowLeft;
		} else {
			gradientLeft = (int) (bezierStart.x - bezierDistanceX - 1);
			gradientRight = (int) (bezierStart.x + 1);
			shadowDrawable = cornerShadowRight;
		}

		canvas.save();
		canvas.clipPath(pagePath);
		canvas.clipPath(shapePath, Region.Op.INTERSECT);

		// Angle of the line from touchPoint to foldControl plus 90°, turned a further 180° for the
		// top corners.
		float rotationDegrees = (float) Math
				.toDegrees(Math.PI / 2 + Math.atan2(foldControl.y - touchPoint.y, foldControl.x - touchPoint.x));
		if (cornerY == 0) {
			rotationDegrees -= 180;
		}

		matrix.reset();
		// With one point pair, setPolyToPoly gives a pure translation: the view's corner on the
		// side opposite cornerX, at height cornerY, moves onto touchPoint. Example: width 720 and
		// corner (720, 1280) map (0, 1280) to touchPoint before the rotation about touchPoint.
		float[] src = { Math.abs(screenWidth - cornerX), cornerY };
		float[] dst = { touchPoint.x, touchPoint.y };
		matrix.setPolyToPoly(src, 0, dst, 0, 1);
		matrix.postRotate(rotationDegrees, touchPoint.x, touchPoint.y);

		// Inner save, so its restore drops only the matrix; the clip from the outer save still
		// bounds the shadow below.
		canvas.save();
		canvas.concat(matrix);
		view.draw(canvas);
		canvas.restore();

		// Uses rotateDegrees from drawUnderPage, so this shadow follows that method's last fold
		// angle.
		canvas.rotate(rotateDegrees, bezierStart.x, bezierStart.y);
		shadowDrawable.setBounds(gradientLeft, (int) bezierStart.y, gradientRight + 2,
				(int) (bezierStart.y + viewDiagonal));
		shadowDrawable.draw(canvas);
		canvas.restore();
	}

	/**
	 * The fold line is the perpendicular bisector of touchPoint and the corner. bezierControl is
	 * where it meets the edge y = cornerY, and foldControl is where it meets x = cornerX.
	 * bezierStart and foldEnd lie a third of the control-to-corner distance further from the
	 * corner. Example: corner (720, 1280) and touch (520, 1080) give mid (620, 1180),
	 * bezierControl.x = 620 - 100²/100 = 520, foldControl.y 1080, bezierStart.x ≈ 453.3 and
	 * foldEnd.y ≈ 1013.3.
	 */
	private void calculateBezierPoints() {
		// 根据触摸点和页脚计算贝塞尔曲线各点
		midX = (touchPoint.x + cornerX) / 2;
		midY = (touchPoint.y + cornerY) / 2;

		bezierControl.x = midX - (cornerY - midY) * (cornerY - midY) / (cornerX - midX);
		bezierControl.y = cornerY;

		foldControl.x = cornerX;
		foldControl.y = midY - (cornerX - midX) * (cornerX - midX) / (cornerY - midY);

		bezierStart.x = bezierControl.x - (cornerX - bezierControl.x) / 3;
		bezierStart.y = cornerY;

		// While dragging, if bezierStart passes the screen's middle, touchPoint is slid along its
		// line to the corner by the factor (screenWidth / 2) / bezierStart.x, and the points are
		// recomputed. Example: width 720, bezierStart.x 450 and touch x 300 from a left corner
		// give 360·300/450 = 240, and the y distance shrinks by the same 0.8.
		if (!isAnimating) {
			// 左侧页脚：起始点越过屏幕中线时，按比例收回触摸点
			if (cornerX == 0 && bezierStart.x > screenWidth / 2) {
				float tempXA = Math.abs(cornerX - touchPoint.x);
				float tempXB = screenWidth / 2 * tempXA / bezierStart.x;
				touchPoint.x = Math.abs(cornerX - tempXB);

				float tempY = Math.abs(cornerX - touchPoint.x) * Math.abs(cornerY - touchPoint.y) / tempXA;
				touchPoint.y = Math.abs(cornerY - tempY);

				midX = (touchPoint.x + cornerX) / 2;
				midY = (touchPoint.y + cornerY) / 2;

				// 再次修正贝塞尔曲线控制点
				bezierControl.x = midX - (cornerY - midY) * (cornerY - midY) / (cornerX - midX);
				bezierControl.y = cornerY;

				foldControl.x = cornerX;
				foldControl.y = midY - (cornerX - midX) * (cornerX - midX) / (cornerY - midY);

				bezierStart.x = bezierControl.x - (cornerX - bezierControl.x) / 3;
			}
			// 右侧页脚：同样处理
			if (cornerX == screenWidth && bezierStart.x < screenWidth / 2) {
				// Turns bezierStart.x into its distance from the right edge, so the same scaling
				// as in the left-corner case applies.
				bezierStart.x = screenWidth - bezierStart.x;

				float tempXA = Math.abs(cornerX - touchPoint.x);
				float tempXB = screenWidth / 2 * tempXA / bezierStart.x;
				touchPoint.x = Math.abs(cornerX - tempXB);

				float tempY = Math.abs(cornerX - touchPoint.x) * Math.abs(cornerY - touchPoint.y) / tempXA;
				touchPoint.y = Math.abs(cornerY - tempY);

				midX = (touchPoint.x + cornerX) / 2;
				midY = (touchPoint.y + cornerY) / 2;

				// 再次修正贝塞尔曲线控制点
				bezierControl.x = midX - (cornerY - midY) * (cornerY - midY) / (cornerX - midX);
				bezierControl.y = cornerY;

				foldControl.x = cornerX;
				foldControl.y = midY - (cornerX - midX) * (cornerX - midX) / (cornerY - midY);

				bezierStart.x = bezierControl.x - (cornerX - bezierControl.x) / 3;
			}
		}
		foldEnd.x = cornerX;
		foldEnd.y = foldControl.y - (cornerY - foldControl.y) / 3;

		touchDistance = (float) Math.hypot(touchPoint.x - cornerX, touchPoint.y - cornerY);

		// Each curve end is where the line from touchPoint to a control point crosses the line
		// from bezierStart to foldEnd. getCrossPoint returns a new PointF each call, so these
		// objects are replaced every frame.
		bezierEnd1 = getCrossPoint(touchPoint, bezierControl, bezierStart, foldEnd);
		bezierEnd2 = getCrossPoint(touchPoint, foldControl, bezierStart, foldEnd);

		// Point at t = 0.5 on each quadratic curve: (start + 2·control + end) / 4.
		bezierVertex1.x = (bezierStart.x + bezierControl.x * 2 + bezierEnd1.x) / 4;
		bezierVertex1.y = (bezierControl.y * 2 + bezierStart.y + bezierEnd1.y) / 4;

		bezierVertex2.x = (foldEnd.x + foldControl.x * 2 + bezierEnd2.x) / 4;
		bezierVertex2.y = (foldControl.y * 2 + foldEnd.y + bezierEnd2.y) / 4;
	}

	/**
	 * The high byte of each colour is alpha, so 0x333333 and 0x111111 are fully transparent. Each
	 * gradient therefore fades between a transparent end and a dark end with alpha 0xB0, 0xFF or
	 * 0x80. The left/right and top/bottom pairs mirror each other for isReverse.
	 */
	private void initShadows() {
		int[] rightShadowColors = new int[] { 0x333333, 0xB0333333 };
		cornerShadowRight = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, rightShadowColors);
		cornerShadowRight.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		cornerShadowLeft = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, rightShadowColors);
		cornerShadowLeft.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		backColors = new int[] { 0xFF111111, 0x111111 };
		backShadowRight = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, backColors);
		backShadowRight.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		backShadowLeft = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, backColors);
		backShadowLeft.setGradientType(GradientDrawable.LINEAR_GRADIENT);

		foldColors = new int[] { 0x80111111, 0x111111 };
		foldShadowLeft = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, foldColors);
		foldShadowLeft.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		foldShadowRight = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, foldColors);
		foldShadowRight.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		foldShadowTop = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, foldColors);
		foldShadowTop.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		foldShadowBottom = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, foldColors);
		foldShadowBottom.setGradientType(GradientDrawable.LINEAR_GRADIENT);
	}

	/**
	 * Writes each line as y = a·x + b, with b = (x1·y2 - x2·y1) / (x1 - x2), and solves a1·x + b1
	 * = a2·x + b2. Example: (0,0)-(2,2) and (0,2)-(2,0) give a1 1, b1 0, a2 -1, b2 2, so the
	 * result is (1, 1). A vertical or parallel pair divides by zero in float and gives infinite or
	 * NaN coordinates.
	 */
	public PointF getCrossPoint(PointF lineStart1, PointF lineEnd1, PointF lineStart2, PointF lineEnd2) {
		PointF crossPoint = new PointF();
		// 二元函数通式： y=ax + b
		float a1 = (lineEnd1.y - lineStart1.y) / (lineEnd1.x - lineStart1.x);
		float b1 = ((lineStart1.x * lineEnd1.y) - (lineEnd1.x * lineStart1.y)) / (lineStart1.x - lineEnd1.x);

		float a2 = (lineEnd2.y - lineStart2.y) / (lineEnd2.x - lineStart2.x);
		float b2 = ((lineStart2.x * lineEnd2.y) - (lineEnd2.x * lineStart2.y)) / (lineStart2.x - lineEnd2.x);

		crossPoint.x = (b2 - b1) / (a1 - a2);
		crossPoint.y = a1 * crossPoint.x + b1;
		return crossPoint;
	}

	/**
	 * Picks the screen corner in the touched quadrant. The halves use integer division, so with
	 * width 720 a touch at x = 360 still selects the left corner.
	 */
	public void updateCorner(float x, float y) {
		if (x <= screenWidth / 2)
			// 左侧
			cornerX = 0;
		else
			// 右侧
			cornerX = screenWidth;
		if (y <= screenHeight / 2) {
			cornerY = 0;
		} else {
			cornerY = screenHeight;
		}

		if ((cornerX == 0 && cornerY == screenHeight) || (cornerX == screenWidth && cornerY == 0)) {
			isReverse = true;
		} else {
			isReverse = false;
		}
	}

	/**
	 * The drag counts as a flip once it is longer than an eighth of the width, e.g. over 90 px for
	 * a width of 720.
	 */
	public boolean isFlipEnough() {
		return touchDistance > screenWidth / 8;
	}

	/**
	 * True for the left corner and for the -30 set by setCurrentIndex; when true, computeScroll
	 * moves currentIndex down by one.
	 */
	public boolean isFlippingForward() {
		return cornerX <= 0;
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
		// While the scroller runs, its position becomes touchPoint and a redraw is posted.
		if (scroller.computeScrollOffset()) {
			float offsetX = scroller.getCurrX();
			float offsetY = scroller.getCurrY();
			touchPoint.x = offsetX;
			touchPoint.y = offsetY;
			postInvalidate();
		}

		// Once the scroller ends, the index moves by one within 0 to pageCount - 1, currentView is
		// passed back as the convert view, and the curl collapses to (0,0). prevView and nextView
		// are hidden where set (a one-page adapter sets neither).
		if (isAnimating && scroller.isFinished()) {
			isAnimating = false;
			// Reads the corner before the reset below, so the step follows the direction of the
			// finished flip.
			if (isFlippingForward()) {
				if (currentIndex >= 1)
					currentIndex -= 1;
			} else {
				if (currentIndex <= pageCount - 2)
					currentIndex += 1;
			}
			currentView = adapter.getView(currentIndex, currentView, null);
			touchPoint.x = 0.01f;
			touchPoint.y = 0.01f;
			cornerX = 0;
			cornerY = 0;
			if (prevView != null)
				prevView.setVisibility(View.INVISIBLE);
			if (nextView != null)
				nextView.setVisibility(View.INVISIBLE);
			postInvalidate();
			if (pageTurnListener != null) {
				pageTurnListener.onPageTurn(pageCount, currentIndex);
			}
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Geometry is recomputed before the children draw, so drawChild uses this frame's points.
		calculateBezierPoints();
		// 绘制子视图（用作页面）
		super.dispatchDraw(canvas);
		// With a single page, no curl shadows or back face are drawn.
		if (pageCount > 1) {
			drawPageCurl(canvas);
			if (nextView != null && nextView.getVisibility() == View.VISIBLE) {
				drawNextPageCurl(canvas, nextView);
			}
		}
	}

	/**
	 * The current page is drawn outside the fold, and any other visible child only inside it;
	 * hidden children are skipped. It always reports true.
	 */
	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		if (child.equals(currentView)) {
			drawCurrentPageFace(canvas, child);
		} else if (child != null && child.getVisibility() == View.VISIBLE) {
			drawUnderPage(canvas, child);
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The measured size is used, so this block runs again whenever that size changes. The
		// 0.01 start keeps the divisors nonzero.
		int measuredWidth = getMeasuredWidth();
		int measuredHeight = getMeasuredHeight();
		// The viewDiagonal == 0 test lets the first measure run even when setScreen already stored
		// the same size.
		if (measuredWidth != 0 && (screenWidth != measuredWidth || screenHeight != measuredHeight || viewDiagonal == 0)) {
			screenWidth = measuredWidth;
			screenHeight = measuredHeight;
			touchPoint.x = 0.01f;
			touchPoint.y = 0.01f;
			topLeft.x = 0;
			topLeft.y = 0;
			bottomLeft.x = 0;
			bottomLeft.y = screenHeight;
			topRight.x = screenWidth;
			topRight.y = 0;
			bottomRight.x = screenWidth;
			bottomRight.y = screenHeight;

			viewDiagonal = (float) Math.hypot(screenWidth, screenHeight);
		}
	}

	/**
	 * Removes all child views and adds only currentView, created from the adapter at index; index
	 * is not range checked. With more than one page, PageWidgetLayoutRunnable is posted. The
	 * listener receives the count and the index, which is -1 for an empty adapter.
	 */
	public void setAdapter(BaseAdapter adapter, int index) {
		this.adapter = adapter;
		this.pageCount = this.adapter.getCount();
		currentView = null;
		prevView = null;
		nextView = null;

		this.removeAllViews();
		if (pageCount != 0) {
			currentIndex = index;
			currentView = this.adapter.getView(currentIndex, null, null);
			addView(currentView);

			if (pageCount > 1)
				post(new PageWidgetLayoutRunnable(this));
		} else {
			currentIndex = -1;
		}

		touchPoint.x = 0.01f;
		touchPoint.y = 0.01f;
		cornerX = 0;
		cornerY = 0;

		postInvalidate();
		if (pageTurnListener != null)
			pageTurnListener.onPageTurn(pageCount, currentIndex);

	}

	/**
	 * Only the direction is used. A larger index sets cornerX to 30, so the scroll ends at the
	 * left edge and computeScroll adds one; a smaller index uses -30 and subtracts one. Any jump
	 * therefore moves one page, over a 50 ms scroll, and an equal index only redraws.
	 */
	public void setCurrentIndex(int index) {
		if (index > currentIndex) {
			isAnimating = true;
			cornerX = 30;
			startFlipAnimation(50);
		} else if (index < currentIndex) {
			isAnimating = true;
			cornerX = -30;
			startFlipAnimation(50);
		}
		this.postInvalidate();
	}

	public void setOnPageTurnListener(PageFlipListener callbackListener) {
		this.pageTurnListener = callbackListener;
	}

	/**
	 * The next measure replaces these values with the measured size and sets the edge points and
	 * viewDiagonal.
	 */
	public void setScreen(int width, int height) {
		screenWidth = width;
		screenHeight = height;
	}
}
