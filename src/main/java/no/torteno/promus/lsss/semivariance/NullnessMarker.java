/*
 * An empty interface annotated @NullMarked that declares no members.
 */
package no.torteno.promus.lsss.semivariance;

import org.jspecify.annotations.NullMarked;

@NullMarked
interface NullnessMarker {
}
