/*
 * Declares an empty interface carrying JSpecify's @NullMarked annotation.
 */
package no.torteno.promus.beamcluster;

import org.jspecify.annotations.NullMarked;

@NullMarked
interface PackageNullMarker {

}
