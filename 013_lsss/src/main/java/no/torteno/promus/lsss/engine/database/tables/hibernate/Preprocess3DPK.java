/*
 * Four numbers, nation, platform, survey and preprocess code, that together identify one
 * Preprocess3D record when embedded as its id. Equality requires all four to match. hashCode folds
 * them in the same order, so equal keys always hash alike.
 */
package no.torteno.promus.lsss.engine.database.tables.hibernate;

import jakarta.persistence.Embeddable;

import no.torteno.lsss.database.tables.hibernate.BaseSurveyPK;

import org.jspecify.annotations.Nullable;

/**
 * Composite key class of {@link Preprocess3D}.
 */
@Embeddable
public class Preprocess3DPK implements BaseSurveyPK {

    private short nation;
    private short platform;
    private int survey;
    private int preprocessCode;

    public Preprocess3DPK(short nation, short platform, int survey, int preprocessCode) {
        this.nation = nation;
        this.platform = platform;
        this.survey = survey;
        this.preprocessCode = preprocessCode;
    }

    /**
     * The no-argument constructor leaves every part at 0, and the setters fill the parts in
     * afterwards.
     */
    public Preprocess3DPK() {
    }

    @Override
    public short getNation() {
        return nation;
    }

    public void setNation(short nation) {
        this.nation = nation;
    }

    @Override
    public short getPlatform() {
        return platform;
    }

    public void setPlatform(short platform) {
        this.platform = platform;
    }

    @Override
    public int getSurvey() {
        return survey;
    }

    public void setSurvey(int survey) {
        this.survey = survey;
    }

    public int getPreprocessCode() {
        return preprocessCode;
    }

    public void setPreprocessCode(int preprocessCode) {
        this.preprocessCode = preprocessCode;
    }

    @Override
    public boolean equals(@Nullable final Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof Preprocess3DPK)) {
            return false;
        }
        final Preprocess3DPK that = (Preprocess3DPK) object;
        // All four parts are integral, so plain == compares them exactly.
        return nation == that.nation
                && platform == that.platform
                && survey == that.survey
                && preprocessCode == that.preprocessCode;
    }

    @Override
    public int hashCode() {
        // The shorts widen to int before multiplying. Example: nation 1, platform 2, survey 3,
        // code 4 gives 31 * (31 * (31 * 1 + 2) + 3) + 4 = 31 * 1026 + 4 = 31810. Large survey
        // values overflow and wrap, and equal keys still get equal hashes.
        return 31 * (31 * (31 * nation + platform) + survey) + preprocessCode;
    }

    @Override
    public String toString() {
        return "Preprocess3DPK{"
                + "nation=" + nation
                + ", platform=" + platform
                + ", survey=" + survey
                + ", preprocessCode=" + preprocessCode
                + '}';
    }

}
