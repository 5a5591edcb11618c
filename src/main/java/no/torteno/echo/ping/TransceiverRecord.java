/*
 * Reads a transceiver record in layout order: two 64-byte C strings, an int code, seven doubles
 * for position and attitude, and three shorts.
 */
package no.torteno.echo.ping;

import java.nio.ByteBuffer;

import no.torteno.korona.data.formats.ek60.io.ByteBufferUtils;

final class TransceiverRecord {

    String manufacturer;
    String model;
    int code;
    double latitude;
    double longitude;
    double altitude;
    double roll;
    double pitch;
    double yaw;
    double heading;
    short sampleRate;
    short channelCount;
    short bitDepth;

    /**
     * Each read advances the buffer, so the field order here must match the byte layout exactly.
     */
    TransceiverRecord(ByteBuffer buf) {
        this.manufacturer = ByteBufferUtils.readCString(buf, 64);
        this.model = ByteBufferUtils.readCString(buf, 64);
        this.code = buf.getInt();
        this.latitude = buf.getDouble();
        this.longitude = buf.getDouble();
        this.altitude = buf.getDouble();
        this.roll = buf.getDouble();
        this.pitch = buf.getDouble();
        this.yaw = buf.getDouble();
        this.heading = buf.getDouble();
        // The three trailing shorts are stored as signed values without masking.
        this.sampleRate = buf.getShort();
        this.channelCount = buf.getShort();
        this.bitDepth = buf.getShort();
    }
}
