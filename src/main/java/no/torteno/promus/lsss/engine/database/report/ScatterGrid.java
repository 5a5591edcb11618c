/*
 * Bins per-frequency values from a four-dimensional sample array into a range-by-depth grid and
 * turns each bin into an average. Callers set limits with setBounds, then call accumulate, and
 * read the results through getSums, getCounts and getWeights. accumulate maps each cell to the
 * depth axis as scale minus range·cos(theta) and to the range axis as range·sin(theta)·sin(second
 * angle), drops cells outside the limits, and either counts the whole value into one bin or, in SV
 * mode, spreads it over several depth bins with fractional weights. Slot 0 of the range and depth
 * axes holds totals filled at the end.
 */
package no.torteno.promus.lsss.engine.database.report;

final class ScatterGrid {
  /**
   * Upper edges of the range bins; bin n covers (rangeBounds[n-1], rangeBounds[n]], and the final
   * 9999 closes an outer bin for anything beyond 500.
   */
  final float[] rangeBounds =
      new float[] {0f, 50f, 100f, 150f, 200f, 250f, 300f, 350f, 400f, 450f, 500f,
                   9999f};

  /**
   * Upper edges of the depth bins in steps of 10; setLimits takes the second-to-last entry (300)
   * as its ceiling, so the 9999 outer bin never becomes the upper limit.
   */
  final float[] depthBounds =
      new float[] {0f, 10f, 20f, 30f, 40f, 50f, 60f, 70f, 80f, 90f, 100f, 110f,
                   120f, 130f, 140f, 150f, 160f, 170f, 180f, 190f, 200f, 210f,
                   220f, 230f, 240f, 250f, 260f, 270f, 280f, 290f, 300f, 9999f};

  /**
   * Indexed [frequency][range bin][depth bin]; each axis is one longer than its bounds array, bins
   * use indices 1..length, and index 0 holds the totals built at the end of accumulate.
   */
  private final float[][][] sums;
  /**
   * Per-bin sample counts that divide sums in non-SV mode.
   */
  private final int[][][] counts;
  /**
   * Per-bin fractional weights that divide sums in SV mode.
   */
  private final float[][][] weights;
  /**
   * Value that angleDifference subtracts from; isInBin and the corner helpers use it, while
   * accumulate passes its own factor for polarRange.
   */
  private float scale;
  private float lowerLimit;
  private float upperLimit;
  private float minDepth;
  private float maxDepth;
  private float minRange;
  private float maxRange;
  /**
   * Range bin width; with the angle step in minTheta it lets isWithinLimits and
   * isWithinThetaBounds rebuild a cell's angle and range midpoint from its indices.
   */
  private float step;
  private float minTheta;
  private float maxTheta;

  private final static float UNIT = 1f;

  /**
   * Allocates numFreqs + 1 frequency slots; accumulate writes one slot per entry of data, so
   * data.length must not exceed numFreqs + 1.
   */
  ScatterGrid(final int numFreqs, final float scale) {
    this.sums = new float[numFreqs + 1][this.rangeBounds.length + 1][this.depthBounds.length
        + 1];
    this.counts = new int[numFreqs + 1][this.rangeBounds.length + 1][this.depthBounds.length
        + 1];
    this.weights = new float[numFreqs + 1][this.rangeBounds.length + 1][this.depthBounds.length
        + 1];
    this.scale = scale;
  }

  /**
   * Same allocation without a scale, which leaves scale at 0, so scaled values become the negated
   * horizontal distance.
   */
  ScatterGrid(final int numFreqs) {
    this.sums = new float[numFreqs + 1][this.rangeBounds.length + 1][this.depthBounds.length
        + 1];
    this.counts = new int[numFreqs + 1][this.rangeBounds.length + 1][this.depthBounds.length
        + 1];
    this.weights = new float[numFreqs + 1][this.rangeBounds.length + 1][this.depthBounds.length
        + 1];
  }

  /**
   * Zeroes every slot of all three grids, totals included; accumulate adds onto the existing
   * contents and then averages them in place, so a second call without this would mix new sums
   * with old averages.
   */
  void clearBins() {
    for (int l = 0; l < sums[0].length; l++) {
      for (int k = 0; k < sums[0][0].length; k++) {
        for (int j = 0; j < sums.length; j++) {
          sums[j][l][k] = 0f;
          counts[j][l][k] = 0;
          weights[j][l][k] = 0f;
        }
      }
    }
  }

