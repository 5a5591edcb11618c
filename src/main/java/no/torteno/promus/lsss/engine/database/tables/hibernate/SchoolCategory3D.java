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
 * The Class SchoolCategory3D.
 *
 * <p>
 * Bean: SchoolCategory3D</p>
 * <p>
 * The class maps its table using Bean structure with Hibernate
 * annotation within Java.</p>
 */
@Entity
@ColumnOrder({"nation", "platform", "survey", "object3D", "categorySystem",
    "schoolCategory3D", "pct"})
public class SchoolCategory3D implements BaseSurveyObject<SchoolCategory3DPK> {

    /**
     * The composite Id.
     *
     * @see SchoolCategory3DPK
     */
    private SchoolCategory3DPK compId;

    /**
     * Category percentage.
     */
    private float pct;

    /**
     * ScatterObject3D bean mapped to this ManyToOne relation.
     *
     * @see ScatterObject3D
     */
    private ScatterObject3D scatterObject3D;

    /**
     * SchoolCategorySystem3D bean mapped to this ManyToOne relation.
     *
     * @see SchoolCategorySystem3D
     */
    private SchoolCategorySystem3D schoolCategory3D;

    /**
     * Required by Hibernate.
     */
    public SchoolCategory3D() {
    }

    /**
     * Full constructor with all required attribute.
     *
     * @param compId Composite Id.
     * @param pct Category percentage.
     */
    public SchoolCategory3D(SchoolCategory3DPK compId, float pct) {
        // The key object is stored by reference, so later changes made through the caller's key
        // also change this entity's identity.
        this.compId = compId;
        this.pct = pct;
    }

    @Override
    @EmbeddedId
    public SchoolCategory3DPK getCompId() {
        return compId;
    }

    @Override
    public void setCompId(SchoolCategory3DPK compId) {
        this.compId = compId;
    }

    /**
     * Get the category percentage.
     *
     * @return The category percentage used in the school.
     */
    public float getPct() {
        return pct;
    }

    public void setPct(float pct) {
        this.pct = pct;
    }

    // The join columns have the same names as the first four key columns. The relation to the
    // scatter object therefore reads its target from the key, and this row needs no separate
    // foreign-key columns.
    @ManyToOne(fetch = FetchType.LAZY)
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

    // Only categorySystem joins here, so a category system row is matched without regard to
    // nation, platform or survey.
    @ManyToOne(fetch = FetchType.LAZY)
    @MapsId("compId")
    @JoinColumns({
        @JoinColumn(name = "categorySystem", referencedColumnName = "categorySystem")
    })
    public SchoolCategorySystem3D getSchoolCategory3D() {
        return schoolCategory3D;
    }

    public void setSchoolCategory3D(SchoolCategorySystem3D schoolCategory3D) {
        this.schoolCategory3D = schoolCategory3D;
    }

    // Equality covers pct as well as the key, so two instances with the same key but different
    // percentages are unequal. Floats are compared by bit pattern, so NaN equals NaN and 0.0
    // differs from -0.0.
    @Override
    public boolean equals(@Nullable Object o) {
        // If the object is compared with itself then return true
        if (this == o) {
            return true;
        }

        /* Check if o is an instance of SchoolCategory3D or not
           "null instanceof [type]" also returns false */
        if (!(o instanceof SchoolCategory3D)) {
            return false;
        }

        // typecast o to SchoolCategory3D so that we can compare data members
        SchoolCategory3D other = (SchoolCategory3D) o;

        // Compare the data members and return accordingly 
        return (Objects.equals(compId, other.compId)
                && Float.floatToIntBits(pct) == Float.floatToIntBits(other.pct));
    }

    // This mixes exactly the fields equals compares, in the same way. The hash changes when setPct
    // or setCompId runs, so do not modify an instance while it sits in a hash-based collection.
    @Override
    public int hashCode() {
        int result = 0;
        result = 31 * result + Objects.hashCode(compId);
        result = 31 * result + Float.floatToIntBits(pct);
        return result;
    }

    @Override
    public String toString() {
        return "SchoolCategory3D{" + "compId=" + compId
                + ", pct=" + pct
                + '}';
    }

}
