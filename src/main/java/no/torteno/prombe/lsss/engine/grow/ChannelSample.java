/*
 * Holds one point to grow from: a beam channel, counted from 1, and a sample index within that
 * channel, counted from 0.
 */
package no.torteno.prombe.lsss.engine.grow;

public record ChannelSample(int channel, int sampleIndex) {

    /**
     * @param channel 1 based
     * @param sampleIndex 0 based
     */
    public ChannelSample {
        // Rejects out-of-range values at construction, so every instance has channel at least 1
        // and sampleIndex at least 0.
        if (channel < 1) {
            throw new IllegalArgumentException("channel: " + channel);
        }

        if (sampleIndex < 0) {
            throw new IllegalArgumentException("sampleIndex: " + sampleIndex);
        }
    }

}
