/*
 * Empty package-private interface that only carries the JSpecify @NullMarked annotation.
 */
package no.torteno.school.bounding;

import org.jspecify.annotations.NullMarked;

@NullMarked
interface BoxMarker {
}
