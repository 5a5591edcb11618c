/*
 * Accumulates backscatter statistics per depth layer over windows of a fixed number of pings and
 * prints one CSV row per window. The layers come from the module's depth-range pairs, and each
 * ping feeds all of them. When a window is full or finish is called, each layer's statistics are
 * stored with the window's first ping time, and the layers are replaced by fresh ones.
 * writeResults prints a header followed by all stored rows.
 */
package no.privenix.remote.analysis.eggs;

import java.io.PrintWriter;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.items.channel.BroadbandData;
import no.torteno.korona.data.ping.items.channel.PowerData;
import no.torteno.tools.Utils;
import no.torteno.tools.range.FloatRange;
import no.privenix.remote.analysis.AnalysisAccumulator;
import no.privenix.remote.analysis.PingAnalysisModule;

import org.jspecify.annotations.Nullable;

final class EggsAndLarvaeAccumulator extends AnalysisAccumulator
{
  private final EggsAndLarvaeModule module;
  /**
   * Instant of the first ping in the open window. Null means no window is open.
   */
  private @Nullable Instant windowStart;
  /**
   * Counts every ping in the window, including pings that had no usable data.
   */
  private int pingsInWindow;
  private final List<LayerAccumulator> layerAccumulators = new ArrayList<>();
  private final List<PingStats> pingStatsList = new ArrayList<>();

  EggsAndLarvaeAccumulator(EggsAndLarvaeModule module)
  {
    this.module = module;
    List<Float> depthRanges = module.depthRangesParameter.getValue();
    // Values are read in pairs as min and max, and the module's validator keeps the count even.
    // For example, 10,20,40,50 gives two layers, 10-20 and 40-50.
    for (int i = 0; i < depthRanges.size(); i += 2)
    {
      FloatRange depthRange = FloatRange.ofUnsorted(depthRanges.get(i), depthRanges.get(i + 1));
      this.layerAccumulators.add(new LayerAccumulator(depthRange));
    }
  }

  @Override
  public void writeResults(PrintWriter out)
  {
    out.print("date,time");
    this.layerAccumulators.forEach(layer -> {
      // Each layer adds five columns, and each column name is suffixed with the layer's min and
      // max joined by a dash.
      String rangeName = Utils.toString(layer.depthRange.min()) + '-' + Utils.toString(layer.depthRange.max());
      out.print(",mean" + rangeName);
      out.print(",sigma" + rangeName);
      out.print(",spectreMean" + rangeName);
      out.print(",spectreSigma" + rangeName);
      out.print(",slope" + rangeName);
    });
    out.print('\n');

    // Mean columns use the configured decimal places, so a setting of 2 gives %.2f. Sigma uses one
    // decimal, and spectre sigma and slope use scientific notation with one decimal.
    String meanFormat = "%." + this.module.decimalPlacesParameter.getValue() + "f";
    // The AtomicReference holds the last printed date so the lambda can change it.
    AtomicReference<LocalDate> lastDate = new AtomicReference<>();
    this.pingStatsList.forEach(stats -> {
      // The window start time is cut to whole seconds and read in UTC before it is split into date
      // and time.
      ZonedDateTime zonedDateTime = ZonedDateTime.ofInstant(stats.time().truncatedTo(ChronoUnit.SECONDS), ZoneOffset.UTC);
      LocalDate date = zonedDateTime.toLocalDate();
      // The date is printed only on the first row of each UTC day. Later rows of that day leave
      // the date column empty and begin with the comma.
      if (!date.equals(lastDate.get()))
      {
        lastDate.set(date);
        out.print(PingAnalysisModule.dateFormatter.format(date));
      }
      out.print(',');
      out.print(PingAnalysisModule.timeFormatter.format(zonedDateTime));
      stats.layers().forEach(layer -> {
        out.print(',');
        out.print(Utils.removeTrailingZeros(Utils.format(meanFormat, layer.mean())));
        out.print(',');
        out.print(Utils.removeTrailingZeros(Utils.format("%.1f", layer.sigma())));
        out.print(',');
        out.print(Utils.removeTrailingZeros(Utils.format(meanFormat, layer.spectreMean())));
        out.print(',');
        out.print(Utils.removeTrailingZeros(Utils.format("%.1e", layer.spectreSigma())));
        out.print(',');
        out.print(Utils.removeTrailingZeros(Utils.format("%.1e", layer.slope())));
      });
      out.print('\n');
    });
  }

  @Override
  protected void addPing(Ping ping)
  {
    this.pingsInWindow++;
    if (this.windowStart == null)
    {
      this.windowStart = ping.getInstant();
    }

    PowerData powerData = ping.getPowerData(this.module.channelParameter.getIntValue());
    BroadbandData broadbandData = ping.getBroadbandData(this.module.channelParameter.getIntValue());
    // A ping missing power or broadband data on the chosen channel still counts toward the window
    // but adds no samples.
    if (powerData != null && broadbandData != null)
    {
      this.layerAccumulators.forEach(layer -> layer.add(powerData, broadbandData));
    }

    // For example, with a ping count of 10, the tenth ping closes the window after its data has
    // been added.
    if (this.pingsInWindow >= this.module.pingCountParameter.getIntValue())
    {
      flushWindow();
    }
  }

  @Override
  public void finish()
  {
    flushWindow();
  }

  private void flushWindow()
  {
    // With no open window there is nothing to store, so a finish right after a full window adds no
    // empty row.
    if (this.windowStart == null)
    {
      return;
    }

    List<LayerStats> layers = this.layerAccumulators.stream()
                                                    .map(LayerAccumulator::toLayerStats)
                                                    .toList();
    PingStats pingStats = new PingStats(this.windowStart, layers);
    this.pingStatsList.add(pingStats);

    this.windowStart = null;
    this.pingsInWindow = 0;
    // Fresh accumulators with the same ranges reset the Welford state and the spectra for the next
    // window.
    this.layerAccumulators.replaceAll(layer -> new LayerAccumulator(layer.depthRange));
  }
}