  /**
   * Returns the live array, not a copy, so changes by a caller show up in the grid.
   */
  float[][][] getSums() {
    return sums;
  }

  int[][][] getCounts() {
    return counts;
  }

  float[][][] getWeights() {
    return weights;
  }

  /**
   * Returns the first index whose bound reaches |value|, raised to at least 1: 25 gives 3 for
   * (20,30], 0 gives 1, and anything above 9999 gives 32, the extra slot.
   */
  private int depthBin(double value) {
    value = Math.abs(value);
    int idepth = 0;
    for (; idepth < depthBounds.length && depthBounds[idepth] < value;
        idepth++);

    return Math.max(1, idepth);
  }

  /**
   * Midpoint of depth bin idepth, e.g. bin 3 gives (20 + 30) / 2 = 25.
   */
  private double centerOfBin (int idepth) {
    // avoid exceptions for boundary values
    if (idepth <= 0 || idepth >= depthBounds.length)
      return 0f;

    return (depthBounds[idepth-1]+depthBounds[idepth])/2.0;
  }

  /**
   * Edges of depth bin idepth; unlike centerOfBin these need 1 <= idepth <= depthBounds.length -
   * 1.
   */
  private double lowerEdge(int idepth) {
    return depthBounds[idepth-1];
  }

  private double upperEdge(int idepth) {
    return depthBounds[idepth];
  }

  /**
   * Same search as depthBin over rangeBounds: 120 gives 3 for (100,150], and 600 gives 11 for the
   * 9999 bin.
   */
  private int rangeBin(float value) {
    value = Math.abs(value);
    int irng = 0;
    for (; irng < rangeBounds.length && rangeBounds[irng] < value;
        irng++);

    return Math.max(1, irng);
  }

  /**
   * Clamps the window for scaled values to [0, 300]: a lower limit below 0 is raised to 0, and an
   * upper limit above 300 is lowered to 300.
   */
  private void setLimits(float minDepth, float maxDepth) {
    lowerLimit = Math.max(minDepth, depthBounds[0]);
    upperLimit = Math.min(maxDepth, depthBounds[depthBounds.length - 2]);
  }

  private float getLowerLimit() {
    return lowerLimit;
  }

  float getUpperLimit() {
    return upperLimit;
  }

  private void setDepthRange(float minDepth, float maxDepth) {
    this.minDepth = minDepth;
    this.maxDepth = maxDepth;
  }

  private float getMinDepth() {
    return minDepth;
  }

  private float getMaxDepth() {
    return maxDepth;
  }

  private void setRangeLimits(float minRange, float maxRange) {
    this.minRange = minRange;
    this.maxRange = maxRange;
  }

  private float getMinRange() {
    return minRange;
  }

  private float getMaxRange() {
    return maxRange;
  }

  /**
   * accumulate passes scatPhiMin as the angle step in minTheta, scatThetaMin into maxTheta and
   * scatPhiMax as the range bin width in step.
   */
  private void setThetaLimits(float minTheta, float maxTheta, float step) {
    this.minTheta = minTheta;
    this.maxTheta = maxTheta;
    this.step = step;
  }

  private float getMinTheta() {
    return minTheta;
  }

  private float getMaxTheta() {
    return maxTheta;
  }

  private float getStep() {
    return step;
  }

  /**
   * Smaller and larger scaled values of the range edges r0 and r1 at angle theta; maxCorner gives
   * the other end, and together they bound a range cell on the depth axis.
   */
  private double minCorner(double r0, double r1, double theta) {
    return Math.min(angleDifference(horizontalDistance(r0, theta), scale),
        angleDifference(horizontalDistance(r1, theta), scale));
  }

  private double maxCorner(double r0, double r1, double theta) {
    return Math.max(angleDifference(horizontalDistance(r0, theta), scale),
        angleDifference(horizontalDistance(r1, theta), scale));
  }

  private double scaledRange(double r, double theta) {
    return angleDifference(horizontalDistance(r, theta), scale);
  }

