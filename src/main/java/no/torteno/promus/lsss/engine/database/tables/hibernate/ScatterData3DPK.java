/*
 * Embeddable composite key of twelve numeric parts that identifies one ScatterData3D value. It
 * repeats the four parts of ScatterObject3DPK and adds scatterType3D, observationDate,
 * observationTime, frequency, acousticCategory and the three indices rangeIndex, thetaIndex and
 * phiIndex. It also implements BaseObservationTimeContainer alongside BaseSurveyPK. All twelve
 * parts take part in equals and in a 31-based hashCode, in declaration order.
 */
package no.torteno.promus.lsss.engine.database.tables.hibernate;

import jakarta.persistence.Embeddable;

import no.torteno.lsss.database.tables.hibernate.BaseObservationTimeContainer;
import no.torteno.lsss.database.tables.hibernate.BaseSurveyPK;

import org.jspecify.annotations.Nullable;

@SuppressWarnings("unused")
@Embeddable
public class ScatterData3DPK implements BaseObservationTimeContainer, BaseSurveyPK {

    private short nation;
    private short platform;
    private int survey;
    private int object3D;
    private short scatterType3D;
    private int observationDate;
    private int observationTime;
    private int frequency;
    private int acousticCategory;
    private int rangeIndex;
    private int thetaIndex;
    private int phiIndex;

    /**
     * JPA needs this no-argument constructor; every part starts at zero.
     */
    public ScatterData3DPK() {
    }

    /**
     * Twelve positional arguments, of which nine are int and three are short. Swapping survey and
     * object3D, or any two of the trailing ints, compiles silently, so callers must follow the
     * declared order.
     */
    public ScatterData3DPK(final short nation, final short platform, final int survey, final int object3D, final short scatterType3D, final int observationDate, final int observationTime, final int frequency, final int acousticCategory, final int rangeIndex, final int thetaIndex, final int phiIndex) {
        this.nation = nation;
        this.platform = platform;
        this.survey = survey;
        this.object3D = object3D;
        this.scatterType3D = scatterType3D;
        this.observationDate = observationDate;
        this.observationTime = observationTime;
        this.frequency = frequency;
        this.acousticCategory = acousticCategory;
        this.rangeIndex = rangeIndex;
        this.thetaIndex = thetaIndex;
        this.phiIndex = phiIndex;
    }

    public short getNation() {
        return this.nation;
    }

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

    public short getScatterType3D() {
        return this.scatterType3D;
    }

    public void setScatterType3D(final short scatterType3D) {
        this.scatterType3D = scatterType3D;
    }

    public int getObservationDate() {
        return this.observationDate;
    }

    /**
     * Key setters mutate the identity. A key changed after being placed in a hash set or map is no
     * longer found under its new hash.
     */
    public void setObservationDate(final int observationDate) {
        this.observationDate = observationDate;
    }

    public int getObservationTime() {
        return this.observationTime;
    }

    public void setObservationTime(final int observationTime) {
        this.observationTime = observationTime;
    }

    public int getFrequency() {
        return this.frequency;
    }

    public void setFrequency(final int frequency) {
        this.frequency = frequency;
    }

    public int getAcousticCategory() {
        return this.acousticCategory;
    }

    public void setAcousticCategory(final int acousticCategory) {
        this.acousticCategory = acousticCategory;
    }

    public int getRangeIndex() {
        return this.rangeIndex;
    }

    public void setRangeIndex(final int rangeIndex) {
        this.rangeIndex = rangeIndex;
    }

    public int getThetaIndex() {
        return this.thetaIndex;
    }

    public void setThetaIndex(final int thetaIndex) {
        this.thetaIndex = thetaIndex;
    }

    public int getPhiIndex() {
        return this.phiIndex;
    }

    public void setPhiIndex(final int phiIndex) {
        this.phiIndex = phiIndex;
    }

    @Override
    public boolean equals(final @Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof final ScatterData3DPK that)) {
            return false;
        }
        // Each of the twelve parts must match, so two rows that differ only in phiIndex are
        // distinct keys.
        return nation == that.nation
                && platform == that.platform
                && survey == that.survey
                && object3D == that.object3D
                && scatterType3D == that.scatterType3D
                && observationDate == that.observationDate
                && observationTime == that.observationTime
                && frequency == that.frequency
                && acousticCategory == that.acousticCategory
                && rangeIndex == that.rangeIndex
                && thetaIndex == that.thetaIndex
                && phiIndex == that.phiIndex;
    }

    @Override
    public int hashCode() {
        // With twelve terms, the nation term is multiplied by 31^11, so the hash overflows and
        // wraps for any non-zero nation. Wrapping keeps the result an int and does not affect
        // consistency with equals. Example: only phiIndex = 9 set gives 9, and only rangeIndex = 1
        // set gives 31 * 31 = 961.
        int result = nation;
        result = 31 * result + platform;
        result = 31 * result + survey;
        result = 31 * result + object3D;
        result = 31 * result + scatterType3D;
        result = 31 * result + observationDate;
        result = 31 * result + observationTime;
        result = 31 * result + frequency;
        result = 31 * result + acousticCategory;
        result = 31 * result + rangeIndex;
        result = 31 * result + thetaIndex;
        result = 31 * result + phiIndex;
        return result;
    }

    @Override
    public String toString() {
        // Lists all twelve parts in declaration order.
        return "ScatterData3DPK{"
                + "nation=" + nation
                + ", platform=" + platform
                + ", survey=" + survey
                + ", object3D=" + object3D
                + ", scatterType3D=" + scatterType3D
                + ", observationDate=" + observationDate
                + ", observationTime=" + observationTime
                + ", frequency=" + frequency
                + ", acousticCategory=" + acousticCategory
                + ", rangeIndex=" + rangeIndex
                + ", thetaIndex=" + thetaIndex
                + ", phiIndex=" + phiIndex
                + '}';
    }

}
