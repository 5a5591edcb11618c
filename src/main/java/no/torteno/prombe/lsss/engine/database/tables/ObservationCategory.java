/*
 * Observation category codes; the scatter exporter filters Observation rows by
 * SCATTERED_FISH_DATA_2D's code.
 */
package no.torteno.prombe.lsss.engine.database.tables;

public enum ObservationCategory {
    SCATTERED_FISH_DATA_2D(13000);

    private final short code;

    private ObservationCategory(int code) {
        this.code = (short)code;
    }

    public short getCode() {
        return code;
    }
}
