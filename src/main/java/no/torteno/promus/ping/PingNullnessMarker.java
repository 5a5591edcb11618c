/*
 * Empty package-private interface whose only content is JSpecify's NullMarked annotation.
 */
package no.torteno.promus.ping;

import org.jspecify.annotations.NullMarked;

@NullMarked
interface PingNullnessMarker {
}
