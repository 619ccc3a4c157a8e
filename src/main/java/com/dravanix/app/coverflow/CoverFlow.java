/*
 * Extends Gallery into a cover-flow carousel that fades and shrinks each child according to its
 * distance from the center. Its children must be CoverFlowItemWrapper views, and its adapter must
 * be a CoverFlowBaseAdapter. The constructors set spacing and animation, then read XML attributes,
 * and getChildStaticTransformation uses those values on every layout and draw pass. Touch flings
 * become single left or right key presses, and scrolls move by a fixed 16 pixels. The hosting
 * context must be a BaseActivity, because flings and real arrow keys play a sound through it.
 */
package com.dravanix.app.coverflow;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;
import android.widget.SpinnerAdapter;

import com.dravanix.BaseActivity;
import com.dravanix.R;
import com.dravanix.StyleableIds;
import com.dravanix.common.utils.ScreenUtils;

/**
 * <p>定义 CoverFlow，这是一类特殊的Gallery</p>
 *
 *
 */
public class CoverFlow extends Gallery {

    /** 激活视图转换的最大距离。*/
    private int actionDistance;

    /**
     * Holds the context for the sound calls in onFling and onKeyDown. It is assigned after
     * initView and readAttributes, so it is still null while they run, which is why they use
     * getContext().
     */
    private Context context;

    /** 反射的比率。*/
    private float reflectionRatio = 0.4f;

    /** 反射和实际的图像之间的垂直距离 */
    private int reflectionGap = 20;

    /** 如果反射启用。则为真。*/
    private boolean reflectionEnabled = false;

    /** 最大旋转角度。*/
    private int maxRotation = 75;

    /** 缩放时的垂直重心，按子项高度的比例计算。*/
    private float scaleDownGravity = 0.5f;
    // 是否调用invalidate

    private boolean invalidateOnDraw = true;

    /**
     * Only stored and returned in this class.
     */
    private float unselectedSaturation;

    /**
     * Opacity of a child at full distance from center; getChildStaticTransformation moves linearly
     * from 1 at center to this value.
     */
    private float unselectedAlpha;

    /**
     * Scale of a child at full distance from center, interpolated the same way as unselectedAlpha.
     */
    private float unselectedScale;

    /**
     * 执行一个普通的Gallery构造函数并初始化。
     *
     * @param context
     */
    public CoverFlow(Context context) {
        // Calls initView but not readAttributes, so the field initializers for gravity, rotation
        // and reflection stay in effect, unlike with the attribute constructors.
        super(context);
        initView();
        this.context = context;
    }

