/*
 * Empty interface carrying only the jspecify @NullMarked annotation.
 */
package no.torteno.schoolgrowth;

import org.jspecify.annotations.NullMarked;

@NullMarked
interface ScopeMarker {}
