/*
 * Reads a position record from a byte buffer: fifteen doubles followed by a title and a comment,
 * each read as a C string.
 */
package no.torteno.echo.ping;

import java.nio.ByteBuffer;

import no.torteno.korona.data.formats.ek60.io.ByteBufferUtils;

final class PositionRecord {

    double param01;
    double param02;
    double param03;
    double param04;
    double param05;
    double param06;
    double param07;
    double param08;
    double param09;
    double param10;
    double param11;
    double param12;
    double param13;
    double param14;
    double param15;
    String title;
    String comment;

    /**
     * The fifteen doubles take 120 bytes and must be read before the strings, because the fields
     * follow the byte layout strictly in order.
     */
    PositionRecord(ByteBuffer buf) {
        param01 = buf.getDouble();
        param02 = buf.getDouble();
        param03 = buf.getDouble();
        param04 = buf.getDouble();
        param05 = buf.getDouble();
        param06 = buf.getDouble();
        param07 = buf.getDouble();
        param08 = buf.getDouble();
        param09 = buf.getDouble();
        param10 = buf.getDouble();
        param11 = buf.getDouble();
        param12 = buf.getDouble();
        param13 = buf.getDouble();
        param14 = buf.getDouble();
        param15 = buf.getDouble();
        // readCString is given each string's field width, 64 for the title and 128 for the
        // comment.
        this.title = ByteBufferUtils.readCString(buf, 64);
        this.comment = ByteBufferUtils.readCString(buf, 128);
    }
}
