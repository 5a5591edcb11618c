/*
 * Empty interface that carries only the JSpecify NullMarked annotation.
 */
package no.torteno.promus.lsss;

import org.jspecify.annotations.NullMarked;

@NullMarked
interface PromusPackageMarker {
}
