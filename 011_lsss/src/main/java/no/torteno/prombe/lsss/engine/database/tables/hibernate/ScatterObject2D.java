/*
 * Persists a timed observation record under a ScatterObject2DPK key and ties it to an Observation,
 * a set of Scatter2D records and a Type2D. Its date, time, type and duration getters, and the date
 * and time setters, override BaseObservationTimeContainer methods. Equality, hashing and toString
 * use only the key and these four scalars, never the three references.
 */
package no.torteno.prombe.lsss.engine.database.tables.hibernate;

import jakarta.persistence.EmbeddedId;

import java.util.Objects;
import java.util.Set;

import no.torteno.lsss.database.tables.hibernate.BaseObservationTimeContainer;
import no.torteno.lsss.database.tables.hibernate.BaseSurveyObject;
import no.torteno.lsss.database.tables.hibernate.Observation;

import org.jspecify.annotations.Nullable;

/**
 * Envelope for echotrace.
 *
 */
public class ScatterObject2D implements BaseObservationTimeContainer, BaseSurveyObject<ScatterObject2DPK> {

    private ScatterObject2DPK compId;
    /**
     * Date and time are held as plain ints, and no accessor parses or validates them, so their
     * encoding is whatever callers store.
     */
    private int observationDate;
    private int observationTime;
    private short observationType;
    private int duration;
    private Observation observation;
    private Set<Scatter2D> scatter2Ds;
    private Type2D type2D;

    /**
     * Default constructor
     */
    public ScatterObject2D() {
    }

    /**
     *
     * @param id Primary key
     * @param observationDate Observation date
     * @param observationTime Observation time
     * @param observationType Observation type
     * @param duration Duration of observation recording
     * @param observation Observation
     * @param scatter2Ds Scatter objects of this object
     * @param type2D Type of this object
     */
    public ScatterObject2D(ScatterObject2DPK id, int observationDate, int observationTime, short observationType, int duration, @Nullable Observation observation, @Nullable Set<Scatter2D> scatter2Ds, @Nullable Type2D type2D) {
        // The three references are accepted as @Nullable and stored as given. No step links
        // scatter2Ds or type2D back to this object.
        this.compId = id;
        this.observationDate = observationDate;
        this.observationTime = observationTime;
        this.observationType = observationType;
        this.duration = duration;
        this.observation = observation;
        this.scatter2Ds = scatter2Ds;
        this.type2D = type2D;
    }

    /**
     *
     * @param input primary key and observation time fields will be copied
     */
    public ScatterObject2D(ScatterObject2D input) {
        // Copies only the key and the four time fields. observation, scatter2Ds and type2D stay
        // null in the copy, and the key object is shared rather than duplicated.
        this.compId = input.compId;
        this.observationDate = input.observationDate;
        this.observationTime = input.observationTime;
        this.observationType = input.observationType;
        this.duration = input.duration;
    }

    /**
     * Placing the id annotation on the getter selects property access, so every mapped value goes
     * through these accessors.
     */
    @Override
    @EmbeddedId
    public ScatterObject2DPK getCompId() {
        return this.compId;
    }

    @Override
    public void setCompId(ScatterObject2DPK compId) {
        this.compId = compId;
    }

    @Override
    public int getObservationDate() {
        return this.observationDate;
    }

    @Override
    public void setObservationDate(int observationDate) {
        this.observationDate = observationDate;
    }

    @Override
    public int getObservationTime() {
        return this.observationTime;
    }

    @Override
    public void setObservationTime(int observationTime) {
        this.observationTime = observationTime;
    }

    @Override
    public short getObservationType() {
        return this.observationType;
    }

    public void setObservationType(short observationType) {
        this.observationType = observationType;
    }

    @Override
    public int getDuration() {
        return this.duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public Observation getObservation() {
        return this.observation;
    }

    public void setObservation(Observation observation) {
        this.observation = observation;
    }

    public Set<Scatter2D> getScatter2Ds() {
        return this.scatter2Ds;
    }

    public void setScatter2Ds(Set<Scatter2D> scatter2Ds) {
        this.scatter2Ds = scatter2Ds;
    }

    public Type2D getType2D() {
        return this.type2D;
    }

    public void setType2D(Type2D type2D) {
        this.type2D = type2D;
    }

    @Override
    public String toString() {
        // Leaves out the three references, so printing does not walk into the Observation, the set
        // or the Type2D.
        return "ScatterObject2D{" + "compId=" + compId + ", observationDate=" + observationDate + ", observationTime=" + observationTime + ", observationType=" + observationType + ", duration=" + duration + '}';
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ScatterObject2D other)) {
            return false;
        } else {
            // Two records with the same key and times but different scatter2Ds, observation or
            // type2D compare equal.
            return Objects.equals(compId, other.compId) &&
                    observationDate == other.observationDate &&
                    observationTime == other.observationTime &&
                    observationType == other.observationType &&
                    duration == other.duration;
        }
    }

    @Override
    public int hashCode() {
        // Example: a null key, date 3, time 4, type 1 and duration 10 fold as 0, then 3, then 97,
        // then 3008, then 93258.
        int hash = 0;
        hash = 31 * hash + Objects.hashCode(this.compId);
        hash = 31 * hash + this.observationDate;
        hash = 31 * hash + this.observationTime;
        hash = 31 * hash + this.observationType;
        hash = 31 * hash + this.duration;
        return hash;
    }

}
