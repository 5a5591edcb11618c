package no.torteno.tools.jogl.volumetric;

import com.jogamp.opengl.GL2;

import java.awt.Color;

import no.torteno.tools.math.linalg.LinalgUtils;
import no.torteno.tools.math.linalg.Ray;
import no.torteno.tools.math.linalg.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Draws one plane slice through the volume. The plane has a normal and a position along it from the volume's
 * centre, in model coordinates; a picked intersection point can be marked and the plane moved through it.
 */
public final class SliceDisplayer extends VolumeDisplayer {

	private static final Color INTERSECTION_COLOR = Color.MAGENTA;
	private static final Vec3 NONE = new Vec3(-1, -1, -1);
	private static final int STEPS = 100;

	private volatile Vec3 normal = new Vec3(0, 0, 1);
	private volatile float position;
	private volatile @Nullable Vec3 intersection;

	public SliceDisplayer(String vertexSource, String fragmentSource) {
		super(vertexSource, fragmentSource);
	}

	/** Returns the colour that marks the intersection point. */
	public static Color getIntersectionPointColor() {
		return INTERSECTION_COLOR;
	}

	private Vec3 center() {
		return mapNocToModel(Vec3.ZERO);
	}

	public void setNormal(Vec3 normal) {
		this.normal = normal.unit();
		repaint();
	}

	/** Moves the plane along its normal by a number of steps of 1/100 of the volume's size. */
	public void modifyPos(int steps) {
		position += steps * getScaleFactor() / STEPS;
		repaint();
	}

	/** Puts the plane back through the centre and clears the intersection point. */
	public void resetTransformations() {
		position = 0;
		intersection = null;
		repaint();
	}

	public void setIntersectionPoint(Vec3 point) {
		intersection = point;
		repaint();
	}

	/** Returns the intersection point in model coordinates, the volume's centre if none is set. */
	public Vec3 getIntersectionPoint() {
		Vec3 p = intersection;
		return p != null ? p : center();
	}

	public void moveSlicePosToIntersectionPoint() {
		position = getIntersectionPoint().minus(center()).dot(normal);
		repaint();
	}

	private Vec3 planePoint() {
		return center().plus(normal.times(position));
	}

	/** Returns the point of the plane nearest the volume's centre, in model coordinates. */
	public Vec3 getSliceModelPos() {
		return planePoint();
	}

	/** Returns the plane's unit normal in model coordinates. */
	public Vec3 getNormal() {
		return normal;
	}

	/** Returns the plane's unit normal in eye coordinates. */
	public Vec3 eyeNormal() {
		Vec3 p = planePoint();
		return modelToEye(p.plus(normal)).minus(modelToEye(p)).unit();
	}

	/**
	 * Returns the model point where a ray in eye coordinates meets the plane, or (-1, -1, -1) if it does not.
	 */
	public Vec3 computeIntersection(Ray ray) {
		Vec3 hit = LinalgUtils.planeIntersection(ray, modelToEye(planePoint()), eyeNormal());
		return hit != null ? eyeToModel(hit) : NONE;
	}

	@Override
	protected void doDisplay(GL2 gl) {
		// Normals map to normalised object coordinates with the inverse transpose of the model-to-NOC scaling.
		Vec3 n = normal;
		Vec3 nocNormal = new Vec3(n.x(), n.y(), n.z() / (float) Math.sqrt(2));
		float[] params = computeCornerParams(CUBE, mapModelToNoc(planePoint()), nocNormal);
		beginShading(gl);
		drawTexturedPolygons(new MarchingCube(0, CUBE, params).getPolys(), gl, Vec3.ZERO);
		endShading(gl);
	}
}
