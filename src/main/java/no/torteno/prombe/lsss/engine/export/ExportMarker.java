/*
 * Empty package-private marker interface whose package is null-marked through JSpecify.
 */
package no.torteno.prombe.lsss.engine.export;

import org.jspecify.annotations.NullMarked;

@NullMarked
interface ExportMarker {
}
