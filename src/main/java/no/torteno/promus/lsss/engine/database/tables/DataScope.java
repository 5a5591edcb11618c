/*
 * Two scopes, Local and Global, carrying short codes 0 and 1.
 */
package no.torteno.promus.lsss.engine.database.tables;

public enum DataScope {
    
    Local(0),
    
    Global(1);
    
    private final short code;

    private DataScope(final int code) {
        this.code = (short) code;
    }

    public short getCode() {
        return code;
    }

}
