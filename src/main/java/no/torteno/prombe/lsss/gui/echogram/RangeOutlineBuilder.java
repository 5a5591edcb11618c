/*
 * Collects the outlines that the range overlay shows as full-height rectangles on the echogram. It
 * adds one rectangle for each ping range of the scatter data model and one for each pelagic
 * scatter in the model's selection. All rectangles go into a single grid line builder. build turns
 * them into one path, or returns null when no rectangle was added. A new builder is made on every
 * recompute, so nothing carries over between redraws.
 */
package no.torteno.prombe.lsss.gui.echogram;

import java.awt.geom.Path2D;
import java.util.Objects;

import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.PingMapping;
import no.torteno.korona.data.ping.PingRange;
import no.torteno.lsss.database.util.DatabaseTime;
import no.torteno.lsss.modules.OverlayDisplayData;
import no.torteno.prombe.lsss.engine.database.tables.Habitat2D;
import no.torteno.prombe.lsss.engine.database.tables.hibernate.Scatter2D;
import no.torteno.tools.swing.GridLineBuilder;

import org.jspecify.annotations.Nullable;

final class RangeOutlineBuilder {

    final RangeOverlay overlay;
    private final GridLineBuilder gridBuilder;

    RangeOutlineBuilder(RangeOverlay overlay) {
        this.overlay = Objects.requireNonNull(overlay);
        gridBuilder = new GridLineBuilder();
        // These ranges, like the scatter ranges below, are passed through otherToClosestLsss
        // inside addRangeRect.
        for (PingRange pingRange : overlay.scatterSource.getPingRanges()) {
            addRangeRect(pingRange);
        }
        // Only scatters filed under the pelagic habitat in the current selection get an outline.
        for (Scatter2D scatter2D : overlay.scatterSource.getSelection().getScattersByHabitat().get(Habitat2D.PELAGIC_2D)) {
            addRangeRect(scatterRange(scatter2D));
        }
    }

    final @Nullable OverlayDisplayData build() {
        Path2D path = gridBuilder.build();
        // A path with no segments has no current point, which here means no rectangle was added.
        if (path.getCurrentPoint() == null) {
            return null;
        }
        return new PathDisplayData(path);
    }

    private void addRangeRect(PingRange lsssPingRange) {
        // The incoming range is converted with otherToClosestLsss, and the converted range
        // supplies the x positions.
        PingRange otherPingRange = overlay.pingData.getIndexConverter().otherToClosestLsss(lsssPingRange);
        int minX = overlay.getPingSettings().pingIndexToXIndex(otherPingRange.begin());
        int maxX = overlay.getPingSettings().pingIndexToXIndex(otherPingRange.end());
        int minY = 0;
        // The rectangle spans from the top row to the last row, so for a height of 300 it covers
        // rows 0 to 299.
        int maxY = overlay.getHeight() - 1;
        gridBuilder.rectangle(minX, minY, maxX, maxY);
    }

    private PingRange scatterRange(Scatter2D scatter2D) {
        DataFileSet dfs = overlay.pingData.getDataFileSet();
        // The start is the ping whose time is closest to the scatter's database time.
        PingIndex start = dfs.getClosestPingIndex(PingMapping.millisToTimeValue(DatabaseTime.toMillis(scatter2D)), PingMapping.TIME);
        // The end is the ping count past the start, clamped to the data set; a start at ping 120
        // with 30 pings gives ping 150, or the last ping if fewer exist.
        PingIndex end = dfs.getPingIndexClamped(start.getPingNumber() + scatter2D.getPingCount());
        return PingRange.of(start, end);
    }
}
