/*
 * Maps a lookup row with a short key and a name of up to 40 characters to a JPA entity. Its
 * annotations sit on the getters, so state is read and written through the accessors. Equality
 * uses only the key and the name, and the Scatter2D rows that point at this type are reached
 * through an inverse one-to-many collection.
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
@ColumnOrder({"scatterType2D", "scatterType2DName"})
public class ScatterType2D implements BaseDatabaseObject {

    private short scatterType2D;

    private String scatterType2DName;

    private Set<Scatter2D> scatter2Ds;

    public ScatterType2D() {
    }

    // Stores the name as given; unlike setScatterType2DName, it does not pass the value through
    // DatabaseUtils.nullToEmpty.
    public ScatterType2D(final short scatterType2D, final String scatterType2DName) {
        this.scatterType2D = scatterType2D;
        this.scatterType2DName = scatterType2DName;
    }

    public Object primaryKey() {
        return scatterType2D;
    }

    @Id
    public short getScatterType2D() {
        return scatterType2D;
    }

    public void setScatterType2D(final short scatterType2D) {
        this.scatterType2D = scatterType2D;
    }

    @Column(length = 40)
    public String getScatterType2DName() {
        return scatterType2DName;
    }

    public void setScatterType2DName(final String scatterType2DName) {
        this.scatterType2DName = DatabaseUtils.nullToEmpty(scatterType2DName);
    }

    // Scatter2D's scatterType2D property owns the link, so changes made only to this set are not
    // written by JPA.
    @OneToMany(mappedBy = "scatterType2D")
    public Set<Scatter2D> getScatter2Ds() {
        return scatter2Ds;
    }

    public void setScatter2Ds(Set<Scatter2D> scatter2Ds) {
        this.scatter2Ds = scatter2Ds;
    }

    @Override
    public String toString() {
        return "ScatterType2D{" +
                "scatterType2D=" + scatterType2D +
                ", scatterType2DName='" + scatterType2DName + '\'' +
                '}';
    }

    @Override
    public boolean equals(final @Nullable Object o) {
        if (this == o) {
            return true;
        }
        // The scatter2Ds set is not compared, so two instances with key 5 and the same name are
        // equal whatever rows each holds.
        return o instanceof ScatterType2D other
                && scatterType2D == other.scatterType2D
                && Objects.equals(scatterType2DName, other.scatterType2DName);
    }

    @Override
    public int hashCode() {
        // For example, key 3 and a null name give 31*3 + 0 = 93.
        return 31 * scatterType2D + Objects.hashCode(scatterType2DName);
    }
}
