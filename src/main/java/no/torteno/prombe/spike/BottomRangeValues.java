/*
 * Supplies a ping's bottom ranges to range-based computations from its BottomRangesSubDatagram
 * when one is present. It gives the nearest and farthest bottom over all channels, and one
 * channel's bottom, falling back to that channel's maximum range.
 */
package no.torteno.prombe.spike;

import no.torteno.korona.computation.noise.RangeValues;
import no.torteno.korona.data.datagrams.subdatagrams.range.BottomRangesSubDatagram;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.items.channel.ChannelData;
import no.torteno.tools.Max;
import no.torteno.tools.Min;
import no.torteno.tools.Utils;

/**
 * Special-cased bottom range values for a specific channel.
 * 
 * Cf. {@link BottomRangeValues#getChannelBottomRange}.
 */
public final class BottomRangeValues implements RangeValues {
    private final Ping ping;
    private final int channel;
    private final float[] bottomRanges;

    public BottomRangeValues(final Ping ping, final int channel) {
        this.ping = ping;
        this.channel = channel;

        final BottomRangesSubDatagram brsd = ping.getPingItem(BottomRangesSubDatagram.class);
        // Without the sub-datagram the array is empty, so hasBottomRange is false and the channel
        // lookup goes straight to the fallback.
        bottomRanges = brsd != null ? brsd.getChannelRanges() : Utils.EMPTY_FLOAT_ARRAY;
    }

    @Override
    public boolean hasBottomRange() {
        return bottomRanges.length > 0;
    }

    @Override
    public float getAboveFirstBottomRange() {
        return Min.of(bottomRanges);
    }

    @Override
    public float getBelowFirstBottomRange() {
        return Max.of(bottomRanges);
    }

    @Override
    public float getChannelBottomRange() {
        final ChannelData cd = ping.getChannelData(channel);

        if (hasBottomRange()) {
            // Channels are numbered from 1, hence the shift.
            final float br = bottomRanges[channel - 1];
            // Zero or a negative value means no bottom for this channel.
            if (br > 0f) {
                return br;
            }
        }

        // Without channel data the range is 0.
        return cd != null ? cd.getMaxRange() : 0f;
    }
}
