package no.torteno.promus.lsss.engine.database.tables;

import org.jspecify.annotations.NullMarked;

/**
 * Marker interface carrying the {@link NullMarked} default.
 */
@NullMarked
interface TablesMarker {
}
