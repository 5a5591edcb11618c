/*
 * Empty interface that carries the jspecify NullMarked annotation and declares no members.
 */
package no.torteno.promus.lsss.aspects;

import org.jspecify.annotations.NullMarked;

@NullMarked
interface AspectsMarker {
}
