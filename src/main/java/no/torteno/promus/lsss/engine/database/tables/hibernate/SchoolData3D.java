package no.torteno.promus.lsss.engine.database.tables.hibernate;

import jakarta.persistence.EmbeddedId;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.JoinColumns;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.MapsId;

import java.util.Objects;

import no.torteno.lsss.database.tables.hibernate.BaseSurveyObject;
import no.torteno.tools.database.ColumnOrder;

import org.jspecify.annotations.Nullable;

/**
 * The Class SchoolData3D.
 *
 * <p>
 * Bean: SchoolData3D</p>
 * <p>
 * The class maps its table using Bean structure with Hibernate
 * annotation within Java.</p>
 */
@Entity
@ColumnOrder({"nation", "platform", "survey", "object3D", "schoolObjectType3D",
    "frequencyRef", "sequence", "observationDate", "observationTime", "frequencyMin",
    "frequencyMax", "svMean", "svSdev", "svV"})
public class SchoolData3D implements BaseSurveyObject<SchoolData3DPK> {

    /**
     * The composite Id.
     *
     * @see SchoolData3DPK
     */
    private SchoolData3DPK compId;

    /**
     * Observation date.
     */
    private int observationDate;

    /**
     * Observation time.
     */
    private int observationTime;

    /**
     * Frequency min reference.
     */
    private int frequencyMin;

    /**
     * Frequency max reference.
     */
    private int frequencyMax;

    /**
     * Volume backscattering coefficient, total of all scatterer.
     */
    private float svV;

    /**
     * Volume backscattering coefficient: mean value.
     */
    private float svMean;

    /**
     * Volume backscattering coefficient: standard deviation.
     */
    private float svSdev;

    /**
     * SchoolMorphology3D bean mapped to this ManyToOne relation.
     *
     * @see SchoolMorphology3D
     */
    private SchoolMorphology3D schoolMorphology3D;

    /**
     * Required by Hibernate.
     */
    public SchoolData3D() {
    }

    /**
     * Full constructor with all required attributes.
     *
     * @param compId Composite Id.
     * @param observationDate Observation date.
     * @param observationTime Observation time.
     * @param frequencyMin Frequency min reference.
     * @param frequencyMax Frequency max reference.
     * @param svV Volume backscattering coefficient, total of all scatterer.
     * @param svMean Volume backscattering coefficient: mean value.
     * @param svSdev Volume backscattering coefficient: standard deviation.
     */
    public SchoolData3D(SchoolData3DPK compId, int observationDate, int observationTime, int frequencyMin, int frequencyMax, float svV, float svMean, float svSdev) {
        // Values are stored unchecked: nothing here requires frequencyMin to be at most
        // frequencyMax, or svSdev to be non-negative. The four ints are interchangeable by type,
        // and so are the three floats, so a swapped argument compiles. Note that svV comes before
        // svMean and svSdev here.
        this.compId = compId;
        this.observationDate = observationDate;
        this.observationTime = observationTime;
        this.frequencyMin = frequencyMin;
        this.frequencyMax = frequencyMax;
        this.svV = svV;
        this.svMean = svMean;
        this.svSdev = svSdev;
    }

    // frequencyRef is part of this key, so one morphology row can have several data rows, one for
    // each frequency reference.
    @Override
    @EmbeddedId
    public SchoolData3DPK getCompId() {
        return compId;
    }

    @Override
    public void setCompId(SchoolData3DPK compId) {
        this.compId = compId;
    }

    /**
     * Get the observation date.
     *
     * @return The observation date.
     */
    public int getObservationDate() {
        return observationDate;
    }

    public void setObservationDate(int observationDate) {
        this.observationDate = observationDate;
    }

    /**
     * Get the observation time.
     *
     * @return The observation time.
     */
    public int getObservationTime() {
        return observationTime;
    }

    public void setObservationTime(int observationTime) {
        this.observationTime = observationTime;
    }

