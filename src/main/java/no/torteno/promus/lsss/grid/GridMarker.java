package no.torteno.promus.lsss.grid;

import org.jspecify.annotations.NullMarked;

/**
 * Marker interface.
 */
@NullMarked
interface GridMarker {

}
