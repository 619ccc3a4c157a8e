package com.dravanix.app.shelf;

/** Turns a touch on the shelf into a ray through the frustum, in eye coordinates. */
class ShelfProjection {

	/**
	 * The points where the ray through pixel (x, y) of a view of viewWidth x viewHeight meets the
	 * near and the far plane of a frustum of the given half width and half height at the near
	 * plane: {nearX, nearY, nearZ, farX, farY, farZ}. The eye looks down -z.
	 */
	static float[] screenRay(float x, float y, int viewWidth, int viewHeight, float halfWidth,
			float halfHeight, float near, float far) {
		float nearX = (2 * x / viewWidth - 1) * halfWidth;
		float nearY = (1 - 2 * y / viewHeight) * halfHeight;
		float ratio = far / near;
		return new float[] { nearX, nearY, -near, nearX * ratio, nearY * ratio, -far };
	}
}
