/*
 * Empty interface carrying JSpecify's @NullMarked annotation, with no members.
 */
package no.torteno.prombe.phantom;

import org.jspecify.annotations.NullMarked;

@NullMarked
interface PhantomMarker {
}
