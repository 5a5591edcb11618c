/*
 * Builds and draws a wireframe mesh of sonar beam cells for one ping. build reads the ping's
 * beam-grid configuration and turns each power channel into cells indexed by range, alpha and beta
 * steps, limited by the MeshSettings slice, range and depth limits. The cells are kept in a field
 * that render draws as colour-filled cube outlines. The cell list is replaced on every build, so
 * render shows the result of the latest build, or nothing before the first one.
 */
package no.torteno.promus.lsss.volume;

import com.jogamp.opengl.GL2;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.items.channel.ChannelData;
import no.torteno.korona.data.ping.items.channel.PowerData;
import no.torteno.promus.ping.BeamGridPingItem;
import no.torteno.promus.lsss.engine.database.footprint.SampleIndexer;
import no.torteno.promus.lsss.settings.MeshSettings;
import no.torteno.tools.jogl.JoglUtils;
import no.torteno.tools.math.linalg.Matrix4;
import no.torteno.tools.range.FloatRange;
import no.torteno.tools.range.IntRange;
import no.torteno.tools.swing.ColorUtils;

final class BeamCellMesh {

   /**
    * Starts empty so render draws nothing before build has run.
    */
   private List<BeamCell> cells = List.of();

   void render(GL2 gl) {
      // The attribute push/pop pair restores the GL state changed here, so later drawing is
      // unaffected.
      gl.glPushAttrib(12);
      gl.glPolygonMode(1032, 6913);
      gl.glColor3fv(FloatBuffer.wrap(ColorUtils.MEDIUMORCHID.getColorComponents(null)));
      for (BeamCell cell : this.cells) {
         JoglUtils.renderCubicObject(gl, cell.corners());
      }

      gl.glPopAttrib();
   }