    /**
     * 执行一个普通的Gallery构造函数并初始化。
     *
     * @param context
     * @param attrs
     */
    public CoverFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
        readAttributes(attrs);
        this.context = context;
    }

    /**
     * 执行一个普通的Gallery构造函数并初始化。
     *
     * @param context
     * @param attrs
     * @param defStyle
     */
    public CoverFlow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
        readAttributes(attrs);
        this.context = context;
    }

    @SuppressWarnings("deprecation")
    private void initView() {
        // 真实的值，需乘以每一个XML的值

        int spacing = (int) (ScreenUtils.getInstance(getContext()).getScale() * 45.0f);
        // The base spacing of 45 is multiplied by the scale that ScreenUtils reports for this
        // context; for example, a scale of 1.5 gives 67 pixels after truncation.
        setSpacing(spacing);

        setAnimationDuration(600);
        // With callbacks off, Gallery reports the selected item only after a fling settles, not
        // for each item it passes.
        setCallbackDuringFling(false);
    }

    /**
     * 从XML获取属性。
     *
     * @param attrs
     *            An AttributeSet holding our style.
     */
    private void readAttributes(AttributeSet attrs) {

        TypedArray a = getContext().obtainStyledAttributes(attrs,
                StyleableIds.CoverFlow);

        // The indices are positions in StyleableIds.CoverFlow and must follow its order. These
        // defaults replace the field initializers, e.g. gravity 1.0 and rotation 45. With the
        // one-argument constructor the unselected values stay 0 until their setters run.
        actionDistance = a.getInteger(StyleableIds.CoverFlow_actionDistance, Integer.MAX_VALUE);

        scaleDownGravity = a.getFloat(StyleableIds.CoverFlow_scaleDownGravity, 1.0f);

        maxRotation = a.getInteger(StyleableIds.CoverFlow_maxRotation, 45);

        unselectedAlpha = a.getFloat(StyleableIds.CoverFlow_unselectedAlpha, 0.3f);

        unselectedSaturation = a.getFloat(StyleableIds.CoverFlow_unselectedSaturation, 0.0f);

        unselectedScale = a.getFloat(StyleableIds.CoverFlow_unselectedScale, 0.65f);

        // Recycling hands the TypedArray back to the framework, so it must not be read after this
        // point.
        a.recycle();

    }

    public boolean isReflectionEnabled() {
        return reflectionEnabled;
    }

    public int getActionDistance() {
        return actionDistance;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.widget.Gallery#getChildStaticTransformation(android.view.View,
     * android.view.animation.Transformation)
     */
    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {

        // Any child that is not a CoverFlowItemWrapper throws ClassCastException here.
        CoverFlowItemWrapper item = (CoverFlowItemWrapper) child;

        // On API 16 and later, the child is invalidated on every transformation pass while
        // invalidateOnDraw is true; setInvalidate switches this off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && invalidateOnDraw) {
            item.invalidate();
        }

        /*
         * Get the center of the Coverflow
         */
        final int coverFlowCenter = getWidth() / 2;
        final int childWidth = item.getWidth();
        final int childHeight = item.getHeight();

        /*
         * Get the center of the child.
         */
        final int childCenter = item.getLeft() + childWidth / 2;

        /*
         * Let a little helper take care of the distance calculation. dist is a
         * float value from [-1,1]. That value is a percentage of the actual
         * distance a view can be away from center. If the actionDistance field
         * is Integer.MAX_VALUE, then the maximum distance is half of the sum of
         * this view's width and the child's width.
         */
        final int positiveActionDistance = actionDistance == Integer.MAX_VALUE ? (int) ((getWidth() + childWidth) / 2.0f)
                : actionDistance;
        // Worked example: a width of 1280, a child width of 300 and actionDistance left at
        // Integer.MAX_VALUE give 790 as the distance. A child centered at 1035 is 395 from center,
        // so dist is 0.5, and anything 790 or more away clamps to 1 or -1.
        float dist = Math.max(-1, Math.min(1, 1.f / positiveActionDistance
                * (childCenter - coverFlowCenter)));

        /*
         * Reset the transformation stack, and set the flag to correctly apply
         * transformations.
         */
        t.clear();
        // TYPE_BOTH makes the parent apply both the alpha and the matrix set below.
        t.setTransformationType(Transformation.TYPE_BOTH);

        /*
         * Apply the different transformations
         */
        // Alpha
        if (unselectedAlpha != 1.0f) {
            // With unselectedAlpha 0.3 and dist 0.5, this is -0.7 × 0.5 + 1 = 0.65; it is 1 at
            // center and 0.3 at the edge. The absolute value makes both sides fade alike.
            t.setAlpha((unselectedAlpha - 1.0f) * Math.abs(dist) + 1.0f);
        }

        final Matrix m = t.getMatrix();
        // Scale depending on the view's position
        if (unselectedScale != 1.0f) {
            // Uses the same interpolation as alpha: unselectedScale 0.65 and dist 0.5 give 0.825.
            float scale = (unselectedScale - 1.0f) * Math.abs(dist) + 1.0f;

            // The pivot sits at scaleDownGravity of the height times 1.1. With gravity 1.0 and a
            // height of 400 it is at 440, below the bottom edge, so shrunken children also move
            // downward.
            final float translateY = (childHeight * scaleDownGravity) * 1.1f;

            final float translateX = childWidth / 2.0f;
            // Translating to the pivot, scaling, then translating back scales the child about
            // (translateX, translateY) instead of its top-left corner. Because t.clear() left the
            // matrix as identity, this pre/post order gives exactly that.
            m.preTranslate(-translateX, -translateY);
            m.postScale(scale, scale);
            m.postTranslate(translateX, translateY);
        }

        // Returning true makes Gallery apply t to every child, even when both interpolations above
        // are skipped.
        return true;
    }

    public int getMaxRotation() {
        return maxRotation;
    }

    public int getReflectionGap() {
        return reflectionGap;
    }

    public float getReflectionRatio() {
        return reflectionRatio;
    }

    public float getScaleDownGravity() {
        return scaleDownGravity;
    }

    public float getUnselectedAlpha() {
        return unselectedAlpha;
    }

    public float getUnselectedSaturation() {
        return unselectedSaturation;
    }

    public float getUnselectedScale() {
        return unselectedScale;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.widget.Gallery#onFling(android.view.MotionEvent,
     * android.view.MotionEvent, float, float)
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        // A swipe to the right (e2 right of e1) selects the item to the left, and the reverse. The
        // velocity is ignored, so each fling becomes exactly one arrow-key press.
        int kEvent;
        if (e2.getX() > e1.getX()) {
            ((BaseActivity) context).playSound(
                    R.raw.selectbook, 0);
            // 检查手势
            kEvent = KeyEvent.KEYCODE_DPAD_LEFT;
        } else {
            ((BaseActivity) context).playSound(
                    R.raw.selectbook, 0);
            kEvent = KeyEvent.KEYCODE_DPAD_RIGHT;
        }
        // The null event keeps onKeyDown from playing the sound a second time, because it plays
        // only for non-null events. Returning false reports the fling as not consumed.
        onKeyDown(kEvent, null);
        return false;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.Gallery#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // 真实按键的左右切换时播放选书音效
        if (event != null
                && (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)) {
            ((BaseActivity) context).playSound(
                    R.raw.selectbook, 0);
        }

        // Gallery handles the actual movement, including the synthetic presses from onFling.
        return super.onKeyDown(keyCode, event);
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.widget.Gallery#onScroll(android.view.MotionEvent,
     * android.view.MotionEvent, float, float)
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {

        // Only the direction of distanceX is kept, so drag speed does not matter. A distanceX of 0
        // or less is passed on as -16.
        return super.onScroll(e1, e2,
                distanceX > 0 ? 16.0f : -16.0f, distanceY);
    }

    /**
     * 设置{@link CoverFlow#actionDistance}. 激活视图转换的最大距离。
     *
     * @param actionDistance
     */
    public void setActionDistance(int actionDistance) {
        // Integer.MAX_VALUE means the distance is derived from the widths in
        // getChildStaticTransformation.
        this.actionDistance = actionDistance;
    }

    /**
     * @see android.widget.AdapterView#setAdapter(android.widget.Adapter)
     *
     * @param adapter
     */
    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        // Rejecting other adapters lets the reflection setters cast getAdapter() to
        // CoverFlowBaseAdapter without further checks.
        if (!(adapter instanceof CoverFlowBaseAdapter))
            throw new ClassCastException(CoverFlow.class.getSimpleName()
                    + " only works in conjunction with a "
                    + CoverFlowBaseAdapter.class.getSimpleName());

        super.setAdapter(adapter);
    }

    /**
     *
     * 在绘制时是否调用invalidate
     * @param invalidate
     */
    public void setInvalidate(boolean invalidate) {
        this.invalidateOnDraw = invalidate;
    }

    public void setMaxRotation(int maxRotation) {
        this.maxRotation = maxRotation;
    }

    public void setReflectionEnabled(boolean reflectionEnabled) {
        this.reflectionEnabled = reflectionEnabled;

        // Notifying the adapter makes Gallery request its views again so the new value is used;
        // with no adapter set yet, the value is only stored.
        if (getAdapter() != null) {
            ((CoverFlowBaseAdapter) getAdapter()).notifyDataSetChanged();
        }
    }

    public void setReflectionGap(int reflectionGap) {
        this.reflectionGap = reflectionGap;
        if (getAdapter() != null) {
            ((CoverFlowBaseAdapter) getAdapter()).notifyDataSetChanged();
        }
    }

    public void setReflectionRatio(float reflectionRatio) {
        // For example, 0.6 or 0 throws, and the stored ratio stays unchanged.
        if (reflectionRatio <= 0 || reflectionRatio > 0.5f) {
            throw new IllegalArgumentException(
                    "reflectionRatio may only be in the interval (0, 0.5]");
        }

        this.reflectionRatio = reflectionRatio;
        if (getAdapter() != null) {
            ((CoverFlowBaseAdapter) getAdapter()).notifyDataSetChanged();
        }
    }

    public void setScaleDownGravity(float scaleDownGravity) {
        this.scaleDownGravity = scaleDownGravity;
    }

    @Override
    public void setUnselectedAlpha(float unselectedAlpha) {

        // Gallery receives the value too, while the field here feeds the alpha computed in
        // getChildStaticTransformation.
        super.setUnselectedAlpha(unselectedAlpha);
        this.unselectedAlpha = unselectedAlpha;
    }

    public void setUnselectedSaturation(float unselectedSaturation) {
        this.unselectedSaturation = unselectedSaturation;
    }

    public void setUnselectedScale(float unselectedScale) {
        this.unselectedScale = unselectedScale;
    }

}
