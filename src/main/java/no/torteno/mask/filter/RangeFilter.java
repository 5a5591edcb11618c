/*
 * Accepts every seed and accepts a ping cell only when the grid value at that beam and sample lies
 * within the configured float range.
 */
package no.torteno.mask.filter;

import no.torteno.profos.data.Ping;
import no.torteno.profos.data.SonarFile;
import no.torteno.tools.range.FloatRange;

public final class RangeFilter implements SchoolFilter {
    private final FloatRange range;

    public RangeFilter(FloatRange range) {
        this.range = range;
    }

    @Override
    public boolean acceptSeed(SonarFile seed) {
        return true;
    }

    @Override
    public boolean acceptPing(Ping ping, int beam, int sample) {
        // The value is read from the ping's own grid, so beam and sample must be valid indices for
        // that grid.
        float value = ping.getGrid().getValues().valueAt(beam, sample);
        return this.range.contains(value);
    }
}
