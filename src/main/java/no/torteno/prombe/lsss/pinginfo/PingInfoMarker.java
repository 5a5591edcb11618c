/*
 * Empty interface annotated NullMarked; it declares no members or behavior.
 */
package no.torteno.prombe.lsss.pinginfo;

import org.jspecify.annotations.NullMarked;

@NullMarked
interface PingInfoMarker {
}
