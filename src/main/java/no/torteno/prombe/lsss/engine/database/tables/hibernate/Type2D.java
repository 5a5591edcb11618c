/*
 * Maps a lookup row with a short key and a name of up to 40 characters to a JPA entity, with its
 * annotations on the getters. The ScatterObject2D rows that reference it are reached through an
 * inverse one-to-many, and equality uses only the key and the name.
 */
package no.torteno.prombe.lsss.engine.database.tables.hibernate;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.OneToMany;

import java.util.Objects;
import java.util.Set;

import no.torteno.tools.database.ColumnOrder;
import no.torteno.tools.database.DatabaseUtils;
import no.torteno.tools.database.hibernate.BaseDatabaseObject;

import org.jspecify.annotations.Nullable;

@Entity
@ColumnOrder({"type2D", "type2DName"})
public class Type2D implements BaseDatabaseObject {

    private short type2D;

    private String type2DName;

    private Set<ScatterObject2D> scatterObject2Ds;

    public Object primaryKey() {
        return type2D;
    }

    @Id
    public short getType2D() {
        return type2D;
    }

    public void setType2D(final short type2D) {
        this.type2D = type2D;
    }

    @Column(length = 40)
    public String getType2DName() {
        return type2DName;
    }

    // Input is passed through DatabaseUtils.nullToEmpty before it is stored. A freshly constructed
    // instance keeps a null name until this setter runs.
    public void setType2DName(final String type2DName) {
        this.type2DName = DatabaseUtils.nullToEmpty(type2DName);
    }

    // ScatterObject2D's type2D property owns the link, so edits made only to this set do not reach
    // the database.
    @OneToMany(mappedBy = "type2D")
    public Set<ScatterObject2D> getScatterObject2Ds() {
        return scatterObject2Ds;
    }

    public void setScatterObject2Ds(Set<ScatterObject2D> scatterObject2Ds) {
        this.scatterObject2Ds = scatterObject2Ds;
    }

    @Override
    public String toString() {
        return "Type2D{" +
                "type2D=" + type2D +
                ", type2DName='" + type2DName + '\'' +
                '}';
    }

    @Override
    public boolean equals(final @Nullable Object o) {
        if (this == o) {
            return true;
        }
        return o instanceof Type2D other
                && type2D == other.type2D
                && Objects.equals(type2DName, other.type2DName);
    }

    @Override
    public int hashCode() {
        // For example, key 2 with the name "A" gives 31*2 + 65 = 127, because a one-character
        // string hashes to its char code.
        return 31 * type2D + Objects.hashCode(type2DName);
    }
}
