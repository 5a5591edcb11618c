/*
 * Carries the JSpecify @NullMarked annotation on an empty interface.
 */
package no.torteno.promus.core.modules.pingfilter;

import org.jspecify.annotations.NullMarked;

@NullMarked
interface PingFilterNullMarker {

}
