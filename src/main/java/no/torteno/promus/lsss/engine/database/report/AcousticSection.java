package no.torteno.promus.lsss.engine.database.report;

import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import no.torteno.lsss.database.reports.ReportUtils;
import no.torteno.tools.Utils;
import no.torteno.tools.io.Print;

/**
 * Acoustic print. <ul> <li>The original value is placed in cartesian storage
 * cells. Similar to Print format 21. The only difference between 21 and this
 * (23) is how the original value is placed in the cartesian cell. In Print
 * format 23, the values in each of beams in the three uppermost fans (that may
 * hit the surface) are spread into cartesian cells based on the vertical
 * beamwidth, not only based on the centre of the beam as in Print format 21.
 * </li></ul>
 */
final class AcousticSection extends ReportBase {

    AcousticSection(ReportConfig c) {
        // Report number 23 is passed to the base class, which distinguishes this print from format
        // 21.
        super(23, c);
    }

    @Override
    void writeHeader(PrintWriter pw, ReportData data) {
        ReportUtils.writeStandardHeader(pw, "2.7.0");
        LineReportFormatter.writeFileComment(pw, "PROMUS database report 23.", data);
        pw.println("% CALCULATION ");
        pw.println("%   The original storage cells are shaped as sectors of a spherical shell, and are referenced as (phi,theta,range). The storage cell");
        pw.println("%   for this report is cartesian (x,y,z). The location of the original storage cell is converted to cartesian coordinates, and");
        pw.println("%   the measured sV-value is placed in several cartesian cells since the measured value is expected to originate from a volume");
        pw.println("%   that may cover several cartesian cells.");
        pw.println("% ALERT");
        pw.println("%   See also Print format 21. The only difference between 21 and this (23) is how the original value is placed in the cartesian cell.");
        pw.println("%   In Print format 23, the values in each of beams in the three uppermost fans (that may hit the surface) are spread into cartesian ");
        pw.println("%   cells based on the vertical beamwidth, not only based on the centre of the beam as in Print format 21. ");
        pw.println("%");
        LineReportFormatter.writeLine1Legend(pw);
        LineReportFormatter.writeLine2Legend(pw, data);
        LineReportFormatter.writeLine3Legend(pw, data);
    }

    @Override
    void writeCategoryRecord(PrintWriter pw, ReportData data, int category) {
        final DecimalFormatSymbols d = Utils.createDecimalFormatSymbols();
        final DecimalFormat df0 = new DecimalFormat("#0", d);
        final DecimalFormat df01 = new DecimalFormat("#0.0", d);

        float[][][][] sums = data.getSums();            // Sum of category value
        float theta_delta = data.getGrid().getThetaDelta();
        float phi_delta = data.getGrid().getPhiDelta();
        float range_delta = data.getGrid().getRangeDelta();
        float theta_min = data.getGrid().getThetaMin();
        data.getMinPhi();
        int beam_min = data.getRangeChannelMax();
        final float transducerDepth = data.getGrid().getTransducerDepth();

        final float east_min = getConfig().eastMin.getFloatValue();
        final float east_max = getConfig().eastMax.getFloatValue();
        final float north_min = getConfig().northMin.getFloatValue();
        final float north_max = getConfig().northMax.getFloatValue();
        // The depth window is clipped to the grid's theta range. For example, a configured
        // minDepth of 5 with theta_min 10 gives min_depth 10.
        final float min_depth = Math.max(getConfig().minDepth.getFloatValue(), theta_min);
        final float max_depth = Math.min(getConfig().maxDepth.getFloatValue(), data.getGrid().getThetaMax());
        final ScatterGrid scatterGrid = new ScatterGrid(5, transducerDepth);

        // Accumulate the raw values into cartesian cells.
        scatterGrid.clearBins();
        scatterGrid.setBounds(east_min, east_max, north_min, north_max, min_depth, max_depth);
        // Last boolean: spread values over the vertical beamwidth
        scatterGrid.accumulate(sums, theta_delta, phi_delta, range_delta, theta_min, beam_min, transducerDepth, getConfig(), true);
        final float[][][] sumArray = scatterGrid.getSums();
        // Weights are floats because the value is spread over the vertical beamwidth, so they are
        // printed with one decimal instead of as integer counts.
        final float[][][] countArray = scatterGrid.getWeights();

        // Scans downward from the deepest depth index for the first cell of category 0, row 0 with
        // a positive weight. If none is found, the last depthBounds index is kept.
        int max_range_index = scatterGrid.depthBounds.length - 1;
        for (int j = scatterGrid.depthBounds.length; j > 0; j--) {
            if (countArray[0][0][j] > 0.0f) {
                max_range_index = j;
                break;
            }
        }

        final int start_range_index = 0;
// Write category header and vertical distribution
        LineReportFormatter.writeCategoryLine(pw, data, category);
        LineReportFormatter.writeVerticalDistribution(pw, scatterGrid, data, sumArray, category);
// Write output
        for (int k = 0; k < scatterGrid.rangeBounds.length; k++) {
            // Rows 0 and 1 are always written. Later rows end the whole record once the midpoint
            // of the range cell lies beyond the range limit.
            if (k > 1) {
                // Midpoint example: bounds 100 and 110 give wid2 = 5, so 105 is compared with the
                // limit.
                final double wid2 = (scatterGrid.rangeBounds[k] - scatterGrid.rangeBounds[k - 1]) / 2.0d;
                if (((scatterGrid.rangeBounds[k] - wid2) > data.getRangeLimit())) {
                    return;
                }
            }
            LineReportFormatter.writeDepthLimits("3", pw, k, scatterGrid);
            // Column 0 is written with the integer format. Columns 1 to max_range_index use one
            // decimal.
            Print.commaAndValue(pw, df0.format(countArray[category][k][0]));

            // Upper bound is inclusive, so max_range_index itself is printed.
            for (int j = start_range_index + 1; j <= max_range_index; j++) {
                Print.commaAndValue(pw, df01.format(countArray[category][k][j]));
            }
            pw.println();
        }
    }
}/////// End of AcousticSection.java ///////
