/*
 * Builds the echogram grid overlay as full-height rectangles, one per column span. The constructor
 * adds a span for each ping range in the owner's data, then one for each pelagic 2D scatter after
 * turning its start time and ping count into a ping range. Each range is moved to the closest
 * pings in the engine's ping mapping and then to x columns through the owner's ping settings.
 * buildOverlay merges all rectangles into one path, or returns null if none were added.
 */
package no.torteno.prombe.lsss.overlay;

import java.awt.geom.Path2D;
import java.util.NavigableSet;

import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.PingMapping;
import no.torteno.korona.data.ping.PingRange;
import no.torteno.lsss.database.util.DatabaseTime;
import no.torteno.lsss.modules.OverlayDisplayData;
import no.torteno.prombe.lsss.engine.database.tables.TableKind;
import no.torteno.prombe.lsss.engine.database.tables.hibernate.Scatter2D;
import no.torteno.tools.range.Range;
import no.torteno.tools.swing.GridLineBuilder;

import org.jspecify.annotations.Nullable;

final class GridOverlayBuilder {

    final GridOverlay owner;
    private final GridLineBuilder gridBuilder;

    GridOverlayBuilder(GridOverlay owner) {
        this.owner = owner;
        gridBuilder = new GridLineBuilder();
        for (PingRange pingRange : owner.data.pingRanges()) {
            addPingRange(pingRange);
        }
        // The double cast through a raw NavigableSet retypes the set's elements without a check. A
        // non-Scatter2D element would only fail when the loop reads it.
        for (Scatter2D scatter : (NavigableSet<Scatter2D>) (NavigableSet) owner.data.tables().scatterSets()
                .get(TableKind.PELAGIC_2D)) {
            addPingRange(scatterToRange(scatter));
        }
    }

    final @Nullable OverlayDisplayData buildOverlay() {
        Path2D loops = gridBuilder.build();
        // A path with no segments has no current point. Returning null lets the caller skip an
        // overlay with nothing to draw.
        if (loops.getCurrentPoint() == null) {
            return null;
        }
        return new GridLineOverlayData(loops);
    }

    private void addPingRange(PingRange pingRange) {
        PingRange correctedRange = owner.engine.getPingMapping().otherToClosestLsss((Range) pingRange);
        int begin = owner.getPingSettings().pingIndexToXIndex(correctedRange.begin());
        int end = owner.getPingSettings().pingIndexToXIndex(correctedRange.end());
        int top = 0;
        // Rows run from 0 to height minus 1, so each rectangle covers the whole owner height,
        // whatever the depth.
        int bottom = owner.getHeight() - 1;
        gridBuilder.rectangle(begin, top, end, bottom);
    }

    private PingRange scatterToRange(Scatter2D scatter) {
        DataFileSet dataFileSet = owner.engine.getDataFileSet();
        // The scatter's database time is turned into milliseconds and then into the time value
        // that the TIME lookup below expects.
        var scatterMillis = PingMapping.millisToTimeValue(DatabaseTime.toMillis(scatter));
        PingIndex scatterBegin = dataFileSet.getClosestPingIndex(scatterMillis, PingMapping.TIME);
        // The end is found by ping number: for example, a begin ping numbered 1000 with a ping
        // count of 50 gives the ping closest to number 1050.
        PingIndex scatterEnd = dataFileSet.getClosestPingIndex(scatterBegin.getPingNumber() + scatter.getPingCount(), PingMapping.NUMBER);
        return PingRange.of(scatterBegin, scatterEnd);
    }
}
