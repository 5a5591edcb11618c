package no.torteno.prombe.lsss.engine.export.pings;

import org.jspecify.annotations.NullMarked;

/**
 * An empty marker interface.
 *
 */
@NullMarked
interface DepthMarker {
}
