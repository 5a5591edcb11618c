package no.torteno.promus.phantom;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.items.channel.PowerData;
import no.torteno.promus.ping.BeamGridPingItem;

/// Aggregates the sample at a given range over the neighbouring fans of a beam
final class WindowedSampler implements SampleSource {
    private final int halfWidth;
    private final Aggregator aggregator;

    WindowedSampler(int halfWidth, Aggregator aggregator) {
        this.halfWidth = halfWidth;
        this.aggregator = aggregator;
    }

    @Override
    public float sample(Ping ping, BeamGridPingItem grid, int beamIndex, float range) {
        // The aggregator is kept across calls, so the previous sample's values must be cleared
        // first.
        aggregator.reset();
        // Find the fans around the beam
        final int row = grid.rowOf(beamIndex);
        final int col = grid.columnOf(beamIndex);
        // The window is clipped at the row edges; col 1 with half width 3 on a 10-beam row spans
        // columns 0 to 4.
        final int minCol = Math.max(0, col - halfWidth);
        final int maxCol = Math.min(grid.getBeamsPerRow() - 1, col + halfWidth);
        // Fan aggregation: for each neighbouring fan in the same row
        for (int aggregateCol = minCol; aggregateCol <= maxCol; ++aggregateCol) {
            // Only the column varies; neighbouring fans are taken from the beam's own row.
            PowerData pd = ping.getPowerData(grid.indexOf(aggregateCol, row));
            if (pd == null) {
                continue;
            }
            int sampleIndex = pd.rangeToContainingSampleIndex(range);
            // Fans lacking data at this range are skipped, so edge windows may aggregate fewer
            // values.
            if (sampleIndex >= 0 && sampleIndex < pd.getCount()) {
                aggregator.add(pd.getSv()[sampleIndex]);
            }
        }
        if (aggregator.hasValue()) {
            return aggregator.result();
        } else {
            return SampleSource.NO_VALUE;
        }
    }
}
