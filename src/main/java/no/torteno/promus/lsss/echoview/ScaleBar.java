/*
 * Swing panel that draws a metre scale bar. setRange picks a round bar length and caches its
 * label, and paintComponent scales the bar to the panel width.
 */
package no.torteno.promus.lsss.echoview;

import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

import no.torteno.tools.Utils;
import no.torteno.tools.swing.GuiText;
import no.torteno.tools.swing.GuiUtils;

final class ScaleBar extends JPanel {

  private float range;
  private float barLength;
  private String s = "";

  private final boolean rightAligned;

  ScaleBar(boolean rightAligned) {
    setFont(getFont().deriveFont(8f));
    setRange(400);
    this.rightAligned = rightAligned;
  }

  final void setRange(float range) {
    // NaN and unchanged ranges are ignored, so no repaint happens. Example: a range of 400 gives
    // 0.4 * 400 = 160, log10 is 2.2, the floor is 2, so the bar is 100 m.
    if (!Float.isNaN(range) && this.range != range) {
      this.range = range;
      // Largest power of ten not above 40% of the visible range
      barLength = (float) Math.pow(10,
          (int) Math.floor(Math.log10(0.4 * this.range)));

      s = Utils.format("%.0f m", barLength);
      repaint();
    }
  }

  @Override
  protected void paintComponent(Graphics gr) {
    super.paintComponent(gr);
    Graphics2D g = (Graphics2D) gr;
    g.setStroke(GuiUtils.STROKE_3);

    int h = getHeight();
    int w = getWidth();
    int tickY = h / 4;
    // This is the bar's fraction of the width. At range 400 and width 200 it is 0.25, so a
    // right-aligned bar spans x 140 to 190.
    float stroke = barLength / range;
    int left = rightAligned
        ? (int) ((.95 - stroke) * w)
        : (int) ((.05) * w);
    int right = left + (int) (stroke * w);
    gr.drawLine(left, tickY, right, tickY);
    gr.drawLine(left, tickY, left, 0);
    gr.drawLine(right, tickY, right, 0);

    float sw = g.getFontMetrics().stringWidth(s);
    GuiText.draw(g,
        s,
        (left + right - sw) / 2 + 2,
        h - 0.1f);

  }

}
