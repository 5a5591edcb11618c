/*
 * Static helpers that write the line-oriented report format: legend lines for the three line
 * types, a type-1 summary line per category, type-2 rows of sV per range and depth channel, and
 * the file's comment header. Channel limits come from a ScatterGrid's depthBounds and rangeBounds.
 * N depth bounds give N - 1 depth channels plus a channel 0 total, so the legends and data rows
 * each have N values. writeDepthLimits writes the leading fields of a type-2 row, and
 * writeVerticalDistribution then appends that row's values.
 */
package no.torteno.promus.lsss.engine.database.report;

import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import no.torteno.tools.Utils;
import no.torteno.tools.io.Print;

final class LineReportFormatter {

    private LineReportFormatter() {
    }

    /**
     * Lists the type-1 fields in the same order as writeCategoryLine writes them, from LineType
     * through RangeMax.
     */
    static void writeLine1Legend(PrintWriter writer) {
        writer.print("% (LINE_1): LineType[-],ScrutinizeQuality[1/2/3],StartDate[YYYYMMDD],StartTime[hhmmssxx],Duration[1/100s],");
        writer.print("StartLog[nmi],StopLog[nmi],StartLatitude[deg],");
        writer.print("StartLongitude[deg],DepthMin[m],DepthMax[m],FrequencyMin[Hz],FrequencyMax[Hz],");
        writer.print("ThresholdMin[dB],ThresholdMax[dB],AcousticCategory[-],");
        writer.print("PhiMin[deg],PhiMax[deg],");
        writer.print("ThetaMin[deg],ThetaMax[deg],");
        writer.print("RangeMin[m],RangeMax[m]");

        writer.print("...(HorDistanceMin[m],HorDistanceMax[m],...");
        writer.println();
    }

    static void writeLine2Legend(PrintWriter writer, ReportData data) {
        DecimalFormatSymbols symbols = Utils.createDecimalFormatSymbols();
        DecimalFormat df0 = new DecimalFormat("#0", symbols);

        // A grid is built here only so its depth bounds can be read for the column names.
        ScatterGrid grid = new ScatterGrid(0);
        writer.print("% (LINE_2): LineType[-],AthwCh[-],AthwChMin[m],AthwChMax[m],");
        writer.print("sV_Ch0_TOT[-]");

        // Channel c spans depthBounds[c - 1] to depthBounds[c]; e.g. bounds 0, 5, 10 add
        // "sV_Ch1_0-5m" and "sV_Ch2_5-10m" after the total column.
        for (int c = 1; c < grid.depthBounds.length; c++) {
            writer.print(",");
            writer.print("sV_Ch" + c + "_" + df0.format(grid.depthBounds[c - 1]) + "-" + df0.format(grid.depthBounds[c]) + "m");
        }
        writer.println();
    }

    static void writeLine3Legend(PrintWriter writer, ReportData data) {
        ScatterGrid grid = new ScatterGrid(0);
        writer.print("% (LINE_3): LineType[-],AthwCh[-],AthwChMin[m],AthwChMax[m],");
        writer.print("Ch0_Count[-]");

        for (int c = 1; c < grid.depthBounds.length; c++) {
            writer.print(",");
            writer.print("Ch" + c + "_Count");
        }
        writer.println();
        // The blank line separates the legend block from the data lines.
        writer.println();
    }

    static void writeCategoryLine(PrintWriter writer, ReportData data, int index) {
        DecimalFormatSymbols symbols = Utils.createDecimalFormatSymbols();
        DecimalFormat df2 = new DecimalFormat("#0.0", symbols);
        DecimalFormat df3 = new DecimalFormat("#0.00", symbols);
        DecimalFormat df4 = new DecimalFormat("#0.000", symbols);
        DecimalFormat df5 = new DecimalFormat("#0.00000", symbols);

        // Line type 1 comes first; every later field is preceded by a comma.
        writer.print("1");

        // ScrutinizeQuality
        Print.commaAndValue(writer, data.getRecord().getQuality());

        // StartDate
        Print.commaAndValue(writer, data.getRecord().getCompId().getObservationDate());

        // StartTime
        Print.commaAndValue(writer, data.getRecord().getCompId().getObservationTime());

        // Duration
        Print.commaAndValue(writer, data.getDuration());

        // StartLog / StopLog
        Print.commaAndValue(writer, df3.format(data.getPosition().getDistance()));
        // The stop log is the start log plus the data's own distance interval.
        Print.commaAndValue(writer, df3.format(data.getPosition().getDistance() + data.getDistanceInterval()));

        // Latitude / Longitude
        Print.commaAndValue(writer, df5.format(data.getPosition().getLatitude()));
        Print.commaAndValue(writer, df5.format(data.getPosition().getLongitude()));

        // Min depth / Max depth
        Print.commaAndValue(writer, df4.format(data.getDepthMin()));
        Print.commaAndValue(writer, df4.format(data.getDepthMax()));

        // Min frequency / Max frequency
        Print.commaAndValue(writer, df2.format(validOrZero(data.getFrequencyMin())));
        // Frequencies are written only if they lie in the open range (0, 1.23456789e8); anything
        // else is written as 0.0.
        Print.commaAndValue(writer, df2.format(validOrZero(data.getFrequencyMax())));

        // Min threshold / Max threshold
        Print.commaAndValue(writer, df4.format(-1.0 * validOrZero(-1.0 * data.getThresholdMin())));
        Print.commaAndValue(writer, df4.format(-1.0 * validOrZero(-1.0 * data.getThresholdMax())));

        // Category
        Print.commaAndValue(writer, data.getCategory(index).getCompId().getAcousticCategory());

        // PhiMin / PhiMax
        Print.commaAndValue(writer, df4.format(data.getPhiMin()));
        Print.commaAndValue(writer, df4.format(data.getPhiMax()));

        // ThetaMin / ThetaMax
        Print.commaAndValue(writer, df4.format(data.getThetaMin()));
        Print.commaAndValue(writer, df4.format(data.getThetaMax()));

        // RangeMin / RangeMax
        Print.commaAndValue(writer, df2.format(data.getRangeMin()));
        Print.commaAndValue(writer, df2.format(data.getRangeMax()));

        writer.println();
    }

