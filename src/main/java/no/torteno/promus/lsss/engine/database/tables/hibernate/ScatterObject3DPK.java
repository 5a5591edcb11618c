/*
 * Embeddable composite key of nation, platform, survey and object3D that identifies one
 * ScatterObject3D. Equality needs all four parts to match, and hashCode combines them in that
 * order with multiplier 31.
 */
package no.torteno.promus.lsss.engine.database.tables.hibernate;

import jakarta.persistence.Embeddable;

import no.torteno.lsss.database.tables.hibernate.BaseSurveyPK;

import org.jspecify.annotations.Nullable;

@SuppressWarnings("unused")
@Embeddable
public class ScatterObject3DPK implements BaseSurveyPK {

    private short nation;
    private short platform;
    private int survey;
    private int object3D;

    /**
     * JPA needs this no-argument constructor; all four parts start at zero.
     */
    public ScatterObject3DPK() {
    }

    /**
     * survey and object3D are both int, so passing them swapped compiles and yields a different
     * key.
     */
    public ScatterObject3DPK(final short nation, final short platform, final int survey, final int object3D) {
        this.nation = nation;
        this.platform = platform;
        this.survey = survey;
        this.object3D = object3D;
    }

    public short getNation() {
        return this.nation;
    }

    /**
     * Setters mutate the key in place. Changing one while the key sits in a hash set or map hides
     * it from lookups.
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

    @Override
    public boolean equals(final @Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof final ScatterObject3DPK that)) {
            return false;
        }
        return nation == that.nation
                && platform == that.platform
                && survey == that.survey
                && object3D == that.object3D;
    }

    @Override
    public int hashCode() {
        // Example: nation 1, platform 2, survey 3 and object3D 4 give 1, 33, 1026 and finally
        // 31810.
        int result = nation;
        result = 31 * result + platform;
        result = 31 * result + survey;
        result = 31 * result + object3D;
        return result;
    }

    @Override
    public String toString() {
        return "ScatterObject3DPK{"
                + "nation=" + nation
                + ", platform=" + platform
                + ", survey=" + survey
                + ", object3D=" + object3D
                + '}';
    }

}
