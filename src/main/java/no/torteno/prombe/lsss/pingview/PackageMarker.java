/*
 * Declares an empty interface carrying JSpecify's NullMarked annotation.
 */
package no.torteno.prombe.lsss.pingview;

import org.jspecify.annotations.NullMarked;

@NullMarked
interface PackageMarker {
}
