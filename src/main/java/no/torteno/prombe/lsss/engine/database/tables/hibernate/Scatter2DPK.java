/*
 * Holds the eight columns that identify a Scatter2D row: the five that also identify its
 * ScatterObject2D, then observationDate, observationTime and scatterType2D. Scatter2D embeds it as
 * its id, and ScatterData2D's eight-column join to Scatter2D names exactly these columns. equals
 * and hashCode cover all eight fields. No setter checks its value.
 */
package no.torteno.prombe.lsss.engine.database.tables.hibernate;

import jakarta.persistence.Embeddable;

import java.util.Objects;

import no.torteno.lsss.database.tables.hibernate.BaseObservationTimeContainer;
import no.torteno.lsss.database.tables.hibernate.BaseSurveyPK;

import org.jspecify.annotations.Nullable;

/**
 * Hibernate pk layer object for Scatter2D.
 */
@Embeddable
public class Scatter2DPK implements BaseObservationTimeContainer, BaseSurveyPK {

    // Fields    
    private short nation;
    private short platform;
    private int survey;
    private short type2D;
    private int object2D;
    private int observationDate;
    private int observationTime;
    private short scatterType2D;

    // Constructors
    /**
     * default constructor
     */
    public Scatter2DPK() {
    }

    /**
     * The argument order follows the field order here, with scatterType2D last, while
     * ScatterData2DPK's constructor puts scatterType2D before observationDate. observationDate and
     * observationTime are adjacent ints, so swapping them compiles without warning.
     */
    public Scatter2DPK(short nation, short platform, int survey, short type2D, int object2D, int observationDate, int observationTime, short scatterType2D) {
        this.nation = nation;
        this.platform = platform;
        this.survey = survey;
        this.type2D = type2D;
        this.object2D = object2D;
        this.observationDate = observationDate;
        this.observationTime = observationTime;
        this.scatterType2D = scatterType2D;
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

    public short getScatterType2D() {
        return scatterType2D;
    }

    public void setScatterType2D(short scatterType2D) {
        this.scatterType2D = scatterType2D;
    }

    @Override
    public String toString() {
        return "Scatter2DPK{" + "nation=" + nation + ", platform=" + platform + ", survey=" + survey + ", type2D=" + type2D + ", object2D=" + object2D + ", observationDate=" + observationDate + ", observationTime=" + observationTime + ", scatterType2D=" + scatterType2D + '}';
    }

    /**
     * Compares all eight primitive fields. Objects.equals boxes each pair and agrees with ==. A
     * null argument or any object that is not a Scatter2DPK gives false.
     */
    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        return (o instanceof Scatter2DPK && (Objects.equals(nation, ((Scatter2DPK) o).nation)
                && Objects.equals(platform, ((Scatter2DPK) o).platform)
                && Objects.equals(survey, ((Scatter2DPK) o).survey)
                && Objects.equals(type2D, ((Scatter2DPK) o).type2D)
                && Objects.equals(object2D, ((Scatter2DPK) o).object2D)
                && Objects.equals(observationDate, ((Scatter2DPK) o).observationDate)
                && Objects.equals(observationTime, ((Scatter2DPK) o).observationTime)
                && Objects.equals(scatterType2D, ((Scatter2DPK) o).scatterType2D)));
    }

    /**
     * Combines the eight fields with the multiplier 31 in declaration order, using the same fields
     * as equals. Overflow wraps, so different keys can share a hash and equals decides. Example:
     * nation 1 and platform 2 give 31*1+2 = 33 after two steps.
     */
    @Override
    public int hashCode() {
        int hash = Objects.hashCode(nation);
        hash = 31 * hash + platform;
        hash = 31 * hash + survey;
        hash = 31 * hash + type2D;
        hash = 31 * hash + object2D;
        hash = 31 * hash + observationDate;
        hash = 31 * hash + observationTime;
        hash = 31 * hash + scatterType2D;
        return hash;
    }
}
