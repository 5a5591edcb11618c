/*
 * Composite identifier of nation, platform, survey and schoolGrowCode, marked @Embeddable and used
 * as the key type of SchoolGrow3D. Two keys are equal exactly when all four numbers match.
 */
package no.torteno.promus.lsss.engine.database.tables.hibernate;

import jakarta.persistence.Embeddable;

import no.torteno.lsss.database.tables.hibernate.BaseSurveyPK;

import org.jspecify.annotations.Nullable;

@Embeddable
public class SchoolGrow3DPK implements BaseSurveyPK {

    private short nation;

    private short platform;

    private int survey;

    private int schoolGrowCode;

    public SchoolGrow3DPK(short nation, short platform, int survey, int schoolGrowCode) {
        this.nation = nation;
        this.platform = platform;
        this.survey = survey;
        this.schoolGrowCode = schoolGrowCode;
    }

    /**
     * No-argument constructor for JPA; every part starts at zero.
     */
    public SchoolGrow3DPK() {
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

    public int getSchoolGrowCode() {
        return schoolGrowCode;
    }

    public void setSchoolGrowCode(int schoolGrowCode) {
        this.schoolGrowCode = schoolGrowCode;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if(this == o) return true;

        // Compares the four parts with ==; a null or differently typed argument fails the
        // instanceof test and yields false.
        return (o instanceof SchoolGrow3DPK) && (nation == ((SchoolGrow3DPK)o).nation &&
            platform == ((SchoolGrow3DPK)o).platform &&
            survey == ((SchoolGrow3DPK)o).survey &&
            schoolGrowCode == ((SchoolGrow3DPK)o).schoolGrowCode);
    }

    @Override
    public int hashCode() {
        // The order of parts matters: nation 1 and platform 2 with the rest 0 gives 1, 33, 1023,
        // 31713, while nation 2 and platform 1 gives 2, 63, 1953, 60543.
        int result = nation;
        result = 31 * result + platform;
        result = 31 * result + survey;
        result = 31 * result + schoolGrowCode;
        return result;
    }

    @Override
    public String toString() {
        return "SchoolGrow3DPK{" +
            "nation=" + nation +
            ", platform=" + platform +
            ", survey=" + survey +
            ", schoolGrowCode=" + schoolGrowCode +
            '}';
    }
}
