/*
 * Display data for the database range overlay. It converts each range of millisecond times into a
 * rectangle at the bottom of the echogram module and fills them all in dark green.
 */
package no.torteno.promus.lsss.overlays;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import no.torteno.lsss.modules.OverlayDisplayData;
import no.torteno.tools.range.RangeSet;
import no.torteno.tools.swing.ColorUtils;
import no.torteno.tools.time.NTDate;

final class RangeDisplayData extends OverlayDisplayData {

    private final List<Rectangle2D> rectangles = new ArrayList<>();

    final DatabaseRangeOverlay overlay;

    RangeDisplayData(DatabaseRangeOverlay overlay, RangeSet<Long> ranges) {
        this.overlay = overlay;
        // The margin is both the strip height and its offset from the bottom edge; with a module
        // height of 300, rectangles run from y 296 to 300.
        var margin = 4;
        float bottom = overlay.getEchogramModule().getHeight() - margin;
        // Positions are fixed here, so a view change needs a new instance, which the overlay's
        // recompute creates.
        for (var r : ranges) {
            float x1 = timeToX(r.begin());
            float x2 = timeToX(r.end());
            rectangles.add(new Rectangle2D.Float(x1, bottom, x2 - x1, margin));
        }
    }

    private float timeToX(long ntDate) {
        // Range ends are millisecond times: they become NT dates, are mapped from the data's time
        // base to LSSS, and only then become an x.
        ntDate = NTDate.timeInMillisToNTDate(ntDate);
        long pingNTDate = overlay.pingRanges.getPingMapping()
                .otherNTDateToLsssNTDate(ntDate);
        return overlay.getPingSettings().ntDateToX(pingNTDate);
    }

    @Override
    public void draw(Graphics2D gg) {
        gg.setColor(ColorUtils.DARKGREEN);
        for (var r : rectangles) {
            gg.fill(r);
        }
    }

}
