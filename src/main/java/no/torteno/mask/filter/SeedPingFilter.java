/*
 * Accepts only the ping whose number equals the seed's, and every sample in it, so combined with
 * other filters growth cannot spread to neighbouring pings.
 */
package no.torteno.mask.filter;

import no.torteno.profos.data.Ping;
import no.torteno.profos.data.SonarFile;

public final class SeedPingFilter implements SchoolFilter {

    private final int seedPing;

    public SeedPingFilter(final SonarFile seed) {
        this.seedPing = seed.getNumber();
    }

    @Override
    public boolean acceptSeed(final SonarFile id) {
        return id.getNumber() == seedPing;
    }

    @Override
    public boolean acceptPing(final Ping ping, final int beam, final int sample) {
        return true;
    }
}
