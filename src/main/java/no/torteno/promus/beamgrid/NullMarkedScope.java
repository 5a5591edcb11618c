/*
 * Empty interface carrying @NullMarked, so its scope treats unannotated types as non-null.
 */
package no.torteno.promus.beamgrid;

import org.jspecify.annotations.NullMarked;

@NullMarked
interface NullMarkedScope {

}
