/*
 * Reads one parameter record from a byte buffer: an int id, six floats and four int counters, in
 * that order.
 */
package no.torteno.echo.ping;

import java.nio.ByteBuffer;

final class ParamRecord {

    int id;
    float minValue;
    float maxValue;
    float scale;
    float bias;
    float threshold;
    float limit;
    int count1;
    int count2;
    int count3;
    int count4;

    /**
     * Consumes 44 bytes, five 4-byte ints and six 4-byte floats.
     */
    ParamRecord(ByteBuffer buf) {
        id = buf.getInt();
        minValue = buf.getFloat();
        maxValue = buf.getFloat();
        scale = buf.getFloat();
        bias = buf.getFloat();
        threshold = buf.getFloat();
        limit = buf.getFloat();
        count1 = buf.getInt();
        count2 = buf.getInt();
        count3 = buf.getInt();
        count4 = buf.getInt();
    }
}
