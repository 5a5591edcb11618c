/*
 * Reads one Sv value for a beam and range; NO_VALUE, which is negative infinity, signals that no
 * sample exists.
 */
package no.torteno.promus.phantom;

import no.torteno.korona.data.ping.Ping;
import no.torteno.promus.ping.BeamGridPingItem;

interface SampleSource {
    float NO_VALUE = Float.NEGATIVE_INFINITY;

    float sample(Ping ping, BeamGridPingItem grid, int beamIndex, float range);
}
