/*
 * Holds one persisted pair: a short box reference, which acts as the identifier, and its name. The
 * key is exposed both through primaryKey and through the @Id getter, and equality and hashing
 * cover both fields.
 */
package no.torteno.promus.lsss.engine.database.tables.hibernate;

import jakarta.persistence.Id;

import java.util.Objects;

import no.torteno.tools.database.DatabaseUtils;
import no.torteno.tools.database.hibernate.BaseDatabaseObject;

import org.jspecify.annotations.Nullable;

public class BoxRefType3D implements BaseDatabaseObject {

    private short boxReference;
    private String boxReferenceName;

    public BoxRefType3D() {
    }

    public BoxRefType3D(short boxReference, String boxReferenceName) {
        this.boxReference = boxReference;
        this.boxReferenceName = boxReferenceName;
    }

    @Override
    public Object primaryKey() {
        // The short is autoboxed to a Short, so callers comparing keys receive a Short object.
        return boxReference;
    }

    @Id
    public short getBoxReference() {
        return boxReference;
    }

    public void setBoxReference(short boxReference) {
        this.boxReference = boxReference;
    }

    public String getBoxReferenceName() {
        return boxReferenceName;
    }

    public void setBoxReferenceName(String boxReferenceName) {
        // The two-argument constructor stores its argument as given, but this setter stores what
        // DatabaseUtils.nullToEmpty returns.
        this.boxReferenceName = DatabaseUtils.nullToEmpty(boxReferenceName);
    }

    @Override
    public boolean equals(@Nullable final Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof BoxRefType3D)) {
            return false;
        }
        final BoxRefType3D that = (BoxRefType3D) object;
        return boxReference == that.boxReference
                && Objects.equals(boxReferenceName, that.boxReferenceName);
    }

    @Override
    public int hashCode() {
        // Example: reference 2 with a null name gives 31 * 2 + 0 = 62, since
        // Objects.hashCode(null) is 0.
        return 31 * boxReference + Objects.hashCode(boxReferenceName);
    }

    @Override
    public String toString() {
        return "BoxRefType3D{"
                + "boxReference=" + boxReference
                + ", boxReferenceName='" + boxReferenceName + '\''
                + '}';
    }

}
