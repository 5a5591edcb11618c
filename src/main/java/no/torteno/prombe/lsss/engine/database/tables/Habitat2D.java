/*
 * Two 2D habitat kinds, each tied to a short numeric code.
 */
package no.torteno.prombe.lsss.engine.database.tables;

import org.jspecify.annotations.Nullable;

public enum Habitat2D {
    PELAGIC_2D(1000),

    BOTTOM_2D(2000);
    
    private final short code;
    
    private Habitat2D(int code) {
        this.code = (short)code;
    }
    
    public short getCode() {
        return code;
    }
    
    /**
     * Linear scan over the values: 2000 gives BOTTOM_2D, and any code with no match gives null.
     */
    public static @Nullable Habitat2D fromCode(final short code) {
        for (final Habitat2D value : values()) {
            if (value.code == code) {
                return value;
            }
        }
        return null;
    }
}
