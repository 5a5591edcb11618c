/*
 * Declares an interface without members in a @NullMarked scope.
 */
package no.torteno.promus.lsss.overlays;

import org.jspecify.annotations.NullMarked;

@NullMarked
interface SchoolOverlayMarker {

}
