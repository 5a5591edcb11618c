/*
 * Applies jspecify's NullMarked, so unannotated types in this interface's scope count as non-null.
 */
package no.torteno.beam.preprocessing;

import org.jspecify.annotations.NullMarked;

@NullMarked
interface PreprocessingMarker {

}
