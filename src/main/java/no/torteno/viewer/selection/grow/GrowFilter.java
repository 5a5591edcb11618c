/*
 * Grow filter that accepts as a seed only a file numbered at least the seed's, and accepts every
 * ping cell.
 */
package no.torteno.viewer.selection.grow;

import no.torteno.profos.data.Ping;
import no.torteno.profos.data.SonarFile;
import no.torteno.mask.filter.SchoolFilter;

class GrowFilter implements SchoolFilter {
    final SonarFile seed;
    GrowFilter(GrowTool tool, SonarFile seed) {
        this.seed = seed;
    }

    @Override
    public boolean acceptSeed(SonarFile candidate) {
        // For example, with seed number 5, candidates 5 and 7 pass and 4 is rejected.
        return candidate.getNumber() >= seed.getNumber();
    }

    @Override
    public boolean acceptPing(Ping ping, int depth, int beam) {
        return true;
    }
}
