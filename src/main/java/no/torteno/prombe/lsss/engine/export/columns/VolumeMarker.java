package no.torteno.prombe.lsss.engine.export.columns;

import org.jspecify.annotations.NullMarked;

/**
 * An empty marker interface.
 *
 */
@NullMarked
interface VolumeMarker {
}
