/*
 * Narrows existing per-ping beam masks by dropping samples that fall below a level adapted to each
 * ping. updateMasks makes two passes over the mask registry. The first pass gathers three values
 * per ping number: a 0.9 beam quantile, twice the radius of a circle with the mask's area, and a
 * dB difference against a median profile. Each series is then median-smoothed across neighbouring
 * ping numbers, and the second pass turns the smoothed values into one threshold per ping. That
 * threshold is handed to applyThreshold, and masks left empty are removed last.
 */
package no.torteno.beam.cache;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.util.HashMap;
import java.util.Map;

import no.torteno.profos.data.Ping;
import no.torteno.profos.data.SonarFile;
import no.torteno.beam.transform.BeamCalculations;
import no.torteno.beam.transform.SampledProfile;
import no.torteno.sonar.data.mask.BeamMaskSet;
import no.torteno.mask.filter.MaskRegistry;
import no.torteno.app.view.MapViewModel;
import no.torteno.app.view.BeamGeometry;
import no.torteno.tools.math.Median;

public final class ThresholdMasker {
   private final MapViewModel source;
   /**
    * Holds up to 100 median profiles so repeated updates reuse them; Guava evicts older entries to
    * stay within that size.
    */
   private final Cache<SonarFile, SampledProfile> cache = CacheBuilder.newBuilder().maximumSize(100).build();
   
   public ThresholdMasker(MapViewModel source) {
      this.source = source;
   }
   
   public void updateMasks(MaskRegistry masks) {
      // All three maps are keyed by ping number, and the second pass reads them back by that key.
      Map<Integer, Double> levels = new HashMap<>();
      Map<Integer, Double> radii = new HashMap<>();
      Map<Integer, Double> contrasts = new HashMap<>();
      
      masks.getMasks().forEach((pingId, beamMaskSet) -> {
         var ping = source.getModel().getPing(pingId);
         levels.put(pingId.getNumber(), (double) BeamCalculations.beamQuantile(ping, beamMaskSet, 0.9));
         var area = BeamGeometry.areaOf(beamMaskSet, ping);
         // Example: an area of 314.16 gives sqrt(100) = 10, so the stored value is 20.
         var radius = 2 * Math.sqrt(area / Math.PI);
         radii.put(pingId.getNumber(), radius);
         contrasts.put(pingId.getNumber(), BeamCalculations.dbDifference(ping, beamMaskSet, getCachedData(ping)));
      });
            
      // A size of 2 makes each window span ping numbers n-2 to n+2, at most five values.
      int medianFilterSize = 2;
      Map<Integer, Double> smoothLevels = medianFilter(levels, medianFilterSize);
      Map<Integer, Double> smoothRadii = medianFilter(radii, medianFilterSize);
      Map<Integer, Double> smoothContrasts = medianFilter(contrasts, medianFilterSize);
      
      // Per ping threshold: smoothed level lowered by a term that grows with radius and contrast.
      masks.getMasks().forEach((pingId, beamMaskSet) -> {
         // Example: a level of -40, a radius value of 20 and a contrast of 10 give -40 - (4.4 +
         // 0.26 + 1.0) = -45.66.
         var threshold = smoothLevels.get(pingId.getNumber()) - (4.4 + 0.013 * smoothRadii.get(pingId.getNumber()) + 0.1 * smoothContrasts.get(pingId.getNumber()));
         applyThreshold(source.getModel().getPing(pingId), beamMaskSet, (float) threshold);
      });
      // Runs only after every ping has been thresholded, so masks emptied by applyThreshold are
      // cleared in one step.
      masks.removeEmpty();
   }
   
   /**
    * On a miss, the median profile is computed from the source cache and stored under the ping's
    * id; later calls for that id return the stored profile.
    */
   private SampledProfile getCachedData(Ping ping) {
      var data = cache.getIfPresent(ping.getId());
      if (data == null) {
         data = BeamCalculations.medianProfile(ping, source.getCache());
         cache.put(ping.getId(), data);
      }
      return data;
   }
   
   // Median over the values of the neighbouring ping numbers within +/- size.
   private static Map<Integer, Double> medianFilter(Map<Integer, Double> data, int size) {
      Map<Integer, Double> output = new HashMap<>();
      // One scratch array is reused for every entry; n counts the filled slots, and only the first
      // n are passed to quickSelect.
      double[] temp = new double[size * 2 + 1];
      data.forEach((ping, level) -> {
         int n = 0;
         for (int i = -size; i <= size; i++) {
            // Ping numbers absent from the map are skipped rather than counted as zero, so gaps
            // shrink the window. Example: values 1, 5, 3 at pings 10, 11, 13 give 3 for ping 11.
            // The entry itself is always present, so n is at least 1.
            Double val = data.get(ping + i);
            if (val != null)
               temp[n++] = val;
         }
         output.put(ping, Median.quickSelect(temp, 0, n));
      });
      return output;
   }
   
   private static void applyThreshold(Ping ping, BeamMaskSet masks, float threshold) {
      for (int b = 0; b < masks.getBeamCount(); b++) {
         var beamMask = masks.getMaskOrNull(b);
         // Beams without a mask are left untouched.
         if (beamMask == null)
            continue;
         
         var beamData = ping.getGrid().getValues().getRow(b);
         // The indexes come in start/end pairs with an exclusive end; for example, [3, 6, 10, 12]
         // visits samples 3 to 5 and 10 to 11.
         var idx = beamMask.getCompactBeamMask().getIndexes();
         int i = 0;
         while (i < idx.length) {
            int s = idx[i++];
            int e = idx[i++];
            for (int k = s; k < e; k++) {
               // Only samples strictly below the threshold are marked outside; a sample equal to
               // it stays.
               if (beamData[k] < threshold)
                  beamMask.getFullBeamMask().setOutside(k);
            }
         }
         // The full-mask edits for this beam are applied once, after all of its ranges have been
         // scanned.
         beamMask.applyFullBeamMask();
      }
   }
}
