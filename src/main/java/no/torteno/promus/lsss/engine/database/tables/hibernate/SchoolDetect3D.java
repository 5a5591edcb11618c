package no.torteno.promus.lsss.engine.database.tables.hibernate;

import jakarta.persistence.EmbeddedId;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.JoinColumns;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.MapsId;
import jakarta.persistence.OneToOne;

import java.util.Objects;

import no.torteno.lsss.database.tables.hibernate.BaseSurveyObject;
import no.torteno.tools.database.ColumnOrder;

import org.jspecify.annotations.Nullable;

/**
 * The Class SchoolDetect3D.
 *
 * <p>
 * Bean: SchoolDetect3D</p>
 * <p>
 * The class maps its table using Bean structure with Hibernate
 * annotation within Java.</p>
 */
@Entity
@ColumnOrder({"nation", "platform", "survey", "object3D", "manuallyCorrected",
    "detectionThresholdMin", "detectionThresholdMax", "schoolGrowCode", "preprocessCode"})
public class SchoolDetect3D implements BaseSurveyObject<ScatterObject3DPK> {

    /**
     * The composite Id.
     *
     * @see ScatterObject3DPK
     */
    private ScatterObject3DPK compId;
    /**
     * Referencing foreign key for SchoolGrow3D.
     */
    private int schoolGrowCode;
    /**
     * Referencing foreign key for Preprocess3D.
     */
    private int preprocessCode;
    /**
     * Detection threshold min.
     */
    private float detectionThresholdMin;
    /**
     * Detection threshold max.
     */
    private float detectionThresholdMax;
    /**
     * Flag if the school is manually corrected.
     */
    private short manuallyCorrected;

    /**
     * ScatterObject3D bean mapped to this OneToOne relation.
     *
     * @see ScatterObject3D
     */
    private ScatterObject3D scatterObject3D;

    /**
     * SchoolGrow3D bean mapped to this ManyToOne relation.
     *
     * @see SchoolGrow3D
     */
    private SchoolGrow3D schoolGrow3D;

    /**
     * Preprocess3D bean mapped to this ManyToOne relation.
     *
     * @see Preprocess3D
     */
    private Preprocess3D preprocess3D;

    /**
     * Required by Hibernate.
     */
    public SchoolDetect3D() {
    }

    /**
     * Full constructor with all required attributes.
     *
     * @param compId Composite Id.
     * @param detectionThresholdMin Detection min threshold used.
     * @param detectionThresholdMax Detection max threshold used.
     * @param manuallyCorrected Flag indicating that the school has been
     * manually corrected.
     * @param schoolGrowCode Referencing foreign key for SchoolGrow3D.
     * @param preprocessCode Referencing foreign key for Preprocess3D.
     */
    public SchoolDetect3D(ScatterObject3DPK compId,
            float detectionThresholdMin,
            float detectionThresholdMax,
            short manuallyCorrected,
            int schoolGrowCode,
            int preprocessCode) {
        // The parameter order differs from the field order. schoolGrowCode and preprocessCode are
        // adjacent ints, and the two thresholds are adjacent floats, so a swap within either pair
        // compiles. No ordering between the two thresholds is checked.
        this.compId = compId;
        this.schoolGrowCode = schoolGrowCode;
        this.preprocessCode = preprocessCode;
        this.detectionThresholdMin = detectionThresholdMin;
        this.detectionThresholdMax = detectionThresholdMax;
        this.manuallyCorrected = manuallyCorrected;
    }

    // The key type is shared with the scatter object, so a detection row is addressed by the same
    // four values as the object it describes.
    @Override
    @EmbeddedId
    public ScatterObject3DPK getCompId() {
        return compId;
    }

    @Override
    public void setCompId(ScatterObject3DPK compId) {
        this.compId = compId;
    }

    /**
     * Get the SchoolGrow3D composite Id.
     *
     * @return The SchoolGrow3D Id.
     */
    public int getSchoolGrowCode() {
        return schoolGrowCode;
    }

    public void setSchoolGrowCode(int schoolGrowCode) {
        this.schoolGrowCode = schoolGrowCode;
    }

    /**
     * Get the Preprocess3D composite Id.
     *
     * @return The Preprocess3D Id.
     */
    public int getPreprocessCode() {
        return preprocessCode;
    }

    public void setPreprocessCode(int preprocessCode) {
        this.preprocessCode = preprocessCode;
    }

    public float getDetectionThresholdMin() {
        return detectionThresholdMin;
    }

    public void setDetectionThresholdMin(float detectionThresholdMin) {
        this.detectionThresholdMin = detectionThresholdMin;
    }

    public float getDetectionThresholdMax() {
        return detectionThresholdMax;
    }

    public void setDetectionThresholdMax(float detectionThresholdMax) {
        this.detectionThresholdMax = detectionThresholdMax;
    }

