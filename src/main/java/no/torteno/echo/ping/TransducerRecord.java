/*
 * Reads a transducer record in layout order: two 64-byte C strings, an int type, four doubles, a
 * 12-byte units string, int flags and a three-double position.
 */
package no.torteno.echo.ping;

import java.nio.ByteBuffer;

import no.torteno.korona.data.formats.ek60.io.ByteBufferUtils;

final class TransducerRecord {

    String name;
    String serial;
    int type;
    double offsetX;
    double offsetY;
    double offsetZ;
    double rotation;
    String units;
    int flags;
    /**
     * Its fixed length of 3 sets how many doubles the constructor reads at the end of the record.
     */
    double[] position = new double[3];

    TransducerRecord(ByteBuffer buf) {
        this.name = ByteBufferUtils.readCString(buf, 64);
        this.serial = ByteBufferUtils.readCString(buf, 64);
        this.type = buf.getInt();
        this.offsetX = buf.getDouble();
        this.offsetY = buf.getDouble();
        this.offsetZ = buf.getDouble();
        this.rotation = buf.getDouble();
        this.units = ByteBufferUtils.readCString(buf, 12);
        this.flags = buf.getInt();
        for (int i = 0; i < position.length; i++) {
            position[i] = buf.getDouble();
        }
    }
}
