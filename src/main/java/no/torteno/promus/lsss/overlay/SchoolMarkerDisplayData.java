/*
 * Holds the outline shapes built by SchoolMarkerOverlay and draws them through
 * OutlineShape.drawOutlines.
 */
package no.torteno.promus.lsss.overlay;

import java.awt.Graphics2D;
import java.util.List;
import java.util.Objects;

import no.torteno.lsss.modules.OverlayDisplayData;
import no.torteno.promus.lsss.overlays.OutlineShape;

final class SchoolMarkerDisplayData extends OverlayDisplayData {

   private final List<OutlineShape> markers;
   final SchoolMarkerOverlay owner;

   SchoolMarkerDisplayData(SchoolMarkerOverlay owner, List<OutlineShape> markers) {
      this.owner = Objects.requireNonNull(owner);
      this.markers = markers;
   }

   @Override
   public void draw(Graphics2D g2d) {
      // The owner's school store and line thickness are read at draw time, so a thickness change
      // needs only a repaint, not a recompute.
      OutlineShape.drawOutlines(g2d, this.owner.markers, this.owner.lineThickness.getIntValue(), this.markers);
   }
}
