/*
 * Averages broadband Sv spectra over depth windows inside one layer. The first call fixes the
 * frequency range, trimmed by a fraction, and the bin count. Each spectrum is converted to log Sv,
 * resampled to that bin count and added to per-bin running statistics together with the window's
 * depth size. The getters reduce the bins to a mean, a mean standard error and a least-squares
 * slope against frequency in kHz.
 */
package no.privenix.remote.analysis.eggs;

import no.torteno.korona.computation.broadband.BroadbandSvByFrequency;
import no.torteno.korona.data.ping.items.channel.BroadbandData;
import no.torteno.korona.data.ping.items.channel.PowerData;
import no.torteno.tools.math.ArrayMath;
import no.torteno.tools.math.OnlineAverageAndVariance;
import no.torteno.tools.range.FloatRange;

import org.jspecify.annotations.Nullable;

final class LayerSvAverager
{
  private static final float binWidthHz = 5_000;
  private static final float shrinkFraction = 0.05f;
  private float startFrequency;
  private @Nullable OnlineAverageAndVariance averages;
  private @Nullable FloatRange frequencyRange;
  private int binCount;

  void addBroadband(BroadbandData broadbandData, FloatRange depthRange)
  {
    // The frequency range and bin count are set up on the first call, and later pings reuse them.
    if (this.averages == null || this.frequencyRange == null)
    {
      this.frequencyRange = broadbandData.getFrequencyRange();
      this.frequencyRange = this.frequencyRange.shrinkByFraction(shrinkFraction);
      this.startFrequency = this.frequencyRange.min();
      // For example, a trimmed range 100000 Hz wide gives round(20) + 1, which is 21 bins.
      this.binCount = (Math.round(this.frequencyRange.getSize() / binWidthHz)) + 1;
      this.averages = new OnlineAverageAndVariance(this.binCount);
    }

    BroadbandSvByFrequency sp = new BroadbandSvByFrequency(broadbandData);
    // Sound velocity times pulse duration gives one sample length, which sizes the depth windows
    // built below.
    float sampleLengthM = broadbandData.getSoundVelocity() * broadbandData.getPulseDuration();
    for (FloatRange dr : sp.windowDepthRanges(depthRange, 2 * sampleLengthM, sampleLengthM, 2))
    {
      float[] power = sp.calculate(dr, this.frequencyRange);
      ArrayMath.map(power, PowerData::svToLogSv);
      power = ArrayMath.fourierResample(power, this.binCount);
      this.averages.update(power, dr.getSize());
    }
  }

  float getMean()
  {
    // NaN until at least one broadband ping has been added.
    if (this.averages == null)
    {
      return Float.NaN;
    }

    return ArrayMath.mean(this.averages.getMeans());
  }

  float getStdErr()
  {
    if (this.averages == null)
    {
      return Float.NaN;
    }

    return ArrayMath.mean(this.averages.getStdErr());
  }

  float getSlope()
  {
    if (this.averages == null)
    {
      return Float.NaN;
    }

    float[] values = this.averages.getMeans();

    double meanX = 0;
    for (int i = 0; i < values.length; i++)
    {
      // Bin i is placed at startFrequency + i × 5000 Hz, expressed in kHz.
      float frequencyKhz = (this.startFrequency + i * binWidthHz) / 1000;
      meanX += frequencyKhz;
    }
    meanX /= values.length;

    // getMean averages the same bin means, so it is the mean of y.
    double meanY = getMean();

    double num = 0;
    double den = 0;
    for (int i = 0; i < values.length; i++)
    {
      double x = (this.startFrequency + i * binWidthHz) / 1000;
      double y = values[i];
      num += (x - meanX) * (y - meanY);
      den += (x - meanX) * (x - meanX);
    }
    // Ordinary least-squares slope of log Sv per kHz. With a single bin both sums are zero, and
    // 0/0 gives NaN.
    return (float) (num / den);
  }
}
