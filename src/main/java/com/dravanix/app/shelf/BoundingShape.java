package com.dravanix.app.shelf;

import android.opengl.Matrix;

/** A rectangle that a ray can hit: a corner and the two edges from it. */
class BoundingShape {
	final float[] corner;
	final float[] edgeU;
	final float[] edgeV;

	/** The rectangle of half width w and half height h around the origin in the plane z = 0. */
	BoundingShape(float w, float h) {
		this(new float[] { -w, -h, 0 }, new float[] { 2 * w, 0, 0 }, new float[] { 0, 2 * h, 0 });
	}

	private BoundingShape(float[] corner, float[] edgeU, float[] edgeV) {
		this.corner = corner;
		this.edgeU = edgeU;
		this.edgeV = edgeV;
	}

	/** The shape moved by a 4x4 column-major matrix. */
	BoundingShape transform(float[] matrix) {
		return new BoundingShape(multiply(matrix, corner, 1), multiply(matrix, edgeU, 0), multiply(matrix, edgeV, 0));
	}

	private static float[] multiply(float[] matrix, float[] v, float w) {
		float[] result = new float[4];
		Matrix.multiplyMV(result, 0, matrix, 0, new float[] { v[0], v[1], v[2], w }, 0);
		return result;
	}

	/**
	 * Where the ray origin + t * dir meets the rectangle: t (0 at the origin, 1 at origin + dir),
	 * or Float.MAX_VALUE when it misses or runs behind the origin. A hit point is written to hit
	 * when it is not null.
	 */
	float intersect(Vector3 origin, Vector3 dir, Vector3 hit) {
		float[] normal = cross(edgeU, edgeV);
		float along = dot(normal, dir.xCoord, dir.yCoord, dir.zCoord);
		if (along == 0) {
			return Float.MAX_VALUE;
		}
		float t = dot(normal, corner[0] - origin.xCoord, corner[1] - origin.yCoord, corner[2] - origin.zCoord) / along;
		Vector3 point = new Vector3(origin.xCoord + t * dir.xCoord, origin.yCoord + t * dir.yCoord, origin.zCoord + t * dir.zCoord);
		float px = point.xCoord - corner[0], py = point.yCoord - corner[1], pz = point.zCoord - corner[2];
		float u = dot(edgeU, px, py, pz) / dot(edgeU, edgeU[0], edgeU[1], edgeU[2]);
		float v = dot(edgeV, px, py, pz) / dot(edgeV, edgeV[0], edgeV[1], edgeV[2]);
		if (t < 0 || u < 0 || u > 1 || v < 0 || v > 1) {
			return Float.MAX_VALUE;
		}
		if (hit != null) {
			hit.xCoord = point.xCoord;
			hit.yCoord = point.yCoord;
			hit.zCoord = point.zCoord;
		}
		return t;
	}

	private static float dot(float[] a, float x, float y, float z) {
		return a[0] * x + a[1] * y + a[2] * z;
	}

	private static float[] cross(float[] a, float[] b) {
		return new float[] { a[1] * b[2] - a[2] * b[1], a[2] * b[0] - a[0] * b[2], a[0] * b[1] - a[1] * b[0] };
	}
}
