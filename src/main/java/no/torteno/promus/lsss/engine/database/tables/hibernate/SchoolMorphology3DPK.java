/*
 * Embeddable six-part key used as the id type by both SchoolMorphology3D and SchoolPosition3D. The
 * parts are plain primitives set through the constructor or setters. equals and hashCode compare
 * them field by field, so separate key instances with the same numbers identify the same row.
 */
package no.torteno.promus.lsss.engine.database.tables.hibernate;

import jakarta.persistence.Embeddable;

import no.torteno.lsss.database.tables.hibernate.BaseSurveyPK;

import org.jspecify.annotations.Nullable;

/**
 * Helper class representing the primary key of a SchoolMorphology3D object.
 *
 *
 */
@Embeddable
public class SchoolMorphology3DPK implements BaseSurveyPK {

    private short nation;
    private short platform;
    private int survey;
    private int object3D;
    private int sequence;
    private short schoolObjectType3D;

    public SchoolMorphology3DPK() {
    }

    /**
     * Takes object3D, then sequence, then schoolObjectType3D. That differs from the
     * SchoolPosition3DPK constructor, so argument lists cannot be copied between the two
     * unchanged.
     */
    public SchoolMorphology3DPK(short nation, short platform, int survey, int object3D, int sequence, short schoolObjectType3D) {
        this.nation = nation;
        this.platform = platform;
        this.survey = survey;
        this.object3D = object3D;
        this.sequence = sequence;
        this.schoolObjectType3D = schoolObjectType3D;
    }

    public short getNation() {
        return nation;
    }

    public void setNation(short nation) {
        this.nation = nation;
    }

    public short getPlatform() {
        return platform;
    }

    public void setPlatform(short platform) {
        this.platform = platform;
    }

    public int getSurvey() {
        return survey;
    }

    public void setSurvey(int survey) {
        this.survey = survey;
    }

    public int getObject3D() {
        return object3D;
    }

    public void setObject3D(int object3D) {
        this.object3D = object3D;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public short getSchoolObjectType3D() {
        return schoolObjectType3D;
    }

    public void setSchoolObjectType3D(short schoolObjectType3D) {
        this.schoolObjectType3D = schoolObjectType3D;
    }

    /**
     * Value equality over all six primitive parts. Null and every other type give false, including
     * a SchoolPosition3DPK holding the same numbers.
     */
    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SchoolMorphology3DPK)) {
            return false;
        }
        SchoolMorphology3DPK other = (SchoolMorphology3DPK) obj;
        return this.nation == other.nation
                && this.platform == other.platform
                && this.survey == other.survey
                && this.object3D == other.object3D
                && this.sequence == other.sequence
                && this.schoolObjectType3D == other.schoolObjectType3D;
    }

    /**
     * Worked example: nation 1, platform 2, survey 3, object3D 4, sequence 5 and type 6 give 1,
     * 33, 1026, 31810, 986115, then 30569571. Larger values wrap around in int arithmetic without
     * error.
     */
    @Override
    public int hashCode() {
        int hash = this.nation;
        hash = 31 * hash + this.platform;
        hash = 31 * hash + this.survey;
        hash = 31 * hash + this.object3D;
        hash = 31 * hash + this.sequence;
        hash = 31 * hash + this.schoolObjectType3D;
        return hash;
    }

    @Override
    public String toString() {
        return "SchoolMorphology3DPK{"
                + "nation=" + nation
                + ", platform=" + platform
                + ", survey=" + survey
                + ", object3D=" + object3D
                + ", sequence=" + sequence
                + ", schoolObjectType3D=" + schoolObjectType3D
                + '}';
    }

}
