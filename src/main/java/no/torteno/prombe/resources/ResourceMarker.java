/*
 * Declares an empty package-private interface that carries only the JSpecify @NullMarked
 * annotation.
 */
package no.torteno.prombe.resources;

import org.jspecify.annotations.NullMarked;

@NullMarked
interface ResourceMarker {
}
