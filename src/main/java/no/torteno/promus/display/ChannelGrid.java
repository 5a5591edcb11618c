/*
 * Packs per-beam ping data into flat arrays of beamsPerRow × rowCount × depth cells: one byte mask
 * and one float level array. Both builders share one layout. Each beam owns a run of depth
 * consecutive samples, and beam runs are ordered with the row index varying fastest, then the
 * column. Channels missing from the ping leave their runs at zero.
 */
package no.torteno.promus.display;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.items.channel.ChannelData;
import no.torteno.korona.data.ping.items.channel.PowerData;
import no.torteno.promus.ping.BeamGridPingItem;
import no.torteno.tools.range.FloatRange;

/**
 * Architecture for the regular array of beams.
 *
 */
public final class ChannelGrid {

    private ChannelGrid() {
    }

    /**
     * Sets a cell to 1 where maskTest opens the beam at that absolute sample. Cells of closed
     * samples, and of beams with no channel data, stay 0.
     */
    public static byte[] buildMask(BeamGridPingItem grid, Ping ping, int depth, MaskTest maskTest, int skipRange) {
        int width = grid.getBeamsPerRow();
        int height = grid.getRowCount();
        byte[] data = new byte[width * height * depth];

        for (ChannelData channelData : ping.getChannelDatas()) {
            if (channelData == null) {
                continue;
            }
            int channel = channelData.getPowerData().getChannel();
            int xscan = grid.columnOf(channel);
            int yscan = grid.rowOf(channel);
            // Example with height 4 and depth 100: row 1, column 2 gives (1 + 2*4) * 100 = 900,
            // the start of that beam's run.
            int offset = (yscan + xscan * height) * depth;
            for (int rel_sample = 0; rel_sample < depth; ++rel_sample) {
                // skipRange shifts the window, so cell 0 of each run holds absolute sample
                // skipRange.
                int sample = rel_sample + skipRange;
                if (maskTest.isOpen(channel, sample)) {
                    data[rel_sample + offset] = 1;
                }
            }
        }
        return data;
    }

    public static float[] buildLevels(BeamGridPingItem grid, Ping ping, int depth, FloatRange colorRange, int skipRange) {
        int width = grid.getBeamsPerRow();
        int height = grid.getRowCount();
        float[] data = new float[width * height * depth];

        for (ChannelData channelData : ping.getChannelDatas()) {
            if (channelData == null) {
                continue;
            }
            PowerData powerData = channelData.getPowerData();
            int channel = powerData.getChannel();
            int dataOffset = powerData.getOffset();
            int sampleCount = powerData.getCount();

            int xscan = grid.columnOf(channel);
            int yscan = grid.rowOf(channel);
            int offset = (yscan + xscan * height) * depth;
            float[] sv = powerData.getLogSv();

            for (int rel_sample = 0; rel_sample < depth; ++rel_sample) {
                int sample = rel_sample + skipRange;
                // logSv is stored from sample dataOffset on. For example, dataOffset 50 with
                // skipRange 10 makes rel_sample 0 read index -40, which lies outside the data, so
                // that cell stays 0.
                int dataSample = sample - dataOffset;
                float fval = 0;
                if (dataSample >= 0 && dataSample < sampleCount) {
                    fval = colorRange.valueToFraction(sv[dataSample]);
                    // Clamping keeps each level within 0..1, whatever fraction colorRange gives
                    // for the sv value.
                    fval = Math.clamp(fval, 0, 1);
                }
                data[rel_sample + offset] = fval;
            }
        }
        return data;
    }
}
