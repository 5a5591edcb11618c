/*
 * Base module for ping analyses that keeps one accumulator across computations. createComputation
 * builds a new accumulator when none is held or the configuration is stale, and otherwise reuses
 * the old one. It then wraps the accumulator in a PingAnalysisComputation, and a null accumulator
 * from the subclass means no computation. resetAccumulator, flushAccumulator and writeResults act
 * on whatever accumulator is held, and getResultText captures writeResults output as a string.
 */
package no.privenix.remote.analysis;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.time.format.DateTimeFormatter;

import no.torteno.korona.computation.ComputationContext;
import no.torteno.korona.computation.SimplePingModule;
import no.torteno.korona.computation.SimplePingModuleComputation;
import no.torteno.korona.data.ping.PingConfiguration;
import no.torteno.korona.data.ping.PingSource;
import no.torteno.tools.Utils;
import no.torteno.tools.parameter.Name;
import no.torteno.tools.parameter.StringParameter;

import org.jspecify.annotations.Nullable;

public abstract class PingAnalysisModule extends SimplePingModule
{
  public final StringParameter nameParameter = new StringParameter(new Name("Name"), "", "The name of this analysis module. Used in result file name");

  /**
   * UTC formatters that subclasses use for their date and time result columns.
   */
  public static final DateTimeFormatter dateFormatter = Utils.createUTCDateTimeFormatter("yyyyMMdd");
  public static final DateTimeFormatter timeFormatter = Utils.createUTCDateTimeFormatter("HHmmss");

  /**
   * Starts true, so the first computation always builds an accumulator. Only markConfigCurrent
   * changes it, and this class never sets it back to true.
   */
  private boolean configStale = true;

  private @Nullable AnalysisAccumulator accumulator;

  protected PingAnalysisModule()
  {
    super();
  }

  public void markConfigCurrent()
  {
    configStale = false;
  }

  boolean isConfigStale()
  {
    return configStale;
  }

  public String getFileExtension()
  {
    return ".csv";
  }

  @Override
  public @Nullable SimplePingModuleComputation createComputation(ComputationContext context, PingSource source)
  {
    if (accumulator == null || configStale)
    {
      accumulator = createAccumulator(source.getPingConfiguration());
    }

    if (accumulator == null)
    {
      return null;
    }

    return new PingAnalysisComputation(this, context, source, accumulator);
  }

  public abstract @Nullable AnalysisAccumulator createAccumulator(PingConfiguration pingConfig);

  public void resetAccumulator()
  {
    accumulator = null;
  }

  public void flushAccumulator()
  {
    if (accumulator != null)
    {
      accumulator.finish();
    }
  }

  public void writeResults(PrintWriter out)
  {
    if (accumulator != null)
    {
      accumulator.writeResults(out);
    }
  }

  public String getResultText()
  {
    StringWriter sw = new StringWriter();
    // Closing the PrintWriter flushes it into the StringWriter before the text is read. With no
    // accumulator the result is an empty string.
    try (PrintWriter out = new PrintWriter(sw))
    {
      writeResults(out);
    }
    return sw.toString();
  }
}
