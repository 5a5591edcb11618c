/*
 * Bundles one channel's power data, beam mask, sample index range, ping number and angle.
 */
package no.torteno.promus.lsss.grid;

import no.torteno.korona.data.ping.items.channel.PowerData;
import no.torteno.korona.util.masking.BeamMask;
import no.torteno.tools.range.IntRange;

public record ChannelSample(IntRange range, PowerData powerData, BeamMask mask, long pingNumber, float angle) {
    
}
