package com.dravanix.ui.widget.flip;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Arrays;

import javax.microedition.khronos.opengles.GL10;

/**
 * One page as FlipRenderer draws it: a grid of cells over the page rectangle (GL units, top above
 * bottom), textured with the picture of its PageData. reset() lays it flat. curl() rolls the part
 * of the page behind a line around a cylinder lying on that line, and lays what passes over the
 * top of the cylinder flat again, face down, over the rest; the cells are drawn from the lowest
 * to the highest, so the rolled part covers the flat one. setFlipped mirrors the picture, as the
 * page shows it from behind.
 */
public class PageTexture {
	/** Cells along each side. */
	private final int cells;
	/** x, y, z of each grid point, row by row. */
	private final float[] points;
	/** Brightness of each grid point: the rolled page darkens where it turns away. */
	private final float[] shades;
	/** Cell index in the low 32 bits, its height above the flat page in the high ones. */
	private final long[] drawOrder;

	private final FloatBuffer vertexBuffer;
	private final FloatBuffer texCoordBuffer;
	private final FloatBuffer colorBuffer;

	private final RectF rect = new RectF();
	/** The part of the texture that the picture fills. */
	private final RectF textureRect = new RectF(0, 0, 1, 1);
	private final PageData page = new PageData();
	private boolean flipped;
	private int textureId;
	private boolean hasPicture;

	public PageTexture(int maxCurlSplits) {
		cells = maxCurlSplits * 4;
		points = new float[(cells + 1) * (cells + 1) * 3];
		shades = new float[(cells + 1) * (cells + 1)];
		drawOrder = new long[cells * cells];
		int vertices = cells * cells * 6;
		vertexBuffer = floatBuffer(vertices * 3);
		texCoordBuffer = floatBuffer(vertices * 2);
		colorBuffer = floatBuffer(vertices * 4);
		reset();
	}

	private static FloatBuffer floatBuffer(int floats) {
		return ByteBuffer.allocateDirect(floats * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
	}

	public PageData getPage() {
		return page;
	}

	public synchronized void setFlipped(boolean flipped) {
		this.flipped = flipped;
		build(null, null, 0);
	}

	public synchronized void setRect(RectF rect) {
		this.rect.set(rect);
		build(null, null, 0);
	}

	public synchronized void reset() {
		build(null, null, 0);
	}

	/**
	 * Rolls the page around a cylinder of the radius whose axis is the line through pos across
	 * dir (a unit vector). The part of the page on the side that dir points away from is rolled,
	 * towards dir.
	 */
	public synchronized void curl(PointF pos, PointF dir, double radius) {
		build(pos, dir, radius);
	}

	/** The GL context that held the texture is gone: load the picture again when drawn. */
	public synchronized void recycleTexture() {
		textureId = 0;
	}

	/** The grid points (flat, or rolled when pos is given) and the buffers drawn from them. */
	private void build(PointF pos, PointF dir, double radius) {
		int n = cells + 1;
		for (int j = 0; j < n; j++) {
			for (int i = 0; i < n; i++) {
				float x = rect.left + rect.width() * i / cells;
				float y = rect.top + (rect.bottom - rect.top) * j / cells;
				float z = 0;
				float shade = 1;
				if (pos != null) {
					// s: how far the point lies from the axis line along dir.
					double s = (x - pos.x) * dir.x + (y - pos.y) * dir.y;
					if (s < 0) {
						double d = -s;
						double moved;
						double angle;
						if (d < Math.PI * radius) {
							angle = d / radius;
							moved = -radius * Math.sin(angle);
							z = (float) (radius * (1 - Math.cos(angle)));
						} else {
							angle = Math.PI;
							moved = d - Math.PI * radius;
							z = (float) (2 * radius);
						}
						x += dir.x * (moved - s);
						y += dir.y * (moved - s);
						double facing = Math.cos(angle);
						shade = (float) (facing >= 0 ? 0.6 + 0.4 * facing : 0.75 - 0.15 * facing);
					}
				}
				int p = j * n + i;
				points[p * 3] = x;
				points[p * 3 + 1] = y;
				points[p * 3 + 2] = z;
				shades[p] = shade;
			}
		}
		for (int c = 0; c < drawOrder.length; c++) {
			int p = (c / cells) * n + c % cells;
			float top = Math.max(Math.max(points[p * 3 + 2], points[(p + 1) * 3 + 2]),
					Math.max(points[(p + n) * 3 + 2], points[(p + n + 1) * 3 + 2]));
			drawOrder[c] = ((long) Float.floatToIntBits(top) << 32) | c;
		}
		Arrays.sort(drawOrder);
		vertexBuffer.position(0);
		texCoordBuffer.position(0);
		colorBuffer.position(0);
		for (long entry : drawOrder) {
			int c = (int) entry;
			int p = (c / cells) * n + c % cells;
			// Two triangles per cell: top left, bottom left, top right; top right, bottom left,
			// bottom right.
			int[] corners = { p, p + n, p + 1, p + 1, p + n, p + n + 1 };
			for (int corner : corners) {
				vertexBuffer.put(points, corner * 3, 3);
				float u = (float) (corner % n) / cells;
				float v = (float) (corner / n) / cells;
				if (flipped) {
					u = 1 - u;
				}
				texCoordBuffer.put(textureRect.left + u * textureRect.width());
				texCoordBuffer.put(textureRect.top + v * textureRect.height());
				float shade = shades[corner];
				colorBuffer.put(shade).put(shade).put(shade).put(1);
			}
		}
		vertexBuffer.position(0);
		texCoordBuffer.position(0);
		colorBuffer.position(0);
	}

	/** The smallest power of two not below size: OpenGL ES 1.0 textures need such sides. */
	private static int powerOfTwo(int size) {
		int side = 1;
		while (side < size) {
			side <<= 1;
		}
		return side;
	}

	/** Loads the picture as the texture: drawn into a power-of-two bitmap, in RGBA bytes. */
	private void loadTexture(GL10 gl, Bitmap bitmap) {
		if (textureId == 0) {
			int[] ids = new int[1];
			gl.glGenTextures(1, ids, 0);
			textureId = ids[0];
		}
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
		int width = powerOfTwo(bitmap.getWidth());
		int height = powerOfTwo(bitmap.getHeight());
		Bitmap texture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		new Canvas(texture).drawBitmap(bitmap, 0, 0, null);
		ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4);
		texture.copyPixelsToBuffer(pixels);
		texture.recycle();
		pixels.position(0);
		gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, width, height, 0, GL10.GL_RGBA,
				GL10.GL_UNSIGNED_BYTE, pixels);
		RectF used = new RectF(0, 0, (float) bitmap.getWidth() / width, (float) bitmap.getHeight() / height);
		if (!used.equals(textureRect)) {
			textureRect.set(used);
			build(null, null, 0);
		}
	}

	synchronized void draw(GL10 gl) {
		if (page.takeChange() || (hasPicture && textureId == 0)) {
			Bitmap bitmap = page.getBitmap();
			hasPicture = bitmap != null && !bitmap.isRecycled();
			if (hasPicture) {
				loadTexture(gl, bitmap);
			}
		}
		if (hasPicture) {
			gl.glEnable(GL10.GL_TEXTURE_2D);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);
		}
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
		gl.glColorPointer(4, GL10.GL_FLOAT, 0, colorBuffer);
		gl.glDrawArrays(GL10.GL_TRIANGLES, 0, drawOrder.length * 6);
		gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		if (hasPicture) {
			gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl.glDisable(GL10.GL_TEXTURE_2D);
		}
	}
}
