/*
 * Holds the five columns that identify a ScatterObject2D: nation, platform, survey, type2D and
 * object2D. The same five names lead the keys of Scatter2DPK and ScatterData2DPK and form
 * Scatter2D's join to ScatterObject2D. equals and hashCode cover all five, so two instances with
 * the same values compare equal.
 */
package no.torteno.prombe.lsss.engine.database.tables.hibernate;

import jakarta.persistence.Embeddable;

import java.util.Objects;

import no.torteno.lsss.database.tables.hibernate.BaseSurveyPK;

import org.jspecify.annotations.Nullable;

/**
 * Hibernate pk layer object for ScatterObject2D.
 */
@Embeddable
public class ScatterObject2DPK implements BaseSurveyPK {

    // Fields    
    private short nation;
    private short platform;
    private int survey;
    private short type2D;
    private int object2D;

    // Constructors
    /**
     * default constructor
     */
    public ScatterObject2DPK() {
    }

    /**
     * The argument order matches the first five parameters of the Scatter2DPK and ScatterData2DPK
     * constructors, so values can be passed along in the same order.
     */
    public ScatterObject2DPK(short nation, short platform, int survey, short type2D, int object2D) {
        this.nation = nation;
        this.platform = platform;
        this.survey = survey;
        this.type2D = type2D;
        this.object2D = object2D;
    }

    public short getNation() {
        return this.nation;
    }

    public void setNation(short nation) {
        this.nation = nation;
    }

    public short getPlatform() {
        return this.platform;
    }

    public void setPlatform(short platform) {
        this.platform = platform;
    }

    public int getSurvey() {
        return this.survey;
    }

    public void setSurvey(int survey) {
        this.survey = survey;
    }

    public short getType2D() {
        return this.type2D;
    }

    public void setType2D(short type2D) {
        this.type2D = type2D;
    }

    public int getObject2D() {
        return this.object2D;
    }

    public void setObject2D(int object2D) {
        this.object2D = object2D;
    }

    @Override
    public String toString() {
        return "ScatterObject2DPK{" + "nation=" + nation + ", platform=" + platform + ", survey=" + survey + ", type2D=" + type2D + ", object2D=" + object2D + '}';
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        return (o instanceof ScatterObject2DPK && (Objects.equals(nation, ((ScatterObject2DPK) o).nation)
                && Objects.equals(platform, ((ScatterObject2DPK) o).platform)
                && Objects.equals(survey, ((ScatterObject2DPK) o).survey)
                && Objects.equals(type2D, ((ScatterObject2DPK) o).type2D)
                && Objects.equals(object2D, ((ScatterObject2DPK) o).object2D)));
    }

    /**
     * Folds the five fields with the multiplier 31 in declaration order. Example: nation 1,
     * platform 2, survey 3, type2D 4, object2D 5 give 1, then 33, then 1026, then 31810, then
     * 31810*31+5 = 986115.
     */
    @Override
    public int hashCode() {
        int hash = Objects.hashCode(nation);
        hash = 31 * hash + platform;
        hash = 31 * hash + survey;
        hash = 31 * hash + type2D;
        hash = 31 * hash + object2D;
        return hash;
    }

}
