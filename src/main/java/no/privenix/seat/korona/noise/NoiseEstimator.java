/*
 * Measures how much the noise profile changes from ping to ping. Each estimate takes noise power
 * from the first sample at or beyond the configured range to the end, and turns it into a depth
 * profile. It folds that profile into a running reference by exponential smoothing, then compares
 * it with the previous ping's profile over their shared depth span. The reference and previous
 * profiles persist between calls, so pings must be passed in order. The result is 0 for the first
 * usable ping, when the range lies past the data, or when the sample spacing changes.
 */
package no.privenix.seat.korona.noise;

import java.util.Arrays;

import no.torteno.korona.data.ping.items.channel.PowerData;
import no.torteno.tools.Max;
import no.torteno.tools.Min;
import no.torteno.tools.Utils;

import org.jspecify.annotations.Nullable;

final class NoiseEstimator {
  /**
   * Weight of the new value in blend: an old value of 2.0 and a new value of 4.0 give 0.1 * 4 +
   * 0.9 * 2 = 2.2.
   */
  private static final float SMOOTHING = 0.1f;
  private final float range;
  /**
   * The step of 0 differs from any nonzero sample spacing, so the first blend replaces this empty
   * reference outright.
   */
  private DepthProfile reference = new DepthProfile(new float[0], 0f, 0f, 0f);
  /**
   * Stays null until the first ping that has samples beyond the range.
   */
  @Nullable private DepthProfile previous;

  NoiseEstimator(float range) {
    this.range = range;
  }

  float estimate(PowerData powerData) {
    // Rounds up to the first sample at or past the range, clamped at 0; a range mapping to 12.3
    // gives index 13.
    int index = Math.max(0, (int) Math.ceil(powerData.rangeToSampleIndexAsFloat(range)));
    if (index >= powerData.getCount()) return 0f;

    float[] noise = powerData.computeNoisePowerIndex();
    noise = Arrays.copyOfRange(noise, index, powerData.getCount());

    float startDepth = powerData.getSampleDepth(index);
    DepthProfile profile = new DepthProfile(noise, startDepth, powerData.getSampleRange(index), powerData.getSampleDistance());
    // The first profile only seeds previous, since there is nothing to compare it with yet.
    if (previous == null) {
      previous = profile;
      return 0f;
    }

    // Runs before the spacing check, so the reference is updated even for pings that return 0.
    blend(profile);

    // With a different spacing the sample indices no longer line up, so this ping only becomes the
    // new previous profile.
    if (powerData.getSampleDistance() != previous.step()) {
      previous = profile;
      return 0f;
    }

    float distance = computeDistance(profile);
    previous = profile;
    return distance;
  }

  // Difference between this and the previous profile over their common depth span,
  // relative to the energy of the smoothed reference profile.
  private float computeDistance(DepthProfile profile) {
    assert previous != null;
    // The shared span runs from the deepest start to the shallowest end; if the spans do not
    // overlap, n is zero or negative, the loop is skipped and the result is 0.
    float start = Max.of(profile.start(), reference.start(), previous.start());
    int n = (int) ((Min.of(profile.end(), reference.end(), previous.end()) - start) / profile.step());

    // Each offset places the common start within its own sample array.
    int offset = profile.indexOf(start);
    int offsetB = reference.indexOf(start);
    int offsetC = previous.indexOf(start);

    double total = 0f;
    double normalize = 0f;
    for (int i = 0; i < n; i++) {
      total += Utils.sq(profile.samples()[i + offset] - previous.samples()[i + offsetC]);
      normalize += Utils.sq(reference.samples()[i + offsetB]);
    }

    // Returns 0 when the reference has no energy over the span; otherwise, for example, total 4
    // and normalize 16 give sqrt(0.25) = 0.5.
    return (float) Math.sqrt(normalize == 0.0 ? 0.0 : total / normalize);
  }

  private void blend(DepthProfile profile) {
    // Only profiles with the same spacing are smoothed in; any other spacing discards the history
    // and the reference restarts from this profile.
    if (profile.step() == reference.step()) {
      float start = Min.of(reference.start(), profile.start());

      int startStretch = 0;
      // Counts the samples to prepend when the profile starts shallower; reference start 10,
      // profile start 9 and step 0.5 give 2.
      float stretch = reference.start() - profile.start();
      if (stretch > 0) {
        startStretch = Math.round(stretch / reference.step());
      }

      int endStretch = 0;
      // Counts the samples to append when the profile ends deeper, rounded up so its last sample
      // fits.
      float endStretchDepth = profile.end() - reference.end();
      if (endStretchDepth > 0) {
        endStretch = (int) Math.ceil(endStretchDepth / reference.step());
      }

      // Widen the reference so it covers the new profile's depth span.
      if (startStretch > 0 || endStretch > 0) {
        float[] newData = new float[reference.samples().length + startStretch + endStretch];
        // The old samples move past the prepended slots; the new slots start at zero.
        System.arraycopy(reference.samples(), 0, newData, startStretch, reference.samples().length);
        // Only start and step affect indexOf, since origin cancels out there.
        reference = new DepthProfile(
            newData,
            start,
            reference.origin() - stretch * reference.step(),
            reference.step()
        );
      }

      float[] data = reference.samples();
      // Position of the profile's first sample within the possibly widened reference.
      int i = reference.indexOf(profile.start());
      for (float value : profile.samples()) {
        // A value is smoothed when i is at or past the prepended slots and at least endStretch
        // slots remain from i; otherwise it is copied raw.
        if (i >= startStretch && data.length - i >= endStretch) {
          data[i] = SMOOTHING * value + (1.0f - SMOOTHING) * data[i];
        }
        else {
          data[i] = value;
        }
        i++;
      }
    }
    else {
      reference = profile;
    }
  }
}
