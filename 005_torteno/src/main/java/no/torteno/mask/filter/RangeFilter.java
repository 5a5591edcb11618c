package no.torteno.mask.filter;

import no.torteno.sonar.data.ping.Ping;
import no.torteno.sonar.data.ping.PingId;
import no.torteno.tools.range.FloatRange;

public final class RangeFilter implements SchoolFilter {
    private final FloatRange range;

    public RangeFilter(FloatRange range) {
        this.range = range;
    }

    @Override
    public boolean acceptSeed(PingId seed) {
        return true;
    }

    @Override
    public boolean acceptPing(Ping ping, int beam, int sample) {
        float value = ping.getGrid().getValues().valueAt(beam, sample);
        return this.range.contains(value);
    }
}
