/*
 * Marks ping ranges on the echogram as full-height rectangles. Pelagic scatters stored in the
 * database become filled rectangles. Ping ranges of masked schools that no stored scatter covers
 * become hatched rectangles. Both lists are empty unless the showStoredMasking action is on. Each
 * scatter is mapped to pings through scatterPingRange and each ping range to screen space through
 * toRectangle. The two lists are passed to HatchedRectanglesData, which reads storedColor when it
 * draws.
 */
package no.torteno.promus.lsss.overlay;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.PingMapping;
import no.torteno.korona.data.ping.PingRange;
import no.torteno.lsss.database.util.DatabaseTime;
import no.torteno.lsss.modules.ModuleInfo;
import no.torteno.lsss.modules.OverlayDisplayData;
import no.torteno.lsss.modules.echogram.overlays.MaskingDisplayOverlay;
import no.torteno.lsss.util.phantom.echogram.BasePhantomEchogramModule;
import no.torteno.lsss.util.phantom.echogram.overlays.BasePhantomOverlay;
import no.torteno.promus.lsss.PromusPlugin;
import no.torteno.promus.lsss.engine.database.DataStore;
import no.torteno.promus.lsss.engine.database.tables.ScatterType;
import no.torteno.promus.lsss.engine.database.tables.hibernate.Scatter3D;
import no.torteno.promus.lsss.growth.GrowthContext;
import no.torteno.tools.listening.ListenerRegistry;
import no.torteno.tools.range.ArrayRangeSet;
import no.torteno.tools.range.Range;
import no.torteno.tools.range.RangeSet;

import org.jspecify.annotations.Nullable;

/**
 * Shows stored pelagic scatter regions as filled rectangles, and masked ranges
 * that are not covered by a stored scatter as hatched rectangles.
 *
 * @see MaskingDisplayOverlay
 */
public final class StoredMaskingOverlay extends BasePhantomOverlay {

   /**
    * Package-visible so that HatchedRectanglesData draws with the same colour for both hatching
    * and fills.
    */
   static final Color storedColor = MaskingDisplayOverlay.STORED_COLOR;
   private final DataStore database;
   private final GrowthContext maskingSource;

   public StoredMaskingOverlay(final ModuleInfo<PromusPlugin> moduleInfo, final BasePhantomEchogramModule module) {
      super(moduleInfo, module);
      this.database = moduleInfo.plugin().getEngine().getDatabaseLoader().getDataStore();
      this.maskingSource = moduleInfo.plugin().getEngine().getSchoolStore();
   }

   @Override
   protected void onEnable(final ListenerRegistry registry) {

      // Recomputes when the toggle action, the echogram area, the database contents or the masked
      // schools change.
      registry.add(createRecomputeListener(), List.of(
              getLSSS().getActions().showStoredMasking.getChangeManager(),
              getPhantomEchogramModule().getEchogramAreaChangeManager(),
              this.database.getChangeManager(),
              this.maskingSource.getSchoolsChangeManager()));
   }

   @Override
   protected @Nullable OverlayDisplayData recomputeDisplayData() {

      final var stored = storedRectangles();
      final var gaps = gapRectangles();
      // If both lists are empty, which includes the case where the toggle is off, null is returned
      // and nothing is drawn.
      if (stored.isEmpty() && gaps.isEmpty()) {

         return null;
      }
      return new HatchedRectanglesData(stored, gaps);
   }

   /**
    * Converts a stored scatter to pings. The start is the ping closest to the scatter's timestamp,
    * and the end is the ping that lies the scatter's ping count later. For example, a first ping
    * number of 100 and a count of 50 look up ping 150.
    */
   private PingRange scatterPingRange(Scatter3D scatter) {
      long begin = DatabaseTime.toMillis(scatter);
      final PingIndex first = this.getPhantomEchogramSettings().getDataFileSet().getClosestPingIndex(PingMapping.millisToTimeValue(begin), PingMapping.TIME);
      PingIndex last = this.getPhantomEchogramSettings().getDataFileSet().getPingIndexOrNullExcludingEnd(first.getPingNumber() + scatter.getPingCount());
      // When the computed end lies beyond the loaded data, the lookup returns null, and the end of
      // the whole data set is used instead.
      if (last == null) {

         last = this.getPhantomEchogramSettings().getDataFileSet().getTotalRange().end();
      }
      return PingRange.of(first, last);
   }

   private List<Rectangle2D> storedRectangles() {

      if (!getLSSS().getActions().showStoredMasking.get()) {

         return List.of();
      }
      List<Rectangle2D> rectangleList = new ArrayList<>();
      // Each stored pelagic scatter is placed on the x-axis by its timestamp and ping count
      for (final Scatter3D scatter : database.getRangeEntry(getPingSettings().getPingRange()).getScatterByType().get(ScatterType.PELAGIC)) {
         PingRange range = this.scatterPingRange(scatter);
         // Scatters outside the visible ping range are skipped, because their rectangle would lie
         // off screen.
         if (!range.intersects(this.getPingSettings().getPingRange())) {

            continue;
         }
         rectangleList.add(this.toRectangle(range));
      }
      return rectangleList;
   }

   /**
    * x is clamped to [0, width] so partly visible ranges do not extend off screen. y always spans
    * the full depth axis from minZ to maxZ.
    */
   private Rectangle2D toRectangle(PingRange range) {
      float minX = Math.max(this.getPingSettings().pingIndexToX(range.begin()), 0);
      float maxX = Math.min(this.getPingSettings().pingIndexToX(range.end()), this.getWidth());
      float minY = this.getZSettings().zToY(this.getZSettings().minZ.getFloatValue());
      float maxY = this.getZSettings().zToY(this.getZSettings().maxZ.getFloatValue());
      return new Rectangle2D.Float(minX, minY, maxX - minX, maxY - minY);
   }

   private List<Rectangle2D> gapRectangles() {
      if (!getLSSS().getActions().showStoredMasking.get()) {

         return List.of();
      }
      // Build set of pelagic scatter ranges
      RangeSet<PingIndex> storedRanges = new ArrayRangeSet<>();
      // The same pelagic scatters as in storedRectangles are used here, but without the visibility
      // filter, so a scatter starting off screen still hides the gap it covers.
      for (Scatter3D scatter : database.getRangeEntry(getPingSettings().getPingRange()).getScatterByType().get(ScatterType.PELAGIC)) {

         final PingRange range = this.scatterPingRange(scatter);
         // Empty ranges are left out, so they cannot change the set.
         if (!range.isEmpty()) {

            storedRanges.add(range);
         }
      }

      // Collect all masked ranges; subtract the stored scatter ranges to get gaps
      RangeSet<PingIndex> maskRanges = new ArrayRangeSet<>();
      for (var school : maskingSource.getSchools()) {

         maskRanges.add(school.getPingRange());
      }
      // Whatever remains after the subtraction is masked but not stored. A partly covered mask
      // range leaves only its uncovered pieces.
      maskRanges.removeAll(storedRanges);

      List<Rectangle2D> gaps = new ArrayList<>();
      for (Range<PingIndex> gap : maskRanges) {

         // Each remaining gap is converted back to a PingRange so it can share the ping-to-pixel
         // mapping with the stored rectangles.
         gaps.add(this.toRectangle(PingRange.of(gap.begin(), gap.end())));
      }

      return gaps;
   }
}
