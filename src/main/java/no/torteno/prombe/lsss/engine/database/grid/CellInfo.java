/*
 * Immutable summary of one ping range's grid. It keeps the cell accumulators and the limits passed
 * in, and derives distance and duration from the range once, in the constructor. Getters return
 * these stored values, and the angle is converted on each call.
 */
package no.torteno.prombe.lsss.engine.database.grid;

import java.util.Map;

import no.torteno.korona.data.ping.PingMapping;
import no.torteno.korona.data.ping.PingRange;
import no.torteno.lsss.database.util.DatabaseTime;

public final class CellInfo {
   private final PingRange range;
   private final Map<CellKey, CellAccumulator> cells;
   private final double distance;
   private final long durationTicks;
   private final float threshold;
   private final float angle;
   private final float depthMin;
   private final float depthMax;

   public CellInfo(Map<CellKey, CellAccumulator> cells, PingRange range, float threshold, float angle, float depthMin, float depthMax) {
      this.cells = cells;
      this.distance = PingMapping.DISTANCE.distance(range);
      long endMillis = DatabaseTime.roundMillis(range.end().getTimeInMillis());
      long beginMillis = DatabaseTime.roundMillis(range.begin().getTimeInMillis());
      // Both ends are rounded before subtracting; e.g. 1000 and 3550 ms give 2550, and integer
      // division then stores 255, dropping any remainder below 10 ms.
      long elapsedMillis = endMillis - beginMillis;
      // Duration in hundredths of a second
      this.durationTicks = elapsedMillis / 10L;
      this.range = range;
      this.threshold = threshold;
      this.angle = angle;
      this.depthMin = depthMin;
      this.depthMax = depthMax;
   }

   /**
    * Returns the map itself, so changes made through it show here too.
    */
   public Map<CellKey, CellAccumulator> getCells() {
      return this.cells;
   }

   public PingRange getRange() {
      return this.range;
   }

   public double getDistance() {
      return this.distance;
   }

   public long getDuration() {
      return this.durationTicks;
   }

   /**
    * Returns the threshold argument of the constructor.
    */
   public float getRangeDelta() {
      return this.threshold;
   }

   /**
    * The stored angle is treated as radians.
    */
   public float getAngleDegrees() {
      return (float)Math.toDegrees((double)this.angle);
   }

   /**
    * Returns depthMin; getThresholdMax likewise returns depthMax.
    */
   public float getThresholdMin() {
      return this.depthMin;
   }

   public float getThresholdMax() {
      return this.depthMax;
   }
}