    /**
     * Get the flag indicating if the school has been manually corrected.
     *
     * @return The manually corrected flag.
     */
    public short getManuallyCorrected() {
        return manuallyCorrected;
    }

    public void setManuallyCorrected(short manuallyCorrected) {
        this.manuallyCorrected = manuallyCorrected;
    }

    // This is one-to-one on the full key, so there is at most one detection row for each scatter
    // object.
    @OneToOne(fetch = FetchType.LAZY)
    @MapsId("compId")
    @JoinColumns({
        @JoinColumn(name = "nation", referencedColumnName = "nation"),
        @JoinColumn(name = "platform", referencedColumnName = "platform"),
        @JoinColumn(name = "survey", referencedColumnName = "survey"),
        @JoinColumn(name = "object3D", referencedColumnName = "object3D")
    })
    public ScatterObject3D getScatterObject3D() {
        return scatterObject3D;
    }

    public void setScatterObject3D(ScatterObject3D scatterObject3D) {
        this.scatterObject3D = scatterObject3D;
    }

    // The grow settings are found by this row's nation, platform and survey plus schoolGrowCode,
    // so a grow code only has meaning within its survey. The plain schoolGrowCode field maps the
    // same column. Setting one of the two does not update the other.
    @ManyToOne(fetch = FetchType.LAZY)
    @MapsId("compId")
    @JoinColumns({
        @JoinColumn(name = "nation", referencedColumnName = "nation"),
        @JoinColumn(name = "platform", referencedColumnName = "platform"),
        @JoinColumn(name = "survey", referencedColumnName = "survey"),
        @JoinColumn(name = "schoolGrowCode", referencedColumnName = "schoolGrowCode")
    })
    public SchoolGrow3D getSchoolGrow3D() {
        return schoolGrow3D;
    }

    public void setSchoolGrow3D(SchoolGrow3D schoolGrow3D) {
        this.schoolGrow3D = schoolGrow3D;
    }

    // As with the grow settings, a preprocess code is matched within its nation, platform and
    // survey. Neither preprocessCode nor this relation updates the other.
    @ManyToOne(fetch = FetchType.LAZY)
    @MapsId("compId")
    @JoinColumns({
        @JoinColumn(name = "nation", referencedColumnName = "nation"),
        @JoinColumn(name = "platform", referencedColumnName = "platform"),
        @JoinColumn(name = "survey", referencedColumnName = "survey"),
        @JoinColumn(name = "preprocessCode", referencedColumnName = "preprocessCode"),})
    public Preprocess3D getPreprocess3D() {
        return preprocess3D;
    }

    public void setPreprocess3D(Preprocess3D preprocess3D) {
        this.preprocess3D = preprocess3D;
    }

    // Equality uses the raw codes rather than the related objects, so comparing instances never
    // loads the lazy relations. Floats are compared by bit pattern.
    @Override
    public boolean equals(@Nullable Object o) {
        // If the object is compared with itself then return true
        if (this == o) {
            return true;
        }

        /* Check if o is an instance of SchoolDetect3D or not
           "null instanceof [type]" also returns false */
        if (!(o instanceof SchoolDetect3D)) {
            return false;
        }

        // typecast o to SchoolDetect3D so that we can compare data members
        SchoolDetect3D other = (SchoolDetect3D) o;

        // Compare the data members and return accordingly 
        return Objects.equals(this.compId, other.compId)
                && this.schoolGrowCode == other.schoolGrowCode
                && this.preprocessCode == other.preprocessCode
                && Float.floatToIntBits(this.detectionThresholdMin) == Float.floatToIntBits(other.detectionThresholdMin)
                && Float.floatToIntBits(this.detectionThresholdMax) == Float.floatToIntBits(other.detectionThresholdMax)
                && this.manuallyCorrected == other.manuallyCorrected;
    }

    // This mixes the same six fields equals compares. manuallyCorrected widens to int with its
    // sign, and any setter changes the hash.
    @Override
    public int hashCode() {
        int result = 0;
        result = 31 * result + Objects.hashCode(this.compId);
        result = 31 * result + this.schoolGrowCode;
        result = 31 * result + this.preprocessCode;
        result = 31 * result + Float.floatToIntBits(this.detectionThresholdMin);
        result = 31 * result + Float.floatToIntBits(this.detectionThresholdMax);
        result = 31 * result + this.manuallyCorrected;
        return result;
    }

    @Override
    public String toString() {
        // Only plain fields are printed, so logging an instance leaves the lazy relations
        // uninitialized.
        return "SchoolDetect3D{" + "compId=" + compId
                + ", schoolGrowCode=" + schoolGrowCode
                + ", preprocessCode=" + preprocessCode
                + ", detectionThresholdMin=" + detectionThresholdMin
                + ", detectionThresholdMax=" + detectionThresholdMax
                + ", manuallyCorrected=" + manuallyCorrected
                + '}';
    }

}
