/*
 * Declares the stats package null-marked, so unannotated types default to non-null.
 */
package no.torteno.promus.core.modules.stats;

import org.jspecify.annotations.NullMarked;

@NullMarked
interface PingStatsPackageMarker {
}
