/*
 * Pairs a point on a plane with its normal vector.
 */
package no.torteno.promus.lsss.picking.mask;

import no.torteno.tools.math.linalg.Vec3;

record Plane(Vec3 point, Vec3 normal) {
}
