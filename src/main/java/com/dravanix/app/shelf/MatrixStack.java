package com.dravanix.app.shelf;

import android.opengl.Matrix;

import java.util.ArrayDeque;

/**
 * The shelf's matrices over android.opengl.Matrix: a projection (setFrustum), a view (lookAt) and
 * a model matrix with a stack (pushMatrix/popMatrix). Used on the GL thread only.
 */
class MatrixStack {
	private static final float[] projection = new float[16];
	private static final float[] view = new float[16];
	private static float[] model = new float[16];
	private static final ArrayDeque<float[]> stack = new ArrayDeque<float[]>();
	/** The camera position that the renderer gives each frame; the view itself comes from lookAt. */
	static final float[] cameraPosition = new float[3];

	static void setFrustum(float left, float right, float bottom, float top, float near, float far) {
		Matrix.frustumM(projection, 0, left, right, bottom, top, near, far);
	}

	static void lookAt(float eyeX, float eyeY, float eyeZ, float centerX, float centerY, float centerZ,
			float upX, float upY, float upZ) {
		Matrix.setLookAtM(view, 0, eyeX, eyeY, eyeZ, centerX, centerY, centerZ, upX, upY, upZ);
	}

	static void setCameraPosition(float x, float y, float z) {
		cameraPosition[0] = x;
		cameraPosition[1] = y;
		cameraPosition[2] = z;
	}

	static void loadIdentity() {
		Matrix.setIdentityM(model, 0);
		stack.clear();
	}

	static void pushMatrix() {
		stack.push(model.clone());
	}

	static void popMatrix() {
		model = stack.pop();
	}

	static void translate(float x, float y, float z) {
		Matrix.translateM(model, 0, x, y, z);
	}

	/** The current model matrix taken into eye coordinates (view x model). */
	static float[] getMatrix() {
		float[] modelView = new float[16];
		Matrix.multiplyMM(modelView, 0, view, 0, model, 0);
		return modelView;
	}

	/** projection x view x model, for the vertex shader. */
	static float[] getFinalMatrix() {
		float[] result = new float[16];
		Matrix.multiplyMM(result, 0, projection, 0, getMatrix(), 0);
		return result;
	}
}
