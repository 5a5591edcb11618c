/*
 * Makes this package null-checked by default through the JSpecify NullMarked annotation.
 */
package no.torteno.profos.data;

import org.jspecify.annotations.NullMarked;

@NullMarked
interface ProfosDataMarker {
}
