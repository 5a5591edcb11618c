/*
 * Writes PROMUS database report 22 straight from the report data's four-dimensional sums and
 * counts, indexed by category, phi, theta and range channel, without any cartesian regridding. The
 * header prints a fixed description, the ship, nation and survey names, and legends for the three
 * line types. Each category record prints its category line, then a block of type-2 lines with
 * summed sV values and a block of type-3 lines with sample counts. Both blocks walk the same phi
 * and theta sectors in the same order, so the nth line of each block refers to the same bin.
 * Range-channel index 0 fills the sum column, followed by channels from the minimum to the maximum
 * inclusive.
 */
package no.torteno.promus.lsss.engine.database.report;

import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import no.torteno.lsss.database.reports.ReportUtils;
import no.torteno.tools.Utils;
import no.torteno.tools.io.Print;

/**
 * PROMUS database report 22.
 * <ul>
 * <li>Similar to report 5, but shows accumulated values and the number of
 * values in each (phi, theta, range, category) bin.</li>
 * <li>One species, all fans. One species, all ranges of all fans (i.e.
 * increasing ranges and increasing vertical angles phi).</li>
 * </ul>
 */
final class ScatterSection extends ReportBase {

    /**
     * Passes report number 22 to the base class with the shared configuration.
     */
    ScatterSection(ReportConfig c) {
        super(22, c);
    }

    @Override
    void writeHeader(PrintWriter pw, ReportData data) {
        ReportUtils.writeStandardHeader(pw, "2.7.0");
        pw.println("% PROMUS database report 22. Similar to report 5, except that this is accumulated values and show count.");
        pw.println("% One species, all fans. One species, all ranges of all fans (i.e. increasing ranges and increasing vertical angles phi).");
        pw.println("% Coordinate system - vertical angle: Phi=0 point vertically upwards, FanNo * FanThickness = FanAngle ");
        pw.println("% Coordinate system - range: R = 0 is on transducer, RangeCh *  ");
        pw.println("% Coordinate system - horizontal angle: Theta = 0 is in cruise direction, VerticalFanNo * BeamHorizontalThickness = HorizontalBeamAngle");
        pw.println("% Note that: sV = 4*PI*1852*1852*sv, and that Phi=0 is vertically up");
        pw.println("% SHIP: " + data.getSurvey().getPlatform().findPlatformName(data.getSurvey()) + ",  NATION: " + data.getSurvey().getPlatform().getNation().getNationName() + ",  SURVEY: " + data.getSurvey().getCompId().getSurvey() + "(" + data.getSurvey().getSurveyTitle() + ").");
        // Each newline in the survey description is followed by "% " so that a multi-line
        // description stays inside comment lines.
        pw.println("% Description of survey: " + data.getSurvey().getSurveyDescription().replace("\n", "\n% ") + ".");
        pw.println("%");

        pw.print("% (LINE_1): LineType[-],");
        pw.print("ScrutinizeQuality[1/2/3],");
        pw.print("Date[YYYYMMDD],Time[hhmmssxx],Duration[1/100s],");
        pw.print("StartLog[nmi],StopLog[nmi],Latitude[deg],");
        pw.print("Longitude[deg],DepthMin[m],DepthMax[m],FrequencyMin[Hz],FrequencyMax[Hz],");
        pw.print("ThresholdMin[dB],ThresholdMax[dB],AcousticCategory[-],");
        pw.print("VerticalSectorThickness[deg],MinPhi[-],MaxPhi[-],");
        pw.print("HorizontalSectorThickness[deg],MinTheta[-],MaxTheta[-],");
        pw.print("ESDU-count");
        pw.println();
        pw.print("% (LINE_2): LineType[-],HorizontalSectorNo_Phi[-],VerticalAngle_Phi[deg],");
        pw.print("VerticalSectorNo_Theta[-],HorizontalAngle_Theta[deg],MeanFreqOfSector[Hz],");
        pw.print("RangeChannelThickness[m],RangeChannelMin[-],RangeChannelMax[-],sV_Sum[-],sV_Range1[-],...");
        pw.println();
        pw.print("% (LINE_3): LineType[-],HorizontalSectorNo_Phi[-],VerticalAngle_Phi[deg],");
        pw.print("VerticalSectorNo_Theta[-],HorizontalAngle_Theta[deg],MeanFreqOfSector[Hz],");
        pw.println("RangeChannelThickness[m],RangeChannelMin[-],RangeChannelMax[-],sV_Sum_Count[#],sV_Range1_Count[#],...");
        pw.println();
    }

