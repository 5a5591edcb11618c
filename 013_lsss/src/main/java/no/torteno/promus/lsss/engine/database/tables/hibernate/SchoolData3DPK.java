/*
 * Embeddable composite key of seven parts: nation, platform, survey, object3D, schoolObjectType3D,
 * sequence and frequencyRef. All seven take part in equals. hashCode folds them in declaration
 * order with multiplier 31 and wraps on int overflow, so reordering the fields changes hash
 * values. SchoolData3D returns this type from getCompId.
 */
package no.torteno.promus.lsss.engine.database.tables.hibernate;

import jakarta.persistence.Embeddable;

import no.torteno.lsss.database.tables.hibernate.BaseSurveyPK;

import org.jspecify.annotations.Nullable;

@SuppressWarnings("unused")
@Embeddable
public class SchoolData3DPK implements BaseSurveyPK {

    private short nation;
    private short platform;
    private int survey;
    private int object3D;
    private short schoolObjectType3D;
    private int sequence;
    private int frequencyRef;

    /**
     * The three short parts and four int parts are interleaved. Among the ints, survey, object3D,
     * sequence and frequencyRef can be swapped without a compile error.
     */
    public SchoolData3DPK(final short nation, final short platform, final int survey, final int object3D, final short schoolObjectType3D, final int sequence, final int frequencyRef) {
        this.nation = nation;
        this.platform = platform;
        this.survey = survey;
        this.object3D = object3D;
        this.schoolObjectType3D = schoolObjectType3D;
        this.sequence = sequence;
        this.frequencyRef = frequencyRef;
    }

    /**
     * JPA needs this no-argument constructor; every part starts at zero, and the class treats that
     * as an ordinary key value.
     */
    public SchoolData3DPK() {
    }

    public short getNation() {
        return this.nation;
    }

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
        return this.object3D;
    }

    public void setObject3D(final int object3D) {
        this.object3D = object3D;
    }

    public short getSchoolObjectType3D() {
        return this.schoolObjectType3D;
    }

    public void setSchoolObjectType3D(final short schoolObjectType3D) {
        this.schoolObjectType3D = schoolObjectType3D;
    }

    public int getSequence() {
        return this.sequence;
    }

    /**
     * Mutating a part of a key already stored in a hash-based collection changes its hash and
     * hides it from lookups.
     */
    public void setSequence(final int sequence) {
        this.sequence = sequence;
    }

    public int getFrequencyRef() {
        return this.frequencyRef;
    }

    public void setFrequencyRef(final int frequencyRef) {
        this.frequencyRef = frequencyRef;
    }

    @Override
    public boolean equals(final @Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof final SchoolData3DPK that)) {
            return false;
        }
        // Every part must match for two keys to be equal.
        return nation == that.nation
                && platform == that.platform
                && survey == that.survey
                && object3D == that.object3D
                && schoolObjectType3D == that.schoolObjectType3D
                && sequence == that.sequence
                && frequencyRef == that.frequencyRef;
    }

    @Override
    public int hashCode() {
        // Example: parts 0, 0, 0, 0, 0, 0, 7 give 7, since each earlier zero stays zero through
        // the multiplications. Parts 1, 0, 0, 0, 0, 0, 0 give 31^6 = 887503681.
        int result = nation;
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
        return "SchoolData3DPK{"
                + "nation=" + nation
                + ", platform=" + platform
                + ", survey=" + survey
                + ", object3D=" + object3D
                + ", schoolObjectType3D=" + schoolObjectType3D
                + ", sequence=" + sequence
                + ", frequencyRef=" + frequencyRef
                + '}';
    }

}
