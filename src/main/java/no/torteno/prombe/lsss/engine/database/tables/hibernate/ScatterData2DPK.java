/*
 * Holds the eleven columns that identify a ScatterData2D row. The first eight identify its
 * Scatter2D, in the order nation, platform, survey, type2D, object2D, scatterType2D,
 * observationDate, observationTime. They are followed by acousticCategory, rangeIndex and
 * thetaIndex. ScatterData2D embeds it as its id and joins to Scatter2D on the first eight. equals
 * and hashCode cover all eleven fields.
 */
package no.torteno.prombe.lsss.engine.database.tables.hibernate;

import jakarta.persistence.Embeddable;

import java.util.Objects;

import no.torteno.lsss.database.tables.hibernate.BaseObservationTimeContainer;
import no.torteno.lsss.database.tables.hibernate.BaseSurveyPK;

import org.jspecify.annotations.Nullable;

/**
 * Hibernate pk layer object for ScatterData2D.
 */
@Embeddable
public class ScatterData2DPK implements BaseObservationTimeContainer, BaseSurveyPK {

    // Fields    
    private short nation;
    private short platform;
    private int survey;
    private short type2D;
    private int object2D;
    private short scatterType2D;
    private int observationDate;
    private int observationTime;
    /**
     * acousticCategory, rangeIndex and thetaIndex are plain ints with no bounds checked here.
     * Nothing in these classes ties the two indices to Scatter2D's range or theta values.
     */
    private int acousticCategory;
    private int rangeIndex;
    private int thetaIndex;

    // Constructors
    /**
     * default constructor
     */
    public ScatterData2DPK() {
    }

    /**
     * scatterType2D comes before observationDate here but last in the Scatter2DPK constructor. The
     * five trailing ints, from observationDate through thetaIndex, sit next to each other, so
     * swapping two of them compiles without warning.
     */
    public ScatterData2DPK(short nation, short platform, int survey, short type2D, int object2D, short scatterType2D, int observationDate, int observationTime, int acousticCategory, int rangeIndex, int thetaIndex) {
        this.nation = nation;
        this.platform = platform;
        this.survey = survey;
        this.type2D = type2D;
        this.object2D = object2D;
        this.scatterType2D = scatterType2D;
        this.observationDate = observationDate;
        this.observationTime = observationTime;
        this.acousticCategory = acousticCategory;
        this.rangeIndex = rangeIndex;
        this.thetaIndex = thetaIndex;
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

    public short getScatterType2D() {
        return this.scatterType2D;
    }

    public void setScatterType2D(short scatterType2D) {
        this.scatterType2D = scatterType2D;
    }

    public int getObservationDate() {
        return this.observationDate;
    }

    public void setObservationDate(int observationDate) {
        this.observationDate = observationDate;
    }

    public int getObservationTime() {
        return this.observationTime;
    }

    public void setObservationTime(int observationTime) {
        this.observationTime = observationTime;
    }

    public int getAcousticCategory() {
        return acousticCategory;
    }

    public void setAcousticCategory(int acousticCategory) {
        this.acousticCategory = acousticCategory;
    }

    public int getRangeIndex() {
        return this.rangeIndex;
    }

    public void setRangeIndex(int rangeIndex) {
        this.rangeIndex = rangeIndex;
    }

    public int getThetaIndex() {
        return this.thetaIndex;
    }

    public void setThetaIndex(int thetaIndex) {
        this.thetaIndex = thetaIndex;
    }

    @Override
    public String toString() {
        return "ScatterData2DPK{" + "nation=" + nation + ", platform=" + platform + ", survey=" + survey + ", type2D=" + type2D + ", object2D=" + object2D + ", scatterType2D=" + scatterType2D + ", observationDate=" + observationDate + ", observationTime=" + observationTime + ", acousticCategory=" + acousticCategory + ", rangeIndex=" + rangeIndex + ", thetaIndex=" + thetaIndex + '}';
    }

    /**
     * Compares all eleven primitive fields with Objects.equals, which boxes each pair and gives
     * the same result as ==. A null argument or any object that is not a ScatterData2DPK gives
     * false.
     */
    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        return (o instanceof ScatterData2DPK && (Objects.equals(nation, ((ScatterData2DPK) o).nation)
                && Objects.equals(platform, ((ScatterData2DPK) o).platform)
                && Objects.equals(survey, ((ScatterData2DPK) o).survey)
                && Objects.equals(type2D, ((ScatterData2DPK) o).type2D)
                && Objects.equals(object2D, ((ScatterData2DPK) o).object2D)
                && Objects.equals(scatterType2D, ((ScatterData2DPK) o).scatterType2D)
                && Objects.equals(observationDate, ((ScatterData2DPK) o).observationDate)
                && Objects.equals(observationTime, ((ScatterData2DPK) o).observationTime)
                && Objects.equals(acousticCategory, ((ScatterData2DPK) o).acousticCategory)
                && Objects.equals(rangeIndex, ((ScatterData2DPK) o).rangeIndex)
                && Objects.equals(thetaIndex, ((ScatterData2DPK) o).thetaIndex)));
    }

    /**
     * Folds the eleven fields with the multiplier 31 in declaration order. Overflow wraps
     * silently, so distinct keys may collide and equals decides. Example: rangeIndex 1 and
     * thetaIndex 2 with every other field 0 give 1 after the rangeIndex step, then 31*1+2 = 33.
     */
    @Override
    public int hashCode() {
        int hash = Objects.hashCode(this.nation);
        hash = 31 * hash + this.platform;
        hash = 31 * hash + this.survey;
        hash = 31 * hash + this.type2D;
        hash = 31 * hash + this.object2D;
        hash = 31 * hash + this.scatterType2D;
        hash = 31 * hash + this.observationDate;
        hash = 31 * hash + this.observationTime;
        hash = 31 * hash + this.acousticCategory;
        hash = 31 * hash + this.rangeIndex;
        hash = 31 * hash + this.thetaIndex;
        return hash;
    }
}
