/*
 * Seven-part composite identifier embedded in Scatter3D: nation, platform, survey, object3D,
 * observation date and time, and scatterType3D. Through its two interfaces it serves both as a
 * survey key and as a source of observation date and time. All seven parts take part in equality
 * and hashing, in the same order.
 */
package no.torteno.promus.lsss.engine.database.tables.hibernate;

import jakarta.persistence.Embeddable;

import no.torteno.lsss.database.tables.hibernate.BaseObservationTimeContainer;
import no.torteno.lsss.database.tables.hibernate.BaseSurveyPK;

import org.jspecify.annotations.Nullable;

/**
 * Database table <i>Scatter3D</i> composite key class.
 */
@Embeddable
public class Scatter3DPK implements BaseObservationTimeContainer, BaseSurveyPK {

    private short nation;
    private short platform;
    private int survey;
    private int object3D;
    private int observationDate;
    private int observationTime;
    /**
     * scatterType3D is a short and is the last hash term, added without a multiplier.
     */
    private short scatterType3D;

    /**
     * Database default constructor.
     */
    public Scatter3DPK() {
    }

    /**
     * Main constructor.
     *
     * @param nation nation code
     * @param platform platform code
     * @param survey survey code
     * @param object3D object3D code
     * @param observationDate observation date
     * @param observationTime observation time
     * @param scatterType3D scatter type
     */
    public Scatter3DPK(final short nation,
            final short platform,
            final int survey,
            final int object3D,
            final int observationDate,
            final int observationTime,
            final short scatterType3D) {
        // Every part is stored as given, and the date and time ints are not checked against any
        // format here.
        this.nation = nation;
        this.platform = platform;
        this.survey = survey;
        this.object3D = object3D;
        this.observationDate = observationDate;
        this.observationTime = observationTime;
        this.scatterType3D = scatterType3D;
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

    public int getObject3D() {
        return object3D;
    }

    public void setObject3D(int object3D) {
        this.object3D = object3D;
    }

    @Override
    public int getObservationDate() {
        return observationDate;
    }

    public void setObservationDate(int observationDate) {
        this.observationDate = observationDate;
    }

    @Override
    public int getObservationTime() {
        return observationTime;
    }

    public void setObservationTime(int observationTime) {
        this.observationTime = observationTime;
    }

    public short getScatterType3D() {
        return scatterType3D;
    }

    public void setScatterType3D(short scatterType3d) {
        this.scatterType3D = scatterType3d;
    }

    @Override
    public boolean equals(@Nullable final Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof Scatter3DPK)) {
            return false;
        }
        final Scatter3DPK that = (Scatter3DPK) object;
        // All parts are integral, so == compares them exactly, and a key that differs only in
        // scatterType3D is a different key.
        return nation == that.nation
                && platform == that.platform
                && survey == that.survey
                && object3D == that.object3D
                && observationDate == that.observationDate
                && observationTime == that.observationTime
                && scatterType3D == that.scatterType3D;

    }

    @Override
    public int hashCode() {
        // The shorts widen to int, and each earlier part is multiplied by one more 31. Example:
        // nation 1 with all else 0 gives 31 to the sixth, 887503681, while scatterType3D 1 alone
        // gives 1. Large observationDate values push the products past int range, where they wrap
        // silently, and equal keys still hash alike.
        return 31 * (31 * (31 * (31 * (31 * (31 * nation + platform) + survey) + object3D) + observationDate) + observationTime) + scatterType3D;
    }

    @Override
    public String toString() {
        // The parts print in the same order as the constructor parameters.
        return "Scatter3DPK{" + "nation=" + nation + ", platform=" + platform + ", survey=" + survey + ", object3D=" + object3D + ", observationDate=" + observationDate + ", observationTime=" + observationTime + ", scatterType3D=" + scatterType3D + '}';
    }

}
