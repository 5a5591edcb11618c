/*
 * Reads one double of seconds and keeps it as milliseconds, which toString formats through
 * java.util.Date.
 */
package no.torteno.echo.ping;

import java.nio.ByteBuffer;
import java.util.Date;

final class TimeRecord {

    private final long timestamp;

    TimeRecord(ByteBuffer buf) {
        // The cast truncates the fraction, so 1.2345 s becomes 1234 ms.
        this.timestamp = (long) (buf.getDouble() * 1000);
    }

    long getTimestamp() {
        return timestamp;
    }

    @Override
    public String toString() {
        return new Date(timestamp).toString();
    }
}
