package no.torteno.prombe.lsss.engine.database.tables.hibernate;

import org.jspecify.annotations.NullMarked;

/**
 * Scopes only this interface, not the rest of the package.
 */
@NullMarked
/*
 * Empty marker interface carrying the @NullMarked annotation.
 */
interface NullMarkedMarker {
}
