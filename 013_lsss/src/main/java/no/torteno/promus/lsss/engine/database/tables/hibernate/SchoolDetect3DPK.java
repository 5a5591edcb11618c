/*
 * Composite identifier of four numbers, nation, platform, survey and object3D, marked @Embeddable
 * so an entity can embed it as its key. Two keys are equal exactly when all four numbers match,
 * and hashCode mixes the same four values.
 */
package no.torteno.promus.lsss.engine.database.tables.hibernate;

import jakarta.persistence.Embeddable;

import no.torteno.lsss.database.tables.hibernate.BaseSurveyPK;

import org.jspecify.annotations.Nullable;

@Embeddable
public class SchoolDetect3DPK implements BaseSurveyPK {

    private short nation;

    private short platform;

    private int survey;

    private int object3D;

    public SchoolDetect3DPK(short nation, short platform, int survey, int object3D) {
        this.nation = nation;
        this.platform = platform;
        this.survey = survey;
        this.object3D = object3D;
    }

    /**
     * No-argument constructor for JPA; every part starts at zero.
     */
    public SchoolDetect3DPK() {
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

    @Override
    public boolean equals(@Nullable Object o) {
        if(this == o) return true;

        // Each part is compared with ==, and instanceof makes a null argument return false.
        return (o instanceof SchoolDetect3DPK) && (nation == ((SchoolDetect3DPK)o).nation &&
            platform == ((SchoolDetect3DPK)o).platform &&
            survey == ((SchoolDetect3DPK)o).survey &&
            object3D == ((SchoolDetect3DPK)o).object3D);
    }

    @Override
    public int hashCode() {
        // The short parts widen to int with their sign; for nation 1, platform 2, survey 3 and
        // object3D 4 the result goes 1, 33, 1026, 31810.
        int result = nation;
        result = 31 * result + platform;
        result = 31 * result + survey;
        result = 31 * result + object3D;
        return result;
    }

    @Override
    public String toString() {
        return "SchoolDetect3DPK{" +
            "nation=" + nation +
            ", platform=" + platform +
            ", survey=" + survey +
            ", object3D=" + object3D +
            '}';
    }
}
