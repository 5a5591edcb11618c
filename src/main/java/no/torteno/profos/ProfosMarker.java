/*
 * Declares an empty package-private interface annotated with JSpecify's @NullMarked.
 */
package no.torteno.profos;

import org.jspecify.annotations.NullMarked;

@NullMarked
interface ProfosMarker {
}
