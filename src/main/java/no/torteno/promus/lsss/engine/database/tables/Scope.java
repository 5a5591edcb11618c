/*
 * Two scopes, local and global, stored as short codes 0 and 1.
 */
package no.torteno.promus.lsss.engine.database.tables;

public enum Scope {

    LOCAL(0),
    GLOBAL(1);

    private final short code;

    private Scope(int code) {
        this.code = (short) code;
    }

    public short getCode() {
        return code;
    }
}
