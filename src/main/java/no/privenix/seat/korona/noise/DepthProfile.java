/*
 * Holds evenly spaced samples along depth and converts a depth into an index into those samples.
 */
package no.privenix.seat.korona.noise;

record DepthProfile(
    float[] samples,
    float start,
    float origin,
    float step
) {
  /**
   * The origin is added by shift and removed again by rawIndex, so the index is (depth - start) /
   * step, truncated toward zero; for example, start 10, step 0.5 and depth 11.2 give 2.
   */
  final int indexOf(float depth) {
    return rawIndex(shift(depth));
  }

  private int rawIndex(float depth) {
    return (int) ((depth - origin) / step);
  }

  private float shift(float depth) {
    return depth - start + origin;
  }

  /**
   * Depth just past the last sample, one step beyond it.
   */
  final float end() {
    return start + samples.length * step;
  }
}
