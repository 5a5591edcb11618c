/*
 * Empty interface annotated NullMarked; it declares no members or behavior.
 */
package no.torteno.prombe.lsss.overlays;

import org.jspecify.annotations.NullMarked;

@NullMarked
interface OverlayMarker {
}
