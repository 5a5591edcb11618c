package no.torteno.prombe.lsss.engine.export.accessors;

import org.jspecify.annotations.NullMarked;

/**
 * An empty marker interface.
 *
 */
@NullMarked
interface CodecMarker {
}
