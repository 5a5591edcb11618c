/*
 * One output row: the window start time and the per-layer statistics in layer order.
 */
package no.privenix.remote.analysis.eggs;

import java.time.Instant;
import java.util.List;

record PingStats(Instant time, List<LayerStats> layers)
{
}
