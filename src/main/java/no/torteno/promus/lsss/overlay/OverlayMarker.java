/*
 * Declares an empty package-private interface that carries the JSpecify @NullMarked annotation and
 * has no members.
 */
package no.torteno.promus.lsss.overlay;

import org.jspecify.annotations.NullMarked;

@NullMarked
interface OverlayMarker {
}
