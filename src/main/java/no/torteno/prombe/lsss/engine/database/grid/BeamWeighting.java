/*
 * Applies a fixed map of cell weights to a beam sample, but only when the beam is inside the mask;
 * WeightingChain tries these in order and stops at the first that returns true.
 */
package no.torteno.prombe.lsss.engine.database.grid;

import java.util.Iterator;
import java.util.Map;

import no.torteno.korona.util.masking.BeamMask;

public final class BeamWeighting {
   private final BeamMask beamMask;
   private final Map<Integer, Float> weights;

   public BeamWeighting(BeamMask beamMask, Map<Integer, Float> weights) {
      this.beamMask = beamMask;
      this.weights = weights;
   }

   /**
    * Each weight entry adds value times weight to its cell, and raises count and sum once; e.g.
    * weights {3: 0.5, 4: 0.25} and value 8 add 4 and 2, count 2 and total 75.
    */
   boolean apply(BeamSample sample, double value, int beam, float sampleValue) {
      if (this.beamMask.contains(beam)) {
         Iterator iterator = this.weights.entrySet().iterator();

         while(iterator.hasNext()) {
            Map.Entry entry = (Map.Entry)iterator.next();
            sample.add((Integer)entry.getKey(), value * (double)(Float)entry.getValue(), sampleValue);
            sample.total += (double)((Float)entry.getValue() * 100.0F);
         }

         return true;
      } else {
         return false;
      }
   }
}
