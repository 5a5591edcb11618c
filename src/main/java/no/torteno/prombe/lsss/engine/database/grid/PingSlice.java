/*
 * Computes the range, fan angle and depth window that one ping covers under the grid settings,
 * then widens several such slices into one envelope. create narrows the configured limits to what
 * the ping and its steering data allow. mergeAll folds a list into its first element and averages
 * the transducer depth.
 */
package no.torteno.prombe.lsss.engine.database.grid;

import java.util.List;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.items.channel.PowerData;
import no.torteno.korona.data.util.DataUtils;
import no.torteno.prombe.datagram.SteeringPingItem;
import no.torteno.prombe.lsss.config.PrombeGridConf;

import org.jspecify.annotations.Nullable;

final class PingSlice {
   /**
    * All limits default to 0. Without power data, the depth limits stay as configured and
    * transducerDepth stays 0.
    */
   float minRange = 0.0F;
   float maxRange = 0.0F;
   float startAngle = 0.0F;
   float endAngle = 0.0F;
   float minDepth = 0.0F;
   float maxDepth = 0.0F;
   float transducerDepth = 0.0F;

   private PingSlice() {
   }

   @Nullable
   static PingSlice create(Ping ping, PrombeGridConf settings) {
      SteeringPingItem beamAngles = ping.getPingConfiguration().getConfigurationItem(SteeringPingItem.class);
      // A ping without steering configuration or without samples yields null instead of a slice.
      if (beamAngles == null) {
         return null;
      } else if (!DataUtils.hasSamples(ping)) {
         return null;
      } else {
         PingSlice slice = new PingSlice();
         slice.minRange = Math.max(settings.rangeLimits.getValue().min(), DataUtils.getMinRange(ping));
         slice.maxRange = Math.min(settings.rangeLimits.getValue().max(), DataUtils.getMaxRange(ping));
         // Fan limits are beam numbers, clamped to the range 1 to the beam count and then
         // truncated to int; e.g. with 64 beams a limit of 0.0 becomes beam 1 and 70.5 becomes 64.
         int firstBeam = (int)Math.clamp(settings.fanLimits.getValue().min(), 1.0F, beamAngles.getBeamCount());
         int lastBeam = (int)Math.clamp(settings.fanLimits.getValue().max(), 1.0F, beamAngles.getBeamCount());
         // Both edge angles are shifted by 270 degrees before they are used as cosine arguments
         // below.
         slice.startAngle = beamAngles.angleOfBeam(firstBeam) - 270.0F;
         slice.endAngle = beamAngles.angleOfBeam(lastBeam) - 270.0F;
         slice.minDepth = settings.depthLimits.getValue().min();
         slice.maxDepth = settings.depthLimits.getValue().max();
         PowerData powerData = ping.getNonNullPowerData();
         if (powerData != null) {
            float depth = powerData.getTransducerDepth();
            // Limit the depth interval to what the fan can reach within the range interval
            float reachableMin = Math.min(depth + slice.minRange * (float)Math.cos(Math.toRadians((double)slice.startAngle)), depth + slice.minRange * (float)Math.cos(Math.toRadians((double)slice.endAngle)));
            // Cosine falls as the angle grows in size, so the shallowest point at minRange lies at
            // one of the two edge beams; the configured minimum can only be raised here, never
            // lowered.
            slice.minDepth = Math.max(slice.minDepth, reachableMin);
            // If the fan spans angle 0, cosine reaches 1 and the deepest point is depth +
            // maxRange; otherwise it is the deeper edge. E.g. depth 5, maxRange 100 and angles -20
            // and 30 give 105.
            float reachableMax = Math.min(slice.startAngle, slice.endAngle) <= 0.0F && Math.max(slice.startAngle, slice.endAngle) >= 0.0F ? depth + slice.maxRange : Math.max(depth + slice.maxRange * (float)Math.cos(Math.toRadians((double)slice.startAngle)), depth + slice.maxRange * (float)Math.cos(Math.toRadians((double)slice.endAngle)));
            slice.maxDepth = Math.min(slice.maxDepth, reachableMax);
            slice.transducerDepth = powerData.getTransducerDepth();
         }

         return slice;
      }
   }

   // The transducer depth is summed here and averaged in mergeAll
   private void merge(PingSlice other) {
      this.minRange = Math.min(this.minRange, other.minRange);
      this.maxRange = Math.max(this.maxRange, other.maxRange);
      this.startAngle = Math.min(this.startAngle, other.startAngle);
      this.endAngle = Math.max(this.endAngle, other.endAngle);
      this.minDepth = Math.min(this.minDepth, other.minDepth);
      this.maxDepth = Math.max(this.maxDepth, other.maxDepth);
      this.transducerDepth += other.transducerDepth;
   }

   @Nullable
   static PingSlice mergeAll(List<PingSlice> slices) {
      if (slices.isEmpty()) {
         return null;
      } else {
         // The first slice is changed in place and returned, so the list's first element itself
         // holds the merged result.
         PingSlice first = slices.getFirst();

         for(int index = 1; index < slices.size(); ++index) {
            first.merge(slices.get(index));
         }

         // E.g. three slices with depths 4, 5 and 6 sum to 15 and average 5; slices without power
         // data count as 0.
         first.transducerDepth /= (float)slices.size();
         return first;
      }
   }
}
