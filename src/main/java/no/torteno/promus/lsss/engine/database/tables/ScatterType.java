package no.torteno.promus.lsss.engine.database.tables;

/**
 * The kinds of PROMUS scatter (rows of ScatterType3D) that the stored grids hold.
 */
public enum ScatterType {

    /**
     * This code is written into the Scatter3D key and every ScatterData3D key.
     */
    PELAGIC(1);

    private final short code;

    private ScatterType(final int code) {
        this.code = (short) code;
    }

    public short getCode() {
        return code;
    }

}
