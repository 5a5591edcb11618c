/*
 * Empty interface that carries the jspecify NullMarked annotation and declares no members.
 */
package no.torteno.promus.lsss.display;

import org.jspecify.annotations.NullMarked;

@NullMarked
interface SchoolMarker {

}
