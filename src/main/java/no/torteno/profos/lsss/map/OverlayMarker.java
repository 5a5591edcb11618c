/*
 * Empty, package-private interface carrying only the JSpecify @NullMarked annotation.
 */
package no.torteno.profos.lsss.map;

import org.jspecify.annotations.NullMarked;

@NullMarked
interface OverlayMarker {
}
