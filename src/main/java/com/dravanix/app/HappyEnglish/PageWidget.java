/*
 * Renders an adapter's pages with a curling-corner flip. The current page is drawn outside a
 * curved lifted region and the next or previous page inside it, with the back of the flap and
 * gradient shadows drawn on top. dispatchTouchEvent picks the nearest corner and the target page
 * on touch down, moves touchPoint while dragging, and on release either commits a flip through the
 * Scroller or resets. Every dispatchDraw first runs computeBezierPoints, so all draw helpers read
 * the same freshly derived points. computeScroll copies scroller positions into touchPoint and,
 * once a committed flip finishes, steps currentIndex by one and notifies the listener.
 */
package com.dravanix.app.HappyEnglish;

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
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Scroller;

import java.util.ArrayList;

/**
 * Page curl-flip widget with corner dragging support.
 * 
 * Handles touch events to animate page turning, maintaining page indices
 * and cached views for visible pages.
 */
public class PageWidget extends FrameLayout {
    /**
     * Linear gradients created in initShadows; each is a forward or backward variant, and the draw
     * helpers choose between them by isDiagonalTouch.
     */
    GradientDrawable cornerShadowLeftRight;
    GradientDrawable edgeShadowForward;
    GradientDrawable foldShadowForward;
    GradientDrawable edgeShadowBackward;
    GradientDrawable foldShadowBackward;
    GradientDrawable cornerShadowRightLeft;
    GradientDrawable cornerShadowTopBottom;
    GradientDrawable cornerShadowBottomTop;
    Paint fillPaint;

    private int screenWidth = 0;
    private int screenHeight = 0;
    /**
     * Corner being lifted, 0 or screenWidth as set by updateCorner; setCurrentIndex also stores 1
     * or -1, which startFlipAnimation and isTouchOnLeft read only for its sign.
     */
    private int cornerX = 0;
    /**
     * 0 or screenHeight; together with cornerX it is the origin that every point in
     * computeBezierPoints is measured from.
     */
    private int cornerY = 0;
    /**
     * Outline of the lifted corner, rebuilt in drawCurrentPage and reused as a clip by
     * drawUnderPage, drawFoldedPage and drawFoldShadow.
     */
    private Path pagePath;
    /**
     * Scratch path that each draw helper rewrites before use.
     */
    private Path cornerPath;
    /**
     * Screen diagonal from onMeasure; used as the shadow strip length so that a strip spans the
     * view at any rotation.
     */
    float diagonalLength;
    int[] colorsA;
    int[] colorsB;
    /**
     * Point where the flap's side edge meets the view, set by drawFoldShadow.
     */
    PointF crossPoint;
    /**
     * Position of the lifted corner, taken from the finger or from the scroller. The rest value
     * 0.01 against a (0, 0) corner keeps the divisors in computeBezierPoints non-zero.
     */
    PointF touchPoint = new PointF();
    /**
     * The bottom curve lies on the row y = cornerY. Its anchor is where it starts, its control is
     * the quadratic control point, its cross point is where it meets the flap edge, and its bezier
     * point is its midpoint.
     */
    PointF bottomAnchor = new PointF();
    PointF bottomControlPoint = new PointF();
    PointF bottomBezierPoint = new PointF();
    PointF bottomCrossPoint = new PointF();
    /**
     * The same four roles for the side curve, which lies on the column x = cornerX.
     */
    PointF rightAnchor = new PointF();
    PointF rightControlPoint = new PointF();
    PointF rightBezierPoint = new PointF();
    PointF rightCrossPoint = new PointF();
    /**
     * View corners set in onMeasure; drawFoldShadow uses pairs of them as the top and bottom edge
     * lines for getIntersection.
     */
    PointF topLeftCorner = new PointF();
    PointF topRightCorner = new PointF();
    PointF bottomLeftCorner = new PointF();
    PointF bottomRightCorner = new PointF();
    /**
     * Fourth vertex of the side-edge shadow clip in drawFoldShadow.
     */
    PointF foldEndPoint = new PointF();
    /**
     * Distance from touchPoint to the corner. isFlipEnough compares it with an eighth of the
     * width, and drawUnderPage uses a quarter of it as the shadow width.
     */
    float foldLength;
    float midX;
    float midY;
    /**
     * Set in drawUnderPage; drawFoldedPage reuses whatever value drawUnderPage last stored to
     * rotate its edge shadow.
     */
    float foldAngle;
    /**
     * True for the bottom-left and top-right corners; it selects the shadow orientation and offset
     * side in each draw helper.
     */
    boolean isDiagonalTouch;
    private PageEventListener pageTurnListener;
    float[] matrixValues = { 0, 0, 0, 0, 0, 0, 0, 0, 1.0f };
    ColorMatrixColorFilter shadowFilter;
    /**
     * Reused by drawFoldedPage and reset on each call.
     */
    Matrix matrix;
    /**
     * Animates touchPoint after a release or a setCurrentIndex call; computeScroll reads its
     * position.
     */
    Scroller scroller;
    /**
     * Set while a committed flip animates; computeScroll clears it when the scroller ends and then
     * moves the index. While set, it also turns off the half-width clamp in computeBezierPoints.
     */
    private boolean isLocked = false;
    /**
     * Child drawn by drawCurrentPage; after each committed flip the adapter rebinds it as
     * convertView.
     */
    private View currentView = null;
    /**
     * Target page fetched on touch down; dispatchTouchEvent assigns backPage the same view.
     */
    View turnPage = null;
    View backPage = null;
    BaseAdapter adapter = null;
    /**
     * -1 when the adapter is empty; otherwise the index of the page shown as currentView.
     */
    int currentIndex = -1;
    private int pageCount = 0;
    /**
     * When true, touches go only to the children and their result is returned.
     */
    public boolean disableInput = false;
    private long lastTouchTime = 0;
    /**
     * Armed on touch down; cleared the first time the drag threshold is passed or when the finger
     * lifts.
     */
    private boolean isTouching = false;
    /**
     * Set when touch down hits the first page going back or the last page going forward; it blocks
     * move tracking for the rest of that gesture.
     */
    private boolean isAtEdge = false;
    /**
     * X position at touch down; it decides the release direction and the 70-pixel drag threshold.
     */
    private float edgeTouchX = 0.0F;

