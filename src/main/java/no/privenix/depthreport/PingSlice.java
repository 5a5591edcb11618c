/*
 * One report row: window start, bottom statistics and per-range Sv summaries.
 */
package no.privenix.depthreport;

import java.time.Instant;
import java.util.List;
import java.util.Optional;

record PingSlice(Instant time, Optional<MinMaxMean> bottom, List<Optional<MinMaxMean>> sv)
{
}
