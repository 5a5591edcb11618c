/*
 * Decodes a beam record (an unsigned 16-bit status and 64 unsigned byte levels) and turns
 * per-sample level rows into a beam-major matrix, scaled and shifted by an offset from the scan
 * header.
 */
package no.torteno.echo.ping;

import java.nio.ByteBuffer;
import java.util.List;

final class BeamRecord {

    int status;
    float[] values;

    BeamRecord(ByteBuffer buf) {
        status = 0xffff & buf.getShort();
        values = new float[64];
        // The loop runs backwards, so the first byte read lands in values[63] and the last in
        // values[0].
        for (int i = values.length - 1; i >= 0; i--) {
            values[i] = 0xff & buf.get();
        }
    }

    static float[][] applyScale(List<float[]> ping2, ScanStart scanStart) {
        final float scale = 0.46875f;

        // Example: txSector 2 and sampleCount 100 give -2 - 300 = -302, so a raw level of 100
        // becomes 100 * 0.46875 - 302 = -255.125.
        final int sampledBeamOffset = -scanStart.txSector - 3 * scanStart.sampleCount;
        float[][] result = new float[64][ping2.size()];

        for (int i = 0; i < ping2.size(); i++) {
            float[] levels = ping2.get(i);
            for (int c = 0; c < levels.length; c++) {
                float level = levels[c] * scale + sampledBeamOffset;

                result[c][i] = level;
            }
        }

        return result;
    }
}
