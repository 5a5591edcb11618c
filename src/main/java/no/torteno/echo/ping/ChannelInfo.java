/*
 * Reads one fixed-layout channel entry from a byte buffer and exposes its number, label, position
 * and depth through Waypoint. The channel, the three offsets and the elevation are read only so
 * that toString can print them.
 */
package no.torteno.echo.ping;

import java.nio.ByteBuffer;

import no.torteno.korona.data.formats.ek60.io.ByteBufferUtils;
import no.torteno.profos.data.Waypoint;
import no.privenix.lsss.api.util.GeoPoint;

final class ChannelInfo implements Waypoint {

    private final int number;
    private final int channel;
    private final String label;
    private final GeoPoint location;
    private final double depth;
    private final double offsetX;
    private final double offsetY;
    private final double offsetZ;
    private final double elevation;

    ChannelInfo(ByteBuffer buf) {
        // Reads follow the byte layout in order, so moving any read shifts every later field.
        this.number = buf.getInt();
        this.channel = buf.getInt();
        this.label = ByteBufferUtils.readCString(buf, 32);
        double latitude = buf.getDouble();
        double longitude = buf.getDouble();
        // The buffer holds latitude before longitude, but GeoPoint is given longitude first.
        // toString then reads getY before getX to print latitude before longitude again.
        this.location = new GeoPoint(longitude, latitude);
        this.depth = buf.getDouble();
        this.offsetX = buf.getDouble();
        this.offsetY = buf.getDouble();
        this.offsetZ = buf.getDouble();
        this.elevation = buf.getDouble();
    }

    @Override
    public int getIndex() {
        return number;
    }

    @Override
    public String getName() {
        return label;
    }

    @Override
    public GeoPoint getPosition() {
        return location;
    }

    @Override
    public double getDepth() {
        return depth;
    }

    @Override
    public String toString() {
        // Comma-separated in the same order as the fields are read.
        return number + "," + channel + "," + label + "," + location.getY() + "," + location.getX() + "," + depth + "," + offsetX + "," + offsetY + "," + offsetZ + "," + elevation;
    }
}
