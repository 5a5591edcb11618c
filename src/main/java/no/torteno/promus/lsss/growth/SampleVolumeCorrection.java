package no.torteno.promus.lsss.growth;

import org.jspecify.annotations.Nullable;

/**
 * Mutable holder of one correction fraction per growth direction; all start at zero.
 */
public final class SampleVolumeCorrection {

  private float thetaPosCorrection;
  private float thetaNegCorrection;
  private float phiNegCorrection;
  private float phiPosCorrection;

  public SampleVolumeCorrection() {
  }

  /**
   * Compute the correction fraction to use for the gap beam based on the present fraction and gap
   * angle.
   *
   * @param prevBeamIndex previous beam index
   * @param nextBeamIndex next beam index
   * @param gapFraction channel fraction for the full gap between beams
   * @return correction fraction computed
   */
  public static float computeCorrectionSwapped(int prevBeamIndex, int nextBeamIndex,
      float gapFraction) {
    // Same computation with the two beam indices passed in the opposite order.
    return computeCorrection(nextBeamIndex, prevBeamIndex, gapFraction);
  }

  /**
   * Compute the correction fraction to use for the gap beam based on the present fraction and gap
   * angle.
   *
   * @param nextBeamIndex next beam index
   * @param prevBeamIndex previous beam index
   * @param gapFraction channel fraction for the full gap between beams
   * @return correction fraction computed
   */
  public static float computeCorrection(int nextBeamIndex, int prevBeamIndex, float gapFraction) {
    float correctionFraction = 0.5f * gapFraction;
    // Beams spanned by the gap, counting both index sides plus one; next 0 and prev 1 give 2.
    int GAP_SIZE = 1 + nextBeamIndex + prevBeamIndex;

    // Up to GAP_SIZE - 1 the correction is half the gap fraction: next 0, prev 1, gapFraction 0.8
    // give 0.4.
    if (gapFraction > (GAP_SIZE - 1)) {
      if (GAP_SIZE == 1) {
        correctionFraction = 0.5f * (gapFraction - GAP_SIZE);
      } else {
        float x = GAP_SIZE - (gapFraction - 1.f);
        float y = gapFraction < 2.0f ? gapFraction - 1.0f : gapFraction - 2.0f;
        correctionFraction = 0.5f * (GAP_SIZE
            - (float) (4.0 * Math.pow(x, 3.0) - Math.pow(x - y, 3.0))
            / (float) (12.0f * x * x - 6.0 * Math.pow(x - y, 2.0))
        );
      }
    }
    if (nextBeamIndex > correctionFraction) {
      return 0.0f;
    }
    // Keeps only the part beyond nextBeamIndex, limited to the range 0 to 1.
    return Math.clamp(correctionFraction - nextBeamIndex, 0.f, 1.f);
  }

  public float getThetaPosCorrection() {
    return thetaPosCorrection;
  }

  public void setThetaPosCorrection(float thetaPosCorrection) {
    this.thetaPosCorrection = thetaPosCorrection;
  }

  public float getThetaNegCorrection() {
    return thetaNegCorrection;
  }

  public void setThetaNegCorrection(float thetaNegCorrection) {
    this.thetaNegCorrection = thetaNegCorrection;
  }

  public float getPhiNegCorrection() {
    return phiNegCorrection;
  }

  public void setPhiNegCorrection(float phiNegCorrection) {
    this.phiNegCorrection = phiNegCorrection;
  }

  public float getPhiPosCorrection() {
    return phiPosCorrection;
  }

  public void setPhiPosCorrection(float phiPosCorrection) {
    this.phiPosCorrection = phiPosCorrection;
  }

  @Override
  public boolean equals(@Nullable Object o) {
    if (this == o) {
      return true;
    }
    // Compares bit patterns, so NaN equals NaN and 0.0f differs from -0.0f, matching hashCode.
    return o instanceof SampleVolumeCorrection corr
        && (Float.floatToIntBits(this.thetaPosCorrection) == Float.floatToIntBits(corr.thetaPosCorrection)
        && Float.floatToIntBits(this.thetaNegCorrection) == Float.floatToIntBits(corr.thetaNegCorrection)
        && Float.floatToIntBits(this.phiNegCorrection) == Float.floatToIntBits(corr.phiNegCorrection)
        && Float.floatToIntBits(this.phiPosCorrection) == Float.floatToIntBits(corr.phiPosCorrection));
  }

  @Override
  public int hashCode() {
    // Built from mutable fields, so the hash changes after any setter call.
    int hash = Float.floatToIntBits(this.thetaPosCorrection);
    hash = 31 * hash + Float.floatToIntBits(this.thetaNegCorrection);
    hash = 31 * hash + Float.floatToIntBits(this.phiNegCorrection);
    hash = 31 * hash + Float.floatToIntBits(this.phiPosCorrection);
    return hash;
  }

  @Override
  public String toString() {
    return "SampleVolumeCorrection{" + "mThetaPosCorrection=" + thetaPosCorrection
        + ", mThetaNegCorrection=" + thetaNegCorrection + ", mPhiNegCorrection=" + phiNegCorrection
        + ", mPhiPosCorrection=" + phiPosCorrection + '}';
  }
}
