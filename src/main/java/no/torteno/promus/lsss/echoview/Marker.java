/*
 * Empty package-private marker interface; null-marking makes its unannotated types non-null.
 */
package no.torteno.promus.lsss.echoview;

import org.jspecify.annotations.NullMarked;

@NullMarked
interface Marker {
}
