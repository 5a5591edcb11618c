package no.torteno.schoolgrowth;

import java.awt.Color;

import no.torteno.tools.swing.ColorUtils;

/**
 * A display colour hint associated with a mask-growth decision.
 *
 * <p>Subclasses implement either pair-wise criteria (operating on a single beam mask set and ping)
 * or path-wise criteria (operating on the mask registry of a grown school).
 */
public abstract class ColorCriterion {

    /**
     * Shared palette that subclasses in this package pass to the constructor.
     */
    static final java.awt.Color yellowColor = Color.YELLOW;
    static final java.awt.Color whiteColor = Color.WHITE;
    static final java.awt.Color redColor = Color.RED;
    static final java.awt.Color lightPinkColor = ColorUtils.LIGHTPINK;
    static final java.awt.Color turquoiseColor = ColorUtils.TURQUOISE;

    private final java.awt.Color color;

    /**
     * Package-private, so only subclasses in this package can create criteria; the colour is
     * stored as given, with no null check.
     */
    ColorCriterion(java.awt.Color color) {
        this.color = color;
    }

    /**
     * @return the color associated with this criterion
     */
    public java.awt.Color getColor() {
        return color;
    }
}
