/*
 * Holds one stored set of detection settings for a 3D scatter object: a lower and an upper
 * detection threshold, a manuallyCorrected short, and the integer codes schoolGrowCode and
 * preprocessCode, identified by a ScatterObject3DPK. Alongside these columns it keeps references
 * to a ScatterObject3D, a SchoolGrow3D and a Preprocess3D, which are set only through their
 * setters. equals, hashCode and toString use the key and the scalar columns alone, so two
 * instances that differ only in their linked objects compare equal and hash alike.
 */
package no.torteno.promus.lsss.engine.database.tables.hibernate;

import jakarta.persistence.EmbeddedId;

import java.util.Objects;

import no.torteno.lsss.database.tables.hibernate.BaseSurveyObject;

import org.jspecify.annotations.Nullable;

public class SchoolDetect3D implements BaseSurveyObject<ScatterObject3DPK> {

    private ScatterObject3DPK compId;

    /**
     * Kept as a plain int next to the schoolGrow3D reference; neither setter touches the other
     * field, so a caller changing one must update the other itself.
     */
    private int schoolGrowCode;

    /**
     * Same arrangement as schoolGrowCode, paired with the preprocess3D reference.
     */
    private int preprocessCode;

    /**
     * The two thresholds are stored as given, with no ordering kept between them, and equality
     * compares their exact float bits.
     */
    private float detectionThresholdMin;

    private float detectionThresholdMax;

    private short manuallyCorrected;

    private ScatterObject3D scatterObject3D;

    private SchoolGrow3D schoolGrow3D;

    private Preprocess3D preprocess3D;

    /**
     * JPA needs this no-argument constructor; it leaves the key and the references null and every
     * number zero.
     */
    public SchoolDetect3D() {
    }

    /**
     * Fills the key and the scalar columns while the three references stay null; the parameter
     * order (thresholds, manuallyCorrected, then the two codes) is not the field order, so
     * positional arguments must follow this signature.
     */
    public SchoolDetect3D(ScatterObject3DPK compId,
            float detectionThresholdMin,
            float detectionThresholdMax,
            short manuallyCorrected,
            int schoolGrowCode,
            int preprocessCode) {
        this.compId = compId;
        this.schoolGrowCode = schoolGrowCode;
        this.preprocessCode = preprocessCode;
        this.detectionThresholdMin = detectionThresholdMin;
        this.detectionThresholdMax = detectionThresholdMax;
        this.manuallyCorrected = manuallyCorrected;
    }

    @EmbeddedId
    @Override
    public ScatterObject3DPK getCompId() {
        return compId;
    }

    @Override
    public void setCompId(ScatterObject3DPK compId) {
        this.compId = compId;
    }

    public int getSchoolGrowCode() {
        return schoolGrowCode;
    }

    public void setSchoolGrowCode(int schoolGrowCode) {
        this.schoolGrowCode = schoolGrowCode;
    }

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

    public short getManuallyCorrected() {
        return manuallyCorrected;
    }

    public void setManuallyCorrected(short manuallyCorrected) {
        this.manuallyCorrected = manuallyCorrected;
    }

    public ScatterObject3D getScatterObject3D() {
        return scatterObject3D;
    }

    public void setScatterObject3D(ScatterObject3D scatterObject3D) {
        this.scatterObject3D = scatterObject3D;
    }

    public SchoolGrow3D getSchoolGrow3D() {
        return schoolGrow3D;
    }

    public void setSchoolGrow3D(SchoolGrow3D schoolGrow3D) {
        this.schoolGrow3D = schoolGrow3D;
    }

    public Preprocess3D getPreprocess3D() {
        return preprocess3D;
    }

    public void setPreprocess3D(Preprocess3D preprocess3D) {
        this.preprocess3D = preprocess3D;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if(this == o) return true;

        // instanceof also rejects null; floats go through Float.floatToIntBits, so NaN equals NaN
        // while 0.0f and -0.0f differ (bits 0 versus 0x80000000), which keeps equals consistent
        // with hashCode.
        return (o instanceof SchoolDetect3D) && ( Objects.equals(compId, ((SchoolDetect3D)o).compId) &&
            schoolGrowCode == ((SchoolDetect3D)o).schoolGrowCode &&
            preprocessCode == ((SchoolDetect3D)o).preprocessCode &&
            Float.floatToIntBits(detectionThresholdMin) == Float.floatToIntBits(((SchoolDetect3D)o).detectionThresholdMin) &&
            Float.floatToIntBits(detectionThresholdMax) == Float.floatToIntBits(((SchoolDetect3D)o).detectionThresholdMax) &&
            manuallyCorrected == ((SchoolDetect3D)o).manuallyCorrected);
    }

    @Override
    public int hashCode() {
        // A null compId contributes 0, then the same columns that equals compares are folded in
        // with the multiplier 31, and int overflow simply wraps.
        int result = Objects.hashCode(compId);
        result = 31 * result + schoolGrowCode;
        result = 31 * result + preprocessCode;
        result = 31 * result + Float.floatToIntBits(detectionThresholdMin);
        result = 31 * result + Float.floatToIntBits(detectionThresholdMax);
        result = 31 * result + manuallyCorrected;
        return result;
    }

    @Override
    public String toString() {
        return "SchoolDetect3D{" +
            "compId=" + compId +
            ", schoolGrowCode=" + schoolGrowCode +
            ", preprocessCode=" + preprocessCode +
            ", detectionThresholdMin=" + detectionThresholdMin +
            ", detectionThresholdMax=" + detectionThresholdMax +
            ", manuallyCorrected=" + manuallyCorrected +
            '}';
    }
}
