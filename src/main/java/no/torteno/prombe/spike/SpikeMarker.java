/*
 * Empty interface carrying JSpecify's @NullMarked annotation, with no members.
 */
package no.torteno.prombe.spike;

import org.jspecify.annotations.NullMarked;

@NullMarked
interface SpikeMarker {
}
