/*
 * Collects float values and reports their median or a given percentile, with a fixed offset kept
 * alongside for callers.
 */
package no.privenix.seat.korona.noise;

import java.util.ArrayList;
import java.util.List;

import no.torteno.tools.Utils;
import no.torteno.tools.math.Median;

import org.apache.commons.statistics.descriptive.Quantile;

final class SampleStatistics {
  private final List<Float> values = new ArrayList<>();
  /**
   * Only stored and returned; neither statistic applies it.
   */
  private final float offset;

  SampleStatistics(float offset) {
    this.offset = offset;
  }

  float getOffset() {
    return offset;
  }

  void add(float value) {
    values.add(value);
  }

  /**
   * Converts the whole list to an array on every call.
   */
  float median() {
    return Median.quickSelect(Utils.toFloats(values));
  }

  /**
   * Takes p as a percentage and divides it by 100, because Quantile expects a probability from 0
   * to 1; p = 95 becomes 0.95.
   */
  float percentile(double p) {
    double[] data = Utils.toDoubles(values);
    return (float) Quantile.withDefaults().evaluate(data, p / 100.0);
  }
}
