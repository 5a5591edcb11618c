/*
 * Maps one ScatterData2D row: a frequency and an sv value stored under the eleven-part key
 * ScatterData2DPK. That key repeats a Scatter2D key and adds acousticCategory, rangeIndex and
 * thetaIndex. A lazy many-to-one to Scatter2D joins on the eight columns the two keys share, so
 * many rows can point to one Scatter2D. equals, hashCode and toString use the key, frequency and
 * sv only.
 */
package no.torteno.prombe.lsss.engine.database.tables.hibernate;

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
 * Hibernate data layer object for ScatterData2D data.
 */
@Entity
@ColumnOrder({
    "nation", "platform", "survey", "type2D", "object2D", "scatterType2D",
    "observationDate", "observationTime", "acousticCategory", "rangeIndex",
    "thetaIndex", "frequency", "sv"
})
public class ScatterData2D implements BaseSurveyObject<ScatterData2DPK> {

    // Fields    
    private ScatterData2DPK compId;

    // Properties
    private int frequency;
    private float sv;

    // Associations
    private Scatter2D scatter2D;

    /**
     * default constructor
     */
    public ScatterData2D() {
    }

    // Sets the key only. frequency and sv stay 0 and scatter2D stays null.
    public ScatterData2D(ScatterData2DPK compId) {
        this.compId = compId;
    }

    // Sets the key and both values but leaves scatter2D null.
    public ScatterData2D(ScatterData2DPK compId, int frequency, float sv) {
        this.compId = compId;
        this.frequency = frequency;
        this.sv = sv;
    }

    // Placing the embedded id on this getter gives the class property access, so mapping
    // annotations belong on getters.
    @EmbeddedId
    @Override
    public ScatterData2DPK getCompId() {
        return this.compId;
    }

    @Override
    public void setCompId(ScatterData2DPK compId) {
        this.compId = compId;
    }

    public int getFrequency() {
        return this.frequency;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public float getSv() {
        return this.sv;
    }

    public void setSv(float sv) {
        this.sv = sv;
    }

    // The join lists all eight Scatter2DPK fields by name, in the order ScatterData2DPK declares
    // them. If a field is added to Scatter2DPK, a matching join column has to be added here for
    // the reference to stay complete.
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
                name = "type2D",
                referencedColumnName = "type2D"),
        @JoinColumn(
                name = "object2D",
                referencedColumnName = "object2D"),
        @JoinColumn(
                name = "scatterType2D",
                referencedColumnName = "scatterType2D"),
        @JoinColumn(
                name = "observationDate",
                referencedColumnName = "observationDate"),
        @JoinColumn(
                name = "observationTime",
                referencedColumnName = "observationTime")
    })
    public Scatter2D getScatter2D() {
        return this.scatter2D;
    }

    // Changes only the reference. The eight shared values inside compId are not updated from the
    // new Scatter2D.
    public void setScatter2D(Scatter2D scatter2D) {
        this.scatter2D = scatter2D;
    }

    @Override
    public String toString() {
        // Leaves scatter2D out, so printing never loads the lazily fetched parent.
        return "ScatterData2D{" + "compId=" + compId + ", frequency=" + frequency + ", sv=" + sv + '}';
    }

    @Override
    @SuppressWarnings({"EqualsWhichDoesntCheckParameterClass", "EqualsAndHashcode"})
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        // sv is compared by floatToIntBits, so NaN equals NaN and 0.0f differs from -0.0f, the
        // same as in hashCode. frequency is boxed by Objects.equals and behaves like ==.
        return (o instanceof ScatterData2D && (Objects.equals(compId, ((ScatterData2D) o).compId)
                && Objects.equals(frequency, ((ScatterData2D) o).frequency)
                && Float.floatToIntBits(sv) == Float.floatToIntBits(((ScatterData2D) o).sv)));
    }

    @Override
    public int hashCode() {
        // A null key hashes to 0, then frequency and the bits of sv are folded in with 31.
        int hash = Objects.hashCode(this.compId);
        hash = 31 * hash + this.frequency;
        hash = 31 * hash + Float.floatToIntBits(this.sv);
        return hash;
    }
}
