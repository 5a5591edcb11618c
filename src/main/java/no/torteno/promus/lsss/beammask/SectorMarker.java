/*
 * Empty interface; @NullMarked makes unannotated types in its scope non-null.
 */
package no.torteno.promus.lsss.beammask;

import org.jspecify.annotations.NullMarked;

@NullMarked
interface SectorMarker {
}
