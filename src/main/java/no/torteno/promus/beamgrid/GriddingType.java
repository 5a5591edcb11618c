package no.torteno.promus.beamgrid;

/**
 * Specifies how multiple samples gridded to the same grid cell are combined.
 * 
 * @see Grid
 * @see GridComputation
 */
enum GriddingType {

  /**
   * Each cell displays the arithmetic mean of all samples that fall within it.
   */
  AVERAGE,

  /**
   * Each cell displays the maximum value of all samples that fall within it.
   */
  MAX
}