    @Override
    void writeCategoryRecord(PrintWriter pw, ReportData data, int cat) {
        final DecimalFormatSymbols d = Utils.createDecimalFormatSymbols();
        final DecimalFormat df0 = new DecimalFormat("#0", d);
        final DecimalFormat df01 = new DecimalFormat("#0.0", d);
        final DecimalFormat df03 = new DecimalFormat("#0.000", d);
        final DecimalFormat df05 = new DecimalFormat("#0.00000", d);
        final DecimalFormat dfE = new DecimalFormat("0.####E0", d);
        float[][][][] sums = data.getSums();            // Sum of category value
        int[][][][] CountsAll = data.getCounts(); // Number of values per bin

        LineReportFormatter.writeCategoryLine(pw, data, cat);

        // Spreads frequencies evenly from minimum to maximum across the phi sectors; one sector
        // uses a divisor of 1 to avoid division by zero. For example, 20000–30000 Hz over 3
        // sectors gives a step of 5000: 20000, 25000, 30000.
        int itt = (data.getLastPhiSector() - data.getFirstPhiSector()) + 1;
        float freq_delta = (data.getGrid().getFrequencyMax() - data.getGrid().getFrequencyMin()) / (itt > 1 ? itt - 1 : 1);
        int l = 0;

        // Write summed values
        for (int ifreq = data.getFirstPhiSector(); ifreq <= data.getLastPhiSector(); ifreq++) {
            // l is the zero-based position of the sector in the walk, while ifreq is the sector
            // number itself; angles and frequency come from the position.
            double freq = data.getGrid().getFrequencyMin() + (l) * freq_delta;
            int i = 0;
            for (int j = data.getFirstThetaSector(); j <= data.getLastThetaSector(); j++) {
                pw.print("2");
                Print.commaAndValue(pw, ifreq);
                // Prints the centre angle of the sector, phiMin + (l + 0.5) * phiDelta; for
                // example, min 0, delta 10 and l = 2 gives 25.0. Theta below uses i the same way.
                Print.commaAndValue(pw, df01.format(data.getGrid().getPhiMin() + ((double) l + 0.5d) * data.getGrid().getPhiDelta()));
                Print.commaAndValue(pw, j);
                Print.commaAndValue(pw, df01.format(data.getGrid().getThetaMin() + ((double) i + 0.5d) * data.getGrid().getThetaDelta()));
                Print.commaAndValue(pw, df01.format(freq));
                Print.commaAndValue(pw, df03.format(data.getGrid().getRangeDelta()));
                Print.commaAndValue(pw, data.getRangeChannelMin());
                Print.commaAndValue(pw, data.getRangeChannelMax());
                // Sector numbers are converted to array indices before the sums are read, so
                // sector numbers and array positions need not match.
                int zi = data.getPhiIndex(ifreq);
                int rj = data.getThetaIndex(j);
                // Index 0 is printed with three decimals as the sum column; the range channels
                // that follow use scientific notation, since sV values can span many orders of
                // magnitude.
                Print.commaAndValue(pw, df03.format(sums[cat][zi][rj][0]));
                for (int k = data.getRangeChannelMin(); k <= data.getRangeChannelMax(); k++) {
                    Print.commaAndValue(pw, dfE.format(sums[cat][zi][rj][k]));
                }
                pw.println();
                i++;
            }
            l++;
        }

        // Recomputes the same step and resets l so the count block repeats exactly the angles and
        // frequencies of the sum block.
        itt = (data.getLastPhiSector() - data.getFirstPhiSector()) + 1;
        freq_delta = (data.getGrid().getFrequencyMax() - data.getGrid().getFrequencyMin()) / (itt > 1 ? itt - 1 : 1);
        l = 0;

        // Write counts
        for (int ifreq = data.getFirstPhiSector(); ifreq <= data.getLastPhiSector(); ifreq++) {
            double freq = data.getGrid().getFrequencyMin() + (l) * freq_delta;
            int i = 0;
            for (int j = data.getFirstThetaSector(); j <= data.getLastThetaSector(); j++) {
                pw.print("3");
                Print.commaAndValue(pw, ifreq);
                Print.commaAndValue(pw, df01.format(data.getGrid().getPhiMin() + ((double) l + 0.5d) * data.getGrid().getPhiDelta()));
                Print.commaAndValue(pw, j);
                Print.commaAndValue(pw, df01.format(data.getGrid().getThetaMin() + ((double) i + 0.5d) * data.getGrid().getThetaDelta()));
                Print.commaAndValue(pw, df01.format(freq));
                Print.commaAndValue(pw, df03.format(data.getGrid().getRangeDelta()));
                Print.commaAndValue(pw, data.getRangeChannelMin());
                Print.commaAndValue(pw, data.getRangeChannelMax());
                int zi = data.getPhiIndex(ifreq);
                int rj = data.getThetaIndex(j);
                // Counts use the integer format; channel 0 again fills the sum column, matching
                // sV_Sum_Count in the legend.
                Print.commaAndValue(pw, df0.format(CountsAll[cat][zi][rj][0]));
                for (int k = data.getRangeChannelMin(); k <= data.getRangeChannelMax(); k++) {
                    Print.commaAndValue(pw, df0.format(CountsAll[cat][zi][rj][k]));
                }
                pw.println();
                i++;
            }
            l++;
        }
    }
}/////// End of ScatterSection.java ///////