    /**
     * Get the observation frequency min.
     *
     * @return The observation frequency min.
     */
    public int getFrequencyMin() {
        return frequencyMin;
    }

    public void setFrequencyMin(int frequencyMin) {
        this.frequencyMin = frequencyMin;
    }

    /**
     * Get the observation frequency max.
     *
     * @return The observation frequency max.
     */
    public int getFrequencyMax() {
        return frequencyMax;
    }

    public void setFrequencyMax(int frequencyMax) {
        this.frequencyMax = frequencyMax;
    }

    /**
     * Get the Volume backscattering coefficient, total of all scatterer.
     *
     * @return The Volume backscattering coefficient, total of all scatterer.
     */
    public float getSvV() {
        return svV;
    }

    public void setSvV(float svV) {
        this.svV = svV;
    }

    /**
     * Get the Volume backscattering coefficient: mean value.
     *
     * @return The Volume backscattering coefficient: mean value of backscatter.
     */
    public float getSvMean() {
        return svMean;
    }

    public void setSvMean(float svMean) {
        this.svMean = svMean;
    }

    /**
     * Get the Volume backscattering coefficient: standard deviation.
     *
     * @return The Volume backscattering coefficient: standard deviation of
     * backscatter coefficient.
     */
    public float getSvSdev() {
        return svSdev;
    }

    public void setSvSdev(float svSdev) {
        this.svSdev = svSdev;
    }

    // Six of the seven key columns join to the morphology row, and frequencyRef is left out. The
    // relation is resolved from the key itself, so setSchoolMorphology3D does not change compId.
    @ManyToOne(fetch = FetchType.LAZY)
    @MapsId("compId")
    @JoinColumns({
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

    // Equality covers every measured value as well as the key. Floats are compared by bit pattern,
    // so NaN equals NaN and 0.0 differs from -0.0. The lazy morphology relation is not touched, so
    // comparing never loads it.
    @Override
    public boolean equals(@Nullable Object o) {
        // If the object is compared with itself then return true
        if (this == o) {
            return true;
        }

        /* Check if o is an instance of SchoolData3D or not
           "null instanceof [type]" also returns false */
        if (!(o instanceof SchoolData3D)) {
            return false;
        }

        // typecast o to SchoolData3D so that we can compare data members
        SchoolData3D other = (SchoolData3D) o;

        // Compare the data members and return accordingly 
        return (Objects.equals(this.compId, other.compId)
                && this.observationDate == other.observationDate
                && this.observationTime == other.observationTime
                && this.frequencyMin == other.frequencyMin
                && this.frequencyMax == other.frequencyMax
                && Float.floatToIntBits(this.svV) == Float.floatToIntBits(other.svV)
                && Float.floatToIntBits(this.svMean) == Float.floatToIntBits(other.svMean)
                && Float.floatToIntBits(this.svSdev) == Float.floatToIntBits(other.svSdev));
    }

    // This mixes the same eight fields equals compares. Any setter changes the hash, so do not
    // modify an instance while it is held in a hash-based collection.
    @Override
    public int hashCode() {
        int result = 0;
        result = 31 * result + Objects.hashCode(this.compId);
        result = 31 * result + this.observationDate;
        result = 31 * result + this.observationTime;
        result = 31 * result + this.frequencyMin;
        result = 31 * result + this.frequencyMax;
        result = 31 * result + Float.floatToIntBits(this.svV);
        result = 31 * result + Float.floatToIntBits(this.svMean);
        result = 31 * result + Float.floatToIntBits(this.svSdev);
        return result;
    }

    @Override
    public String toString() {
        // Only plain fields are printed. Logging an instance therefore never initializes the lazy
        // morphology proxy.
        return "SchoolData3D{" + "compId=" + compId
                + ", observationDate=" + observationDate
                + ", observationTime=" + observationTime
                + ", frequencyMin=" + frequencyMin
                + ", frequencyMax=" + frequencyMax
                + ", svV=" + svV
                + ", svMean=" + svMean
                + ", svSdev=" + svSdev
                + '}';
    }

}
