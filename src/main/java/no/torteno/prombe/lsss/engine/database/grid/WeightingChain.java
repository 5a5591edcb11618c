/*
 * Runs an ordered list of beam weightings over a sample, stopping at the first whose mask holds
 * the beam.
 */
package no.torteno.prombe.lsss.engine.database.grid;

import java.util.Iterator;
import java.util.List;

public final class WeightingChain {
   private final List<BeamWeighting> weightings;

   public WeightingChain(List<BeamWeighting> weightings) {
      this.weightings = weightings;
   }

   // Only the first weighting whose mask contains the beam is applied
   public void apply(BeamSample sample, double value, int beam, float sampleValue) {
      Iterator iterator = this.weightings.iterator();

      while(iterator.hasNext()) {
         BeamWeighting weighting = (BeamWeighting)iterator.next();
         // An earlier mask that also holds the beam hides later weightings; a beam that no mask
         // holds leaves the sample unchanged.
         if (weighting.apply(sample, value, beam, sampleValue)) {
            return;
         }
      }

   }
}
