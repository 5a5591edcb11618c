/*
 * Maps a settings string of up to 2048 characters to a four-part composite key held in
 * Preprocess3DPK. The key is an embedded id, so its fields become columns of this same table,
 * ordered ahead of the settings by ColumnOrder.
 */
package no.torteno.promus.lsss.engine.database.tables.hibernate;

import jakarta.persistence.Column;
import jakarta.persistence.EmbeddedId;
import jakarta.persistence.Entity;

import java.util.Objects;

import no.torteno.lsss.database.tables.hibernate.BaseSurveyObject;
import no.torteno.tools.database.ColumnOrder;
import no.torteno.tools.database.DatabaseUtils;

import org.jspecify.annotations.Nullable;

@Entity
@ColumnOrder({"nation", "platform", "survey", "preprocessCode", "preprocessSettings"})
public class Preprocess3D implements BaseSurveyObject<Preprocess3DPK> {

  private Preprocess3DPK compId;

  private String preprocessSettings;

  public Preprocess3D() {
  }

  // Stores both arguments as given; the settings string does not pass through
  // setPreprocessSettings here.
  public Preprocess3D(Preprocess3DPK compId, String preprocessSettings) {
    this.compId = compId;
    this.preprocessSettings = preprocessSettings;
  }

  @Override
  @EmbeddedId
  public Preprocess3DPK getCompId() {
    return compId;
  }

  @Override
  public void setCompId(Preprocess3DPK compId) {
    this.compId = compId;
  }

  @Column(length = 2048)
  public String getPreprocessSettings() {
    return preprocessSettings;
  }

  public void setPreprocessSettings(String preprocessSettings) {
    // With property access JPA fills this column through the setter on load, so loaded settings
    // always pass DatabaseUtils.nullToEmpty.
    this.preprocessSettings = DatabaseUtils.nullToEmpty(preprocessSettings);
  }

  @Override
  public boolean equals(@Nullable Object o) {
    if (this == o) {
      return true;
    }
    // Delegates key comparison to Preprocess3DPK.equals and compares the settings with
    // Objects.equals, so two null settings match.
    return o instanceof Preprocess3D other
        && (Objects.equals(compId, other.compId)
        && Objects.equals(preprocessSettings, other.preprocessSettings));
  }

  @Override
  public int hashCode() {
    // Objects.hashCode maps a null key or null settings to 0, so an instance with neither set
    // hashes to 0.
    return 31 * Objects.hashCode(compId) + Objects.hashCode(preprocessSettings);
  }

  @Override
  public String toString() {
    return "Preprocess3D{" + "compId=" + compId + ", preprocessSettings='" + preprocessSettings
        + '\'' + '}';
  }

}
