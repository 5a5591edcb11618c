/*
 * Start and end points of one beam's edge across the bottom.
 */
package no.torteno.prombe.lsss.pingview;

import no.torteno.tools.math.linalg.Vec3;

record Segment(Vec3 start, Vec3 end) {}
