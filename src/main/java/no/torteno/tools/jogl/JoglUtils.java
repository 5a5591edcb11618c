package no.torteno.tools.jogl;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;
import com.jogamp.opengl.GLAutoDrawable;
import com.jogamp.opengl.GLCapabilities;
import com.jogamp.opengl.GLContext;
import com.jogamp.opengl.GLDrawableFactory;
import com.jogamp.opengl.GLProfile;
import com.jogamp.opengl.fixedfunc.GLLightingFunc;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.List;

import no.torteno.tools.math.linalg.Vec3;
import no.privenix.lsss.api.util.GeoPoint;

/**
 * Drawing helpers for the fixed-function OpenGL pipeline.
 */
public final class JoglUtils {

	private static final float[] WHITE = {1, 1, 1, 1};
	// The faces of a box whose corners are listed bottom loop first, then the top loop above it.
	private static final int[][] BOX_FACES = {{0, 3, 2, 1}, {4, 5, 6, 7}, {0, 1, 5, 4}, {1, 2, 6, 5}, {2, 3, 7, 6}, {3, 0, 4, 7}};

	private JoglUtils() {
	}

	/**
	 * Creates an OpenGL context of the given profile (e.g. "GL2") that views can share textures and buffers with.
	 */
	public static GLContext createSharableContext(String profileName) {
		GLProfile profile = GLProfile.get(profileName);
		GLAutoDrawable drawable = GLDrawableFactory.getFactory(profile)
				.createDummyAutoDrawable(null, true, new GLCapabilities(profile), null);
		drawable.display();
		return drawable.getContext();
	}

	/**
	 * Turns on one light and colours the following geometry with it.
	 *
	 * @param ambient  the ambient light
	 * @param position the light's position (x, y, z, 1) in the current model coordinates
	 * @param diffuse  the colour of the lit material
	 */
	public static void enableLight(GL2 gl, float[] ambient, float[] position, float[] diffuse) {
		gl.glEnable(GLLightingFunc.GL_LIGHTING);
		gl.glEnable(GLLightingFunc.GL_LIGHT0);
		gl.glEnable(GLLightingFunc.GL_NORMALIZE);
		gl.glLightModeli(GL2.GL_LIGHT_MODEL_TWO_SIDE, 1);
		gl.glLightfv(GLLightingFunc.GL_LIGHT0, GLLightingFunc.GL_POSITION, position, 0);
		gl.glLightfv(GLLightingFunc.GL_LIGHT0, GLLightingFunc.GL_AMBIENT, ambient, 0);
		gl.glLightfv(GLLightingFunc.GL_LIGHT0, GLLightingFunc.GL_DIFFUSE, WHITE, 0);
		gl.glMaterialfv(GL.GL_FRONT_AND_BACK, GLLightingFunc.GL_AMBIENT_AND_DIFFUSE, diffuse, 0);
	}

	public static void disableLight(GL2 gl) {
		gl.glDisable(GLLightingFunc.GL_LIGHT0);
		gl.glDisable(GLLightingFunc.GL_LIGHTING);
	}

	/** Draws a triangle with its face normal. */
	public static void drawTriangle(GL2 gl, Vec3 a, Vec3 b, Vec3 c) {
		Vec3 normal = b.minus(a).cross(c.minus(a));
		gl.glBegin(GL.GL_TRIANGLES);
		gl.glNormal3f(normal.x(), normal.y(), normal.z());
		gl.glVertex3f(a.x(), a.y(), a.z());
		gl.glVertex3f(b.x(), b.y(), b.z());
		gl.glVertex3f(c.x(), c.y(), c.z());
		gl.glEnd();
	}

	/** Draws the six faces of an axis-aligned box between two opposite corners. */
	public static void renderCube(GL2 gl, Vec3 min, Vec3 max) {
		renderCubicObject(gl, List.of(
				new Vec3(min.x(), min.y(), min.z()), new Vec3(max.x(), min.y(), min.z()),
				new Vec3(max.x(), max.y(), min.z()), new Vec3(min.x(), max.y(), min.z()),
				new Vec3(min.x(), min.y(), max.z()), new Vec3(max.x(), min.y(), max.z()),
				new Vec3(max.x(), max.y(), max.z()), new Vec3(min.x(), max.y(), max.z())));
	}

	/** Draws the six faces of a box given by its 8 corners: the bottom loop, then the top loop in the same order. */
	public static void renderCubicObject(GL2 gl, List<Vec3> corners) {
		gl.glBegin(GL2.GL_QUADS);
		for (int[] face : BOX_FACES) {
			for (int i : face) {
				Vec3 p = corners.get(i);
				gl.glVertex3f(p.x(), p.y(), p.z());
			}
		}
		gl.glEnd();
	}

	/** Emits the points as vertices of the primitive begun by the caller. */
	public static void renderVertexList(GL2 gl, List<Vec3> points) {
		for (Vec3 p : points) {
			gl.glVertex3f(p.x(), p.y(), p.z());
		}
	}

	public static void glVertex(GL2 gl, Point2D p) {
		gl.glVertex2d(p.getX(), p.getY());
	}

	public static void glColor(GL2 gl, Color color) {
		gl.glColor4f(color.getRed() / 255f, color.getGreen() / 255f, color.getBlue() / 255f, color.getAlpha() / 255f);
	}

	/** Emits the four corners of a rectangle for a primitive begun by the caller. */
	public static void glVertexBox(GL2 gl, double x, double y, double width, double height) {
		gl.glVertex2d(x, y);
		gl.glVertex2d(x + width, y);
		gl.glVertex2d(x + width, y + height);
		gl.glVertex2d(x, y + height);
	}

	public static void glVertexBox(GL2 gl, Rectangle2D box) {
		glVertexBox(gl, box.getX(), box.getY(), box.getWidth(), box.getHeight());
	}

	/** Emits the corners of a box of geographical coordinates, relative to an origin. */
	public static void glVertexBox(GL2 gl, Rectangle2D box, GeoPoint origin) {
		glVertexBox(gl, box.getX() - origin.getX(), box.getY() - origin.getY(), box.getWidth(), box.getHeight());
	}

	public static void drawLine(GL2 gl, double x1, double y1, double x2, double y2) {
		gl.glBegin(GL.GL_LINES);
		gl.glVertex2d(x1, y1);
		gl.glVertex2d(x2, y2);
		gl.glEnd();
	}

	/** Draws geographical points relative to an origin. */
	public static void drawPoints(GL2 gl, List<GeoPoint> points, GeoPoint origin) {
		gl.glBegin(GL.GL_POINTS);
		for (GeoPoint p : points) {
			gl.glVertex2d(p.getX() - origin.getX(), p.getY() - origin.getY());
		}
		gl.glEnd();
	}
}
