/*
 * Empty interface carrying only the JSpecify @NullMarked annotation.
 */
package no.torteno.prombe.module.bottom;

import org.jspecify.annotations.NullMarked;

@NullMarked
interface BottomNullMarker {
}
