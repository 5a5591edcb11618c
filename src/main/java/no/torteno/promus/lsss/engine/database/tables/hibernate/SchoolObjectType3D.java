/*
 * Lookup entity holding a short id with a name and a description; SchoolMorphology3D references it
 * through its id column. The @Id sits on a getter, so JPA uses property access and loads both
 * strings through setters that pass them through DatabaseUtils.nullToEmpty. The three-argument
 * constructor assigns the strings directly instead.
 */
package no.torteno.promus.lsss.engine.database.tables.hibernate;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;

import java.util.Objects;

import no.torteno.tools.database.ColumnOrder;
import no.torteno.tools.database.DatabaseUtils;
import no.torteno.tools.database.hibernate.BaseDatabaseObject;

import org.jspecify.annotations.Nullable;

/**
 * Bean class representing a single SchoolObjectType3D object to be used stored to the database.
 *
 *
 */
@Entity
@ColumnOrder({
    "schoolObjectType3D", "schoolObjectType3DDescription", "schoolObjectType3DName"
})
public class SchoolObjectType3D implements BaseDatabaseObject {

    private short schoolObjectType3D;
    private String schoolObjectType3DName;
    private String schoolObjectType3DDescription;

    public SchoolObjectType3D() {
    }

    public SchoolObjectType3D(short schoolObjectType3D, String schoolObjectType3DName, String schoolObjectType3DDescription) {
        this.schoolObjectType3D = schoolObjectType3D;
        this.schoolObjectType3DName = schoolObjectType3DName;
        this.schoolObjectType3DDescription = schoolObjectType3DDescription;
    }

    // Returns the id, autoboxed to a Short.
    public Object primaryKey() {
        return this.schoolObjectType3D;
    }

    @Id
    public short getSchoolObjectType3D() {
        return schoolObjectType3D;
    }

    public void setSchoolObjectType3D(short schoolObjectType3D) {
        this.schoolObjectType3D = schoolObjectType3D;
    }

    // The length sets the column size for schema generation. The setter neither trims nor checks
    // the string.
    @Column(length = 40)
    public String getSchoolObjectType3DName() {
        return schoolObjectType3DName;
    }

    public void setSchoolObjectType3DName(String schoolObjectType3DName) {
        // Values reach the field only after passing through DatabaseUtils.nullToEmpty, both from
        // callers and when JPA fills the entity.
        this.schoolObjectType3DName = DatabaseUtils.nullToEmpty(schoolObjectType3DName);
    }

    @Column(length = 80)
    public String getSchoolObjectType3DDescription() {
        return schoolObjectType3DDescription;
    }

    public void setSchoolObjectType3DDescription(String schoolObjectType3DDescription) {
        this.schoolObjectType3DDescription = DatabaseUtils.nullToEmpty(schoolObjectType3DDescription);
    }

    // Compares the id and both strings. Objects.equals lets two null strings match, which can
    // happen through the constructor.
    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SchoolObjectType3D)) {
            return false;
        }
        SchoolObjectType3D other = (SchoolObjectType3D) obj;
        return this.schoolObjectType3D == other.schoolObjectType3D
                && Objects.equals(this.schoolObjectType3DName, other.schoolObjectType3DName)
                && Objects.equals(this.schoolObjectType3DDescription, other.schoolObjectType3DDescription);
    }

    // Example: id 2 with both strings null hashes to 2, then 62, then 1922. A negative id starts
    // the hash negative.
    @Override
    public int hashCode() {
        int hash = this.schoolObjectType3D;
        hash = 31 * hash + Objects.hashCode(this.schoolObjectType3DName);
        hash = 31 * hash + Objects.hashCode(this.schoolObjectType3DDescription);
        return hash;
    }

    @Override
    public String toString() {
        return "SchoolObjectType3D{"
                + "schoolObjectType3D=" + schoolObjectType3D
                + ", schoolObjectType3DName='" + schoolObjectType3DName + '\''
                + ", schoolObjectType3DDescription='" + schoolObjectType3DDescription + '\''
                + '}';
    }

}
