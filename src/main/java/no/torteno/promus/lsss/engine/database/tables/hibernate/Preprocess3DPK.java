/*
 * Composite key embedded into the Preprocess3D table as four columns. Value-based equals and
 * hashCode over all four fields let JPA treat two key objects with the same numbers as the same
 * row, which the persistence context needs when it looks entities up by key.
 */
package no.torteno.promus.lsss.engine.database.tables.hibernate;

import jakarta.persistence.Embeddable;

import no.torteno.lsss.database.tables.hibernate.BaseSurveyPK;

import org.jspecify.annotations.Nullable;

@Embeddable
public class Preprocess3DPK implements BaseSurveyPK {

  private short nation;

  private short platform;

  private int survey;

  private int preprocessCode;

  public Preprocess3DPK() {
  }

  /**
   * Arguments follow the column order: nation, platform, survey, then preprocess code.
   */
  public Preprocess3DPK(short nation, short platform, int survey, int preprocessCode) {
    this.nation = nation;
    this.platform = platform;
    this.survey = survey;
    this.preprocessCode = preprocessCode;
  }

  public short getNation() {
    return nation;
  }

  public void setNation(short nation) {
    this.nation = nation;
  }

  public short getPlatform() {
    return platform;
  }

  public void setPlatform(short platform) {
    this.platform = platform;
  }

  public int getSurvey() {
    return survey;
  }

  public void setSurvey(int survey) {
    this.survey = survey;
  }

  public int getPreprocessCode() {
    return preprocessCode;
  }

  public void setPreprocessCode(int preprocessCode) {
    this.preprocessCode = preprocessCode;
  }

  @Override
  public boolean equals(@Nullable Object o) {
    if (this == o) {
      return true;
    }
    // Every field takes part, so two keys differing in any single number name different rows.
    return o instanceof Preprocess3DPK other
        && (nation == other.nation
        && platform == other.platform
        && survey == other.survey
        && preprocessCode == other.preprocessCode);
  }

  @Override
  public int hashCode() {
    // Casting the shorts to int keeps their sign. Example: nation 1, platform 2, survey 3, code 4
    // gives 31 * (31 * (31 * 1 + 2) + 3) + 4 = 31 * 1026 + 4 = 31810.
    return 31 * (31 * (31 * (int) nation + (int) platform) + survey) + preprocessCode;
  }

  @Override
  public String toString() {
    return "Preprocess3DPK{" + "nation=" + nation + ", platform=" + platform + ", survey=" + survey
        + ", preprocessCode=" + preprocessCode + '}';
  }

}
