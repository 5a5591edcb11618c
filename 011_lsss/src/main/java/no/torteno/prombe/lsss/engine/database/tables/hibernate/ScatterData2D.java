/*
 * Persists a single frequency and sv value under a ScatterData2DPK key, together with a Scatter2D
 * reference. Identity covers only the key, frequency and sv.
 */
package no.torteno.prombe.lsss.engine.database.tables.hibernate;

import jakarta.persistence.EmbeddedId;

import java.util.Objects;

import no.torteno.lsss.database.tables.hibernate.BaseSurveyObject;

import org.jspecify.annotations.Nullable;

/**
 * Scatter2D envelope aka reflectance, volume backscattering strength
 *
 */
public class ScatterData2D implements BaseSurveyObject<ScatterData2DPK> {

    private ScatterData2DPK compId;
    private int frequency;
    private float sv;
    /**
     * Scatter2D reference. No constructor sets it, and toString, equals and hashCode ignore it, so
     * it can be attached after creation without changing equality.
     */
    private Scatter2D scatter2D;

    /**
     * Default constructor
     */
    public ScatterData2D() {
    }

    /**
     *
     * @param id identification
     */
    public ScatterData2D(ScatterData2DPK id) {
        this.compId = id;
    }

    /**
     *
     * @param id identification
     * @param frequency Frequency at which ss(f) is reported
     * @param sv Volume backscattering strength (volume reflectance)
     */
    public ScatterData2D(ScatterData2DPK id, int frequency, float sv) {
        // Fills the key and both measurements in one step. scatter2D is left null until
        // setScatter2D is called.
        this.compId = id;
        this.frequency = frequency;
        this.sv = sv;
    }

    @Override
    @EmbeddedId
    public ScatterData2DPK getCompId() {
        return this.compId;
    }

    @Override
    public void setCompId(ScatterData2DPK compId) {
        this.compId = compId;
    }

    /**
     *
     * @return Frequency at which ss(f) is reported
     */
    public int getFrequency() {
        return this.frequency;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    /**
     *
     * @return Volume backscattering strength (volume reflectance)
     */
    public float getSv() {
        return this.sv;
    }

    public void setSv(float sv) {
        this.sv = sv;
    }

    public Scatter2D getScatter2D() {
        return this.scatter2D;
    }

    public void setScatter2D(Scatter2D scatter2D) {
        this.scatter2D = scatter2D;
    }

    @Override
    public String toString() {
        return "ScatterData2D{" + "compId=" + compId + ", frequency=" + frequency + ", sv=" + sv + '}';
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ScatterData2D other)) {
            return false;
        } else {
            // sv is compared by bit pattern, as in hashCode, so NaN matches NaN while 0.0f and
            // -0.0f do not.
            return Objects.equals(compId, other.compId) &&
                    frequency == other.frequency &&
                    Float.floatToIntBits(sv) == Float.floatToIntBits(other.sv);
        }
    }

    @Override
    public int hashCode() {
        // Example: a null key, frequency 38 and sv 0.0f fold as 0, then 31*0+38 = 38, then 31*38+0
        // = 1178.
        int hash = 0;
        hash = 31 * hash + Objects.hashCode(this.compId);
        hash = 31 * hash + this.frequency;
        hash = 31 * hash + Float.floatToIntBits(this.sv);
        return hash;
    }

}
