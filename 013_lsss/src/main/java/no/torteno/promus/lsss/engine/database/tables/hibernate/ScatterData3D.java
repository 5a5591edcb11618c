/*
 * Holds one sv value under a ScatterData3DPK composite key, as a persisted class whose id is read
 * through the annotated getCompId property. Equality and hashing combine the key with the exact
 * bit pattern of sv.
 */
package no.torteno.promus.lsss.engine.database.tables.hibernate;

import jakarta.persistence.EmbeddedId;

import java.util.Objects;

import no.torteno.lsss.database.tables.hibernate.BaseSurveyObject;

import org.jspecify.annotations.Nullable;

@SuppressWarnings("unused")
public class ScatterData3D implements BaseSurveyObject<ScatterData3DPK> {

    private ScatterData3DPK compId;
    private float sv;

    public ScatterData3D() {
    }

    public ScatterData3D(final ScatterData3DPK compId, final float sv) {
        this.compId = compId;
        this.sv = sv;
    }

    @EmbeddedId
    @Override
    public ScatterData3DPK getCompId() {
        return this.compId;
    }

    @Override
    public void setCompId(final ScatterData3DPK compId) {
        this.compId = compId;
    }

    public float getSv() {
        return this.sv;
    }

    public void setSv(final float sv) {
        this.sv = sv;
    }

    @Override
    public boolean equals(final @Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof final ScatterData3D that)) {
            return false;
        }
        // Comparing floatToIntBits makes NaN equal to NaN and treats 0.0f and -0.0f as different,
        // which matches hashCode below.
        return Objects.equals(compId, that.compId)
                && Float.floatToIntBits(sv) == Float.floatToIntBits(that.sv);
    }

    @Override
    public int hashCode() {
        // Example: a key hashing to 2 and sv 1.0f (bits 1065353216) give 62 + 1065353216 =
        // 1065353278; a larger sum wraps silently on int overflow.
        return 31 * Objects.hashCode(compId)
                + Float.floatToIntBits(sv);
    }

    @Override
    public String toString() {
        return "ScatterData3D{"
                + "compId=" + compId
                + ", sv=" + sv
                + '}';
    }

}
