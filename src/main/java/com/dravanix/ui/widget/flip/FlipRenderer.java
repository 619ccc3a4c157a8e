package com.dravanix.ui.widget.flip;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLSurfaceView;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the pages of a FlipPageHost with OpenGL ES 1.0. The view spans one GL unit above and below
 * its centre and as far to the sides as its aspect gives (so top is above bottom). Less the margins
 * (fractions of the view), view mode 1 gives the right page the whole view and puts the left page
 * just outside it on the left; view mode 2 splits it into a left and a right page. Each frame lets
 * the host step its animation, then draws the pages in the order they were added.
 */
public class FlipRenderer implements GLSurfaceView.Renderer {
	private final FlipPageHost host;
	private final List<PageTexture> pages = new ArrayList<PageTexture>();

	private final RectF viewRect = new RectF();
	private final RectF leftRect = new RectF();
	private final RectF rightRect = new RectF();
	private final RectF margins = new RectF();
	private int viewMode = 1;
	private int backgroundColor = Color.BLACK;
	private int viewWidth;
	private int viewHeight;

	public FlipRenderer(FlipPageHost host) {
		this.host = host;
	}

	public synchronized void addPage(PageTexture page) {
		if (!pages.contains(page)) {
			pages.add(page);
		}
	}

	public synchronized void removePage(PageTexture page) {
		pages.remove(page);
	}

	/** 1 is the left page, 2 the right one. */
	public RectF getPageRect(int which) {
		return which == 1 ? leftRect : rightRect;
	}

	public void setBackgroundColor(int color) {
		backgroundColor = color;
	}

	public void setMargins(float left, float top, float right, float bottom) {
		margins.set(left, top, right, bottom);
		updatePageRects();
	}

	public void setViewMode(int mode) {
		viewMode = mode;
		updatePageRects();
	}

	/** A point in view pixels into GL units, in place. */
	public void translate(PointF point) {
		point.x = viewRect.left + viewRect.width() * point.x / viewWidth;
		point.y = viewRect.top + (viewRect.bottom - viewRect.top) * point.y / viewHeight;
	}

	/** The page rectangles for the view, mode and margins; the host hears the page size in pixels. */
	private void updatePageRects() {
		if (viewWidth == 0 || viewHeight == 0) {
			return;
		}
		float width = viewRect.width();
		float height = viewRect.top - viewRect.bottom;
		RectF area = new RectF(viewRect.left + margins.left * width, viewRect.top - margins.top * height,
				viewRect.right - margins.right * width, viewRect.bottom + margins.bottom * height);
		if (viewMode == 2) {
			float center = (area.left + area.right) / 2;
			leftRect.set(area.left, area.top, center, area.bottom);
			rightRect.set(center, area.top, area.right, area.bottom);
		} else {
			rightRect.set(area);
			leftRect.set(area);
			leftRect.offset(-area.width(), 0);
		}
		host.onPageSizeChanged(Math.round(rightRect.width() * viewWidth / width),
				Math.round((rightRect.top - rightRect.bottom) * viewHeight / height));
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		gl.glShadeModel(GL10.GL_SMOOTH);
		gl.glDisable(GL10.GL_DEPTH_TEST);
		host.release();
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		viewWidth = width;
		viewHeight = height;
		float aspect = (float) width / height;
		viewRect.set(-aspect, 1, aspect, -1);
		gl.glViewport(0, 0, width, height);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		gl.glOrthof(-aspect, aspect, -1, 1, -10, 10);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		updatePageRects();
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		host.updateAnimation();
		gl.glClearColor(Color.red(backgroundColor) / 255f, Color.green(backgroundColor) / 255f,
				Color.blue(backgroundColor) / 255f, 1);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		PageTexture[] drawn;
		synchronized (this) {
			drawn = pages.toArray(new PageTexture[pages.size()]);
		}
		for (PageTexture page : drawn) {
			page.draw(gl);
		}
	}
}
