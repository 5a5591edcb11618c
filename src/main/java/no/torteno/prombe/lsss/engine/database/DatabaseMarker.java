package no.torteno.prombe.lsss.engine.database;

import org.jspecify.annotations.NullMarked;

/**
 * An empty marker interface.
 *
 */
@NullMarked
interface DatabaseMarker {

}
