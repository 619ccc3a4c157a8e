/*
 * Pans a MyImageView horizontally at a fixed velocity for a duration. Each run pans by velocity
 * times the capped elapsed time minus scrolledX, stores that total, and reposts itself until the
 * duration is reached.
 */
package com.dravanix.ui.myControl;

/**
 * 类HorizontalScrollRunnable.java
 * 
 */
class HorizontalScrollRunnable implements Runnable
{
	final MyImageView	imageView;
	private final float	duration;
	private final long	startTime;
	private final float	velocity;

	HorizontalScrollRunnable(MyImageView myImageView, float duration, long startTime, float velocity)
	{
		imageView = myImageView;
		this.duration = duration;
		this.startTime = startTime;
		this.velocity = velocity;
	}

	@Override
	public void run()
	{
		long now = System.currentTimeMillis();
		float t = Math.min(duration, now - startTime);

		imageView.panBy(velocity * t - imageView.scrolledX, 0);
		imageView.scrolledX = velocity * t;

		if (t < duration)
			imageView.handler.post(this);
	}
}
