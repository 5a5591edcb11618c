package no.torteno.promus.lsss.engine.volume;

import org.jspecify.annotations.NullMarked;

/**
 * Marker interface.
 */
@NullMarked
interface VolumeMarker {
}
