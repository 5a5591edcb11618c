/*
 * Maps a short id to a name and a description string. The id is exposed both through the @Id
 * getter and, boxed as a Short, through primaryKey(); the two string setters pass their input
 * through DatabaseUtils.nullToEmpty while the constructor stores its arguments directly. equals
 * and hashCode cover the id and both strings.
 */
package no.torteno.promus.lsss.engine.database.tables.hibernate;

import jakarta.persistence.Id;

import java.util.Objects;

import no.torteno.tools.database.DatabaseUtils;
import no.torteno.tools.database.hibernate.BaseDatabaseObject;

import org.jspecify.annotations.Nullable;

/**
 * List of types of school objects
 */
public class SchoolObjectType3D implements BaseDatabaseObject {

    private short schoolObjectType3D;

    private String schoolObjectType3DName;

    private String schoolObjectType3DDescription;

    public SchoolObjectType3D() {
    }

    public SchoolObjectType3D(short schoolObjectType3D,
            String schoolObjectType3DName,
            String schoolObjectType3DDescription) {
        this.schoolObjectType3D = schoolObjectType3D;
        this.schoolObjectType3DName = schoolObjectType3DName;
        this.schoolObjectType3DDescription = schoolObjectType3DDescription;
    }

    /**
     * Returns the short autoboxed to a Short, so comparing the result with equals against an
     * Integer fails: Short.valueOf((short) 3).equals(3) is false because 3 boxes to Integer.
     */
    public Object primaryKey() {
        return schoolObjectType3D;
    }

    @Id
    public short getSchoolObjectType3D() {
        return schoolObjectType3D;
    }

    public void setSchoolObjectType3D(short schoolObjectType3D) {
        this.schoolObjectType3D = schoolObjectType3D;
    }

    public String getSchoolObjectType3DName() {
        return schoolObjectType3DName;
    }

    public void setSchoolObjectType3DName(String schoolObjectType3DName) {
        this.schoolObjectType3DName = DatabaseUtils.nullToEmpty(schoolObjectType3DName);
    }

    public String getSchoolObjectType3DDescription() {
        return schoolObjectType3DDescription;
    }

    public void setSchoolObjectType3DDescription(String schoolObjectType3DDescription) {
        this.schoolObjectType3DDescription = DatabaseUtils.nullToEmpty(schoolObjectType3DDescription);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if(this == o) return true;

        // Name and description are part of equality, so two instances with the same id but
        // different texts are unequal, and Objects.equals lets either string be null.
        return (o instanceof SchoolObjectType3D) && (schoolObjectType3D == ((SchoolObjectType3D)o).schoolObjectType3D &&
            Objects.equals(schoolObjectType3DName, ((SchoolObjectType3D)o).schoolObjectType3DName) &&
            Objects.equals(schoolObjectType3DDescription, ((SchoolObjectType3D)o).schoolObjectType3DDescription));
    }

    @Override
    public int hashCode() {
        int result = schoolObjectType3D;
        result = 31 * result + Objects.hashCode(schoolObjectType3DName);
        result = 31 * result + Objects.hashCode(schoolObjectType3DDescription);
        return result;
    }

    @Override
    public String toString() {
        return "SchoolObjectType3D{" +
            "schoolObjectType3D=" + schoolObjectType3D +
            ", schoolObjectType3DName='" + schoolObjectType3DName + '\'' +
            ", schoolObjectType3DDescription='" + schoolObjectType3DDescription + '\'' +
            '}';
    }
}
