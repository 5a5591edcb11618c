/*
 * Applies JSpecify's NullMarked to this package, so unannotated types default to non-null.
 */
package no.torteno.aspects;

import org.jspecify.annotations.NullMarked;

@NullMarked
interface AspectPackageMarker {}
