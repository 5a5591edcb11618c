/*
 * Maps one detected 3D object: an embedded key, its observation date, time, type and duration, and
 * links to related tables. The object points lazily to its Observation through six join columns
 * shared with the key and, by name, with its own date, time and type properties. The Set
 * associations are inverse sides owned by a scatterObject3D property on SchoolDetect3D,
 * SchoolMorphology3D, SchoolCategory3D and Scatter3D. Removing this entity through JPA cascades to
 * the school detection, morphology and category rows but not to Scatter3D rows. equals, hashCode
 * and toString use only the key and the four scalars, so they never load an association.
 */
package no.torteno.promus.lsss.engine.database.tables.hibernate;

import jakarta.persistence.CascadeType;
import jakarta.persistence.EmbeddedId;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.JoinColumns;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.MapsId;
import jakarta.persistence.OneToMany;
import jakarta.persistence.OneToOne;

import java.util.Objects;
import java.util.Set;

import no.torteno.lsss.database.tables.hibernate.BaseObservationTimeContainer;
import no.torteno.lsss.database.tables.hibernate.BaseSurveyObject;
import no.torteno.lsss.database.tables.hibernate.Observation;
import no.torteno.tools.database.ColumnOrder;

import org.jspecify.annotations.Nullable;

@Entity
@ColumnOrder({"nation", "platform", "survey", "object3D", "observationDate",
  "observationTime", "observationType", "duration"})
