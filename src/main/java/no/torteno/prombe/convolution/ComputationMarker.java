/*
 * Declares an empty package-private interface that carries only the JSpecify @NullMarked
 * annotation.
 */
package no.torteno.prombe.convolution;

import org.jspecify.annotations.NullMarked;

@NullMarked
interface ComputationMarker {
}
