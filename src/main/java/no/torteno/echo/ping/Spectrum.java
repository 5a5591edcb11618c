/*
 * Reads a spectrum record: an int index followed by 64 floats, 260 bytes in all.
 */
package no.torteno.echo.ping;

import java.nio.ByteBuffer;

final class Spectrum {

    int index;
    float[] values = new float[64];

    Spectrum(ByteBuffer buf) {
        index = buf.getInt();
        for (int i = 0; i < values.length; i++) {
            values[i] = buf.getFloat();
        }
    }
}