public class ScatterObject3D
  implements BaseObservationTimeContainer, BaseSurveyObject<ScatterObject3DPK> {

  // Embedded key; @MapsId on getObservation ties part of it to the Observation link.
  private ScatterObject3DPK compId;
  // The same column name appears among the Observation join columns.
  private int observationDate;
  // Also named by an Observation join column.
  private int observationTime;
  // Also named by an Observation join column.
  private short observationType;
  private int duration;

  private Observation observation;

  // Inverse one-to-one side, owned by SchoolDetect3D; setting it here alone does not change the
  // database link.
  private SchoolDetect3D schoolDetect3D;
  private Set<SchoolMorphology3D> schoolMorphology3D;
  private Set<SchoolCategory3D> schoolCategory3D;
  // Inverse side of Scatter3D.getScatterObject3D, with no cascade.
  private Set<Scatter3D> scatter3Ds;

  public ScatterObject3D() {
  }

  // Leaves observation, schoolDetect3D and all three sets null, so callers reading the sets of a
  // freshly built object must handle null.
  public ScatterObject3D(ScatterObject3DPK compId,
                         int observationDate, int observationTime,
                         short observationType, int duration) {
    this.compId = compId;
    this.observationDate = observationDate;
    this.observationTime = observationTime;
    this.observationType = observationType;
    this.duration = duration;
  }

  // Delegates the scalar fields to the five-argument constructor, then keeps the given sets by
  // reference; scatter3Ds stays null.
  public ScatterObject3D(ScatterObject3DPK compId, int observationDate, int observationTime, short observationType,
                         int duration, @Nullable Observation observation, @Nullable SchoolDetect3D schoolDetect3D,
                         @Nullable Set<SchoolMorphology3D> schoolMorphology3D,
                         @Nullable Set<SchoolCategory3D> schoolCategory3D) {
    this(compId, observationDate, observationTime, observationType, duration);
    this.observation = observation;
    this.schoolDetect3D = schoolDetect3D;
    this.schoolMorphology3D = schoolMorphology3D;
    this.schoolCategory3D = schoolCategory3D;
  }

  // @EmbeddedId on the getter selects property access for this entity.
  @Override
  @EmbeddedId
  public ScatterObject3DPK getCompId() {
    return compId;
  }

  @Override
  public void setCompId(ScatterObject3DPK compId) {
    this.compId = compId;
  }

  public int getObservationDate() {
    return observationDate;
  }

  public void setObservationDate(int observationDate) {
    this.observationDate = observationDate;
  }

  public int getObservationTime() {
    return observationTime;
  }

  public void setObservationTime(int observationTime) {
    this.observationTime = observationTime;
  }

  public short getObservationType() {
    return observationType;
  }

  public void setObservationType(short observationType) {
    this.observationType = observationType;
  }

  public int getDuration() {
    return duration;
  }

  public void setDuration(int duration) {
    this.duration = duration;
  }

  // Loaded lazily. @MapsId ties this link to the embedded id, and the six join columns include
  // observationDate, observationTime and observationType, which are also the column names of this
  // entity's own properties, so both must hold the same values for a row to point at its
  // Observation.
  @ManyToOne(fetch = FetchType.LAZY)
  @MapsId("compId")
  @JoinColumns({
    @JoinColumn(name = "nation", referencedColumnName = "nation"),
    @JoinColumn(name = "platform", referencedColumnName = "platform"),
    @JoinColumn(name = "survey", referencedColumnName = "survey"),
    @JoinColumn(name = "observationDate", referencedColumnName = "observationDate"),
    @JoinColumn(name = "observationTime", referencedColumnName = "observationTime"),
    @JoinColumn(name = "observationType", referencedColumnName = "observationType")
  })
  public Observation getObservation() {
    return observation;
  }

  // Does not update compId or the scalar fields; a caller changing the observation keeps them
  // aligned itself.
  public void setObservation(Observation observation) {
    this.observation = observation;
  }

  // Inverse side; removing this entity through JPA also removes the linked SchoolDetect3D.
  @OneToOne(mappedBy = "scatterObject3D", cascade = CascadeType.REMOVE)
  public SchoolDetect3D getSchoolDetect3D() {
    return schoolDetect3D;
  }

  public void setSchoolDetect3D(SchoolDetect3D schoolDetect3D) {
    this.schoolDetect3D = schoolDetect3D;
  }

  // Removing this entity also removes every SchoolMorphology3D in the set.
  @OneToMany(mappedBy = "scatterObject3D", cascade = CascadeType.REMOVE)
  public Set<SchoolMorphology3D> getSchoolMorphology3D() {
    return schoolMorphology3D;
  }

  public void setSchoolMorphology3D(Set<SchoolMorphology3D> schoolMorphology3D) {
    this.schoolMorphology3D = schoolMorphology3D;
  }

  // Removing this entity also removes every SchoolCategory3D in the set.
  @OneToMany(mappedBy = "scatterObject3D", cascade = CascadeType.REMOVE)
  public Set<SchoolCategory3D> getSchoolCategory3D() {
    return schoolCategory3D;
  }

  public void setSchoolCategory3D(Set<SchoolCategory3D> schoolCategory3D) {
    this.schoolCategory3D = schoolCategory3D;
  }

  // No cascade: removing this entity leaves its Scatter3D rows for the caller to handle.
  @OneToMany(mappedBy = "scatterObject3D")
  public Set<Scatter3D> getScatter3Ds() {
    return scatter3Ds;
  }

  public void setScatter3Ds(Set<Scatter3D> scatter3Ds) {
    this.scatter3Ds = scatter3Ds;
  }

  @Override
  public boolean equals(@Nullable Object o) {
    if (this == o) {
      return true;
    }
    // Associations are left out, so comparing two objects never triggers a lazy load.
    return o instanceof ScatterObject3D that
        && (Objects.equals(compId, that.compId)
        && observationDate == that.observationDate
        && observationTime == that.observationTime
        && observationType == that.observationType
        && duration == that.duration);
  }

  @Override
  public int hashCode() {
    // Example: a null key, observationDate 1 and every other value 0 gives 31 * 31 * 31 = 29791.
    return 31 * (31 * (31 * (31 * Objects.hashCode(compId) + observationDate) + observationTime) + observationType) + duration;
  }

  @Override
  public String toString() {
    // Prints only the key and scalars, so an object can be printed after its session has closed
    // without touching lazy links.
    return "ScatterObject3D{" + "compId=" + compId + ", observationDate=" + observationDate + ", observationTime=" + observationTime + ", observationType=" + observationType + ", duration=" + duration + '}';
  }

}
