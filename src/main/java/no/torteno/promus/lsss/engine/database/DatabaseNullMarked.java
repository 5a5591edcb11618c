package no.torteno.promus.lsss.engine.database;

import org.jspecify.annotations.NullMarked;

/** Marker type annotated with {@link NullMarked}. */
@NullMarked
interface DatabaseNullMarked {
}
