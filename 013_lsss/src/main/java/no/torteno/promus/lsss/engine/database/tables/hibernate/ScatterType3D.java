/*
 * Persisted class that pairs a short scatterType3D id with a name. The id is exposed through the
 * annotated getter and also through primaryKey, which autoboxes it to a Short.
 */
package no.torteno.promus.lsss.engine.database.tables.hibernate;

import jakarta.persistence.Id;

import java.util.Objects;

import no.torteno.tools.database.DatabaseUtils;
import no.torteno.tools.database.hibernate.BaseDatabaseObject;

import org.jspecify.annotations.Nullable;

@SuppressWarnings("unused")
public class ScatterType3D implements BaseDatabaseObject {

    private short scatterType3D;
    private String scatterType3DName;

    public ScatterType3D() {
    }

    /**
     * The name is stored as given here, unlike setScatterType3DName, which passes the value
     * through DatabaseUtils.nullToEmpty before storing it.
     */
    public ScatterType3D(final short scatterType3D, final String scatterType3dName) {
        this.scatterType3D = scatterType3D;
        this.scatterType3DName = scatterType3dName;
    }

    public Object primaryKey() {
        return this.scatterType3D;
    }

    @Id
    public short getScatterType3D() {
        return this.scatterType3D;
    }

    public void setScatterType3D(final short scatterType3D) {
        this.scatterType3D = scatterType3D;
    }

    public String getScatterType3DName() {
        return this.scatterType3DName;
    }

    public void setScatterType3DName(final String scatterType3dName) {
        this.scatterType3DName = DatabaseUtils.nullToEmpty(scatterType3dName);
    }

    @Override
    public boolean equals(final @Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof final ScatterType3D that)) {
            return false;
        }
        // Both id and name take part, so two instances with the same id but different names are
        // unequal.
        return scatterType3D == that.scatterType3D
                && Objects.equals(scatterType3DName, that.scatterType3DName);
    }

    @Override
    public int hashCode() {
        // Example: id 5 and a name hash of 100 give 155. A negative short id adds a negative term.
        return 31 * scatterType3D + Objects.hashCode(scatterType3DName);
    }

    @Override
    public String toString() {
        return "ScatterType3D{"
                + "scatterType3D=" + scatterType3D
                + ", scatterType3DName='" + scatterType3DName + '\''
                + '}';
    }

}
