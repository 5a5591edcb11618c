/*
 * Per-source computation that forwards every ping to the accumulator it was given. At end of input
 * it finishes that accumulator only while the owning module's configuration is still marked stale.
 */
package no.privenix.remote.analysis;

import no.torteno.korona.computation.ComputationContext;
import no.torteno.korona.computation.SimplePingModuleComputation;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingSource;

final class PingAnalysisComputation extends SimplePingModuleComputation
{
  private final PingAnalysisModule module;
  private final AnalysisAccumulator accumulator;

  PingAnalysisComputation(final PingAnalysisModule module, ComputationContext context, PingSource pingSource, AnalysisAccumulator accumulator)
  {
    super(module, context, pingSource);
    this.module = module;
    this.accumulator = accumulator;
  }

  @Override
  protected void processPing(Ping ping)
  {
    accumulator.addPing(ping);
  }

  @Override
  protected void endOfInput()
  {
    // Once the module has been marked current, end of input leaves the open window alone, and the
    // module reuses the same accumulator for the next computation. Closing that window is then
    // left to flushAccumulator.
    if (module.isConfigStale())
    {
      accumulator.finish();
    }
  }
}
