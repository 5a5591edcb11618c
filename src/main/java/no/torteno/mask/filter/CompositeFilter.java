/*
 * Combines filters with a logical AND. Each test asks the filters in array order and returns false
 * at the first rejection, so later filters are not called. With no filters, every seed and every
 * sample is accepted.
 */
package no.torteno.mask.filter;

import no.torteno.profos.data.Ping;
import no.torteno.profos.data.SonarFile;

public final class CompositeFilter implements SchoolFilter {

    private final SchoolFilter[] filters;

    public CompositeFilter(final SchoolFilter... filters) {
        this.filters = filters;
    }

    @Override
    public boolean acceptSeed(final SonarFile id) {
        for (final var filter : filters) {
            if (!filter.acceptSeed(id)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean acceptPing(final Ping ping, final int beam, final int sample) {
        for (final var filter : filters) {
            if (!filter.acceptPing(ping, beam, sample)) {
                return false;
            }
        }
        return true;
    }
}
