/*
 * Wraps a single item view and draws it with an optional mirrored reflection beneath it. onMeasure
 * shrinks the child to a top fraction of the wrapper's height. onLayout allocates an offscreen
 * bitmap and canvas of the wrapper's size. dispatchDraw renders the child into that bitmap, adds
 * the faded reflection, and draws the bitmap through a saturation colour filter. The bitmap must
 * exist before drawing, so layout has to run first. Each setter recomputes the child size only
 * when its value actually changes.
 */
package com.dravanix.app.coverflow;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * ViewGroup used by the CoverFlow Gallery to wrap an item view and draw it together with
 * an optional reflection.
 */
class CoverFlowItemWrapper extends ViewGroup {

    /**
     * Used only for the final drawBitmap, so the saturation filter applies to both the item and
     * its reflection.
     */
    private Paint paint;
    private ColorMatrix colorMatrix;
    /**
     * Draws into reflectionBitmap; the two are always created together in onLayout.
     */
    private Canvas reflectionCanvas;
    private Bitmap reflectionBitmap;
    private float reflectionRatio;
    private int reflectionGap;

    private boolean reflectionEnabled = true;

    /**
     * The fraction of the wrapper's height given to the child. It is written by updateChildSize
     * and read by onMeasure and drawReflection.
     */
    private float scale;

    private float saturation;


    public CoverFlowItemWrapper(Context context) {
        super(context);
        init();
    }


    public CoverFlowItemWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    public CoverFlowItemWrapper(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }


    private void init() {
        paint = new Paint();
        colorMatrix = new ColorMatrix();
        // The saturation field starts at 0, so passing 1.0f passes the change check and installs
        // an identity filter.
        setSaturation(1.0f);

    }


    private void updateChildSize() {
        View child = getChildAt(0);

        if (child != null) {
            int height = getMeasuredHeight();
            // For example, height 400, ratio 0.25 and gap 4 give (400*0.75 - 4)/400 = 0.74, so the
            // child gets at most 296 px. With reflection disabled the scale is 1.
            scale  = reflectionEnabled ? (height * (1 - reflectionRatio) - reflectionGap) / height : 1.0f;
            int childHeight = (int)(scale * height);
            int childWidth = (int)(scale * getMeasuredWidth());
            // AT_MOST lets the child measure smaller than the reserved box.
            int childHeightSpec = MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.AT_MOST);
            int childWidthSpec = MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.AT_MOST);

            getChildAt(0).measure(childWidthSpec, childHeightSpec);
        }
    }


    private void drawReflection() {

        int w = reflectionBitmap.getWidth();
        int h = reflectionBitmap.getHeight();

		Matrix matrix = new Matrix();
		matrix.postScale(1, -1);
        // With h = 400 and scale 0.74, the head is 296 and the reflection is 400-296-4 = 100 rows.
        // It is cut from rows 196 to 295, flipped by the -1 y scale, and drawn at y = 300.
        int headHeight = (int)(h * scale);
		int reflectionHeight = h - headHeight - reflectionGap;
        Bitmap reflection = Bitmap.createBitmap(
                reflectionBitmap, 0, headHeight - reflectionHeight, w, reflectionHeight, matrix, true);
        // draw the reflection

        reflectionCanvas.drawBitmap(reflection, 0, headHeight + reflectionGap, null);

        Paint gradPaint = new Paint();
        // The gradient alpha runs from 0x70 at y = h*(1-ratio) to 0 at the bottom. DST_IN keeps
        // the pixels already drawn, scaled by that alpha, so the reflection fades out.
        LinearGradient shader = new LinearGradient(
                0f,  h * (1 - reflectionRatio), 0f, h, 0x70ffffff, 0x00ffffff, Shader.TileMode.CLAMP);
        gradPaint.setShader(shader);
        gradPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        // draw the gradient mask so that the reflection will fade out with the distance from the
        // main view
        reflectionCanvas.drawRect(0, h * (1 - reflectionRatio), w, h, gradPaint);
    }


    void setReflectionRatio(float value) {
        if (value != reflectionRatio) {
            reflectionRatio = value;
            updateChildSize();
        }
    }


    void setReflectionGap(int value) {
        if (value != reflectionGap) {
            reflectionGap = value;
            updateChildSize();
        }
    }


    void setReflectionEnabled(boolean value) {
        if (value != reflectionEnabled) {
            reflectionEnabled = value;

            // setLayerType exists only from Honeycomb on. Software rendering is used while a
            // reflection is shown and hardware rendering otherwise.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                setLayerType(value ? View.LAYER_TYPE_SOFTWARE : View.LAYER_TYPE_HARDWARE, null);
            }
            updateChildSize();
        }
    }

    public void setSaturation(float value) {
        if (value != this.saturation) {
            this.saturation = value;
            // A saturation of 1 keeps the colours unchanged and 0 gives grayscale. A new filter
            // object is installed on each change.
            colorMatrix.setSaturation(saturation);
            paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        }
    }

    @Override
    @TargetApi(android.os.Build.VERSION_CODES.HONEYCOMB)
    protected void dispatchDraw(Canvas canvas) {
        View child = getChildAt(0);

        if (child != null) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                // On Honeycomb and later, the bitmap is redrawn only when the child is dirty;
                // otherwise the previous contents are drawn again. The reflection is always
                // rebuilt right after the child.
                if (child.isDirty()) {
                    child.draw(reflectionCanvas);
                if (reflectionEnabled) {
                    drawReflection();
                }
                }
            } else {
                child.draw(reflectionCanvas);
            }
        }

        // Offsets the bitmap horizontally by half the width difference, matching the centring done
        // in onLayout.
        canvas.drawBitmap(reflectionBitmap, (getWidth() - child.getWidth()) / 2, 0, paint);
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        if (changed) {
            // Reallocates only on a layout change with a new size. Bitmap.Config.ARGB_8888 costs 4
            // bytes per pixel.
            if (reflectionBitmap == null || reflectionBitmap.getWidth() != width || reflectionBitmap.getHeight() != height) {
                reflectionBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                reflectionCanvas = new Canvas(reflectionBitmap);
            }
        }

        View child = getChildAt(0);
        int childWidth = child.getMeasuredWidth();
        int childHeight = child.getMeasuredHeight();
        // Centres the child horizontally and pins it to the top, leaving the lower part free for
        // the reflection.
        int childLeft = (width - childWidth) / 2;
        child.layout(childLeft, 0, width - childLeft, childHeight);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        updateChildSize();

        if (reflectionEnabled) {
            // The width shrinks by the same scale as the child; for example, 300 px at 0.74
            // becomes 222.
            setMeasuredDimension((int)(getMeasuredWidth() * scale), getMeasuredHeight());
        }
    }
}
