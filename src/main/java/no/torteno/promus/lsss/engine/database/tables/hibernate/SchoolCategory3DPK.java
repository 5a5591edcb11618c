package no.torteno.promus.lsss.engine.database.tables.hibernate;

import jakarta.persistence.Embeddable;

import no.torteno.lsss.database.tables.hibernate.BaseSurveyPK;

import org.jspecify.annotations.Nullable;

/**
 * The Class SchoolCategory3DPK.
 *
 * <p>
 * Class: SchoolCategory3DPK</p>
 * <p>
 * The class implements the Composite Key Class, it overrides the hashcode and
 * the equals methods.</p>
 */
@Embeddable
public class SchoolCategory3DPK implements BaseSurveyPK {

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
     * Composite Id primary key.
     */
    private int object3D;

    /**
     * Composite Id primary key.
     */
    private short categorySystem;

    /**
     * Composite Id primary key.
     */
    private int schoolCategory3D;

    /**
     * Required by Hibernate.
     */
    public SchoolCategory3DPK() {
    }

    /**
     * Full constructor with all key attributes of the SchoolCategory3D table.
     *
     * @param nation Nation code.
     * @param platform Platform code.
     * @param survey Survey code.
     * @param object3D Object code.
     * @param categorySystem Category system code.
     * @param schoolCategory3D Category code.
     */
    public SchoolCategory3DPK(short nation, short platform, int survey, int object3D, short categorySystem, int schoolCategory3D) {
        // The three shorts are interchangeable by type, and so are the three ints. A swapped
        // argument still compiles and silently builds a different key.
        this.nation = nation;
        this.platform = platform;
        this.survey = survey;
        this.object3D = object3D;
        this.categorySystem = categorySystem;
        this.schoolCategory3D = schoolCategory3D;

    }

    public short getNation() {
        return this.nation;
    }

    /**
     * Changing a key field after the key is in use moves its hash. Do not call the setters on a
     * key held by an attached entity or a hash-based collection.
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

    public short getCategorySystem() {
        return categorySystem;
    }

    public void setCategorySystem(short categorySystem) {
        this.categorySystem = categorySystem;
    }

    public int getSchoolCategory3D() {
        return schoolCategory3D;
    }

    public void setSchoolCategory3D(int schoolCategory3D) {
        this.schoolCategory3D = schoolCategory3D;
    }

    /**
     * All six fields take part. If one were left out, two distinct rows could share one identity
     * in the persistence context.
     */
    @Override
    public boolean equals(@Nullable Object o) {
        // If the object is compared with itself then return true
        if (this == o) {
            return true;
        }

        /* Check if o is an instance of SchoolCategory3DPK or not
           "null instanceof [type]" also returns false */
        if (!(o instanceof SchoolCategory3DPK)) {
            return false;
        }

        // typecast o to SchoolCategory3DPK so that we can compare data members
        SchoolCategory3DPK c = (SchoolCategory3DPK) o;

        // Compare the data members and return accordingly 
        return (this.nation == c.nation)
                && (this.platform == c.platform)
                && (this.survey == c.survey)
                && (this.object3D == c.object3D)
                && (this.categorySystem == c.categorySystem)
                && (this.schoolCategory3D == c.schoolCategory3D);
    }

    /**
     * Shorts widen to int with their sign, so a negative code adds a negative term, and int
     * overflow wraps silently. For example, the key 1, 2, 3, 4, 5, 6 hashes to 30569571.
     */
    @Override
    public int hashCode() {
        int result = 0;
        result = 31 * result + nation;
        result = 31 * result + platform;
        result = 31 * result + survey;
        result = 31 * result + object3D;
        result = 31 * result + categorySystem;
        result = 31 * result + schoolCategory3D;
        return result;
    }

    @Override
    public String toString() {
        return "SchoolCategory3DPK{" + "nation=" + nation
                + ", platform=" + platform
                + ", survey=" + survey
                + ", object3D=" + object3D
                + ", categorySystem=" + categorySystem
                + ", schoolCategory3D=" + schoolCategory3D
                + '}';
    }

}
