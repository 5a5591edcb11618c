package no.torteno.tools.math.linalg;

/**
 * A half-line from an origin along a direction (not necessarily of unit length).
 */
public record Ray(Vec3 origin, Vec3 direction) {
}
