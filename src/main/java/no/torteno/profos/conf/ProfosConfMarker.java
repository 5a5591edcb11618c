/*
 * Declares an empty package-private interface annotated with JSpecify's @NullMarked.
 */
package no.torteno.profos.conf;

import org.jspecify.annotations.NullMarked;

@NullMarked
interface ProfosConfMarker {
}
