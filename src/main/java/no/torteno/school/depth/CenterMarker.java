/*
 * Empty package-private interface that only carries the JSpecify @NullMarked annotation.
 */
package no.torteno.school.depth;

import org.jspecify.annotations.NullMarked;

@NullMarked
interface CenterMarker {
}
