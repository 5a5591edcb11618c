/*
 * Composite identifier of six numbers, nation, platform, survey, object3D, sequence and
 * schoolObjectType3D, marked @Embeddable and used as the key type of SchoolMorphology3D. Keys are
 * equal exactly when all six numbers match.
 */
package no.torteno.promus.lsss.engine.database.tables.hibernate;

import jakarta.persistence.Embeddable;

import no.torteno.lsss.database.tables.hibernate.BaseSurveyPK;

import org.jspecify.annotations.Nullable;

@Embeddable
public class SchoolMorphology3DPK implements BaseSurveyPK {

    private short nation;

    private short platform;

    private int survey;

    private int object3D;

    /**
     * Two keys that share the other five parts can only be told apart by this int.
     */
    private int sequence;

    /**
     * Stored as a short code, the same type as the id of SchoolObjectType3D, and kept separate
     * from the entity's SchoolObjectType3D reference.
     */
    private short schoolObjectType3D;

    public SchoolMorphology3DPK(short nation,
            short platform,
            int survey,
            int object3D,
            int sequence,
            short schoolObjectType3D) {
        this.nation = nation;
        this.platform = platform;
        this.survey = survey;
        this.object3D = object3D;
        this.sequence = sequence;
        this.schoolObjectType3D = schoolObjectType3D;
    }

    /**
     * No-argument constructor for JPA; every part starts at zero.
     */
    public SchoolMorphology3DPK() {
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

    @Override
    public boolean equals(@Nullable Object o) {
        if(this == o) return true;

        // Each part is compared with ==, and instanceof makes a null argument return false.
        return (o instanceof SchoolMorphology3DPK) && (nation == ((SchoolMorphology3DPK)o).nation &&
            platform == ((SchoolMorphology3DPK)o).platform &&
            survey == ((SchoolMorphology3DPK)o).survey &&
            object3D == ((SchoolMorphology3DPK)o).object3D &&
            sequence == ((SchoolMorphology3DPK)o).sequence &&
            schoolObjectType3D == ((SchoolMorphology3DPK)o).schoolObjectType3D);
    }

    @Override
    public int hashCode() {
        // With every part set to 1 the result goes 1, 32, 993, 30784, 954305, 29583456; larger
        // survey or object3D values make the products overflow and wrap, which only changes the
        // hash value.
        int result = nation;
        result = 31 * result + platform;
        result = 31 * result + survey;
        result = 31 * result + object3D;
        result = 31 * result + sequence;
        result = 31 * result + schoolObjectType3D;
        return result;
    }

    @Override
    public String toString() {
        return "SchoolMorphology3DPK{" +
            "nation=" + nation +
            ", platform=" + platform +
            ", survey=" + survey +
            ", object3D=" + object3D +
            ", sequence=" + sequence +
            ", schoolObjectType3D=" + schoolObjectType3D +
            '}';
    }
}
