/*
 * Interface that only carries JSpecify's NullMarked annotation and declares no members.
 */
package no.torteno.prombe.lsss.interpretation;

import org.jspecify.annotations.NullMarked;

@NullMarked
interface NullnessMarker {
}
