/*
 * Pairs a school with a precomputed outline shape and paints lists of them as dashed lines.
 * createShape turns a ping range and a depth range into screen geometry. It returns null when the
 * depth range is empty or the pings fall outside the panel horizontally. drawOutlines sets one
 * shared dashed stroke and then colours each outline: red for selected schools, otherwise the
 * school's colour with white replaced by black.
 */
package no.torteno.promus.lsss.overlays;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.util.List;
import java.util.Set;

import no.torteno.korona.data.ping.PingRange;
import no.torteno.korona.util.echogram.EchogramPingSettings;
import no.torteno.korona.util.echogram.EchogramZSettings;
import no.torteno.promus.lsss.school.ui.PromusSchoolAnalysisModule;
import no.torteno.promus.lsss.growth.GrowthContext;
import no.torteno.promus.lsss.growth.School;
import no.torteno.tools.range.FloatRange;

import org.jspecify.annotations.Nullable;

/**
 * Dashed line around the bounds of a school.
 */
public final class OutlineShape {
    private final School school;
    private final Shape shape;

    public OutlineShape(School school, Shape shape) {
        this.school = school;
        this.shape = shape;
    }

    public static @Nullable Shape createShape(EchogramPingSettings pingSettings,
            PingRange pings, EchogramZSettings echoZ, FloatRange depthRange) {
        // An empty depth range has no outline.
        if (depthRange.isEmpty()) {
            return null;
        }
        float x1 = pingSettings.pingIndexToX(pings.begin());
        // The range starts right of the panel width, so nothing would be visible.
        if (x1 > pingSettings.getWidth()) {
            return null;
        }
        float x2 = pingSettings.pingIndexToX(pings.end());
        // The range ends left of x = 0.
        if (x2 < 0) {
            return null;
        }
        // Depth is mapped to y at both the first and the last ping, because depthToY takes a ping,
        // so the result is a quadrilateral rather than a plain rectangle.
        float b1 = echoZ.depthToY(depthRange.min(), pings.begin());
        float b2 = echoZ.depthToY(depthRange.max(), pings.begin());
        float b3 = echoZ.depthToY(depthRange.max(), pings.end());
        float b4 = echoZ.depthToY(depthRange.min(), pings.end());
        // At 2 pixels wide or less, a vertical line at the middle x, spanning the smallest to the
        // largest of the four y values, replaces the box; for example, x1 = 10 and x2 = 11.5 give
        // a line at x = 10.75.
        if (x2 - x1 <= 2) {
            // simple line
            float midX = (x1 + x2) / 2;
            float min = Math.min(Math.min(b1, b2), Math.min(b3, b4));
            float max = Math.max(Math.max(b1, b2), Math.max(b3, b4));
            return new Line2D.Float(midX, min, midX, max);
        } else {
            // quadrilateral
            var pt = new Path2D.Float(Path2D.WIND_NON_ZERO, 5);
            pt.moveTo(x1, b1);
            pt.lineTo(x1, b2);
            pt.lineTo(x2, b3);
            pt.lineTo(x2, b4);
            pt.closePath();
            return pt;
        }
    }

    private void drawOutline(Graphics2D gg, Set<School> selectedSchools) {
        if (selectedSchools.contains(school)) {
            gg.setColor(Color.RED);
        } else {
            var c = PromusSchoolAnalysisModule.colorOf(school);
            if (c.equals(Color.WHITE)) {
                c = Color.BLACK;
            }
            gg.setColor(c);
        }
        gg.draw(shape);
    }

    public static void drawOutlines(Graphics2D gg, GrowthContext schools, float stroke,
            List<OutlineShape> shapes) {
        // selected schools are drawn in red, others in their school colour
        var selectedSchools = schools.getSelectedSchools();
        // Dashes are 3 units on and 5 off, starting at phase 0. This one stroke is set before the
        // loop and shared by every outline.
        float[] dash = new float[]{3f, 5f};
        gg.setStroke(new BasicStroke(stroke, BasicStroke.CAP_SQUARE,
                BasicStroke.JOIN_ROUND, 10f, dash, 0f));
        for (OutlineShape s : shapes) {
            s.drawOutline(gg, selectedSchools);
        }
    }

}
