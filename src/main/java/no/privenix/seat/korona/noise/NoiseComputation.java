package no.privenix.seat.korona.noise;

import java.util.Map;
import java.util.TreeMap;

import no.torteno.korona.computation.ComputationContext;
import no.torteno.korona.computation.SimplePingModuleComputation;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingSource;
import no.torteno.tools.Utils;
import no.torteno.tools.logging.Log;

/**
 * The computation of the ping incoherence: adds to each ping, per channel, the incoherence of its noise profile
 * with the previous ping's; after the last ping it logs the median and 95th percentile of each channel.
 */
final class NoiseComputation extends SimplePingModuleComputation {
  /** The noise profiles are compared from the first sample on. */
  private static final float START_RANGE = 0f;

  /**
   * One estimator and one set of statistics per channel. TreeMap keeps the log in channel order.
   */
  private final Map<Integer, NoiseEstimator> estimators = new TreeMap<>();
  private final Map<Integer, SampleStatistics> statistics = new TreeMap<>();

  NoiseComputation(NoiseModule module, ComputationContext context, PingSource source) {
    super(module, context, source);
  }

  @Override
  protected void processPing(Ping ping) {
    ping.getNonNullPowerDatas().forEach(powerData -> {
      int channel = powerData.getChannel();
      // The estimator returns 0 on a channel's first ping and after a change of sample distance.
      // Those zeros go into the statistics too.
      float incoherence = estimators.computeIfAbsent(channel, c -> new NoiseEstimator(START_RANGE)).estimate(powerData);
      ping.add(new IncoherenceDatagram(ping.getNTDate(), channel, incoherence));
      // The offset is used only for the "from ... m" part of the log.
      statistics.computeIfAbsent(channel, c -> new SampleStatistics(START_RANGE)).add(incoherence);
    });
  }

  @Override
  protected void endOfInput() {
    // Runs after the last ping; a channel that never had power data is not logged.
    String file = getComputationContext().getPingReader().getFile().getFileName().toString();
    statistics.forEach((channel, stats) -> Log.global.info(Utils.format(
        "Ping incoherence of %s, channel %d, from %.1f m: median %.3f, 95th percentile %.3f", file, channel,
        stats.getOffset(), stats.median(), stats.percentile(95))));
  }
}
