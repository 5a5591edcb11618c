/*
 * Empty null-marked package-private interface; it declares no methods.
 */
package no.torteno.school.sizemean;

import org.jspecify.annotations.NullMarked;

@NullMarked
interface SizeMarker {
}
