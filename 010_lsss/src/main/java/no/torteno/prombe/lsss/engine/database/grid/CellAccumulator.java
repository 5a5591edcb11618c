package no.torteno.prombe.lsss.engine.database.grid;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import no.torteno.prombe.lsss.engine.database.scatter.CellWeight;

public final class CellAccumulator {
   int sampleCount;
   double sumValue;
   int sumBeam;
   double sumRange;
   final Map<Integer, Double> cellWeights = new HashMap();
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

   public double getMeanSum() {
      return this.sumMean / (double)this.mergeCount;
   }

   public Map<Integer, Double> getNormalizedWeights() {
      HashMap normalized = new HashMap();
      Iterator iterator = this.cellWeights.entrySet().iterator();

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
      for(Iterator iterator = sample.valuesByCell.entrySet().iterator(); iterator.hasNext(); this.cellWeights.put((Integer)entry.getKey(), previous + weight * ((Double)entry.getValue() / (double)sample.beamIndex))) {
         entry = (Map.Entry)iterator.next();
         previous = (Double)this.cellWeights.get((Integer)entry.getKey());
         if (previous == null) {
            previous = (double)0.0F;
         }
      }

      this.sumMean += sample.getMean();
      ++this.mergeCount;
      this.sampleCount += sample.count;
      this.sumBeam += sample.beamIndex;
      this.sumRange += sample.range;
      this.sumValue += sample.sum;
   }

   // The sums of the scatter writer: samples, their frequencies, the area of the cell and the part of the sV in
   // categories [%] weighted by the area, and the sV by category, each weighted by the pings
   public int count;
   public double frequency;
   public double weight;
   public double areaSv;
   public final Map<Integer, Double> values = new HashMap<>();

   public void add(CellWeight cell, double pingWeight) {
      this.count += cell.count;
      this.frequency += cell.frequency;
      this.weight += pingWeight * cell.area;
      this.areaSv += pingWeight * cell.area * cell.assignedPercent();
      // The mean sV of the cell in the ping
      cell.values.forEach((category, sv) -> this.values.merge(category, pingWeight * sv / (double)cell.sampleCount, Double::sum));
   }

   // Turns the sums over the pings into means over all the pings of the interval
   public void normalize(double pingWeights) {
      this.values.replaceAll((category, sum) -> sum / pingWeights);
   }

   public double totalWeight() {
      return this.weight;
   }

   public double meanAreaSv() {
      return this.weight == 0.0 ? 0.0 : this.areaSv / this.weight;
   }

   public double meanFrequency() {
      return this.count == 0 ? 0.0 : this.frequency / (double)this.count;
   }

   public int sampleCount() {
      return this.count;
   }

   public Map<Integer, Double> getValues() {
      return this.values;
   }
}
