/*
 * Pans a MyImageView vertically at a fixed velocity. Each run pans by velocity times the capped
 * elapsed time minus scrolledY, so at 0.5 px/ms and 100 ms the total reaches 50. It reposts itself
 * until the duration ends.
 */
package com.dravanix.ui.myControl;

/**
 * 类VerticalScrollRunnable.java
 * 
 */
class VerticalScrollRunnable implements Runnable
{
	final MyImageView	imageView;
	private final float	duration;
	private final long	startTime;
	private final float	velocity;

	VerticalScrollRunnable(MyImageView myImageView, float duration, long start, float velocity)
	{
		imageView = myImageView;
		this.duration = duration;
		startTime = start;
		this.velocity = velocity;
	}

	@Override
	public void run()
	{
		long now = System.currentTimeMillis();
		float t = Math.min(duration, now - startTime);

		imageView.panBy(0, velocity * t - imageView.scrolledY);
		imageView.scrolledY = velocity * t;

		if (t < duration)
			imageView.handler.post(this);
	}
}
