package no.torteno.mask.filter;

import no.torteno.sonar.model.ping.Ping;
import no.torteno.sonar.model.ping.PingId;

public final class SeedPingFilter implements SchoolFilter {

    private final int seedPing;

    public SeedPingFilter(final PingId seed) {
        this.seedPing = seed.getIndex();
    }

    @Override
    public boolean acceptSeed(final PingId id) {
        return id.getIndex() == seedPing;
    }

    @Override
    public boolean acceptPing(final Ping ping, final int beam, final int sample) {
        return true;
    }
}
