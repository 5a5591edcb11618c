/*
 * Immutable snapshot of the horizontal position, line depth and optional marked depth.
 */
package no.torteno.prombe.lsss.pingview;

import no.torteno.tools.math.linalg.Vec2;

import org.jspecify.annotations.Nullable;

record MousePositionData(Vec2 position, float maxDepth, @Nullable Float depth) {}
