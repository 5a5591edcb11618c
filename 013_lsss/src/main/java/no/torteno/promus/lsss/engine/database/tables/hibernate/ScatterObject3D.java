/*
 * Persisted class for one object identified by a ScatterObject3DPK. It carries observation date,
 * time, type and duration, plus links to an Observation, a SchoolDetect3D and sets of
 * SchoolMorphology3D, SchoolCategory3D and Scatter3D rows. Only the key and the four scalar fields
 * are compared by equals, hashed or printed. The associations are held by reference and set
 * separately through their setters or the full constructor. Because the id annotation sits on the
 * getter, mapped values go through getters and setters.
 */
package no.torteno.promus.lsss.engine.database.tables.hibernate;

import jakarta.persistence.EmbeddedId;

import java.util.Objects;
import java.util.Set;

import no.torteno.lsss.database.tables.hibernate.BaseObservationTimeContainer;
import no.torteno.lsss.database.tables.hibernate.BaseSurveyObject;
import no.torteno.lsss.database.tables.hibernate.Observation;

import org.jspecify.annotations.Nullable;

@SuppressWarnings("unused")
public class ScatterObject3D implements BaseObservationTimeContainer, BaseSurveyObject<ScatterObject3DPK> {

    /**
     * This is the first term of equals and hashCode, so replacing or mutating it while the object
     * sits in a hash set strands it under its old hash.
     */
    private ScatterObject3DPK compId;
    private int observationDate;
    private int observationTime;
    private short observationType;
    private int duration;
    private Observation observation;
    private SchoolDetect3D schoolDetect3D;
    private Set<SchoolMorphology3D> schoolMorphology3D;
    private Set<SchoolCategory3D> schoolCategory3D;
    /**
     * No constructor sets this field, so it stays null until setScatter3Ds is called.
     */
    private Set<Scatter3D> scatter3Ds;

    /**
     * JPA needs this no-argument constructor; all fields start at zero or null.
     */
    public ScatterObject3D() {
    }

    /**
     * Each argument is stored by reference, so the passed sets are shared with the caller rather
     * than copied. scatter3Ds is not among the arguments and stays null.
     */
    public ScatterObject3D(final ScatterObject3DPK compId, final int observationDate, final int observationTime, final short observationType, final int duration, final @Nullable Observation observation, final @Nullable SchoolDetect3D schoolDetect3D, final @Nullable Set<SchoolMorphology3D> schoolMorphology3D, final @Nullable Set<SchoolCategory3D> schoolCategory3D) {
        this.compId = compId;
        this.observationDate = observationDate;
        this.observationTime = observationTime;
        this.observationType = observationType;
        this.duration = duration;
        this.observation = observation;
        this.schoolDetect3D = schoolDetect3D;
        this.schoolMorphology3D = schoolMorphology3D;
        this.schoolCategory3D = schoolCategory3D;
    }

    /**
     * Copies only the key and the four scalar fields, and shares the key object with src. All
     * association fields of the new object stay null. Since equals compares only those five
     * fields, the copy is equal to src.
     */
    public ScatterObject3D(final ScatterObject3D src) {
        this.compId = src.compId;
        this.observationDate = src.observationDate;
        this.observationTime = src.observationTime;
        this.observationType = src.observationType;
        this.duration = src.duration;
    }

    @EmbeddedId
    @Override
    public ScatterObject3DPK getCompId() {
        return this.compId;
    }

    @Override
    public void setCompId(final ScatterObject3DPK compId) {
        this.compId = compId;
    }

    public int getObservationDate() {
        return this.observationDate;
    }

    public void setObservationDate(final int observationDate) {
        this.observationDate = observationDate;
    }

    public int getObservationTime() {
        return this.observationTime;
    }

    public void setObservationTime(final int observationTime) {
        this.observationTime = observationTime;
    }

    public short getObservationType() {
        return this.observationType;
    }

    public void setObservationType(final short observationType) {
        this.observationType = observationType;
    }

    public int getDuration() {
        return this.duration;
    }

    public void setDuration(final int duration) {
        this.duration = duration;
    }

    public Observation getObservation() {
        return this.observation;
    }

    public void setObservation(final Observation observation) {
        this.observation = observation;
    }

    public SchoolDetect3D getSchoolDetect3D() {
        return this.schoolDetect3D;
    }

    public void setSchoolDetect3D(final SchoolDetect3D schoolDetect3D) {
        this.schoolDetect3D = schoolDetect3D;
    }

    public Set<SchoolMorphology3D> getSchoolMorphology3D() {
        return this.schoolMorphology3D;
    }

    public void setSchoolMorphology3D(final Set<SchoolMorphology3D> schoolMorphology3D) {
        this.schoolMorphology3D = schoolMorphology3D;
    }

    public Set<SchoolCategory3D> getSchoolCategory3D() {
        return this.schoolCategory3D;
    }

    public void setSchoolCategory3D(final Set<SchoolCategory3D> schoolCategory3D) {
        this.schoolCategory3D = schoolCategory3D;
    }

    public Set<Scatter3D> getScatter3Ds() {
        return this.scatter3Ds;
    }

    public void setScatter3Ds(final Set<Scatter3D> scatter3Ds) {
        this.scatter3Ds = scatter3Ds;
    }

    @Override
    public boolean equals(final @Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof final ScatterObject3D that)) {
            return false;
        }
        // Association fields are left out, so two instances with the same key and scalars are
        // equal whatever their linked objects or sets hold. Comparing never reads the collections.
        return Objects.equals(this.compId, that.compId)
                && observationDate == that.observationDate
                && observationTime == that.observationTime
                && observationType == that.observationType
                && duration == that.duration;
    }

    @Override
    public int hashCode() {
        // Example: key hash 10, date 1, time 2, type 3 and duration 4 give 311, then 9643, then
        // 298936, and finally 9267020.
        int result = Objects.hashCode(this.compId);
        result = 31 * result + this.observationDate;
        result = 31 * result + this.observationTime;
        result = 31 * result + this.observationType;
        result = 31 * result + this.duration;
        return result;
    }

    @Override
    public String toString() {
        // Prints the key and scalars only, leaving out every association.
        return "ScatterObject3D{"
                + "compId=" + compId
                + ", observationDate=" + observationDate
                + ", observationTime=" + observationTime
                + ", observationType=" + observationType
                + ", duration=" + duration
                + '}';
    }

}
