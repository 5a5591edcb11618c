/*
 * Per-layer statistics for one window. Sv samples inside the depth range feed a running mean and
 * standard deviation, and the broadband data goes to a LayerSvAverager for spectral values.
 * toLayerStats combines both into a LayerStats.
 */
package no.privenix.remote.analysis.eggs;

import no.torteno.korona.data.ping.items.channel.BroadbandData;
import no.torteno.korona.data.ping.items.channel.PowerData;
import no.torteno.tools.math.WelfordsMethod;
import no.torteno.tools.range.FloatRange;

final class LayerAccumulator
{
  final FloatRange depthRange;
  private double sum;
  private int count;
  private final WelfordsMethod stats = new WelfordsMethod();
  private final LayerSvAverager averager = new LayerSvAverager();

  LayerAccumulator(FloatRange depthRange)
  {
    this.depthRange = depthRange;
  }

  void add(PowerData powerData, BroadbandData broadbandData)
  {
    float[] logSv = powerData.getLogSv();
    // Both indices are clamped to the sample array and the end index is exclusive, so a layer
    // outside the sampled depths can add no samples.
    int startIndex = powerData.depthToClampedSampleIndex(this.depthRange.min());
    int endIndex = powerData.depthToClampedSampleIndex(this.depthRange.max());
    for (int i = startIndex; i < endIndex; i++)
    {
      float value = logSv[i];
      this.sum += value;
      this.stats.update(value);
      this.count++;
    }
    this.averager.addBroadband(broadbandData, this.depthRange);
  }

  LayerStats toLayerStats()
  {
    // With zero or one sample no deviation is defined, so all five fields are NaN, the spectral
    // ones included.
    if (this.count <= 1)
    {
      return new LayerStats(Float.NaN, Float.NaN, Float.NaN, Float.NaN, Float.NaN);
    }

    float sigma = (float) this.stats.getStdDev();
    float mean = (float) this.stats.getMean();
    float spectreMean = this.averager.getMean();
    float spectreSigma = this.averager.getStdErr();
    float slope = this.averager.getSlope();
    return new LayerStats(mean, sigma, spectreMean, spectreSigma, slope);
  }
}
