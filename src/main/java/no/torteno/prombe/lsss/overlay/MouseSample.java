/*
 * Plot-space mouse-over sample: x, an optional plot y for the depth, and z as the offset from the
 * image plane.
 */
package no.torteno.prombe.lsss.overlay;

import org.jspecify.annotations.Nullable;

record MouseSample(float x, @Nullable Float depth, float z) {}
