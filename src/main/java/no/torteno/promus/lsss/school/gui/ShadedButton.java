/*
 * A button that paints its own background: the fill colour when enabled, the panel background
 * colour when disabled, and sloping lines of both colours when highlighted. JButton then draws the
 * label on top.
 */
package no.torteno.promus.lsss.school.gui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JButton;

import no.torteno.tools.swing.GuiUtils;

import org.jspecify.annotations.Nullable;

final class ShadedButton extends JButton {
    private final Color fillColor;
    private boolean highlighted;
    
    ShadedButton(@Nullable String text, Color fillColor) {
        super(text);
        this.fillColor = fillColor;
        // Turning off content-area filling stops the look and feel from painting over the custom
        // background.
        setContentAreaFilled(false);
    }
    final void setHighlighted(boolean value) {
        // Repaints only when the flag actually changes.
        if (highlighted == value)
            return;
        highlighted = value;
        repaint();
    }
    @Override
    protected void paintComponent(Graphics g) {
        int w = getWidth();
        int h = getHeight();
        if (highlighted) {
            GuiUtils.renderSlopingLines((Graphics2D) g, w, h,
                    StorageModule.backgroundColor, fillColor);
        } else {
            g.setColor(isEnabled() ? fillColor : StorageModule.backgroundColor);
            g.fillRect(0, 0, w, h);
        }
        super.paintComponent(g);
    }
}
