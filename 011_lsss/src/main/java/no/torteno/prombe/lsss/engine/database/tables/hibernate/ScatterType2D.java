/*
 * Persists a lookup row made of a short code and a name, together with a set of Scatter2D records.
 * The short code is the id and is also what primaryKey returns.
 */
package no.torteno.prombe.lsss.engine.database.tables.hibernate;

import jakarta.persistence.Id;

import java.util.Objects;
import java.util.Set;

import no.torteno.tools.database.DatabaseUtils;
import no.torteno.tools.database.hibernate.BaseDatabaseObject;

import org.jspecify.annotations.Nullable;

public class ScatterType2D implements BaseDatabaseObject {
    private short scatterType2D;
    private String scatterType2DName;
    private Set<Scatter2D> scatter2Ds;

    public ScatterType2D() {
    }

    public ScatterType2D(short scatterType2D, String scatterType2DName) {
        this.scatterType2D = scatterType2D;
        // The constructor stores the name as given. setScatterType2DName routes the name through
        // DatabaseUtils.nullToEmpty, so only the setter path applies that step.
        this.scatterType2DName = scatterType2DName;
    }

    @Override
    public Object primaryKey() {
        // Returns the short code autoboxed as a Short.
        return this.scatterType2D;
    }

    @Id
    public short getScatterType2D() {
        return this.scatterType2D;
    }

    public void setScatterType2D(short scatterType2D) {
        this.scatterType2D = scatterType2D;
    }

    public String getScatterType2DName() {
        return this.scatterType2DName;
    }

    public void setScatterType2DName(String scatterType2DName) {
        this.scatterType2DName = DatabaseUtils.nullToEmpty(scatterType2DName);
    }

    public Set<Scatter2D> getScatter2Ds() {
        return this.scatter2Ds;
    }

    public void setScatter2Ds(Set<Scatter2D> scatter2Ds) {
        this.scatter2Ds = scatter2Ds;
    }

    @Override
    public String toString() {
        return "ScatterType2D{" + "scatterType2D=" + scatterType2D + ", scatterType2DName='" + scatterType2DName + '\'' + '}';
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ScatterType2D other)) {
            return false;
        } else {
            // Equality needs both the code and the name to match, so two rows with the same id but
            // different names are unequal. The scatter2Ds set is ignored.
            return scatterType2D == other.scatterType2D && Objects.equals(scatterType2DName, other.scatterType2DName);
        }
    }

    @Override
    public int hashCode() {
        int hash = 0;
        hash = 31 * hash + this.scatterType2D;
        hash = 31 * hash + Objects.hashCode(this.scatterType2DName);
        return hash;
    }


}
