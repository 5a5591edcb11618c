/*
 * Reads a status record of thirty-one signed 16-bit words, 62 bytes in all, into fields named only
 * by their position.
 */
package no.torteno.echo.ping;

import java.nio.ByteBuffer;

final class StatusRecord {

    /**
     * Raw values, with no scaling or unit conversion applied.
     */
    short param01;
    short param02;
    short param03;
    short param04;
    short param05;
    short param06;
    short param07;
    short param08;
    short param09;
    short param10;
    short param11;
    short param12;
    short param13;
    short param14;
    short param15;
    short param16;
    short param17;
    short param18;
    short param19;
    short param20;
    short param21;
    short param22;
    short param23;
    short param24;
    short param25;
    short param26;
    short param27;
    short param28;
    short param29;
    short param30;
    short param31;

    /**
     * The reads are strictly sequential, so param01 through param31 follow the byte order. The
     * values stay signed, unlike the masked unsigned reads elsewhere, so a raw 0xFFFF reads as -1.
     */
    StatusRecord(ByteBuffer buf) {
        param01 = buf.getShort();
        param02 = buf.getShort();
        param03 = buf.getShort();
        param04 = buf.getShort();
        param05 = buf.getShort();
        param06 = buf.getShort();
        param07 = buf.getShort();
        param08 = buf.getShort();
        param09 = buf.getShort();
        param10 = buf.getShort();
        param11 = buf.getShort();
        param12 = buf.getShort();
        param13 = buf.getShort();
        param14 = buf.getShort();
        param15 = buf.getShort();
        param16 = buf.getShort();
        param17 = buf.getShort();
        param18 = buf.getShort();
        param19 = buf.getShort();
        param20 = buf.getShort();
        param21 = buf.getShort();
        param22 = buf.getShort();
        param23 = buf.getShort();
        param24 = buf.getShort();
        param25 = buf.getShort();
        param26 = buf.getShort();
        param27 = buf.getShort();
        param28 = buf.getShort();
        param29 = buf.getShort();
        param30 = buf.getShort();
        param31 = buf.getShort();
    }
}
