package no.torteno.promus.lsss.engine.database;

import org.jspecify.annotations.NullMarked;

/**
 * Empty marker interface.
 */
@NullMarked
interface DatabaseMarker {
}
