/*
 * Module for the egg and larvae analysis. It holds the channel, window size, depth ranges and
 * output precision that EggsAndLarvaeAccumulator reads, and lists them in display order with the
 * inherited parameters. It creates a new accumulator each time the base class asks for one.
 */
package no.privenix.remote.analysis.eggs;

import java.util.List;

import no.torteno.korona.data.ping.PingConfiguration;
import no.torteno.tools.parameter.BaseParameter;
import no.torteno.tools.parameter.IntParameter;
import no.torteno.tools.parameter.Name;
import no.torteno.tools.parameter.SeparatorParameter;
import no.torteno.tools.parameter.Unit;
import no.torteno.tools.parameter.ValueConverters;
import no.torteno.tools.parameter.ValueParameter;
import no.privenix.lsss.api.util.parameters.ValueConstraints;
import no.privenix.remote.analysis.AnalysisAccumulator;
import no.privenix.remote.analysis.PingAnalysisModule;

import org.jspecify.annotations.Nullable;

public final class EggsAndLarvaeModule extends PingAnalysisModule
{
  /**
   * Channel number, read on every ping; must be at least 1.
   */
  public final IntParameter channelParameter = new IntParameter(new Name("Channel"), 1, Unit.NONE, ValueConstraints.gte(1));
  /**
   * Number of pings per output row. Because it is at least 1, a window always closes.
   */
  public final IntParameter pingCountParameter = new IntParameter(new Name("PingCount", "Ping count"), 10, Unit.COUNT, ValueConstraints.gte(1));
  /**
   * Flat list read as min,max pairs. The default 10,20 gives one layer from 10 to 20 m, and an odd
   * count is rejected by validateEvenCount.
   */
  public final ValueParameter<List<Float>> depthRangesParameter = new ValueParameter<>(new Name("DepthRanges", "Depth ranges"), List.of(10f, 20f), Unit.METER, EggsAndLarvaeModule::validateEvenCount, ValueConverters.csvList(ValueConverters.FLOAT), "Comma-separated list of min and max depths");

  /**
   * Decimal places for the two mean columns only; the default is 0.
   */
  public final IntParameter decimalPlacesParameter = new IntParameter(new Name("DecimalPlaces", "Decimal places"), 0, Unit.COUNT, ValueConstraints.gte(0));

  private final SeparatorParameter topSeparator = SeparatorParameter.line();
  private final SeparatorParameter bottomSeparator = SeparatorParameter.line();

  @Override
  public List<? extends BaseParameter<?>> getParameters()
  {
    // The two separators set the channel, ping count and depth settings apart from the decimal
    // places setting.
    return List.of(active,
                   comment,
                   nameParameter,
                   topSeparator,
                   channelParameter,
                   pingCountParameter,
                   depthRangesParameter,
                   bottomSeparator,
                   decimalPlacesParameter);
  }

  @Override
  public AnalysisAccumulator createAccumulator(PingConfiguration pingConfig)
  {
    // The ping configuration is ignored; all settings come from this module.
    return new EggsAndLarvaeAccumulator(this);
  }

  /**
   * Returns null when the list is valid and a message otherwise. For example, three values fail.
   */
  private static @Nullable String validateEvenCount(List<Float> values)
  {
    return values.size() % 2 == 0 ? null : "Must be an even number of values";
  }
}
