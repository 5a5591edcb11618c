/*
 * Empty package-private interface whose only content is the JSpecify NullMarked annotation.
 */
package no.torteno.prombe.lsss.engine.database.grid;

import org.jspecify.annotations.NullMarked;

@NullMarked
interface Marker {
}