   void build(Ping pingData, Matrix4 geoMatrix, MeshSettings settings) {
      BeamGridPingItem tc = (BeamGridPingItem) pingData.getPingConfiguration().getConfigurationItem(BeamGridPingItem.class);
      // A ping without a beam-grid configuration leaves the mesh empty.
      if (tc == null) {
         this.cells = List.of();
      } else {
         float autoAlphaStep = (float) Math.toDegrees((double) tc.averageSpacingY());
         // The alpha bounds are beam angles converted from radians to degrees and shifted by 90.
         // The minimum comes from the last beam and the maximum from the first beam.
         double alphaMin = 90.0 + Math.toDegrees((double) tc.lastBeamY());
         double alphaMax = 90.0 + Math.toDegrees((double) tc.firstBeamY());
         // The clamped edges come from the grid's outer edge angles. They are used later to widen
         // the outermost alpha cells.
         double clampedAlphaMin = 90.0 + Math.toDegrees((double) tc.minEdgeY());
         double clampedAlphaMax = 90.0 + Math.toDegrees((double) tc.maxEdgeY());
         float alphaStep = settings.alphaStep.getFloatValue();
         // In auto mode the step is the grid's average beam spacing, so there is about one cell
         // per beam.
         if (settings.autoAlphaStep.getBooleanValue()) {
            alphaStep = autoAlphaStep;
         }

         // Converts an angle bound to a 1-based step index. For example, 60 degrees with a step of
         // 1.5 gives round(40)+1 = 41.
         int alphaIndexMin = (int) Math.round(alphaMin / (double) alphaStep) + 1;
         int alphaIndexMax = (int) Math.round(alphaMax / (double) alphaStep) + 1;
         float betaWidth = (float) Math.toDegrees((double) tc.averageSpacingX());
         // Slice limits count from 1; the lower limit is raised to 1 and the upper limit is capped
         // at the grid's row count.
         int firstSlice = Math.max((int) ((FloatRange) settings.sliceLimits.getValue()).min(), 1);
         // A slice's beta angle is read from the first beam of that row, at beam index
         // (slice-1)*beamsPerRow+1.
         double betaMax = Math.toDegrees((double) tc.beamXRadians((Math.min((int) ((FloatRange) settings.sliceLimits.getValue()).max(), tc.getRowCount()) - 1) * tc.getBeamsPerRow() + 1));
         double betaMin = Math.toDegrees((double) tc.beamXRadians((firstSlice - 1) * tc.getBeamsPerRow() + 1));
         // The clamped beta edges sit half a beam width from the slice angles. They widen the end
         // cells below.
         double clampedBetaMin = betaMax - (double) betaWidth * (double) 0.5F;
         double clampedBetaMax = betaMin + (double) betaWidth * (double) 0.5F;
         float betaStep = settings.betaStep.getFloatValue();
         if (settings.autoBetaStep.getBooleanValue()) {
            betaStep = betaWidth;
         }

         int betaIndexMin = (int) Math.round(betaMax / (double) betaStep) + 1;
         int betaIndexMax = (int) Math.round(betaMin / (double) betaStep) + 1;
         float rangeStep = settings.rangeStep.getFloatValue();
         if (settings.autoRangeStep.getBooleanValue()) {
            // Auto range step uses the channel's sample distance, and keeps the configured step
            // when no channel data is available.
            ChannelData channelData = pingData.getNonNullChannelData();
            if (channelData != null) {
               rangeStep = channelData.getSampleDistance();
            }
         }

         List<BeamCell> cells = new ArrayList<>();
         // Different channels can map to the same indices. This set lets only the first occurrence
         // create a cell.
         Set<CellKey> cellIndexSet = new HashSet<>();
         for (PowerData pd : pingData.getNonNullPowerDatas().toList()) {
            // The lower range bound is the larger of the configured limit and the channel's own
            // minimum range.
            float currentMinRange = Math.max(((FloatRange) settings.rangeLimits.getValue()).min(), pd.getMinRange());
            int alphaIndex = SampleIndexer.alphaIndex(pd.getChannel(), tc, (float) Math.toRadians((double) alphaStep), settings.autoAlphaStep.getBooleanValue());
            // Channels whose alpha or beta index falls outside the computed bounds produce no
            // cells.
            if (alphaIndex >= alphaIndexMin && alphaIndex <= alphaIndexMax) {
               int betaIndex = SampleIndexer.betaIndex(pd.getChannel(), tc, (float) Math.toRadians((double) betaStep), settings.autoBetaStep.getBooleanValue());
               if (betaIndex >= betaIndexMin && betaIndex <= betaIndexMax) {
                  // The map's keys are runs of samples and its values are the range-cell index
                  // each run falls in.
                  Map<IntRange, Integer> offsets = SampleIndexer.rangeIndices(rangeStep, settings.autoRangeStep.getBooleanValue(), pd.getSampleDistance(), pd.getOffset(), pd.getCount(), currentMinRange);
                  int minSampleIndex = pd.rangeToContainingSampleIndex(((FloatRange) settings.rangeLimits.getValue()).min());
                  int maxSampleIndex = pd.rangeToContainingSampleIndex(((FloatRange) settings.rangeLimits.getValue()).max());
                  for (Map.Entry<IntRange, Integer> entry : offsets.entrySet()) {
                     int sampleIndex = (Integer) entry.getValue();
                     IntRange range = (IntRange) entry.getKey();
                     // A run is kept only if it overlaps the sample indices that contain the
                     // configured range limits.
                     if (range.begin() < maxSampleIndex && range.end() > minSampleIndex) {
                        // Indices are 1-based. For example, index 3 with a step of 0.5 gives a
                        // range of 1.0 to 1.5.
                        float rmin = (float) (sampleIndex - 1) * rangeStep;
                        float rmax = rmin + rangeStep;
                        // Cells are centred on (index-1)*step. For example, alpha index 41 with a
                        // step of 1.5 spans 59.25 to 60.75 degrees.
                        float alphaMin2 = (float) (alphaIndex - 1) * alphaStep - 0.5F * alphaStep;
                        float alphaMax2 = (float) (alphaIndex - 1) * alphaStep + 0.5F * alphaStep;
                        float betaMin2 = (float) (betaIndex - 1) * betaStep - 0.5F * betaStep;
                        float betaMax2 = (float) (betaIndex - 1) * betaStep + 0.5F * betaStep;
                        // Cells at the outer indices are stretched with min/max so they reach the
                        // clamped edges. This way the mesh covers the full beam fan even when the
                        // edges do not fall on step boundaries.
                        if (alphaIndex == alphaIndexMin) {
                           alphaMin2 = (float) Math.min((double) alphaMin2, clampedAlphaMin);
                        }

                        if (alphaIndex == alphaIndexMax) {
                           alphaMax2 = (float) Math.max((double) alphaMax2, clampedAlphaMax);
                        }

                        if (betaIndex == betaIndexMin) {
                           betaMin2 = (float) Math.min((double) betaMin2, clampedBetaMin);
                        }

                        if (betaIndex == betaIndexMax) {
                           betaMax2 = (float) Math.max((double) betaMax2, clampedBetaMax);
                        }

                        // Each cell is added only the first time its index is seen
                        if (cellIndexSet.add(new CellKey(sampleIndex, alphaIndex, betaIndex))) {
                           // The 90-degree shift added to the alpha bounds is removed again before
                           // the cell is built.
                           BeamCell cell = new BeamCell(rmin, rmax, alphaMin2 - 90.0F, alphaMax2 - 90.0F, betaMin2, betaMax2);
                           // A cell is kept only if its depth span, after transformation by
                           // geoMatrix, meets the configured depth limits.
                           if (cell.zRange(geoMatrix).intersects((FloatRange) settings.depthLimits.getValue())) {
                              cells.add(cell);
                           }
                        }
                     }
                  }
               }
            }
         }
         // Replaced only after the whole list is built, so render never sees a partly built mesh.
         this.cells = cells;
      }

   }
}
