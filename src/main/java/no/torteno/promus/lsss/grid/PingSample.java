package no.torteno.promus.lsss.grid;

import no.torteno.korona.data.ping.items.channel.PowerData;
import no.torteno.korona.util.masking.BeamMask;
import no.torteno.tools.range.IntRange;

/**
 * Work item for submitting pings into the accumulator methods.
 *
 * @param pingId     Ping id, for counting unique pings
 * @param range      Which range in the power should be used
 * @param power      The samples in range for processing
 * @param mask       Which samples in the power should be used
 * @param startDepth Depth of first sample
 * @param stepSize   Distance between each sample
 * @param weight     Weight passed on with each sample
 */
public record PingSample(long pingId, IntRange range, PowerData power, BeamMask mask, float startDepth, float stepSize, float weight) {
}
