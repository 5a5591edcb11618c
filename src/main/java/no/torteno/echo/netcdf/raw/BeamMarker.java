/*
 * An empty interface whose declarations are null-marked for nullness checking.
 */
package no.torteno.echo.netcdf.raw;

import org.jspecify.annotations.NullMarked;

@NullMarked
interface BeamMarker {
}
