/*
 * Two table codes; 23000 and 29000 both fit in a short, whose maximum is 32767.
 */
package no.torteno.promus.lsss.engine.database.tables;

public enum TableCodes {

    PROMUS_SCATTERED_FISH_DATA(23000),
    PROMUS_SCATTER_OBJECT_SCHOOL(29000);
    private final short code;

    private TableCodes(final int code) {
        this.code = (short) code;
    }

    public short getCode() {
        return code;
    }

}
