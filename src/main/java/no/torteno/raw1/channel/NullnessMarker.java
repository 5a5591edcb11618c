/*
 * Empty interface whose only content is the JSpecify null-marked annotation; it declares no
 * members.
 */
package no.torteno.raw1.channel;

import org.jspecify.annotations.NullMarked;

@NullMarked
interface NullnessMarker {
}
