/*
 * Carries the JSpecify @NullMarked annotation on an empty interface.
 */
package no.torteno.promus.core.modules.smoothing;

import org.jspecify.annotations.NullMarked;

@NullMarked
interface SmoothingNullMarker {

}
