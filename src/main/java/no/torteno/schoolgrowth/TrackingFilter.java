package no.torteno.schoolgrowth;

import no.torteno.profos.data.Ping;
import no.torteno.profos.data.SonarFile;
import no.torteno.mask.filter.SchoolFilter;

/**
 * A {@link SchoolFilter} decorator that records whether any rejection has occurred.
 */
final class TrackingFilter implements SchoolFilter {

    private final SchoolFilter delegate;
    /**
     * The flag is sticky: once set it stays true until reset, however many later calls succeed.
     */
    private boolean failed;

    TrackingFilter(SchoolFilter delegate) {
        this.delegate = delegate;
    }

    /**
     * Resets the failure flag, typically before each seed sample attempt.
     */
    void reset() {
        failed = false;
    }

    /**
     * @return {@code true} if any delegation returned {@code false} since the last {@link #reset()}
     */
    boolean hasFailed() {
        return failed;
    }

    @Override
    public boolean acceptSeed(SonarFile seed) {
        boolean ok = delegate.acceptSeed(seed);
        // The delegate's answer is passed through unchanged. Only rejections are recorded.
        if (!ok) failed = true;
        return ok;
    }

    @Override
    public boolean acceptPing(Ping p, int beamIndex, int sampleNumber) {
        boolean ok = delegate.acceptPing(p, beamIndex, sampleNumber);
        if (!ok) failed = true;
        return ok;
    }
}
