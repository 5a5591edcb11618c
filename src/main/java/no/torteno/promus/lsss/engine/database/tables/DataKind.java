/*
 * Kinds of stored school and echogram data, each mapped to a fixed short code: detected or kernel,
 * corrected or uncorrected, plus echogram slices.
 */
package no.torteno.promus.lsss.engine.database.tables;

public enum DataKind {

    SCHOOL_DETECTED_UNCORRECTED(10),
    SCHOOL_DETECTED_CORRECTED(11),
    SCHOOL_KERNEL_UNCORRECTED(40),
    SCHOOL_KERNEL_CORRECTED(41),
    ECHOGRAM_SLICE(100);
    private final short code;

    private DataKind(int code) {
        this.code = (short) code;
    }

    public short getCode() {
        return code;
    }
}
