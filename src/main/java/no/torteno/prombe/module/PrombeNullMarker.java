/*
 * Empty interface whose only content is the JSpecify @NullMarked annotation.
 */
package no.torteno.prombe.module;

import org.jspecify.annotations.NullMarked;

@NullMarked
interface PrombeNullMarker {
}
