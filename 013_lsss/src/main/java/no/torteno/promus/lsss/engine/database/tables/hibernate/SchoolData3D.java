/*
 * Persisted class for one SchoolData3DPK key. It holds observation date and time, a frequencyMin
 * and frequencyMax pair, three float values svV, svMean and svSdev, and a link to a
 * SchoolMorphology3D. The key and every scalar take part in equals and hashCode, but the
 * SchoolMorphology3D link does not, and the constructor leaves it null. No check ties frequencyMin
 * to frequencyMax, so either order is stored as given.
 */
package no.torteno.promus.lsss.engine.database.tables.hibernate;

import jakarta.persistence.EmbeddedId;

import java.util.Objects;

import no.torteno.lsss.database.tables.hibernate.BaseSurveyObject;

import org.jspecify.annotations.Nullable;

@SuppressWarnings("unused")
public class SchoolData3D implements BaseSurveyObject<SchoolData3DPK> {

    /**
     * Arguments are stored without validation. observationDate, observationTime, frequencyMin and
     * frequencyMax are adjacent ints, so a swapped pair still compiles.
     */
    public SchoolData3D(final SchoolData3DPK compId, final int observationDate, final int observationTime, final int frequencyMin, final int frequencyMax, final float svV, final float svMean, final float svSdev) {
        this.compId = compId;
        this.observationDate = observationDate;
        this.observationTime = observationTime;
        this.frequencyMin = frequencyMin;
        this.frequencyMax = frequencyMax;
        this.svV = svV;
        this.svMean = svMean;
        this.svSdev = svSdev;
    }

    /**
     * JPA needs this no-argument constructor; scalars start at zero, and the key and link start at
     * null.
     */
    public SchoolData3D() {
    }

    private SchoolData3DPK compId;
    private int observationDate;
    private int observationTime;
    private int frequencyMin;
    private int frequencyMax;
    private float svV;
    private float svMean;
    private float svSdev;
    /**
     * This link is not part of equality, hashing or toString.
     */
    private SchoolMorphology3D schoolMorphology3D;

    /**
     * Annotating the getter rather than the field makes JPA use property access for this class.
     * Every mapped value is therefore read and written through its getter and setter.
     */
    @Override
    @EmbeddedId
    public SchoolData3DPK getCompId() {
        return this.compId;
    }

    @Override
    public void setCompId(final SchoolData3DPK compId) {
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

    public int getFrequencyMin() {
        return this.frequencyMin;
    }

    public void setFrequencyMin(final int frequencyMin) {
        this.frequencyMin = frequencyMin;
    }

    public int getFrequencyMax() {
        return this.frequencyMax;
    }

    public void setFrequencyMax(final int frequencyMax) {
        this.frequencyMax = frequencyMax;
    }

    public float getSvV() {
        return this.svV;
    }

    public void setSvV(final float svV) {
        this.svV = svV;
    }

    public float getSvMean() {
        return this.svMean;
    }

    public void setSvMean(final float svMean) {
        this.svMean = svMean;
    }

    public float getSvSdev() {
        return this.svSdev;
    }

    public void setSvSdev(final float svSdev) {
        this.svSdev = svSdev;
    }

    public SchoolMorphology3D getSchoolMorphology3D() {
        return this.schoolMorphology3D;
    }

    public void setSchoolMorphology3D(final SchoolMorphology3D schoolMorphology3D) {
        this.schoolMorphology3D = schoolMorphology3D;
    }

    @Override
    public boolean equals(final @Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof final SchoolData3D that)) {
            return false;
        }
        // Floats compare by bit pattern, so NaN matches NaN and 0.0f differs from -0.0f. A value
        // recomputed with a rounding difference makes two otherwise identical rows unequal.
        return Objects.equals(this.compId, that.compId)
                && this.observationDate == that.observationDate
                && this.observationTime == that.observationTime
                && this.frequencyMin == that.frequencyMin
                && this.frequencyMax == that.frequencyMax
                && Float.floatToIntBits(this.svV) == Float.floatToIntBits(that.svV)
                && Float.floatToIntBits(this.svMean) == Float.floatToIntBits(that.svMean)
                && Float.floatToIntBits(this.svSdev) == Float.floatToIntBits(that.svSdev);
    }

    @Override
    public int hashCode() {
        // Example: a key hash of 0 with every other field 0 gives 0. Setting only svSdev to 1.0f
        // adds its bits, 1065353216, as the last term without any multiplication.
        int result = Objects.hashCode(this.compId);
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
        // Leaves out the SchoolMorphology3D link.
        return "SchoolData3D{"
                + "compId=" + compId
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
