package no.torteno.promus.lsss.engine.database.tables.hibernate;

import jakarta.persistence.Embeddable;

import no.torteno.lsss.database.tables.hibernate.BaseSurveyPK;

import org.jspecify.annotations.Nullable;

/**
 * The Class SchoolData3DPK.
 *
 * <p>
 * Class: SchoolData3DPK</p>
 * <p>
 * The class implements the Composite Key Class, it overrides the hashcode and
 * the equals methods.</p>
 */
@Embeddable
public class SchoolData3DPK implements BaseSurveyPK {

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
    private short schoolObjectType3D;

    /**
     * Composite Id primary key.
     */
    private int sequence;

    /**
     * Composite Id primary key.
     */
    private int frequencyRef;

    /**
     * Required by Hibernate.
     */
    public SchoolData3DPK() {
    }

    /**
     * Full constructor with all key attributes of the SchoolData3D table.
     *
     * @param nation Nation code.
     * @param platform Platform code.
     * @param survey Survey code.
     * @param object3D Object code.
     * @param schoolObjectType3D School type code.
     * @param sequence Sequence code.
     * @param frequencyRef Frequency code.
     */
    public SchoolData3DPK(short nation,
            short platform,
            int survey,
            int object3D,
            short schoolObjectType3D,
            int sequence,
            int frequencyRef) {
        // The entity's ColumnOrder lists frequencyRef before sequence, but this signature takes
        // sequence first. Both are int, so swapping them compiles and silently builds a different
        // key.
        this.nation = nation;
        this.platform = platform;
        this.survey = survey;
        this.object3D = object3D;
        this.schoolObjectType3D = schoolObjectType3D;
        this.sequence = sequence;
        this.frequencyRef = frequencyRef;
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

    public short getSchoolObjectType3D() {
        return schoolObjectType3D;
    }

    public void setSchoolObjectType3D(short schoolObjectType3D) {
        this.schoolObjectType3D = schoolObjectType3D;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public int getFrequencyRef() {
        return frequencyRef;
    }

    public void setFrequencyRef(int frequencyRef) {
        this.frequencyRef = frequencyRef;
    }

    /**
     * All seven fields take part, including frequencyRef. Dropping it would merge the
     * per-frequency rows of one school into a single identity.
     */
    @Override
    public boolean equals(@Nullable Object o) {
        // If the object is compared with itself then return true
        if (this == o) {
            return true;
        }

        /* Check if o is an instance of SchoolData3DPK or not
           "null instanceof [type]" also returns false */
        if (!(o instanceof SchoolData3DPK)) {
            return false;
        }

        // typecast o to SchoolData3DPK so that we can compare data members
        SchoolData3DPK c = (SchoolData3DPK) o;

        // Compare the data members and return accordingly 
        return (this.nation == c.nation)
                && (this.platform == c.platform)
                && (this.survey == c.survey)
                && (this.object3D == c.object3D)
                && (this.schoolObjectType3D == c.schoolObjectType3D)
                && (this.sequence == c.sequence)
                && (this.frequencyRef == c.frequencyRef);
    }

    /**
     * Shorts widen to int with their sign, and int overflow wraps silently. For example, the key
     * 1, 2, 3, 4, 5, 6, 7 hashes to 947656708.
     */
    @Override
    public int hashCode() {
        int result = 0;
        result = 31 * result + nation;
        result = 31 * result + platform;
        result = 31 * result + survey;
        result = 31 * result + object3D;
        result = 31 * result + schoolObjectType3D;
        result = 31 * result + sequence;
        result = 31 * result + frequencyRef;
        return result;
    }

    @Override
    public String toString() {
        return "SchoolData3DPK{" + "nation=" + nation
                + ", platform=" + platform
                + ", survey=" + survey
                + ", object3D=" + object3D
                + ", schoolObjectType3D=" + schoolObjectType3D
                + ", sequence=" + sequence
                + ", frequencyRef=" + frequencyRef
                + '}';
    }

}
