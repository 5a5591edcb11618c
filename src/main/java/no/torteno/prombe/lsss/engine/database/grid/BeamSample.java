/*
 * Accumulates one beam's contributions per cell. BeamWeighting.apply feeds add and also raises
 * total, and CellAccumulator.add later reads the cell map, count, sum, beamIndex and range.
 */
package no.torteno.prombe.lsss.engine.database.grid;

import java.util.HashMap;
import java.util.Map;

public final class BeamSample {
   final int beamIndex;
   final double range;
   int count;
   double sum;
   double total;
   final Map<Integer, Double> valuesByCell = new HashMap();

   public BeamSample(int beamIndex, double range) {
      this.beamIndex = beamIndex;
      this.range = range;
   }

   /**
    * A zero count gives 0 instead of a division by zero.
    */
   double getMean() {
      return this.count == 0 ? (double)0.0F : this.total / (double)this.count;
   }

   void add(int cell, double value, float sampleValue) {
      this.valuesByCell.merge(cell, value, Double::sum);
      ++this.count;
      this.sum += (double)sampleValue;
   }
}
