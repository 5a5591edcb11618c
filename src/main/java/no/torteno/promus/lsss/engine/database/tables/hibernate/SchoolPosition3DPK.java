/*
 * Embeddable key with the same six parts as SchoolMorphology3DPK, but declared, constructed and
 * hashed with schoolObjectType3D before sequence. It offers plain getters and setters plus
 * value-based equals, hashCode and toString over the six primitives.
 */
package no.torteno.promus.lsss.engine.database.tables.hibernate;

import jakarta.persistence.Embeddable;

import no.torteno.lsss.database.tables.hibernate.BaseSurveyPK;

import org.jspecify.annotations.Nullable;

/**
 * Helper class representing the primary key of a SchoolPosition3D object.
 *
 *
 */
@Embeddable
public class SchoolPosition3DPK implements BaseSurveyPK {

    private short nation;
    private short platform;
    private int survey;
    private int object3D;

    /**
     * These two parts come in the opposite order to SchoolMorphology3DPK, and that order drives
     * both the constructor and hashCode.
     */
    private short schoolObjectType3D;
    private int sequence;

    public SchoolPosition3DPK() {
    }

    /**
     * Unlike the SchoolMorphology3DPK constructor, schoolObjectType3D (a short) comes before
     * sequence (an int).
     */
    public SchoolPosition3DPK(short nation, short platform, int survey, int object3D, short schoolObjectType3D, int sequence) {
        this.nation = nation;
        this.platform = platform;
        this.survey = survey;
        this.object3D = object3D;
        this.schoolObjectType3D = schoolObjectType3D;
        this.sequence = sequence;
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

    /**
     * All six parts must match. A SchoolMorphology3DPK with the same numbers is never equal,
     * because the instanceof check rejects it.
     */
    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SchoolPosition3DPK)) {
            return false;
        }
        SchoolPosition3DPK other = (SchoolPosition3DPK) obj;
        return this.nation == other.nation
                && this.platform == other.platform
                && this.survey == other.survey
                && this.object3D == other.object3D
                && this.schoolObjectType3D == other.schoolObjectType3D
                && this.sequence == other.sequence;
    }

    /**
     * The last two parts are folded in the opposite order. So nation 1, platform 2, survey 3,
     * object3D 4, sequence 5 and type 6 give 31810, 986116, then 30569601 here, against 30569571
     * from SchoolMorphology3DPK.
     */
    @Override
    public int hashCode() {
        int hash = this.nation;
        hash = 31 * hash + this.platform;
        hash = 31 * hash + this.survey;
        hash = 31 * hash + this.object3D;
        hash = 31 * hash + this.schoolObjectType3D;
        hash = 31 * hash + this.sequence;
        return hash;
    }

    @Override
    public String toString() {
        return "SchoolPosition3DPK{"
                + "nation=" + nation
                + ", platform=" + platform
                + ", survey=" + survey
                + ", object3D=" + object3D
                + ", schoolObjectType3D=" + schoolObjectType3D
                + ", sequence=" + sequence
                + '}';
    }

}
