/*
 * Maps one sv value per embedded key, where the key supplies every other column listed in
 * ColumnOrder. equals and hashCode cover both the key and sv.
 */
package no.torteno.promus.lsss.engine.database.tables.hibernate;

import jakarta.persistence.EmbeddedId;
import jakarta.persistence.Entity;

import java.util.Objects;

import no.torteno.lsss.database.tables.hibernate.BaseSurveyObject;
import no.torteno.tools.database.ColumnOrder;

import org.jspecify.annotations.Nullable;

@Entity
@ColumnOrder({"nation", "platform", "survey", "object3D", "scatterType3D",
  "observationDate", "observationTime", "frequency", "acousticCategory",
  "rangeIndex", "thetaIndex", "phiIndex", "sv"})
public class ScatterData3D implements BaseSurveyObject<ScatterData3DPK> {

  private ScatterData3DPK compId;
  private float sv;

  public ScatterData3D() {
  }

  // Stores both values as given; no check on sv.
  public ScatterData3D(ScatterData3DPK compId, float sv) {
    this.compId = compId;
    this.sv = sv;
  }

  @Override
  @EmbeddedId
  public ScatterData3DPK getCompId() {
    return compId;
  }

  @Override
  public void setCompId(ScatterData3DPK compId) {
    this.compId = compId;
  }

  public float getSv() {
    return sv;
  }

  public void setSv(float sv) {
    this.sv = sv;
  }

  @Override
  public boolean equals(@Nullable Object o) {
    if (this == o) {
      return true;
    }
    // sv is compared by bit pattern, so NaN matches NaN but 0.0f and -0.0f do not.
    return o instanceof ScatterData3D other
        && (Objects.equals(compId, other.compId)
        && Float.floatToIntBits(sv) == Float.floatToIntBits(other.sv));
  }

  @Override
  public int hashCode() {
    // Example: a null key with sv 0.0f hashes to 0, while -0.0f gives 0x80000000, matching the
    // inequality in equals.
    return 31 * Objects.hashCode(compId) + Float.floatToIntBits(sv);
  }

  @Override
  public String toString() {
    return "ScatterData3D{" + "compId=" + compId + ", sv=" + sv + '}';
  }

}