    /**
     * Writes one type-2 row per range channel for one category, taking values from
     * ack[category][rangeChannel][depthChannel]; each row holds depthChannels + 1 values, with
     * index 0 as the total column.
     */
    static void writeVerticalDistribution(PrintWriter writer, ScatterGrid grid, ReportData data, float[][][] ack, int category) {
        DecimalFormatSymbols symbols = Utils.createDecimalFormatSymbols();
        DecimalFormat df0 = new DecimalFormat("#0", symbols);
        // Scientific notation with up to four fraction digits, so very small sV values keep their
        // significant digits.
        DecimalFormat nu = new DecimalFormat("0.####E0", symbols);
        int depthChannels = grid.depthBounds.length - 1;

        for (int n = 0; n < grid.rangeBounds.length; n++) {
            if (n > 0) {
                // Range channel 0 is always written; later rows stop at the first channel whose
                // midpoint exceeds the data's maximum range. E.g. bounds 0, 10, 20 and maxRange
                // 12: channel 1 (midpoint 5) is kept, and channel 2 (midpoint 15) ends the loop.
                double halfRange = (grid.rangeBounds[n] - grid.rangeBounds[n - 1]) / 2.0;

                if (grid.rangeBounds[n] - halfRange > data.getRangeMax()) {
                    break;
                }
            }
            // Each row starts with type 2, the channel index and its limits.
            writeDepthLimits("2", writer, n, grid);
            for (int m = 0; m <= depthChannels; m++) {
                Print.commaAndValue(writer, nu.format(ack[category][n][m]));
            }
            writer.println();
        }
    }

    /**
     * Writes the comment header that precedes the legend lines: a description, the fixed
     * depth-channel limits, the sV note and the survey identity.
     */
    static void writeFileComment(PrintWriter writer, String comment, ReportData data) {
        DecimalFormatSymbols symbols = Utils.createDecimalFormatSymbols();
        DecimalFormat df3 = new DecimalFormat("#0", symbols);
        DecimalFormat df4 = new DecimalFormat("#0.0", symbols);

        writer.println("% " + comment + " Vertical distribution of one species in a fixed cartesian coordinate system.");
        writer.println("% The cartesian coordinate system is converted from the original spherical coordinate system. The depth-resolution");
        writer.println("% is finer closest to the surface. The fixed vertical depth-channel limits [m] are: ");
        writer.print("% ");

        ScatterGrid grid = new ScatterGrid(0);
        // Prints every bound, not every channel, so N bounds produce N numbers each followed by ";
        // ".
        for (int n = 0; n < grid.depthBounds.length; n++) {
            writer.print(df4.format(grid.depthBounds[n]) + "; ");
        }
        writer.println();

        writer.println("% Note that: sV = 4*PI*1852*1852*sv.");
        writer.println("% SHIP: " + data.getSurvey().getPlatform().findPlatformName(data.getSurvey()) + ",  NATION: " + data.getSurvey().getPlatform().getNation().getNationName()
                + ",  SURVEY: " + data.getSurvey().getCompId().getSurvey()
                + "(" + data.getSurvey().getSurveyTitle() + ").");
        writer.println("% Description of survey: " + data.getSurvey().getSurveyDescription().replace("\n", "\n% "));
        writer.println("%");
    }

    /**
     * Writes the line type, the range channel index and that channel's range limits without ending
     * the line. Channel 0 spans the first to the last bound, while channel n spans bounds n - 1 to
     * n.
     */
    static void writeDepthLimits(String lineNumber, PrintWriter writer, int range, ScatterGrid grid) {
        DecimalFormatSymbols symbols = Utils.createDecimalFormatSymbols();
        DecimalFormat df0 = new DecimalFormat("#0", symbols);

        writer.print(lineNumber);
        Print.commaAndValue(writer, range);
        if (range == 0) {
            Print.commaAndValue(writer, df0.format(grid.rangeBounds[0]));
            Print.commaAndValue(writer, df0.format(grid.rangeBounds[grid.rangeBounds.length - 1]));
        } else {
            Print.commaAndValue(writer, df0.format(grid.rangeBounds[range - 1]));
            Print.commaAndValue(writer, df0.format(grid.rangeBounds[range]));
        }
    }

    /**
     * Keeps values strictly between 0 and 1.23456789e8; zero, negatives and larger values all
     * become 0.0.
     */
    private static double validOrZero(double value) {
        if (value > 0.0 && value < 1.23456789e8) {
            return value;
        }
        return 0.0;
    }
}
