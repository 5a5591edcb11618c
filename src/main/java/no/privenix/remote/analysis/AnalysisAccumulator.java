/*
 * Base type for collectors that take pings one at a time, close pending work on finish, and print
 * results to a writer.
 */
package no.privenix.remote.analysis;

import java.io.PrintWriter;

import no.torteno.korona.data.ping.Ping;

public abstract class AnalysisAccumulator
{
  protected AnalysisAccumulator()
  {
  }

  protected abstract void addPing(Ping ping);
  public abstract void finish();
  public abstract void writeResults(PrintWriter out);
}
