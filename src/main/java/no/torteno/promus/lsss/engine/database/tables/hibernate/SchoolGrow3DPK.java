package no.torteno.promus.lsss.engine.database.tables.hibernate;

import jakarta.persistence.Embeddable;

import no.torteno.lsss.database.tables.hibernate.BaseSurveyPK;

import org.jspecify.annotations.Nullable;

/**
 * The Class SchoolGrow3DPK.
 */
@Embeddable
public class SchoolGrow3DPK implements BaseSurveyPK {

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
    private int schoolGrowCode;

    /**
     * Required by Hibernate.
     */
    public SchoolGrow3DPK() {
    }

    /**
     * Full constructor with all key attributes of the SchoolGrow3D table.
     *
     * @param nation Nation code.
     * @param platform Platform code.
     * @param survey Survey code.
     * @param schoolGrowCode School grow code.
     */
    public SchoolGrow3DPK(
            short nation,
            short platform,
            int survey,
            int schoolGrowCode) {
        // nation and platform are both short, and survey and schoolGrowCode are both int. Swapping
        // within either pair compiles and silently builds a different key.
        this.nation = nation;
        this.platform = platform;
        this.survey = survey;
        this.schoolGrowCode = schoolGrowCode;
    }

    public short getNation() {
        return nation;
    }

    public void setNation(final short nation) {
        this.nation = nation;
    }

    public short getPlatform() {
        return platform;
    }

    public void setPlatform(final short platform) {
        this.platform = platform;
    }

    public int getSurvey() {
        return survey;
    }

    public void setSurvey(final int survey) {
        this.survey = survey;
    }

    /**
     * SchoolDetect3D joins here on nation, platform, survey and schoolGrowCode, so these property
     * names must keep matching those join columns.
     */
    public int getSchoolGrowCode() {
        return schoolGrowCode;
    }

    public void setSchoolGrowCode(int schoolGrowCode) {
        this.schoolGrowCode = schoolGrowCode;
    }

    /**
     * All four fields take part, so the same grow code in two surveys gives two distinct keys.
     */
    @Override
    public boolean equals(@Nullable Object o) {
        // If the object is compared with itself then return true
        if (this == o) {
            return true;
        }

        /*
         * Check if o is an instance of SchoolGrow3DPK or not "null instanceof
         * [type]" also returns false
         */
        if (!(o instanceof SchoolGrow3DPK)) {
            return false;
        }

        // typecast o to SchoolGrow3DPK so that we can compare data members
        SchoolGrow3DPK c = (SchoolGrow3DPK) o;

        // Compare the data members and return accordingly
        return (nation == c.nation)
                && (platform == c.platform)
                && (survey == c.survey)
                && (schoolGrowCode == c.schoolGrowCode);
    }

    /**
     * Shorts widen to int with their sign, and int overflow wraps silently. For example, the key
     * 1, 2, 3, 4 hashes to 31810.
     */
    @Override
    public int hashCode() {
        int result = 0;
        result = 31 * result + nation;
        result = 31 * result + platform;
        result = 31 * result + survey;
        result = 31 * result + schoolGrowCode;
        return result;
    }

    @Override
    public String toString() {
        return "SchoolGrow3DPK{" + "nation=" + nation
                + ", platform=" + platform
                + ", survey=" + survey
                + ", schoolGrowCode=" + schoolGrowCode
                + '}';
    }

}
