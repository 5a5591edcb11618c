/*
 * Four category systems, each with a fixed numeric code that the constructor narrows to a short.
 */
package no.torteno.promus.lsss.engine.database.tables;

public enum CategorySystem {

    ACOUSTIC_CATEGORY(1),
    KORONA_CATEGORY(2),
    PROMUS_CATEGORY(3),
    MOVIES_CATEGORY(4);

    private final short code;

    private CategorySystem(final int code) {
        this.code = (short) code;
    }

    public short getCode() {
        return code;
    }

}
