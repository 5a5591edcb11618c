/*
 * Embeddable composite key of six numeric parts: nation, platform, survey, object3D,
 * categorySystem and schoolCategory3D. The first four share names and types with the parts of
 * ScatterObject3DPK. Equality needs all six to match, and hashCode folds them in declaration order
 * with multiplier 31.
 */
package no.torteno.promus.lsss.engine.database.tables.hibernate;

import jakarta.persistence.Embeddable;

import no.torteno.lsss.database.tables.hibernate.BaseSurveyPK;

import org.jspecify.annotations.Nullable;

@SuppressWarnings("unused")
@Embeddable
public class SchoolCategory3DPK implements BaseSurveyPK {

    private short nation;
    private short platform;
    private int survey;
    private int object3D;
    private short categorySystem;
    private int schoolCategory3D;

    /**
     * Argument order matches field order. survey, object3D and schoolCategory3D are all int, so
     * swapping any two of them compiles silently and builds a different key.
     */
    public SchoolCategory3DPK(final short nation, final short platform, final int survey, final int object3D, final short categorySystem, final int schoolCategory3D) {
        this.nation = nation;
        this.platform = platform;
        this.survey = survey;
        this.object3D = object3D;
        this.categorySystem = categorySystem;
        this.schoolCategory3D = schoolCategory3D;
    }

    /**
     * JPA needs this no-argument constructor for embeddable classes; every part starts at zero.
     */
    public SchoolCategory3DPK() {
    }

    public short getNation() {
        return this.nation;
    }

    /**
     * Setters change the key in place. Mutating a key already used in a hash set or map leaves it
     * in the wrong bucket.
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
        return this.object3D;
    }

    public void setObject3D(final int object3D) {
        this.object3D = object3D;
    }

    public short getCategorySystem() {
        return this.categorySystem;
    }

    public void setCategorySystem(final short categorySystem) {
        this.categorySystem = categorySystem;
    }

    public int getSchoolCategory3D() {
        return this.schoolCategory3D;
    }

    public void setSchoolCategory3D(final int schoolCategory3D) {
        this.schoolCategory3D = schoolCategory3D;
    }

    @Override
    public boolean equals(final @Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof final SchoolCategory3DPK that)) {
            return false;
        }
        // There is no partial-key match; a difference in any one part makes the keys unequal.
        return nation == that.nation
                && platform == that.platform
                && survey == that.survey
                && object3D == that.object3D
                && categorySystem == that.categorySystem
                && schoolCategory3D == that.schoolCategory3D;
    }

    @Override
    public int hashCode() {
        // Short parts widen to int, so a negative nation starts the hash negative. Example: parts
        // 1, 2, 3, 4, 5, 6 give 1, 33, 1026, 31810, 986115 and finally 30569571.
        int result = nation;
        result = 31 * result + platform;
        result = 31 * result + survey;
        result = 31 * result + object3D;
        result = 31 * result + categorySystem;
        result = 31 * result + schoolCategory3D;
        return result;
    }

    @Override
    public String toString() {
        return "SchoolCategory3DPK{"
                + "nation=" + nation
                + ", platform=" + platform
                + ", survey=" + survey
                + ", object3D=" + object3D
                + ", categorySystem=" + categorySystem
                + ", schoolCategory3D=" + schoolCategory3D
                + '}';
    }

}
