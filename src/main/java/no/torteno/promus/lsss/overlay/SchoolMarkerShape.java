/*
 * Holds one map ellipse: pixel center, x and y radii, and rotation.
 */
package no.torteno.promus.lsss.overlay;

record SchoolMarkerShape(float x, float y, float width, float height, float angle) {
}
