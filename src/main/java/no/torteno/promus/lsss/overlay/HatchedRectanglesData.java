/*
 * Draws two sets of rectangles in the stored-masking colour: one set as diagonal hatching and the
 * other as solid fills. draw runs the hatching first, and drawHatch saves and restores the
 * caller's stroke and colour around it. drawHatchLines also saves the clip, clips each rectangle
 * in turn so its lines stay inside it, and restores the clip at the end.
 */
package no.torteno.promus.lsss.overlay;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;
import java.util.List;

import no.torteno.lsss.modules.OverlayDisplayData;
import no.torteno.tools.swing.GuiUtils;

final class HatchedRectanglesData extends OverlayDisplayData {

   private static final int HATCH_SPACING = 20;
   private final List<Rectangle2D> filled;
   private final List<Rectangle2D> hatched;

   HatchedRectanglesData(List<Rectangle2D> filled, final List<Rectangle2D> hatched) {
      this.filled = filled;
      this.hatched = hatched;
   }

   @Override
   public void draw(final Graphics2D g2d) {
      drawHatch(g2d, hatched);
      g2d.setColor(StoredMaskingOverlay.storedColor);
      filled.forEach(g2d::fill);
   }

   private static void drawHatch(final Graphics2D g2d, List<Rectangle2D> rectangles) {
      Stroke stroke = g2d.getStroke();
      Color color = g2d.getColor();
      g2d.setStroke(GuiUtils.STROKE_3);
      g2d.setColor(StoredMaskingOverlay.storedColor);
      drawHatchLines(g2d, rectangles);
      g2d.setColor(color);
      g2d.setStroke(stroke);
   }

   private static void drawHatchLines(final Graphics2D g2d, List<Rectangle2D> rectangles) {
      Shape savedClip = g2d.getClip();
      rectangles.forEach((rect) -> {
         int w = (int) rect.getWidth();
         int h = (int) rect.getHeight();
         int x0 = (int) rect.getMinX();
         int y0 = (int) rect.getMinY();
         // Each line runs a full width to the right and down, so it can pass the rectangle's
         // bottom or right edge; the clip cuts it off there.
         g2d.setClip(rect);
         int l = w - 1;
         // The first line starts more than one width above y0, so rising lines still cover the
         // top-left corner. For example, x0=10 and w=45 give 10%20 - 20*(2+1) = -50.
         int yStart = x0 % HATCH_SPACING - HATCH_SPACING * (w / HATCH_SPACING + 1);

         // Lines are spaced HATCH_SPACING pixels apart vertically until the start passes the
         // rectangle's bottom.
         for (int y = y0 + yStart; y < y0 + h; y += HATCH_SPACING) {
            g2d.drawLine(x0, y, x0 + l, y + l);
         }

      });
      g2d.setClip(savedClip);
   }
}
