/*
 * Records one position observation for a SchoolMorphology3D row and uses that row's
 * SchoolMorphology3DPK as its own key. getSchoolMorphology3D owns the one-to-one link and joins on
 * all six key columns; SchoolMorphology3D only mirrors the link and cascades its removal here.
 * Scalar values come in through the constructor or setters, with property access because
 * @EmbeddedId sits on the getter.
 */
package no.torteno.promus.lsss.engine.database.tables.hibernate;

import jakarta.persistence.EmbeddedId;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.JoinColumns;
import jakarta.persistence.MapsId;
import jakarta.persistence.OneToOne;

import java.util.Objects;

import no.torteno.lsss.database.tables.hibernate.BaseSurveyObject;
import no.torteno.tools.database.ColumnOrder;

import org.jspecify.annotations.Nullable;

/**
 * Bean class representing a single SchoolPosition3D object to be used stored to the database.
 *
 *
 */
@Entity
@ColumnOrder({
    "nation", "platform", "survey",
    "object3D", "schoolObjectType3D", "sequence",
    "observationDate", "observationTime", "schoolLatitude",
    "schoolLongitude", "schoolDepth", "distanceToVessel"
})
public class SchoolPosition3D implements BaseSurveyObject<SchoolMorphology3DPK> {

    // Holds the same six values as the parent morphology row's key. The parent is found through
    // these columns, so the position row always refers to the morphology row its key names.
    private SchoolMorphology3DPK compId;
    // Kept separately from the parent's observationDate and observationTime; nothing here keeps
    // the two copies equal.
    private int observationDate;
    private int observationTime;
    private float schoolLatitude;
    private float schoolLongitude;
    private float schoolDepth;
    private float distanceToVessel;

    // Back-link to the owning morphology row. No constructor sets it, so it stays null until
    // setSchoolMorphology3D is called.
    private SchoolMorphology3D schoolMorphology3D;

    // Lets JPA create the entity before filling it through the setters; all fields start at 0,
    // 0.0f or null.
    public SchoolPosition3D() {
    }

    // Sets the key and scalars only. The parent link must be set afterwards wherever the
    // association is needed.
    public SchoolPosition3D(SchoolMorphology3DPK compId, int observationDate, int observationTime, float schoolLatitude, float schoolLongitude, float schoolDepth, float distanceToVessel) {
        this.compId = compId;
        this.observationDate = observationDate;
        this.observationTime = observationTime;
        this.schoolLatitude = schoolLatitude;
        this.schoolLongitude = schoolLongitude;
        this.schoolDepth = schoolDepth;
        this.distanceToVessel = distanceToVessel;
    }

    // The @EmbeddedId on this getter fixes property access, so mapping annotations added later
    // belong on getters too.
    @Override
    @EmbeddedId
    public SchoolMorphology3DPK getCompId() {
        return compId;
    }

    @Override
    public void setCompId(SchoolMorphology3DPK compId) {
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

    public float getSchoolLatitude() {
        return schoolLatitude;
    }

    public void setSchoolLatitude(float schoolLatitude) {
        this.schoolLatitude = schoolLatitude;
    }

    public float getSchoolLongitude() {
        return schoolLongitude;
    }

    public void setSchoolLongitude(float schoolLongitude) {
        this.schoolLongitude = schoolLongitude;
    }

    public float getSchoolDepth() {
        return schoolDepth;
    }

    public void setSchoolDepth(float schoolDepth) {
        this.schoolDepth = schoolDepth;
    }

    public float getDistanceToVessel() {
        return distanceToVessel;
    }

    public void setDistanceToVessel(float distanceToVessel) {
        this.distanceToVessel = distanceToVessel;
    }

    // Lazy owning side: its six join columns are exactly the key columns, so the foreign key and
    // the primary key carry the same values.
    @OneToOne(fetch = FetchType.LAZY)
    @MapsId("compId")
    @JoinColumns(value = {
        @JoinColumn(name = "nation", referencedColumnName = "nation"),
        @JoinColumn(name = "platform", referencedColumnName = "platform"),
        @JoinColumn(name = "survey", referencedColumnName = "survey"),
        @JoinColumn(name = "object3D", referencedColumnName = "object3D"),
        @JoinColumn(name = "schoolObjectType3D", referencedColumnName = "schoolObjectType3D"),
        @JoinColumn(name = "sequence", referencedColumnName = "sequence")
    })
    public SchoolMorphology3D getSchoolMorphology3D() {
        return schoolMorphology3D;
    }

    public void setSchoolMorphology3D(SchoolMorphology3D schoolMorphology3D) {
        this.schoolMorphology3D = schoolMorphology3D;
    }

    // Compares the key via Objects.equals, the ints with ==, and the floats by bit pattern (NaN
    // equals NaN, 0.0f differs from -0.0f). The parent link is never compared.
    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SchoolPosition3D)) {
            return false;
        }
        SchoolPosition3D other = (SchoolPosition3D) obj;
        return Objects.equals(this.compId, other.compId)
                && this.observationDate == other.observationDate
                && this.observationTime == other.observationTime
                && Float.floatToIntBits(this.schoolLatitude) == Float.floatToIntBits(other.schoolLatitude)
                && Float.floatToIntBits(this.schoolLongitude) == Float.floatToIntBits(other.schoolLongitude)
                && Float.floatToIntBits(this.schoolDepth) == Float.floatToIntBits(other.schoolDepth)
                && Float.floatToIntBits(this.distanceToVessel) == Float.floatToIntBits(other.distanceToVessel);
    }

    // Follows the same field order and rules as equals, starting from 0 when compId is null. For
    // compId null, date 20 and time 5, the first steps give 0, 20, then 625.
    @Override
    public int hashCode() {
        int hash = Objects.hashCode(this.compId);
        hash = 31 * hash + this.observationDate;
        hash = 31 * hash + this.observationTime;
        hash = 31 * hash + Float.floatToIntBits(this.schoolLatitude);
        hash = 31 * hash + Float.floatToIntBits(this.schoolLongitude);
        hash = 31 * hash + Float.floatToIntBits(this.schoolDepth);
        hash = 31 * hash + Float.floatToIntBits(this.distanceToVessel);
        return hash;
    }

    // Leaves out the parent link, so printing neither loads it nor recurses back through
    // SchoolMorphology3D.
    @Override
    public String toString() {
        return "SchoolPosition3D{"
                + "compId=" + compId
                + ", observationDate=" + observationDate
                + ", observationTime=" + observationTime
                + ", schoolLatitude=" + schoolLatitude
                + ", schoolLongitude=" + schoolLongitude
                + ", schoolDepth=" + schoolDepth
                + ", distanceToVessel=" + distanceToVessel
                + '}';
    }

}
