/*
 * Carries the JSpecify null-marked annotation on an empty package-private interface.
 */
package no.torteno.prombe.datagram;

import org.jspecify.annotations.NullMarked;

@NullMarked
interface DatagramMarker {
}
