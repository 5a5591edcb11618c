/*
 * Declares an empty package-private interface that carries JSpecify's @NullMarked annotation.
 */
package no.torteno.promus.lsss.morphology;

import org.jspecify.annotations.NullMarked;

@NullMarked
interface PackageMarker {
}
