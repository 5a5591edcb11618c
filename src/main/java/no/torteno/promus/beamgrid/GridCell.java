/*
 * Mutable accumulator for one grid cell: combined value and sample count.
 */
package no.torteno.promus.beamgrid;

final class GridCell {

  float value = 0f;
  int count = 0;

  final void reset() {
    this.value = 0f;
    this.count = 0;
  }

  @Override
  public String toString() {
    return "val = " + this.value + " count = " + this.count;
  }

}
