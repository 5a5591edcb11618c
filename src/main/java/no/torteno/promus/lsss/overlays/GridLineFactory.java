/*
 * Builds the grid line overlay's display data on each recompute from the overlay's current filter
 * and selection. Each filter range and each pelagic scatter of the selected entry becomes a
 * full-height rectangle over its pings, in LSSS x indices. build returns null when no rectangle
 * was added.
 */
package no.torteno.promus.lsss.overlays;

import java.util.NavigableSet;

import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.PingMapping;
import no.torteno.korona.data.ping.PingRange;
import no.torteno.lsss.database.util.DatabaseTime;
import no.torteno.lsss.modules.OverlayDisplayData;
import no.torteno.promus.lsss.engine.database.tables.ScatterType;
import no.torteno.promus.lsss.engine.database.tables.hibernate.Scatter3D;
import no.torteno.tools.swing.GridLineBuilder;

import org.jspecify.annotations.Nullable;

final class GridLineFactory {

    private final GridLineBuilder gridBuilder;

    final GridLineOverlay overlay;

    GridLineFactory(GridLineOverlay overlay) {
        this.overlay = overlay;
        gridBuilder = new GridLineBuilder();
        // A null filter or a null selection simply adds no rectangles.
        if (overlay.selectedFilter != null) {
            for (var p : overlay.selectedFilter.getRanges()) {
                addRectangle(p);
            }
        }
        if (overlay.selection != null) {
            // Only scatters filed under the pelagic type are outlined.
            NavigableSet<Scatter3D> list = overlay.selection.getScatterByType()
                    .get(ScatterType.PELAGIC);
            for (var s : list) {
                addRectangle(toPingRange(s));
            }
        }
    }

    final @Nullable OverlayDisplayData build() {
        var path = this.gridBuilder.build();
        // A path with no current point has had no segments added, meaning neither source gave a
        // rectangle.
        if (path.getCurrentPoint() == null) {
            return null;
        }
        return new GridLineDisplayData(path);
    }

    private void addRectangle(PingRange lssRange) {
        var mRange = overlay.pingRanges.getPingMapping()
                .otherToClosestLsss(lssRange);
        int x1 = overlay.getPingSettings().pingIndexToXIndex(mRange.begin());
        int x2 = overlay.getPingSettings().pingIndexToXIndex(mRange.end());
        int y1 = 0;
        // Rectangles span the full overlay height, from row 0 to the last pixel row.
        int y2 = overlay.getHeight() - 1;
        gridBuilder.rectangle(x1, y1, x2, y2);
    }

    private PingRange toPingRange(Scatter3D scatter) {
        DataFileSet fset = overlay.pingRanges.getDataFileSet();
        // The scatter's database time is turned into millis and then into the time value that the
        // data file set is searched by.
        var pingTime = PingMapping.millisToTimeValue(DatabaseTime.toMillis(scatter));
        PingIndex pStart = fset.getClosestPingIndex(pingTime, PingMapping.TIME);
        // The end ping is found by number: the start ping number plus the scatter's ping count.
        // For example, a start at 120 with 30 pings ends at the ping closest to number 150.
        PingIndex pEnd = fset.getClosestPingIndex(pStart.getPingNumber() + scatter.
                getPingCount(), PingMapping.NUMBER);
        return PingRange.of(pStart, pEnd);
    }

}
