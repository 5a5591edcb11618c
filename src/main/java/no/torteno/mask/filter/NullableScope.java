/*
 * Package-level interface with no members that carries the JSpecify @NullMarked annotation.
 */
package no.torteno.mask.filter;

import org.jspecify.annotations.NullMarked;

@NullMarked
interface NullableScope {
}
