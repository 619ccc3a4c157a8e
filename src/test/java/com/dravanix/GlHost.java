package com.dravanix;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.util.ReflectionHelpers;

/**
 * The host's display: frames of an activity's window with its GLSurfaceViews. Robolectric has no
 * GL driver and never gives a GL thread its surface, so this plays that thread: it creates and
 * sizes the surface once the view is laid out, runs a frame of the view's renderer with each frame
 * of the window, and draws what the renderer asks for into a bitmap: the OpenGL ES 1.0 calls of the
 * app's renderer (textures from pixel buffers, an orthographic projection, triangles with texture
 * coordinates and vertex colours). Other GL calls do nothing.
 */
public class GlHost implements InvocationHandler {
	private static final Map<GLSurfaceView, GlHost> hosts = new WeakHashMap<GLSurfaceView, GlHost>();

	public final Bitmap frame;
	private final Canvas canvas;
	private final GLSurfaceView.Renderer renderer;
	private final GL10 gl;
	private final Map<Integer, Bitmap> textures = new HashMap<Integer, Bitmap>();
	private int boundTexture;
	private int nextTexture = 1;
	private boolean texturing;
	private float[] ortho = { -1, 1, -1, 1 };
	private int clearColor = Color.BLACK;
	private Buffer vertices;
	private int vertexSize;
	private Buffer texCoords;
	private Buffer colors;

	private GlHost(GLSurfaceView view) {
		frame = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		canvas = new Canvas(frame);
		renderer = ReflectionHelpers.getField(view, "mRenderer");
		// The surface exists from now on: the view leaves its area of the window clear for it, unless
		// the surface is on top of the window (its layer, as the surface's creation sets it).
		ReflectionHelpers.setField(view, "mDrawFinished", true);
		ReflectionHelpers.setField(view, "mSubLayer", ReflectionHelpers.getField(view, "mRequestedSubLayer"));
		gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, this);
		renderer.onSurfaceCreated(gl, null);
		renderer.onSurfaceChanged(gl, view.getWidth(), view.getHeight());
	}

	/** The host of the view, its surface made when first asked for; null before layout. */
	public static GlHost of(GLSurfaceView view) {
		GlHost host = hosts.get(view);
		if (host == null && view.getWidth() > 0 && view.getHeight() > 0) {
			host = new GlHost(view);
			hosts.put(view, host);
		}
		return host;
	}

	/**
	 * A frame of the activity's window as the device shows it: a frame of each laid-out
	 * GLSurfaceView, and the views at the current drawing time (so that their animations run)
	 * over them (under them for a surface set on top).
	 */
	public static Bitmap drawFrame(Activity activity) {
		View root = activity.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
				Bitmap.Config.ARGB_8888);
		Canvas window = new Canvas(picture);
		ReflectionHelpers.setField(ReflectionHelpers.getField(root, "mAttachInfo"), "mDrawingTime",
				SystemClock.uptimeMillis());
		root.draw(window);
		Paint under = new Paint();
		under.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
		for (GLSurfaceView view : surfaces(root, new ArrayList<GLSurfaceView>())) {
			GlHost host = of(view);
			if (host != null && view.isShown()) {
				host.renderer.onDrawFrame(host.gl);
				int[] at = new int[2];
				view.getLocationInWindow(at);
				window.drawBitmap(host.frame, at[0], at[1], view.isZOrderedOnTop() ? null : under);
			}
		}
		return picture;
	}

	/** Whether the activity's window holds a GLSurfaceView, whose frames only this host draws. */
	public static boolean hasSurface(Activity activity) {
		return !surfaces(activity.getWindow().getDecorView(), new ArrayList<GLSurfaceView>()).isEmpty();
	}

	private static List<GLSurfaceView> surfaces(View view, List<GLSurfaceView> found) {
		if (view instanceof GLSurfaceView) {
			found.add((GLSurfaceView) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				surfaces(((ViewGroup) view).getChildAt(i), found);
			}
		}
		return found;
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) {
		switch (method.getName()) {
		case "glGenTextures":
			for (int i = 0; i < (Integer) args[0]; i++) {
				((int[]) args[1])[(Integer) args[2] + i] = nextTexture++;
			}
			break;
		case "glBindTexture":
			boundTexture = (Integer) args[1];
			break;
		case "glTexImage2D":
			Bitmap texture = Bitmap.createBitmap((Integer) args[3], (Integer) args[4], Bitmap.Config.ARGB_8888);
			texture.copyPixelsFromBuffer((Buffer) args[8]);
			textures.put(boundTexture, texture);
			break;
		case "glEnable":
		case "glDisable":
			if ((Integer) args[0] == GL10.GL_TEXTURE_2D) {
				texturing = method.getName().equals("glEnable");
			}
			break;
		case "glOrthof":
			ortho = new float[] { (Float) args[0], (Float) args[1], (Float) args[2], (Float) args[3] };
			break;
		case "glClearColor":
			clearColor = Color.argb((Float) args[3], (Float) args[0], (Float) args[1], (Float) args[2]);
			break;
		case "glClear":
			canvas.drawColor(clearColor, PorterDuff.Mode.SRC);
			break;
		case "glVertexPointer":
			vertexSize = (Integer) args[0];
			vertices = (Buffer) args[3];
			break;
		case "glTexCoordPointer":
			texCoords = (Buffer) args[3];
			break;
		case "glColorPointer":
			colors = (Buffer) args[3];
			break;
		case "glDrawArrays":
			drawTriangles((Integer) args[1], (Integer) args[2]);
			break;
		default:
			break;
		}
		Class<?> type = method.getReturnType();
		return type == boolean.class ? Boolean.FALSE : type == int.class ? Integer.valueOf(0) : null;
	}

	/** GL_TRIANGLES from the arrays, in view pixels. */
	private void drawTriangles(int first, int count) {
		FloatBuffer xyz = (FloatBuffer) vertices;
		FloatBuffer uv = (FloatBuffer) texCoords;
		FloatBuffer rgba = (FloatBuffer) colors;
		Bitmap texture = texturing ? textures.get(boundTexture) : null;
		float[] points = new float[count * 2];
		float[] texs = texture == null ? null : new float[count * 2];
		int[] shades = new int[count];
		for (int i = 0; i < count; i++) {
			int v = first + i;
			points[i * 2] = (xyz.get(v * vertexSize) - ortho[0]) / (ortho[1] - ortho[0]) * frame.getWidth();
			points[i * 2 + 1] = (ortho[3] - xyz.get(v * vertexSize + 1)) / (ortho[3] - ortho[2]) * frame.getHeight();
			if (texs != null) {
				texs[i * 2] = uv.get(v * 2) * texture.getWidth();
				texs[i * 2 + 1] = uv.get(v * 2 + 1) * texture.getHeight();
			}
			shades[i] = rgba == null ? Color.WHITE
					: Color.argb(rgba.get(v * 4 + 3), rgba.get(v * 4), rgba.get(v * 4 + 1), rgba.get(v * 4 + 2));
		}
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		if (texture != null) {
			paint.setShader(new BitmapShader(texture, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		}
		canvas.drawVertices(Canvas.VertexMode.TRIANGLES, points.length, points, 0, texs, 0, shades, 0, null, 0, 0,
				paint);
	}
}
