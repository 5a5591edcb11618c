package no.torteno.promus.lsss.engine.database.tables;

/**
 * Enumeration of different school data kinds and their codes.
 */
public enum SchoolDataKind {
    /**
     * Uncorrected and corrected kinds pair as n and n+1: 10/11 and 40/41.
     */
    SchoolDetectedUncorrected(10),
    SchoolDetectedCorrected(11),
    SchoolKernelUnCorrected(40),
    SchoolKernelCorrected(41),
    EchogramSlice(100);
    
    private final short code;

    private SchoolDataKind(final int code) {
        this.code = (short) code;
    }

    public short getCode() {
        return code;
    }

}
