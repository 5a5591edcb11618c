/*
 * Declares an empty interface; its JSpecify annotation makes unannotated types non-null.
 */
package no.torteno.profos.lsss.interpretation;

import org.jspecify.annotations.NullMarked;

@NullMarked
interface InterpretationMarker {
}
