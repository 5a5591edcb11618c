/*
 * Declares an empty package-private interface annotated with JSpecify's @NullMarked, with no
 * members.
 */
package no.torteno.prombe.lsss.phantom.overlay;

import org.jspecify.annotations.NullMarked;

@NullMarked
interface OverlayMarker {}
