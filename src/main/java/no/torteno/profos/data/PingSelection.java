/*
 * Groups the chosen ping (first) with the omni ping (second) and the vertical ping (third);
 * createDataSet puts the same object in first and in its own mode's slot.
 */
package no.torteno.profos.data;

import org.jspecify.annotations.Nullable;

/**
 * Selected omni/vertical pings.
 *
 */
public record PingSelection(Ping first, @Nullable Ping second, @Nullable Ping third) {

    public @Nullable Ping getOther() {
        // Uses identity comparison to return whichever mode slot does not hold first.
        return first == second ? third : second;
    }

    public @Nullable Ping getByMode(BeamMode mode) {
        return switch (mode) {
            case OMNI -> second;
            case VERTICAL -> third;
        };
    }

    /**
     * Requests the processed owner grids of the omni and vertical pings.
     */
    public void load() {
        // getValues forces each owner grid to be processed; the result is discarded.
        release(second);
        release(third);
    }

    private static void release(@Nullable Ping ping) {
        if (ping != null) {
            ping.getGrid().getValues();
        }
    }

}
