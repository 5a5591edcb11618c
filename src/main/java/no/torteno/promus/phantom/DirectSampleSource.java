/*
 * Reads one Sv value from a single beam's own power data, taking the sample that contains the
 * given range without looking at neighbouring beams.
 */
package no.torteno.promus.phantom;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.items.channel.PowerData;
import no.torteno.promus.ping.BeamGridPingItem;

final class DirectSampleSource implements SampleSource {
    @Override
    public float sample(Ping ping, BeamGridPingItem grid, int beamIndex, float range) {
        PowerData pd = ping.getPowerData(beamIndex);
        // A beam with no power data and a range that maps outside the Sv array both give NO_VALUE
        // rather than an exception.
        if (pd == null) {
            return SampleSource.NO_VALUE;
        }
        final float[] sourceValues = pd.getSv();
        int idx = pd.rangeToContainingSampleIndex(range);
        if (idx < 0 || idx >= sourceValues.length) {
            return SampleSource.NO_VALUE;
        }
        return sourceValues[idx];
    }
}
