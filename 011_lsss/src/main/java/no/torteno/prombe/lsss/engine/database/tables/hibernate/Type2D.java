/*
 * Persists a lookup row made of a short id and a name, together with a set of ScatterObject2D
 * records. No constructor is declared, so only the implicit no-argument one exists. Every field
 * therefore starts at its default and is filled through the setters.
 */
package no.torteno.prombe.lsss.engine.database.tables.hibernate;

import jakarta.persistence.Id;

import java.util.Objects;
import java.util.Set;

import no.torteno.tools.database.DatabaseUtils;
import no.torteno.tools.database.hibernate.BaseDatabaseObject;

import org.jspecify.annotations.Nullable;

/**
 * Basic experimental types
 * 
 */
public class Type2D implements BaseDatabaseObject {
    private short type2D;
    private String type2DName;
    private Set<ScatterObject2D> scatterObject2Ds;

    @Override
    public Object primaryKey() {
        // Returns the short id autoboxed as a Short.
        return this.type2D;
    }

    @Id
    public short getType2D() {
        return this.type2D;
    }

    public void setType2D(short type2D) {
        this.type2D = type2D;
    }

    public String getType2DName() {
        return this.type2DName;
    }

    public void setType2DName(String type2DName) {
        // Every set passes the name through DatabaseUtils.nullToEmpty.
        this.type2DName = DatabaseUtils.nullToEmpty(type2DName);
    }

    public Set<ScatterObject2D> getScatterObject2Ds() {
        return this.scatterObject2Ds;
    }

    public void setScatterObject2Ds(Set<ScatterObject2D> scatterObject2Ds) {
        this.scatterObject2Ds = scatterObject2Ds;
    }

    @Override
    public String toString() {
        return "Type2D{" + "type2D=" + type2D + ", type2DName='" + type2DName + '\'' + '}';
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Type2D other)) {
            return false;
        } else {
            // Identity needs both id and name and ignores scatterObject2Ds, so filling the set
            // never changes equality.
            return type2D == other.type2D && Objects.equals(type2DName, other.type2DName);
        }
    }

    @Override
    public int hashCode() {
        int hash = 0;
        hash = 31 * hash + this.type2D;
        hash = 31 * hash + Objects.hashCode(this.type2DName);
        return hash;
    }

}
