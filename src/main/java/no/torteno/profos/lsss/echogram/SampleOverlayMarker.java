/*
 * Declares an empty interface; its JSpecify annotation makes unannotated types non-null.
 */
package no.torteno.profos.lsss.echogram;

import org.jspecify.annotations.NullMarked;

@NullMarked
interface SampleOverlayMarker {
}
