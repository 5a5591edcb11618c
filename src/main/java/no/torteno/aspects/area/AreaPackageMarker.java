/*
 * Applies JSpecify's NullMarked to this package, so its types default to non-null.
 */
package no.torteno.aspects.area;

import org.jspecify.annotations.NullMarked;

@NullMarked
interface AreaPackageMarker {}