  /**
   * Rebuilds the cell's angle (itheta times the angle step) and range midpoint ((idepth - 0.5)
   * times the bin width), and keeps the cell only when its scaled value lies strictly between
   * lowerLimit and upperLimit.
   */
  private boolean isWithinLimits(int itheta, int idepth, boolean bsv) {
    double th = itheta * getMinTheta();
    double d = (idepth - 0.5d) * getStep();
    double ts = scaledRange(d, th);

    return (getLowerLimit() < ts && ts < getUpperLimit());
  }

  /**
   * Keeps the cell when range midpoint × sin(angle) × sin(r) falls inside [minDepth, maxDepth],
   * bounds included.
   */
  private boolean isWithinThetaBounds(int itheta, double r, int idepth) {
    double th = itheta * getMinTheta();
    double adjustedDepth = projectDepth((idepth - 0.5f) * getStep(), th, r);
    return (adjustedDepth >= getMinDepth() &&
        adjustedDepth <= getMaxDepth());
  }

  /**
   * True when the value lies in [minRange, maxRange], ends included.
   */
  private boolean isWithinDepthRange(double theta) {
    return !(theta < getMinRange() || theta > getMaxRange());
  }

  /**
   * A cell is binned only when its second angle is within the range limits, its scaled value is
   * inside the clamped window and its projection is inside the depth range.
   */
  private boolean isInBin(int itheta, double r, int idepth, boolean bsv) {
    if (!isWithinDepthRange(r))
      return false;

    if (!isWithinLimits(itheta, idepth, bsv))
      return false;

    if (!isWithinThetaBounds(itheta, r, idepth))
      return false;

    return true;
  }

  /**
   * Must run before accumulate: unset limits are all 0, and then 0 < ts < 0 rejects every cell.
   */
  void setBounds(float upperLimit, float lowerlimit, float scatDepMin,
      float scatDepMax, float scatRMin, float scatRMax) {
    setLimits(upperLimit, lowerlimit);
    setDepthRange(scatDepMin, scatDepMax);
    setRangeLimits(scatRMin, scatRMax);
  }

