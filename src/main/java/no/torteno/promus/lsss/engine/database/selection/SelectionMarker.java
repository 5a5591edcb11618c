package no.torteno.promus.lsss.engine.database.selection;

import org.jspecify.annotations.NullMarked;

/**
 * Marker interface carrying the {@link NullMarked} default.
 */
@NullMarked
interface SelectionMarker {
}
