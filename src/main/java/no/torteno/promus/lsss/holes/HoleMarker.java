/*
 * Declares an empty package-private interface, with JSpecify null-marking applied to it.
 */
package no.torteno.promus.lsss.holes;

import org.jspecify.annotations.NullMarked;

@NullMarked
interface HoleMarker {

}
