/*
 * Combines several beam samples into the totals for one cell. add scales each sample's per-cell
 * values by the given weight, divides them by the sample's beamIndex, folds them into values and
 * sums the sample's counters. After setScale, getNormalizedWeights divides every stored value by
 * that scale. The mean getters divide the running sums by their counts.
 */
package no.torteno.prombe.lsss.engine.database.grid;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class CellAccumulator {
   public int sampleCount;
   public double sumValue;
   public int sumBeam;
   public double weight;
   public final Map<Integer, Double> values = new HashMap();
   private double scale;
   private double sumMean;
   private int mergeCount;

   public int getSampleCount() {
      return this.sampleCount;
   }

   public double getMeanValue() {
      return this.sampleCount == 0 ? (double)0.0F : this.sumValue / (double)this.sampleCount;
   }

   public int getMergeCount() {
      return this.mergeCount;
   }

   /**
    * Before any add this is 0.0 divided by 0, which gives NaN.
    */
   public double getMeanSum() {
      return this.sumMean / (double)this.mergeCount;
   }

   /**
    * setScale must run first; with the default scale of 0 each result is infinite or NaN.
    */
   public Map<Integer, Double> getNormalizedWeights() {
      HashMap normalized = new HashMap();
      Iterator iterator = this.values.entrySet().iterator();

      while(iterator.hasNext()) {
         Map.Entry entry = (Map.Entry)iterator.next();
         normalized.put((Integer)entry.getKey(), (Double)entry.getValue() / this.scale);
      }

      return normalized;
   }

   public void setScale(double scale) {
      this.scale = scale;
   }

   public void add(BeamSample sample, double weight) {
      Map.Entry entry;
      Double previous;
      // A missing cell starts from 0, so each pass adds weight * value / beamIndex; e.g. beamIndex
      // 4, value 8 and weight 0.5 add 1.0.
      for(Iterator iterator = sample.valuesByCell.entrySet().iterator(); iterator.hasNext(); this.values.put((Integer)entry.getKey(), previous + weight * ((Double)entry.getValue() / (double)sample.beamIndex))) {
         entry = (Map.Entry)iterator.next();
         previous = this.values.get((Integer)entry.getKey());
         if (previous == null) {
            previous = (double)0.0F;
         }
      }

      this.sumMean += sample.getMean();
      ++this.mergeCount;
      this.sampleCount += sample.count;
      this.sumBeam += sample.beamIndex;
      this.weight += sample.range;
      this.sumValue += sample.sum;
   }
}
