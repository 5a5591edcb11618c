/*
 * Persisted class holding a pct value for one SchoolCategory3DPK key, with links back to its
 * ScatterObject3D and to a SchoolCategorySystem3D. Only the key and pct take part in equals,
 * hashCode and toString. The two links are set separately through setters.
 */
package no.torteno.promus.lsss.engine.database.tables.hibernate;

import jakarta.persistence.EmbeddedId;

import java.util.Objects;

import no.torteno.lsss.database.tables.hibernate.BaseSurveyObject;

import org.jspecify.annotations.Nullable;

@SuppressWarnings("unused")
public class SchoolCategory3D implements BaseSurveyObject<SchoolCategory3DPK> {

    /**
     * Both links stay null here; they are filled only through setScatterObject3D and
     * setSchoolCategory3D.
     */
    public SchoolCategory3D(final SchoolCategory3DPK compId, final float pct) {
        this.compId = compId;
        this.pct = pct;
    }

    public SchoolCategory3D() {
    }

    private SchoolCategory3DPK compId;
    private float pct;
    private ScatterObject3D scatterObject3D;
    private SchoolCategorySystem3D categorySystem;

    @Override
    @EmbeddedId
    public SchoolCategory3DPK getCompId() {
        return this.compId;
    }

    @Override
    public void setCompId(final SchoolCategory3DPK compId) {
        this.compId = compId;
    }

    public float getPct() {
        return this.pct;
    }

    public void setPct(final float pct) {
        this.pct = pct;
    }

    public ScatterObject3D getScatterObject3D() {
        return this.scatterObject3D;
    }

    public void setScatterObject3D(final ScatterObject3D scatterObject3D) {
        this.scatterObject3D = scatterObject3D;
    }

    /**
     * Reads the categorySystem field, which setSchoolCategory3D below writes.
     */
    public SchoolCategorySystem3D getSchoolCategory3D() {
        return this.categorySystem;
    }

    public void setSchoolCategory3D(final SchoolCategorySystem3D categorySystem) {
        this.categorySystem = categorySystem;
    }

    @Override
    public boolean equals(final @Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof final SchoolCategory3D that)) {
            return false;
        }
        // The floatToIntBits comparison makes NaN pct values equal and keeps 0.0f distinct from
        // -0.0f, consistent with hashCode.
        return Objects.equals(this.compId, that.compId)
                && Float.floatToIntBits(this.pct) == Float.floatToIntBits(that.pct);
    }

    @Override
    public int hashCode() {
        // Example: key hash 3 and pct 0.0f (bits 0) give 93.
        return 31 * Objects.hashCode(this.compId)
                + Float.floatToIntBits(this.pct);
    }

    @Override
    public String toString() {
        return "SchoolCategory3D{"
                + "compId=" + compId
                + ", pct=" + pct
                + '}';
    }

}
