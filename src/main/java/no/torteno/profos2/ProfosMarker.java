/*
 * Makes this package null-checked by default through the JSpecify NullMarked annotation.
 */
package no.torteno.profos2;

import org.jspecify.annotations.NullMarked;

@NullMarked
interface ProfosMarker {
}
