/*
 * A JPanel that can optionally paint green sloping lines on white beneath its regular content.
 * After setSloping(true), paintComponent draws the lines first and then lets the JPanel paint
 * normally. A translucent background colour then tints the lines rather than hiding them.
 */
package no.torteno.promus.lsss.school.gui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LayoutManager;

import javax.swing.JPanel;

import no.torteno.tools.swing.ColorUtils;
import no.torteno.tools.swing.GuiUtils;

final class SlopingLinesPanel extends JPanel {

    private static final Color BACKGROUND_COLOR = Color.WHITE;
    private static final Color LINE_COLOR = ColorUtils.GREEN;

    /**
     * False by default, so the panel paints like a plain JPanel until setSloping(true) is called.
     */
    private boolean sloping = false;

    SlopingLinesPanel(LayoutManager layout) {
        super(layout);
    }

    final void setSloping(boolean sloping) {
        this.sloping = sloping;
    }

    @Override
    protected void paintComponent(Graphics g) {
        int w = getWidth();
        int h = getHeight();
        if (sloping) {
            GuiUtils.renderSlopingLines((Graphics2D) g, w, h, BACKGROUND_COLOR, LINE_COLOR);
        }
        // Called after the lines so that the panel's own, possibly translucent, background is
        // painted over them.
        super.paintComponent(g);
    }
}
