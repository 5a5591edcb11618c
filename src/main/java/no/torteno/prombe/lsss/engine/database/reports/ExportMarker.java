package no.torteno.prombe.lsss.engine.database.reports;

import org.jspecify.annotations.NullMarked;

/// Marker interface for export package classes.
@NullMarked
interface ExportMarker {
    // Marker interface
}
