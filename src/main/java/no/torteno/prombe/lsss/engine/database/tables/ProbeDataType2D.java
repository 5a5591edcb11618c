/*
 * Single 2D probe data type; its int code is narrowed to short at construction.
 */
package no.torteno.prombe.lsss.engine.database.tables;

public enum ProbeDataType2D {

    PROMBE_DATA_2D(1000);
    
    private final short code;
    
    private ProbeDataType2D(int code) {
        this.code = (short)code;
    }
    
    public short getCode() {
        return code;
    }
}
