/*
 * Empty, package-private interface carrying only the JSpecify @NullMarked annotation.
 */
package no.torteno.lsss.pinginfo;

import org.jspecify.annotations.NullMarked;

@NullMarked
interface PingInfoMarker {
}
