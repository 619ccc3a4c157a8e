package com.dravanix.ui.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * A card flip: the view turns about the vertical axis through (centerX, centerY) to its edge by the
 * half-time and back to face the viewer at the end, so that a listener can change the face at the
 * half (interpolatedTime 0.5). reverse turns it the other way.
 */
public class FlashAnimation extends Animation {
	public float centerX, centerY;
	/** Free for the listener: a once-per-run flag. */
	public int flipState;
	private final boolean reverse;
	private InterpolationListener listener;
	private final Camera camera = new Camera();

	public FlashAnimation(float centerX, float centerY, boolean reverse, int duration) {
		this.centerX = centerX;
		this.centerY = centerY;
		this.reverse = reverse;
		setDuration(duration);
	}

	public void setFlashListener(InterpolationListener listener) {
		this.listener = listener;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		if (listener != null)
			listener.onInterpolate(interpolatedTime);
		float degrees = 180 * interpolatedTime;
		if (interpolatedTime > 0.5f)
			degrees -= 180;
		Matrix matrix = t.getMatrix();
		camera.save();
		camera.rotateY(reverse ? -degrees : degrees);
		camera.getMatrix(matrix);
		camera.restore();
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
	}
}
