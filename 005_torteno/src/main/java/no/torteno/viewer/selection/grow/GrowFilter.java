package no.torteno.viewer.selection.grow;

import no.torteno.app.data.ping.Ping;
import no.torteno.app.data.ping.PingId;
import no.torteno.mask.filter.SchoolFilter;

class GrowFilter implements SchoolFilter {
    final PingId seed;
    GrowFilter(GrowTool tool, PingId seed) {
        this.seed = seed;
    }

    @Override
    public boolean acceptSeed(PingId candidate) {
        return candidate.getNumber() >= seed.getNumber();
    }

    @Override
    public boolean acceptPing(Ping ping, int depth, int beam) {
        return true;
    }
}
