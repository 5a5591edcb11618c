package no.torteno.promus.lsss.engine.database.tables.hibernate;

import jakarta.persistence.Embeddable;

import no.torteno.lsss.database.tables.hibernate.BaseSurveyPK;

import org.jspecify.annotations.Nullable;

/**
 * The Class SchoolDetect3DPK.
 *
 * <p>
 * Class: SchoolDetect3DPK</p>
 * <p>
 * The class implements the Composite Key Class, it overrides the hashcode and
 * the equals methods.</p>
 */
@Embeddable
public class SchoolDetect3DPK implements BaseSurveyPK {

    /**
     * Composite Id primary key.
     */
    private short nation;

    /**
     * Composite Id primary key.
     */
    private short platform;

    /**
     * Composite Id primary key.
     */
    private int survey;
    /**
     * Referencing foreign key for ScatterObject3D.
     */
    private int object3D;

    /**
     * Required by Hibernate.
     */
    public SchoolDetect3DPK() {
    }

    /**
     * Full constructor with all key attributes of the SchoolDetect3D table.
     *
     * @param nation Nation code.
     * @param platform Platform code.
     * @param survey Survey code.
     * @param object3D Referencing foreign key for ScatterObject3D.
     */
    public SchoolDetect3DPK(short nation,
            short platform,
            int survey,
            int object3D) {
        // nation and platform are both short, and survey and object3D are both int. Swapping
        // within either pair compiles and silently builds a different key.
        this.nation = nation;
        this.platform = platform;
        this.survey = survey;
        this.object3D = object3D;
    }

    public short getNation() {
        return this.nation;
    }

    /**
     * Changing a key field after the key is in use moves its hash. Do not call the setters on a
     * key held by a hash-based collection.
     */
    public void setNation(final short nation) {
        this.nation = nation;
    }

    public short getPlatform() {
        return this.platform;
    }

    public void setPlatform(final short platform) {
        this.platform = platform;
    }

    public int getSurvey() {
        return this.survey;
    }

    public void setSurvey(final int survey) {
        this.survey = survey;
    }

    public int getObject3D() {
        return object3D;
    }

    public void setObject3D(int object3D) {
        this.object3D = object3D;
    }

    /**
     * All four fields take part. Leaving one out would let distinct rows share one identity.
     */
    @Override
    public boolean equals(@Nullable Object o) {
        // If the object is compared with itself then return true
        if (this == o) {
            return true;
        }

        /* Check if o is an instance of SchoolDetect3DPK or not
           "null instanceof [type]" also returns false */
        if (!(o instanceof SchoolDetect3DPK)) {
            return false;
        }

        // typecast o to SchoolDetect3DPK so that we can compare data members
        SchoolDetect3DPK c = (SchoolDetect3DPK) o;

        // Compare the data members and return accordingly 
        return (this.nation == c.nation)
                && (this.platform == c.platform)
                && (this.survey == c.survey)
                && (this.object3D == c.object3D);
    }

    /**
     * Shorts widen to int with their sign, and int overflow wraps silently. For example, the key
     * 1, 2, 3, 4 hashes to 31810.
     */
    @Override
    public int hashCode() {
        int result = 0;
        result = 31 * result + nation;
        result = 31 * result + platform;
        result = 31 * result + survey;
        result = 31 * result + object3D;
        return result;
    }

    @Override
    public String toString() {
        return "SchoolDetect3DPK{" + "nation=" + nation
                + ", platform=" + platform
                + ", survey=" + survey
                + ", object3D=" + object3D
                + '}';
    }

}
