package no.torteno.tools.math.linalg;

/**
 * A mapping of points from one 3D frame to another.
 */
public interface Transform {

	Vec3 transformPoint(Vec3 p);
}
