/*
 * Pinch-zoom for the image selected in a MyGallery. ACTION_DOWN records the image's scale, and the
 * first two-finger move records the finger distance. Later moves scale the image by the ratio of
 * the current distance to that first one. It returns false, so the gallery still handles the
 * touch.
 */
package com.dravanix.ui.myControl;

import android.view.MotionEvent;
import android.view.View;

/**
 * 类MyGalleryPinchListener.java
 */
class MyGalleryPinchListener implements View.OnTouchListener
{
	final MyGallery	gallery;
	float			initialScale;
	float			initialDistance;

	MyGalleryPinchListener(MyGallery myGallery)
	{
		gallery = myGallery;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event)
	{
		View imgView = gallery.getSelectedView();
		if (imgView instanceof MyImageView)
		{
			gallery.selectedImage = (MyImageView)imgView;

			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				initialDistance = 0;
				initialScale = gallery.selectedImage.getScale();
			}

			if (event.getAction() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 2)
			{
				float distX = event.getX(0) - event.getX(1);
				float distY = event.getY(0) - event.getY(1);
				float distance = (float)Math.sqrt(distX * distX + distY * distY);

				if (initialDistance == 0)
				{
					initialDistance = distance;
				}
				else
				{
					// With a starting scale of 1.2, spreading the fingers from 100 px to 150 px
					// gives a scale of 1.8.
					float newScale = (distance / initialDistance) * initialScale;
					gallery.selectedImage.zoomTo(newScale, event.getX(1) + distX, event.getY(1) + distY);
				}
			}
		}
		return false;
	}
}