  /**
   * Adds every cell of data[freq][theta][second angle][range] that passes isInBin into the grid,
   * then builds the slot-0 totals and divides each bin by its count or weight. Index 0 on the
   * theta, second-angle and range axes of data is skipped, and range runs only to iRangeMax.
   */
  void accumulate(float[][][][] data, float scatThetaMin, float scatPhiMin,
      float scatPhiMax, float scatR0, int iRangeMax, float scatScaleFactor,
      ReportConfig reportContext, boolean isSV) {
    setThetaLimits(scatPhiMin, scatThetaMin, scatPhiMax);

    // Offset that maps theta index 1 to about 90 degrees: with scatPhiMin 2, k is 45, and i = 1
    // gives theta (1 + 45 - 1) × 2 = 90.
    final int k = (int) Math.round(90.d / scatPhiMin);
    for (int i = 1; i < data[0].length; i++) {
      final double theta = (i + k - 1) * scatPhiMin;
      boolean qhh = readFlag(reportContext, 0);
      // Angular width from the lookup table for this theta, never smaller than the angle step.
      double dtheta = Math.max(lookupTable(qhh, thetaToIndex(theta)), scatPhiMin);
      // With UNIT at 1 and dtheta already at least the table value, dthetaSv works out equal to
      // dtheta.
      double dthetaSv = Math.max(lookupTable(qhh, thetaToIndex(theta)),
          UNIT * dtheta); // width of the surface volume bin
      for (int j = 1; j < data[0][0].length; j++) {
        // Second angle for index j: with scatThetaMin 5 and scatR0 10, j = 3 gives 20.
        final double depth = (j - 1) * scatThetaMin + scatR0;
        for (int l = 1; l <= iRangeMax; l++) {
          if (isInBin(i + k - 1, depth, l, qhh)) {
            // Range midpoint of bin l: with a bin width of 10, l = 3 gives 25.
            final double range = (l - 0.5d) * scatPhiMax;
            // Depth-axis value of the cell, computed with the scale factor passed in rather than
            // the scale field.
            final double polarRange = angleDifference(horizontalDistance(range, theta), scatScaleFactor);
            // Range-axis bin from range × sin(theta) × sin(depth).
            final int iRange = rangeBin((float)projectDepth(range, theta, depth));

            if (!isSV) {
              final int idepth = depthBin(polarRange);

              // Whole value into a single bin, counted once for each frequency.
              for (int ifrq = 0; ifrq < data.length; ifrq++) {
                sums[ifrq][iRange][idepth] += data[ifrq][i][j][l];
              counts[ifrq][iRange][idepth]++;
              }
            } else {

              // Per-depth-bin weights indexed from idepthMin; it holds 21 bins, so idepthMax -
              // idepthMin must stay below 21.
              double binArea[] = new double[21];

              final double rr = (l - 1) * scatPhiMax,
                           rr1 = l * scatPhiMax;

              // Entries 0 and 1 bound the cell's scaled extent over the centre width dtheta,
              // entries 2 and 3 over the surface volume width dthetaSv; only entries 2 and 3
              // choose the depth bins.
              double ts[] =
                  {minCorner(rr, rr1, theta - dtheta / 2.0f), // for center of bin
                   maxCorner(rr, rr1, theta + dtheta / 2.0f),
                   minCorner(rr, rr1, theta - dthetaSv / 2.0f), // for surface volume bin
                   maxCorner(rr, rr1, theta + dthetaSv / 2.0f)};

              int idepthMin = depthBin(ts[2]);
              int idepthMax = depthBin(ts[3]);

              for (int ifrq = 0; ifrq < data.length; ifrq++) {
                // Cells at or below 99 degrees are spread over the depth bins between ts[2] and
                // ts[3]; steeper cells go whole into one bin in the else branch.
                if (theta <= 99f) {
                  double wsum = 0.f;
                  for (int idepth = idepthMin; idepth <= idepthMax; idepth++) {
                    double tsmc = centerOfBin(idepth);
                    double tsmn = Math.abs(tsmc - polarRange);
                    double tsmx = Math.max((polarRange - ts[0]), (ts[1] - polarRange));

                    double tsmnsv = lowerEdge(idepth);
                    double tsmxsv = upperEdge(idepth);

                    double trapVal = tsmxsv - tsmnsv;

                    // Below 90.1 degrees the whole weight goes to the top bin idepthMin; the other
                    // entries keep the zero of the new array.
                    if (theta < 90.1) {
                      if (idepth == idepthMin) { // top slice combine
                        trapVal = 1;
                        binArea[idepth - idepthMin] = trapVal;
                        wsum += trapVal;
                      }

                    } else {
                      // fraction of the bin covered by the surface volume
                      if (tsmnsv < ts[2] && tsmxsv < ts[3]) {
                        // Bin overlapping the low end of the span: with bin (20,30], ts[2] = 24
                        // and ts[3] = 50, the weight is (30 - 24) / 10 = 0.6.
                        trapVal = (tsmxsv - ts[2]) / trapVal;
                      } else if (ts[2] < tsmnsv && ts[3] < tsmxsv) {
                        // Bin overlapping the high end: with bin (40,50], ts[2] = 24 and ts[3] =
                        // 47, the weight is (47 - 40) / 10 = 0.7.
                        trapVal = (ts[3] - tsmnsv) / trapVal;
                      } else {
                        // Otherwise, e.g. a bin lying fully between ts[2] and ts[3], the weight is
                        // 1.
                        trapVal = 1;
                      }

                      if (idepth == 1 && trapVal > 0.0f) {
                        System.out.printf("%.1f ", trapVal);
                      }

                      binArea[idepth - idepthMin] = trapVal;
                      wsum += trapVal;
                    }

                  }


                  // Normalises the weights to sum to 1, so the cell contributes its whole value
                  // across the bins; e.g. 0.6 and 1 become 0.375 and 0.625.
                  for (int idepth = idepthMin; idepth <= idepthMax; idepth++) {
                    binArea[idepth - idepthMin] /= wsum;
                  }

                  for (int idepth = idepthMin; idepth <= idepthMax; idepth++) {
                    // The weighted value goes into sums and the weight into weights, so the later
                    // division gives a weighted mean.
                    sums[ifrq][iRange][idepth] += binArea[idepth - idepthMin] *
                                                  data[ifrq][i][j][l];
                    weights[ifrq][iRange][idepth] +=  binArea[idepth - idepthMin];
                  }
                } else {
                  // Above 99 degrees the cell lands whole in the bin of its scaled value, with
                  // weight 1.
                  final int idepth = depthBin(polarRange);
                  sums[ifrq][iRange][idepth] += data[ifrq][i][j][l];
                  weights[ifrq][iRange][idepth] += 1f;
                }

              }
            }
          }
        }
      }
    }

    // Builds totals: row 0 sums each depth bin over the range bins, column 0 sums each range bin
    // over the depth bins, and [0][0] sums everything; the loops start at 1, so no total is added
    // into itself.
    for (int ifrq = 0; ifrq < data.length; ifrq++) {
      for (int l = 1; l < sums[ifrq].length; l++) {
        for (int m = 1; m < sums[ifrq][l].length; m++) {
          sums[ifrq][0][m] += sums[ifrq][l][m];
          sums[ifrq][l][0] += sums[ifrq][l][m];
          sums[ifrq][0][0] += sums[ifrq][l][m];
          // Non-SV runs total the counts, SV runs the weights, matching the divisor used below.
          if (!isSV) {
          counts[ifrq][0][m] += counts[ifrq][l][m];
          counts[ifrq][l][0] += counts[ifrq][l][m];
          counts[ifrq][0][0] += counts[ifrq][l][m];
          } else {
            weights[ifrq][0][m] += weights[ifrq][l][m];
            weights[ifrq][l][0] += weights[ifrq][l][m];
            weights[ifrq][0][0] += weights[ifrq][l][m];
          }
        }
      }
    }

    // Turns sums into means in place, totals included; only positive sums are divided, so empty
    // bins stay 0 instead of becoming 0/0.
    for (int ifrq = 0; ifrq < data.length; ifrq++) {
      for (int l = 0; l < sums[ifrq].length; l++) {
        for (int m = 0; m < sums[ifrq][l].length; m++) {
          if (sums[ifrq][l][m] > 0f) {
            if (!isSV) {
              sums[ifrq][l][m] /= counts[ifrq][l][m];
            } else {
              sums[ifrq][l][m] /= weights[ifrq][l][m];
            }
          }
        }
      }
    }

  }

