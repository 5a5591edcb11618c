/*
 * Maps one ScatterObject2D row: observation date, time, type and a duration under the five-part
 * key ScatterObject2DPK. It links to an Observation through a lazy join on nation, platform and
 * survey together with its own observationDate, observationTime and observationType columns, and
 * to a Type2D through the type2D key column. Its scatter2Ds set is the inverse side of
 * Scatter2D.scatterObject2D, so Scatter2D holds that link. equals, hashCode and toString use the
 * key and the four scalar values, leaving every association out.
 */
package no.torteno.prombe.lsss.engine.database.tables.hibernate;

import jakarta.persistence.EmbeddedId;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.JoinColumns;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.MapsId;
import jakarta.persistence.OneToMany;

import java.util.Objects;
import java.util.Set;

import no.torteno.lsss.database.tables.hibernate.BaseObservationTimeContainer;
import no.torteno.lsss.database.tables.hibernate.BaseSurveyObject;
import no.torteno.lsss.database.tables.hibernate.Observation;
import no.torteno.tools.database.ColumnOrder;

import org.jspecify.annotations.Nullable;

/**
 * Hibernate data layer object for ScatterObject2D data.
 */
@Entity
@ColumnOrder({
    "nation", "platform", "survey", "type2D", "object2D",
    "observationDate", "observationTime", "observationType", "duration"
})
public class ScatterObject2D implements BaseObservationTimeContainer, BaseSurveyObject<ScatterObject2DPK> {

    // Fields    
    private ScatterObject2DPK compId;

    // Properties
    private int observationDate;
    private int observationTime;
    private short observationType;
    private int duration;

    // Associations
    private Observation observation;
    private Set<Scatter2D> scatter2Ds;
    private Type2D type2D;

    /**
     * default constructor
     */
    public ScatterObject2D() {
    }

    // Sets the key and the four scalars. observation, type2D and scatter2Ds stay null, so calling
    // getScatter2Ds on an object built this way returns null, not an empty set.
    public ScatterObject2D(ScatterObject2DPK compId, int observationDate, int observationTime, short observationType, int duration) {
        this.compId = compId;
        this.observationDate = observationDate;
        this.observationTime = observationTime;
        this.observationType = observationType;
        this.duration = duration;
    }

    // The embedded id on this getter gives the class property access, so the association
    // annotations below are read from getters.
    @Override
    @EmbeddedId
    public ScatterObject2DPK getCompId() {
        return this.compId;
    }

    @Override
    public void setCompId(ScatterObject2DPK compId) {
        this.compId = compId;
    }

    // Although not a key field, this value, observationTime and observationType supply three of
    // the six join columns to Observation.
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

    public short getObservationType() {
        return this.observationType;
    }

    public void setObservationType(short observationType) {
        this.observationType = observationType;
    }

    public int getDuration() {
        return this.duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    // Lazy many-to-one on six columns. The first three share names with key fields, and the last
    // three share names with this class's own observationDate, observationTime and observationType
    // properties. Both sides therefore map the same columns, and the values held in each need to
    // agree.
    @ManyToOne(fetch = FetchType.LAZY)
    @MapsId("compId")
    @JoinColumns({
        @JoinColumn(
                name = "nation",
                referencedColumnName = "nation"),
        @JoinColumn(
                name = "platform",
                referencedColumnName = "platform"),
        @JoinColumn(
                name = "survey",
                referencedColumnName = "survey"),
        @JoinColumn(
                name = "observationDate",
                referencedColumnName = "observationDate"),
        @JoinColumn(
                name = "observationTime",
                referencedColumnName = "observationTime"),
        @JoinColumn(
                name = "observationType",
                referencedColumnName = "observationType")})
    public Observation getObservation() {
        return this.observation;
    }

    public void setObservation(Observation observation) {
        this.observation = observation;
    }

    // Inverse side, resolved through the property name scatterObject2D in Scatter2D. Adding to or
    // removing from this set alone does not set the foreign key. Membership depends on
    // Scatter2D.hashCode, which changes whenever a member's key or scalar properties change.
    @OneToMany(mappedBy = "scatterObject2D")
    public Set<Scatter2D> getScatter2Ds() {
        return this.scatter2Ds;
    }

    public void setScatter2Ds(Set<Scatter2D> scatter2Ds) {
        this.scatter2Ds = scatter2Ds;
    }

    // Lazy many-to-one joined on the single type2D column, which has the same name as the type2D
    // field of the embedded key.
    @MapsId("compId")
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
        @JoinColumn(
                name = "type2D",
                referencedColumnName = "type2D")})
    public Type2D getType2D() {
        return this.type2D;
    }

    // Updates only the reference, not the type2D value held in compId.
    public void setType2D(Type2D type2D) {
        this.type2D = type2D;
    }

    @Override
    public String toString() {
        // Associations are left out, so printing never loads the observation, the type or the set.
        return "ScatterObject2D{" + "compId=" + compId + ", observationDate=" + observationDate + ", observationTime=" + observationTime + ", observationType=" + observationType + ", duration=" + duration + '}';
    }

    @Override
    @SuppressWarnings({"EqualsWhichDoesntCheckParameterClass", "EqualsAndHashcode"})
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        // The int and short fields are boxed by Objects.equals and compare like ==. Two null keys
        // count as equal, and a null argument fails the instanceof test.
        return (o instanceof ScatterObject2D && (Objects.equals(compId, ((ScatterObject2D) o).compId)
                && Objects.equals(observationDate, ((ScatterObject2D) o).observationDate)
                && Objects.equals(observationTime, ((ScatterObject2D) o).observationTime)
                && Objects.equals(observationType, ((ScatterObject2D) o).observationType)
                && Objects.equals(duration, ((ScatterObject2D) o).duration)));
    }

    @Override
    public int hashCode() {
        // A null key contributes 0. The four scalars then follow with the multiplier 31 in the
        // same order as equals.
        int hash = Objects.hashCode(this.compId);
        hash = 31 * hash + this.observationDate;
        hash = 31 * hash + this.observationTime;
        hash = 31 * hash + this.observationType;
        hash = 31 * hash + this.duration;
        return hash;
    }
}
