/*
 * Pairs a school with its on-screen shape and holds the geometry and drawing code for school
 * outlines. createShape maps a ping range and a depth range to a four-sided outline. Depth is
 * turned into y separately at the first and last ping, so the two sides can differ in height. The
 * method returns null when there is nothing to show. drawAll strokes every outline with a dashed
 * pen, unselected ones in the plugin colour and selected ones in red.
 */
package no.torteno.prombe.lsss.gui.echogram;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.util.List;

import no.torteno.korona.data.ping.PingRange;
import no.torteno.korona.util.echogram.EchogramPingSettings;
import no.torteno.korona.util.echogram.EchogramZSettings;
import no.torteno.prombe.lsss.engine.output.School;
import no.torteno.prombe.lsss.config.PrombeColors;
import no.torteno.tools.range.FloatRange;

import org.jspecify.annotations.Nullable;

public record SchoolShape(School school, Shape shape) {

    /**
     * Returns null for an empty depth range, or for a range starting right of the visible width or
     * ending left of x = 0.
     */
    public static @Nullable Shape createShape(EchogramPingSettings pingSettings, PingRange range, EchogramZSettings zSettings, FloatRange depthRange) {
        if (depthRange.isEmpty()) {
            return null;
        }
        float x0 = pingSettings.pingIndexToX(range.begin());
        if (x0 > pingSettings.getWidth()) {
            return null;
        }
        float x1 = pingSettings.pingIndexToX(range.end());
        if (x1 < 0) {
            return null;
        }
        // depthToY takes the ping index as well as the depth, so the same depth can land at a
        // different y at each end.
        float y0_lowerLeft = zSettings.depthToY(depthRange.min(), range.begin());
        float y0_upperLeft = zSettings.depthToY(depthRange.max(), range.begin());
        float y1_upperRight = zSettings.depthToY(depthRange.max(), range.end());
        float y1_lowerRight = zSettings.depthToY(depthRange.min(), range.end());
        // Ranges 2 pixels wide or less become a vertical line at the midpoint; x0 = 100 and x1 =
        // 101.5 give a line at x = 100.75 spanning all four y values.
        if (x1 - x0 <= 2.0f) {
            // Draw a single vertical line
            float x = (x0 + x1) / 2.0f;
            float minY = Math.min(Math.min(y0_lowerLeft, y0_upperLeft), Math.min(y1_upperRight, y1_lowerRight));
            float maxY = Math.max(Math.max(y0_lowerLeft, y0_upperLeft), Math.max(y1_upperRight, y1_lowerRight));
            return new Line2D.Float(x, minY, x, maxY);
        } else {
            // The capacity of 5 matches the one moveTo, three lineTo calls and the closePath
            // below.
            Path2D.Float shape = new Path2D.Float(Path2D.WIND_NON_ZERO, 5);
            shape.moveTo(x0, y0_lowerLeft);
            shape.lineTo(x0, y0_upperLeft);
            shape.lineTo(x1, y1_upperRight);
            shape.lineTo(x1, y1_lowerRight);
            shape.closePath();
            return shape;
        }
    }

    public static void drawAll(Graphics2D g, List<SchoolShape> shapes, List<SchoolShape> selected) {
        // Width 2, with dashes 3 pixels on and 5 pixels off.
        g.setStroke(new BasicStroke(2, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_ROUND, 10.0f, new float[]{3.0f, 5.0f}, 0.0f));
        g.setColor(PrombeColors.color);
        shapes.forEach(pair -> g.draw(pair.shape));
        // Selected outlines are drawn last, so they show in red over any unselected outline they
        // overlap.
        g.setColor(Color.RED);
        selected.forEach(pair -> g.draw(pair.shape));
    }

    /**
     * Same value as the record accessor; SchoolDisplayData uses this method as a method reference.
     */
    public School getSchool() {
        return school;
    }
}