  /**
   * Distance times cos(theta), with theta in degrees.
   */
  private static double horizontalDistance(double distance, double theta) {
    return distance * Math.cos(Math.toRadians(theta));
  }

  /**
   * Returns scale minus value.
   */
  private static double angleDifference(double value, double scale) {
     return scale - value;
  }

  /**
   * depth × sin(theta) × sin(alpha), with both angles in degrees.
   */
  private static double projectDepth(double depth, double theta, double alpha) {
    return depth * Math.sin(Math.toRadians(theta)) * Math.sin(Math.toRadians(alpha));
  }


  /**
   * Clamps i to 1..20 and returns that entry of tbl1 when qhh is true, otherwise of tbl2.
   */
  private static double lookupTable(boolean qhh, int i) {
    final double tbl1[] = {10.27d, 9.63d, 9.07d, 8.57d, 8.13d, 7.73d, 7.37d,
                           7.05d, 6.76d, 6.5d, 6.27d, 6.05d, 5.85d, 5.69d,
                           5.53d, 5.39d, 5.26d, 5.15d, 5.05d, 4.96d};

    final double tbl2[] = {7.14d, 6.98d, 6.84d, 6.71d, 6.6d, 6.51d, 6.43d,
                           6.37d, 6.32d, 6.29d, 6.27d, 6.27d, 6.29d, 6.32d,
                           6.36d, 6.43d, 6.51d, 6.72d, 6.75d, 6.91d};

    final int idx = Math.min(Math.max(i, 1), 20) - 1;

    return qhh ? tbl1[idx] : tbl2[idx];
  }

  /**
   * Maps theta to a table index: 90 degrees gives 20, larger angles give smaller indices, and
   * lookupTable clamps anything outside 1..20.
   */
  private static int thetaToIndex (double theta) {
    return (int)Math.round((90 - theta) / 2.3684210526315788 + 20);
  }


  /**
   * Reads the report context's lookupTableFlag, which chooses the table in lookupTable.
   */
  private static boolean readFlag(ReportConfig context, int index) {
    return context.lookupTableFlag.getBooleanValue();
  }

}