    /**
     * Scrolls touchPoint from its current spot to one pixel inside the side opposite cornerX, on
     * the row of cornerY. Example: width 1080, height 1920, right-bottom corner, touch (800, 1500)
     * gives deltaX -799 and deltaY 419, ending at (1, 1919). The listener's onTouchEvent(null)
     * runs before the scroll starts.
     */
    private void startFlipAnimation(int duration) {
        if (pageTurnListener != null) {
        	pageTurnListener.onTouchEvent(null);
        }
        int deltaX;
        int deltaY;
        if (cornerX > 0) {
        	deltaX = (int)(-touchPoint.x + 1.0F);
        } else {
        	deltaX = (int)(screenWidth - touchPoint.x - 1.0F);
        }
        if (cornerY > 0) {
        	deltaY = (int)(screenHeight - touchPoint.y - 1.0F);
        } else {
        	deltaY = (int)(1.0F - touchPoint.y);
        }
        scroller.startScroll((int)touchPoint.x, (int)touchPoint.y, deltaX, deltaY, duration);
    }

    /**
     * Draws two strip shadows along the flap's straight edges, touchPoint to bottomControlPoint
     * and touchPoint to crossPoint. Each strip is clipped to the area outside pagePath and inside
     * a quadrilateral that starts at the offset point (x1, y1), then rotated to lie along its
     * edge. Nothing is drawn when the angle is above 220 degrees.
     */
    private void drawFoldShadow(Canvas canvas) {
        double angle;
        if (isDiagonalTouch) {
            angle = Math.PI / 4 - Math.atan2(bottomControlPoint.y - touchPoint.y, touchPoint.x - bottomControlPoint.x);
        } else {
            angle = Math.PI / 4 - Math.atan2(touchPoint.y - bottomControlPoint.y, touchPoint.x - bottomControlPoint.x);
        }
        double shadowOffset = 35.35;
        if (!(Math.toDegrees(angle) > 220D)) {
            // (x1, y1) lies shadowOffset away from touchPoint along angle and is the shared outer
            // vertex of both clip quadrilaterals.
            float x1 = (float) (shadowOffset * Math.cos(angle) + touchPoint.x);
            float y1;
            if (isDiagonalTouch) {
                y1 = (float) (shadowOffset * Math.sin(angle) + touchPoint.y);
            } else {
                y1 = (float) (touchPoint.y - shadowOffset * Math.sin(angle));
            }
            cornerPath.reset();
            cornerPath.moveTo(x1, y1);
            cornerPath.lineTo(touchPoint.x, touchPoint.y);
            cornerPath.lineTo(bottomControlPoint.x, bottomControlPoint.y);
            cornerPath.lineTo(bottomAnchor.x, bottomAnchor.y);
            cornerPath.close();
            canvas.save();
            canvas.clipPath(pagePath, Region.Op.XOR);
            canvas.clipPath(cornerPath, Region.Op.INTERSECT);
            int shadowLeft;
            int shadowRight;
            GradientDrawable shadow;
            if (isDiagonalTouch) {
                shadowLeft = (int) bottomControlPoint.x;
                shadowRight = (int) bottomControlPoint.x + 25;
                shadow = cornerShadowLeftRight;
            } else {
                shadowLeft = (int) (bottomControlPoint.x - 25);
                shadowRight = (int) bottomControlPoint.x + 1;
                shadow = cornerShadowRightLeft;
            }
            // Turns the canvas about bottomControlPoint so the upright strip, 25 wide and
            // diagonalLength tall and ending at the control point, lies along the touch-to-control
            // edge.
            float rotation = (float) Math.toDegrees(Math.atan2(touchPoint.x - bottomControlPoint.x, bottomControlPoint.y - touchPoint.y));
            canvas.rotate(rotation, bottomControlPoint.x, bottomControlPoint.y);
            shadow.setBounds(shadowLeft, (int) (bottomControlPoint.y - diagonalLength), shadowRight, (int) bottomControlPoint.y);
            shadow.draw(canvas);
            canvas.restore();
            int offset;
            // When the edge crossing falls on the top or bottom of the view, the fold end is moved
            // 30 pixels away from the lifted corner's side.
            if (cornerX > 0) {
                offset = 30;
            } else {
                offset = -30;
            }
            // When the side control point is above or below the view, the touch-to-control line is
            // cut at the top or bottom edge; otherwise the side anchor and control point are used
            // as they are.
            if (rightControlPoint.y < 0) {
                crossPoint = getIntersection(topLeftCorner, topRightCorner, touchPoint, rightControlPoint);
                foldEndPoint.x = crossPoint.x - offset;
                foldEndPoint.y = crossPoint.y;
            } else if (rightControlPoint.y > screenHeight) {
                crossPoint = getIntersection(bottomLeftCorner, bottomRightCorner, touchPoint, rightControlPoint);
                foldEndPoint.x = crossPoint.x - offset;
                foldEndPoint.y = crossPoint.y;
            } else {
                foldEndPoint = rightAnchor;
                crossPoint = rightControlPoint;
            }
            cornerPath.reset();
            cornerPath.moveTo(x1, y1);
            cornerPath.lineTo(touchPoint.x, touchPoint.y);
            cornerPath.lineTo(crossPoint.x, crossPoint.y);
            cornerPath.lineTo(foldEndPoint.x, foldEndPoint.y);
            cornerPath.close();
            canvas.save();
            canvas.clipPath(pagePath, Region.Op.XOR);
            canvas.clipPath(cornerPath, Region.Op.INTERSECT);
            int shadowTop;
            int shadowBottom;
            if (isDiagonalTouch) {
                shadowTop = (int) crossPoint.y;
                shadowBottom = (int) (crossPoint.y + 25);
                shadow = cornerShadowTopBottom;
            } else {
                shadowTop = (int) (crossPoint.y - 25);
                shadowBottom = (int) crossPoint.y;
                shadow = cornerShadowBottomTop;
            }
            // The second strip is turned about crossPoint so that it lies along the
            // touch-to-crossPoint edge and spans diagonalLength back from it.
            rotation = (float) Math.toDegrees(Math.atan2(crossPoint.y - touchPoint.y, crossPoint.x - touchPoint.x));
            canvas.rotate(rotation, crossPoint.x, crossPoint.y);
            shadow.setBounds((int) (crossPoint.x - diagonalLength), shadowTop, (int) crossPoint.x, shadowBottom);
            shadow.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * Draws the current page everywhere except the lifted region. pagePath runs from bottomAnchor
     * along the bottom curve to bottomCrossPoint, straight to touchPoint and rightCrossPoint,
     * along the side curve to rightAnchor, then to the corner; an XOR clip against the full canvas
     * removes that shape.
     */
    private void drawCurrentPage(Canvas canvas, View pageView) {
        pagePath.reset();
        pagePath.moveTo(bottomAnchor.x, bottomAnchor.y);
        pagePath.quadTo(bottomControlPoint.x, bottomControlPoint.y, bottomCrossPoint.x, bottomCrossPoint.y);
        pagePath.lineTo(touchPoint.x, touchPoint.y);
        pagePath.lineTo(rightCrossPoint.x, rightCrossPoint.y);
        pagePath.quadTo(rightControlPoint.x, rightControlPoint.y, rightAnchor.x, rightAnchor.y);
        pagePath.lineTo(cornerX, cornerY);
        pagePath.close();
        canvas.save();
        canvas.clipPath(pagePath, Region.Op.XOR);
        // Exceptions from the page view's draw are dropped, so the frame still completes and the
        // canvas is restored.
        try {
        	pageView.draw(canvas);
        } catch (Exception ignored) {
        }
        canvas.restore();
    }

    /**
     * Draws the page revealed under the flap. It is clipped inside pagePath and inside the polygon
     * of bottomAnchor, the two curve midpoints, rightAnchor and the corner, so it stops at the
     * fold line. A fold shadow a quarter of foldLength wide is then drawn, rotated by foldAngle
     * about bottomAnchor.
     */
    private void drawUnderPage(Canvas canvas, View pageView) {
        cornerPath.reset();
        cornerPath.moveTo(bottomAnchor.x, bottomAnchor.y);
        cornerPath.lineTo(bottomBezierPoint.x, bottomBezierPoint.y);
        cornerPath.lineTo(rightBezierPoint.x, rightBezierPoint.y);
        cornerPath.lineTo(rightAnchor.x, rightAnchor.y);
        cornerPath.lineTo(cornerX, cornerY);
        cornerPath.close();
        // Angle of the fold line, taken from the offsets of the two control points from the
        // corner; it is stored for drawFoldedPage as well.
        double angle = Math.atan2(bottomControlPoint.x - cornerX, rightControlPoint.y - cornerY);
        foldAngle = (float) Math.toDegrees(angle);
        int shadowLeft;
        int shadowRight;
        GradientDrawable shadow;
        if (isDiagonalTouch) {
            shadowLeft = (int) bottomAnchor.x;
            shadowRight = (int) (bottomAnchor.x + foldLength / 4);
            shadow = foldShadowForward;
        } else {
            shadowLeft = (int) (bottomAnchor.x - foldLength / 4);
            shadowRight = (int) bottomAnchor.x;
            shadow = foldShadowBackward;
        }
        canvas.save();
        canvas.clipPath(pagePath);
        canvas.clipPath(cornerPath, Region.Op.INTERSECT);
        try {
        	pageView.draw(canvas);
        } catch (Exception ignored) {
        }
        canvas.rotate(foldAngle, bottomAnchor.x, bottomAnchor.y);
        shadow.setBounds(shadowLeft, (int) bottomAnchor.y, shadowRight, (int) (diagonalLength + bottomAnchor.y));
        shadow.draw(canvas);
        canvas.restore();
    }

	private void initView() {
    	setAlwaysDrawnWithCacheEnabled(true);
        // A software layer is used because the draw helpers clip with Region.Op.XOR, which
        // hardware-accelerated canvases on older Android versions do not support.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        pagePath = new Path();
        cornerPath = new Path();
        initShadows();
        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        ColorMatrix colorMatrix = new ColorMatrix();
        // The matrix scales red, green and blue by 0.55, adds 80 to each, and sets alpha to 0.2 of
        // the source; the resulting filter is kept in shadowFilter.
        float dim = 0.55F;
        float fade = 80;
        colorMatrix.set(new float[] { dim, 0, 0, 0, fade, 0, dim, 0, 0, fade, 0, 0, dim, 0, fade, 0, 0, 0, 0.2F, 0 });
        shadowFilter = new ColorMatrixColorFilter(colorMatrix);
        matrix = new Matrix();
        scroller = new Scroller(getContext());
	}
	
	
	public PageWidget(Context context) {
        super(context);
        initView();
    }


	/**
	 * Inflation constructor; it runs the same initView setup as the code constructor.
	 */
	public PageWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
        initView();
	}


	/**
	 * Draws the back of the turning page inside the flap polygon rightBezierPoint,
	 * bottomBezierPoint, bottomCrossPoint, touchPoint, rightCrossPoint, also clipped to pagePath.
	 * The matrix moves the view corner opposite cornerX onto touchPoint, then rotates about
	 * touchPoint to follow the touch-to-rightControl edge, taking off 180 degrees for top corners.
	 * Example: with corner (1080, 1920), source point (0, 1920) lands on the finger.
	 */
	private void drawFoldedPage(Canvas canvas, View pageView) {
        // The edge shadow width is half the gap between anchor and control: anchor 600 and control
        // 700 give foldMidX 650 and width 50. The int cast applies to the sum before halving.
        int foldMidX = (int) (bottomAnchor.x + bottomControlPoint.x) / 2;
        float shadowWidth = Math.abs(foldMidX - bottomControlPoint.x);
        cornerPath.reset();
        cornerPath.moveTo(rightBezierPoint.x, rightBezierPoint.y);
        cornerPath.lineTo(bottomBezierPoint.x, bottomBezierPoint.y);
        cornerPath.lineTo(bottomCrossPoint.x, bottomCrossPoint.y);
        cornerPath.lineTo(touchPoint.x, touchPoint.y);
        cornerPath.lineTo(rightCrossPoint.x, rightCrossPoint.y);
        cornerPath.close();
        int shadowLeft;
        int shadowRight;
        GradientDrawable shadow;
        if (isDiagonalTouch) {
            shadowLeft = (int) (bottomAnchor.x - 1);
            shadowRight = (int) (shadowWidth + bottomAnchor.x + 1);
            shadow = edgeShadowForward;
        } else {
            shadowLeft = (int) (bottomAnchor.x - shadowWidth - 1);
            shadowRight = (int) (bottomAnchor.x + 1);
            shadow = edgeShadowBackward;
        }
        canvas.save();
        canvas.clipPath(pagePath);
        canvas.clipPath(cornerPath, Region.Op.INTERSECT);

        float rotation = (float) Math.toDegrees(Math.PI / 2 + Math.atan2(rightControlPoint.y - touchPoint.y, rightControlPoint.x - touchPoint.x));
        if (cornerY == 0) {
            rotation -= 180;
        }
        matrix.reset();
        float[] srcPoints = { Math.abs(screenWidth - cornerX), cornerY };
        float[] dstPoints = { touchPoint.x, touchPoint.y };
        matrix.setPolyToPoly(srcPoints, 0, dstPoints, 0, 1);
        matrix.postRotate(rotation, touchPoint.x, touchPoint.y);
        canvas.save();
        canvas.concat(matrix);
        try {
        	pageView.draw(canvas);
        } catch (Exception ignored) {
        }
        canvas.restore();
        // After restoring to the flap clip, the shadow is rotated by foldAngle as drawUnderPage
        // last stored it.
        canvas.rotate(foldAngle, bottomAnchor.x, bottomAnchor.y);
        shadow.setBounds(shadowLeft, (int) bottomAnchor.y, shadowRight + 2, (int) (bottomAnchor.y + diagonalLength));
        shadow.draw(canvas);
        canvas.restore();
    }

    /**
     * Derives all flap points from touchPoint and the corner. Each control point is where the
     * perpendicular bisector of the touch-to-corner segment meets the corner's row or column. Each
     * anchor lies a further third of the control-to-corner distance away from the corner. Example:
     * corner (1080, 1920) and touch (880, 1720) give mid (980, 1820), bottomControl x = 980 -
     * 100²/100 = 880, rightControl y = 1720, bottomAnchor x ≈ 813.3 and rightAnchor y ≈ 1653.3.
     */
    private void computeBezierPoints() {
        midX = (touchPoint.x + cornerX) / 2;
        midY = (touchPoint.y + cornerY) / 2;
        bottomControlPoint.x = midX - (cornerY - midY) * (cornerY - midY) / (cornerX - midX);
        bottomControlPoint.y = cornerY;
        rightControlPoint.x = cornerX;
        rightControlPoint.y = midY - (cornerX - midX) * (cornerX - midX) / (cornerY - midY);
        bottomAnchor.x = bottomControlPoint.x - (cornerX - bottomControlPoint.x) / 3;
        bottomAnchor.y = cornerY;
        // While dragging, the bottom anchor is kept within the integer half width of the corner.
        // Every derived point scales linearly with the touch offset from the corner, so shrinking
        // that offset along the same ray by (screenWidth / 2) / anchor distance puts the anchor
        // exactly on the half-width mark. The points are then recomputed.
        if (!isLocked) {
            if (cornerX == 0) {
                if (bottomAnchor.x > screenWidth / 2) {
                    float originalDistX = Math.abs(cornerX - touchPoint.x);
                    float originalDistY = Math.abs(cornerY - touchPoint.y);
                    touchPoint.x = Math.abs(cornerX - (screenWidth / 2 * originalDistX / bottomAnchor.x));
                    touchPoint.y = Math.abs(cornerY - (Math.abs(cornerX - touchPoint.x) * originalDistY / originalDistX));
                    midX = (touchPoint.x + cornerX) / 2;
                    midY = (touchPoint.y + cornerY) / 2;
                    bottomControlPoint.x = midX - (cornerY - midY) * (cornerY - midY) / (cornerX - midX);
                    bottomControlPoint.y = cornerY;
                    rightControlPoint.x = cornerX;
                    rightControlPoint.y = midY - (cornerX - midX) * (cornerX - midX) / (cornerY - midY);
                    bottomAnchor.x = bottomControlPoint.x - (cornerX - bottomControlPoint.x) / 3;
                }
            }
            if (cornerX == screenWidth) {
                if (bottomAnchor.x < screenWidth / 2) {
                    // Mirrors the anchor so that bottomAnchor.x holds its distance from the right
                    // corner, the same quantity the left-corner branch divides by.
                    bottomAnchor.x = screenWidth - bottomAnchor.x;
                    float originalDistX = Math.abs(cornerX - touchPoint.x);
                    float originalDistY = Math.abs(cornerY - touchPoint.y);
                    touchPoint.x = Math.abs(cornerX - (screenWidth / 2 * originalDistX / bottomAnchor.x));
                    touchPoint.y = Math.abs(cornerY - (Math.abs(cornerX - touchPoint.x) * originalDistY / originalDistX));
                    midX = (touchPoint.x + cornerX) / 2;
                    midY = (touchPoint.y + cornerY) / 2;
                    bottomControlPoint.x = midX - (cornerY - midY) * (cornerY - midY) / (cornerX - midX);
                    bottomControlPoint.y = cornerY;
                    rightControlPoint.x = cornerX;
                    rightControlPoint.y = midY - (cornerX - midX) * (cornerX - midX) / (cornerY - midY);
                    bottomAnchor.x = bottomControlPoint.x - (cornerX - bottomControlPoint.x) / 3;
                }
            }
        }
        rightAnchor.x = cornerX;
        rightAnchor.y = rightControlPoint.y - (cornerY - rightControlPoint.y) / 3;
        // The cross points are where the lines from touchPoint to each control point meet the
        // anchor-to-anchor line; they end the two curves in pagePath.
        foldLength = (float) Math.hypot(touchPoint.x - cornerX, touchPoint.y - cornerY);
        bottomCrossPoint = getIntersection(touchPoint, bottomControlPoint, bottomAnchor, rightAnchor);
        rightCrossPoint = getIntersection(touchPoint, rightControlPoint, bottomAnchor, rightAnchor);
        // Curve midpoints: a quadratic bezier at t = 0.5 is (start + 2 × control + end) / 4.
        bottomBezierPoint.x = (bottomAnchor.x + 2 * bottomControlPoint.x + bottomCrossPoint.x) / 4;
        bottomBezierPoint.y = (2 * bottomControlPoint.y + bottomAnchor.y + bottomCrossPoint.y) / 4;
        rightBezierPoint.x = (rightAnchor.x + 2 * rightControlPoint.x + rightCrossPoint.x) / 4;
        rightBezierPoint.y = (2 * rightControlPoint.y + rightAnchor.y + rightCrossPoint.y) / 4;
    }


    /**
     * Each shadow pair shares one color array and differs only in gradient direction, so the
     * forward and backward variants mirror each other.
     */
    private void initShadows() {
        int edgeShadowColors[] = { 0x333333, 0xb0333333 };
        edgeShadowBackward = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, edgeShadowColors);
        edgeShadowBackward.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        edgeShadowForward = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, edgeShadowColors);
        edgeShadowForward.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        colorsA = new int[] { 0xff111111, 0x00111111 };
        foldShadowBackward = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colorsA);
        foldShadowBackward.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        foldShadowForward = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colorsA);
        foldShadowForward.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        colorsB = new int[] { 0x80111111, 0x00111111 };
        cornerShadowLeftRight = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colorsB);
        cornerShadowLeftRight.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        cornerShadowRightLeft = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colorsB);
        cornerShadowRightLeft.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        cornerShadowTopBottom = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colorsB);
        cornerShadowTopBottom.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        cornerShadowBottomTop = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colorsB);
        cornerShadowBottomTop.setGradientType(GradientDrawable.LINEAR_GRADIENT);
    }

    /**
     * Intersects the line through p1 and p2 with the line through p3 and p4, using slope and
     * intercept forms. Float division does not throw, so a vertical or parallel pair gives
     * infinite or NaN coordinates. Example: (0,0)-(2,2) and (0,2)-(2,0) have slopes 1 and -1 and
     * intercepts 0 and 2, giving (1, 1).
     */
    public PointF getIntersection(PointF p1, PointF p2, PointF p3, PointF p4) {
        PointF result = new PointF();
        float slope1 = (p2.y - p1.y) / (p2.x - p1.x);
        float bias1 = (p1.x * p2.y - p2.x * p1.y) / (p1.x - p2.x);
        float slope2 = (p4.y - p3.y) / (p4.x - p3.x);
        float bias2 = (p3.x * p4.y - p4.x * p3.y) / (p3.x - p4.x);
        result.x = (bias2 - bias1) / (slope1 - slope2);
        result.y = slope1 * result.x + bias1;
        return result;
    }

    /**
     * Chooses the nearest view corner; a point exactly on a half line goes to the left or top.
     * Example: width 1080 and x = 540 give cornerX 0.
     */
    public void updateCorner(float x, float y) {
        if (x <= screenWidth / 2) {
            cornerX = 0;
        } else {
            cornerX = screenWidth;
        }
        if (y <= screenHeight / 2) {
            cornerY = 0;
        } else {
            cornerY = screenHeight;
        }
        if ((cornerX == 0 && cornerY == screenHeight)
                || (cornerX == screenWidth && cornerY == 0)) {
            isDiagonalTouch = true;
        } else {
            isDiagonalTouch = false;
        }
    }

    public boolean isFlipEnough() {
        // Uses the integer eighth of the width: 1080 gives a 135-pixel minimum fold.
        return foldLength > screenWidth / 8;
    }

    public boolean isTouchOnLeft() {
        // Also true for the -1 that setCurrentIndex stores.
        return cornerX <= 0;
    }

    public void computeScroll() {
        super.computeScroll();
        // On each animation frame the scroller's position is copied into touchPoint and a redraw
        // is posted.
        if (scroller.computeScrollOffset()) {
            float currX = scroller.getCurrX();
            float currY = scroller.getCurrY();
            touchPoint.x = currX;
            touchPoint.y = currY;
            postInvalidate();
        }
        // The end of a committed flip moves exactly one page, clamped to 0..pageCount - 1. The
        // reset to (0.01, 0.01) with a (0, 0) corner leaves nothing lifted. The turning views are
        // hidden (View.INVISIBLE), and the listener gets the count and the new index.
        if (isLocked && scroller.isFinished()) {
            isLocked = false;
            if (isTouchOnLeft()) {
                if (currentIndex >= 1) {
                    currentIndex--;
                }
            } else if (currentIndex <= pageCount - 2) {
                currentIndex++;
            }
            // Passes currentView back as convertView so the adapter can rebind it for the new
            // index.
            currentView = this.adapter.getView(currentIndex, currentView, null);
            touchPoint.y = 0.01F;
            touchPoint.x = 0.01F;
            cornerY = 0;
            cornerX = 0;
            if (turnPage != null) {
                turnPage.setVisibility(View.INVISIBLE);
            }
            if (backPage != null) {
                backPage.setVisibility(View.INVISIBLE);
            }
            postInvalidate();
            if (pageTurnListener != null) {
            	pageTurnListener.onCornerDrag(pageCount, currentIndex);
            }
        }
    }

    protected void dispatchDraw(Canvas canvas) {
        // Geometry is recomputed before the children draw, because drawChild's helpers read it.
        // The flap shadows and back page are painted after the children so they sit on top.
        computeBezierPoints();
        super.dispatchDraw(canvas);
        if (pageCount > 1 && backPage != null) {
            drawFoldShadow(canvas);
            if (backPage.getVisibility() == View.VISIBLE) {
            	drawFoldedPage(canvas, backPage);
            }
        }
    }

    /**
     * Children always get the event first. With disableInput set, their result is returned;
     * otherwise the flip consumes every event except the two false returns on touch down.
     */
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        } else {
            boolean handled = super.dispatchTouchEvent(event);
            if (!disableInput) {
                if (adapter != null && 1 == event.getPointerCount()) {
                    // On touch down the corner is picked and the target page loaded, but
                    // touchPoint is left at the corner, so nothing lifts until the drag threshold
                    // below is passed.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // With fewer than two pages the event is consumed without flipping.
                        if (pageCount < 2) {
                            return true;
                        }
                        // A flip that is still animating refuses the new gesture.
                        if (!scroller.isFinished()) {
                            return false;
                        }
                        isTouching = true;
                        isAtEdge = false;
                        isLocked = false;
                        edgeTouchX = touchPoint.x = event.getX();
                        touchPoint.y = event.getY();
                        updateCorner(edgeTouchX, touchPoint.y);
                        if (isTouchOnLeft()) {
                            if (currentIndex <= 0) {
                                touchPoint.y = touchPoint.x = 0;
                                cornerX = 0;
                                cornerY = 0;
                                isAtEdge = true;
                                return true;
                            }
                            int targetIndex = currentIndex - 1;
                            // Each adapter item must be a list indexable by page index; a null
                            // entry for the target cancels the gesture.
                            Object data = ((ArrayList) adapter.getItem(targetIndex)).get(targetIndex);
                            if (data == null) {
                                cornerY = 0;
                                cornerX = 0;
                                return false;
                            }
                            // The previous turnPage is passed as convertView, and backPage refers
                            // to the same view.
                            turnPage = adapter.getView(targetIndex, turnPage, null);
                            backPage = turnPage;
                        } else {
                            if (currentIndex >= pageCount - 1) {
                                touchPoint.y = touchPoint.x = 0;
                                cornerX = 0;
                                cornerY = 0;
                                isAtEdge = true;
                                return true;
                            }
                            if (currentIndex < 0) {
                                currentIndex = 0;
                            }
                            int targetIndex = currentIndex + 1;
                            Object data = ((ArrayList) adapter.getItem(targetIndex)).get(targetIndex);
                            if (data == null) {
                                cornerY = 0;
                                cornerX = 0;
                                return false;
                            }
                            turnPage = adapter.getView(targetIndex, turnPage, null);
                            backPage = turnPage;
                        }
                        turnPage.setVisibility(View.VISIBLE);
                        backPage.setVisibility(View.VISIBLE);
                        touchPoint.y = touchPoint.x = 0;
                        cornerX = 0;
                        cornerY = 0;
                    } else if (event.getAction() == MotionEvent.ACTION_UP
                            || event.getAction() == MotionEvent.ACTION_CANCEL
                            || event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        // A flip is committed only if the fold is long enough and the finger ended
                        // past its down point toward the far side: a left corner needs a release
                        // right of edgeTouchX, a right corner a release left of it. The 50 ms
                        // animation then finishes the turn.
                        if (isFlipEnough() && (isTouchOnLeft() && event.getX() > edgeTouchX
                                || !isTouchOnLeft() && event.getX() < edgeTouchX)) {
                            isLocked = true;
                            startFlipAnimation(50);
                        } else {
                            // A cancelled flip parks at rest and hides the target;
                            // onCornerDrag(-1, -1) reports that no page changed.
                            touchPoint.x = 0.01F;
                            touchPoint.y = 0.01F;
                            cornerX = 0;
                            cornerY = 0;
                            if (turnPage != null) {
                                turnPage.setVisibility(View.INVISIBLE);
                            }
                            if (backPage != null) {
                                backPage.setVisibility(View.INVISIBLE);
                            }
                            if (pageTurnListener != null) {
                            	pageTurnListener.onCornerDrag(-1, -1);
                            }
                        }
                        postInvalidate();
                        isTouching = false;
                    }
                    // The drag threshold is 70 pixels of horizontal travel or 700 ms since down.
                    // The first event past it places touchPoint at the finger, takes the row from
                    // the current y but the side from edgeTouchX, and calls onFlipStateChanged;
                    // later moves track the finger.
                    if (Math.abs(event.getX() - edgeTouchX) > 70.0F
                            || event.getEventTime() - event.getDownTime() > 700L) {
                        if (isTouching && !isAtEdge) {
                            isTouching = false;
                            touchPoint.x = event.getX();
                            touchPoint.y = event.getY();
                            updateCorner(edgeTouchX, touchPoint.y);
                            if (pageTurnListener != null) {
                            	pageTurnListener.onFlipStateChanged(isTouchOnLeft(), currentIndex);
                            }
                        } else if (event.getAction() == MotionEvent.ACTION_MOVE && !isAtEdge) {
                            float newX = event.getX();
                            float newY = event.getY();
                            // Positions outside the view are pulled back to 10.01 pixels inside
                            // the edge.
                            if (newX > screenWidth) {
                                touchPoint.x = screenWidth - 10.01F;
                            } else if (newX < 0.0F) {
                                touchPoint.x = 10.01F;
                            } else {
                                touchPoint.x = newX;
                            }
                            if (newY > screenHeight) {
                                touchPoint.y = screenHeight - 10.01F;
                            } else if (newY < 0.0F) {
                                touchPoint.y = 10.01F;
                            } else {
                                touchPoint.y = newY;
                            }
                            postInvalidate();
                        }
                    }
                }
                return true;
            } else {
                return handled;
            }
        }
    }

    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // Sends the current page to drawCurrentPage and any other visible child to drawUnderPage;
        // it always reports true.
        if (child.equals(currentView)) {
            drawCurrentPage(canvas, child);
		} else if (child != null && child.getVisibility() == VISIBLE) {
			drawUnderPage(canvas, child);
		}
        return true;
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Records the size and the view corners only on the first measure, while screenWidth is
        // still 0, and puts touchPoint at rest.
        if (screenWidth == 0) {
            screenWidth = getMeasuredWidth();
            screenHeight = getMeasuredHeight();
            touchPoint.y = touchPoint.x = 0.01F;
            topLeftCorner.y = topLeftCorner.x = 0.0F;
            bottomLeftCorner.x = 0.0F;
            bottomLeftCorner.y = screenHeight;
            topRightCorner.x = screenWidth;
            topRightCorner.y = 0.0F;
            bottomRightCorner.x = screenWidth;
            bottomRightCorner.y = screenHeight;
            diagonalLength = (float) Math.hypot(screenWidth, screenHeight);
        }
    }

    /**
     * Rebuilds from scratch and adds only currentView as a child here; index is passed straight to
     * getView, so it must be a valid position.
     */
    public void setAdapter(BaseAdapter adapter, int index) {
        this.adapter = adapter;
        pageCount = this.adapter.getCount();
        currentView = null;
        turnPage = null;
        backPage = null;
        removeAllViews();
        if (pageCount == 0) {
            currentIndex = -1;
        } else {
            currentIndex = index;
            currentView = this.adapter.getView(currentIndex, null, null);
            addView(currentView);
            if (pageCount > 1) {
            	// For two or more pages, PageViewInitializer is posted to run on the UI thread
            	// after this call returns.
            	post(new PageViewInitializer(this));
            }
        }
        touchPoint.x = 0.01F;
        touchPoint.y = 0.01F;
        cornerX = 0;
        cornerY = 0;
        postInvalidate();
        // The listener receives the page count and the new index, just as after a committed flip.
        if (pageTurnListener != null) {
        	pageTurnListener.onCornerDrag(pageCount, currentIndex);
        }
    }

    /**
     * Only the sign of index - currentIndex matters: cornerX 1 or -1 sets the direction, and
     * computeScroll then moves one page. Example: at index 2, setCurrentIndex(5) ends at 3. An
     * equal index only redraws.
     */
    public void setCurrentIndex(int index) {
        if (index > currentIndex) {
            cornerX = 1;
            isLocked = true;
            startFlipAnimation(10);
        } else if (index < currentIndex) {
            cornerX = -1;
            isLocked = true;
            startFlipAnimation(10);
        }
        postInvalidate();
    }

    public void setOnPageTurnListener(PageEventListener listener) {
        pageTurnListener = listener;
    }

    /**
     * Overrides the size without updating the corner points or diagonalLength; a non-zero width
     * here also stops onMeasure from setting them.
     */
    public void setScreen(int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }

}
