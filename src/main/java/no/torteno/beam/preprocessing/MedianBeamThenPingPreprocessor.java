/*
 * Chains the two median steps. The ping-to-ping median runs with the beam median as its input
 * stage, so each ping in the window is beam-filtered before the pings are combined.
 */
package no.torteno.beam.preprocessing;

import no.torteno.profos.data.FloatGrid;
import no.torteno.profos.data.Ping;
import no.torteno.tools.parameter.Name;

public final class MedianBeamThenPingPreprocessor extends BeamPreprocessor {

    private final MedianBeamPreprocessor median;
    private final MedianPingToPingPreprocessor pingToPing;

    public MedianBeamThenPingPreprocessor(MedianBeamPreprocessor median,
            MedianPingToPingPreprocessor pingToPing) {
        super(new Name("MedianBeamThenPingAlgorithm", "Median beam then ping"));
        this.median = median;
        this.pingToPing = pingToPing;
    }

    @Override
    public FloatGrid compute(Ping p, BeamPreprocessor id) {
        // id is not used here; median is passed as the input stage instead.
        return pingToPing.compute(p, median);
    }

}
