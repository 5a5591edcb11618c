package no.torteno.app.view;

import com.jogamp.opengl.GL2;

import java.awt.BasicStroke;
import java.awt.Color;

import no.torteno.tools.swing.GuiUtils;

/**
 * Shared color and stroke definitions for drawing.
 *
 * <p>
 * Besides the {@link Color} constants there are small helpers that set matching colors inside JOGL rendering code.
 */
public final class PlotColors {

    /**
     * 0xFF8080 is RGB (255, 128, 128), the same shade setPinkColor gives as (1.0, 0.5, 0.5).
     */
    public static final Color orange = new Color(0xFF8080);
    /**
     * 0x994D4D is RGB (153, 77, 77), about (0.6, 0.3, 0.3), matching setDullRedColor.
     */
    public static final Color dullRed = new Color(0x994D4D);
    public static final Color red = Color.RED;
    public static final Color green = Color.GREEN;

    public static final BasicStroke thickStroke = GuiUtils.STROKE_2;

    public static final float strokeWidth = 4.0f;

    private PlotColors() {}

    /**
     * Sets the current JOGL color to pink.
     *
     * @param gl GL context receiving the color command
     */
    public static void setPinkColor(final GL2 gl) {
        // glColor3f sets alpha to 1.0, and the color stays current for later vertices until
        // changed.
        gl.glColor3f(1.0f, 0.5f, 0.5f);
    }

    /**
     * Sets the current JOGL color to dull red.
     *
     * @param gl GL context receiving the color command
     */
    public static void setDullRedColor(final GL2 gl) {
        gl.glColor3f(0.6f, 0.3f, 0.3f);
    }

    /**
     * Sets the current JOGL color to red.
     *
     * @param gl GL context receiving the color command
     */
    public static void setRedColor(final GL2 gl) {
        gl.glColor3f(1.0f, 0.0f, 0.0f);
    }

    /**
     * Sets the current JOGL color to green.
     *
     * @param gl GL context receiving the color command
     */
    public static void setGreenColor(final GL2 gl) {
        gl.glColor3f(0.0f, 1.0f, 0.0f);
    }
}
