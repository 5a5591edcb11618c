package no.torteno.promus.lsss.engine.database.report;

import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import no.torteno.lsss.database.reports.ReportUtils;
import no.torteno.tools.Utils;
import no.torteno.tools.io.Print;

/**
 * Report type 12: Vertical distribution of one species in depth channels.
 */
final class DepthChannelReport extends ReportBase {

    /**
     * 12 is the report type number used by ReportBase.
     */
    DepthChannelReport(ReportConfig config) {
        super(12, config);
    }

    @Override
    void writeHeader(PrintWriter pw, ReportData data) {

        ReportUtils.writeStandardHeader(pw, "2.7.0");

        pw.println("% PROMUS database report 12. Vertical distribution of one species in depth channels.");
        pw.println("% Coordinate system - horizontal angle: Theta = 0 [deg] is in cruise direction.");
        pw.println("% Note that: sV = 4*PI*1852*1852*sv, and that Phi=0 is vertically up");
        pw.println("% SHIP: " + data.getSurvey().getPlatform().findPlatformName(data.getSurvey()) +
                ",  NATION: " + data.getSurvey().getPlatform().getNation().getNationName() +
                ",  SURVEY: " + data.getSurvey().getCompId().getSurvey() + '(' + data.getSurvey().getSurveyTitle() + ").");
        pw.println("% Description of survey: " + data.getSurvey().getSurveyDescription().replace("\n", "\n% "));
        pw.println("%");
        pw.print(  "% (LINE_1): LineType[-],ScrutinizeQuality[1/2/3],Date[YYYYMMDD],Time[hhmmssxx],Duration[1/100s],");
        pw.print(  "StartLog[nmi],StopLog[nmi],Latitude[deg],");
        pw.print(  "Longitude[deg],DepthMin[m],DepthMax[m],FrequencyMin[Hz],FrequencyMax[Hz],");
        pw.print(  "ThresholdMin[dB],ThresholdMax[dB],AcousticCategory[-],");
        pw.print(  "MinTheta[deg],MaxTheta[deg]");
        pw.println();
        pw.print(  "% (LINE_2): LineType[-],");
        pw.print(  "HorizontalSectorNo_Theta[-],HorizontalAngle_Theta[deg],3dB_Theta[deg],MainLobe_Theta[deg],MeanTheta[deg],MeanFreq[Hz],");
        pw.println( "DepthChannelThickness[m],DepthChannelMin[-],DepthChannelMax[-],sV_Sum[-],sV_Ch1[-],...");
        pw.println();

    }

    @Override
    void writeCategoryRecord(PrintWriter pw, ReportData data, int species) {
        
        final DecimalFormatSymbols dfs = Utils.createDecimalFormatSymbols();
        final DecimalFormat oneDecim = new DecimalFormat("#0.0", dfs);
        final DecimalFormat twoDecim = new DecimalFormat("#0.00", dfs);
        final DecimalFormat thrDecim = new DecimalFormat("#0.000", dfs);
        final DecimalFormat fiveDecim= new DecimalFormat("#0.00000", dfs);

        final float[][][][] sv = data.getSv();
        data.getNoEsdu();

        // -------------------------------------------------------- METADATA
        pw.print("1");
        Print.commaAndValue(pw, data.getLine().getQuality()); // Print scrutinize quality 1,2,3
        Print.commaAndValue(pw, data.getLine().getCompId().getObservationDate()); // Print survey date as yyyyMMdd
        Print.commaAndValue(pw, data.getLine().getCompId().getObservationTime()); // Print start time as HHmmssSS
        Print.commaAndValue(pw, data.getLineType()); // Print linetype (TRANSECT, TRANSIT, etc)
        Print.commaAndValue(pw, twoDecim.format(data.getPosition().getDistance()));     // startLog [nmi]
        Print.commaAndValue(pw, twoDecim.format(data.getPosition().getDistance() + data.getLogDistance())); // stopLog [nmi]
        Print.commaAndValue(pw, fiveDecim.format(data.getPosition().getLatitude())); // LineStartLatitude [deg]
        Print.commaAndValue(pw, fiveDecim.format(data.getPosition().getLongitude())); // LineStartLongitude [deg]
        Print.commaAndValue(pw, thrDecim.format(data.getDepthMin())); // DepthMin [m]
        Print.commaAndValue(pw, thrDecim.format(data.getDepthMax())); // DepthMax [m]
        // A frequency that is zero, negative, NaN or 123456789 or more is written as 0.0.
        Print.commaAndValue(pw, oneDecim.format(validOrZero(data.getFrequencyMin()))); // Freq1 [Hz]
        Print.commaAndValue(pw, oneDecim.format(validOrZero(data.getFrequencyMax()))); // Freq2 [Hz]
        // Thresholds are negated before and after the check, so negative dB values pass through
        // unchanged. Example: -70 is checked as 70 and written as -70.000, while any non-negative
        // threshold is replaced by zero.
        Print.commaAndValue(pw, thrDecim.format(-1d*validOrZero(-1d*data.getThresholdMin()))); // ThresholdMin [dB re 1 (m2/m2) (STARBOARD)]
        Print.commaAndValue(pw, thrDecim.format(-1d*validOrZero(-1d*data.getThresholdMax()))); // ThresholdMax [dB re 1 (m2/m2) (PORT)]
        Print.commaAndValue(pw, data.getSpecies(species).getCompId().getAcousticCategory()); // AcouticCategory[-]
        Print.commaAndValue(pw, thrDecim.format(data.getMinTheta())); // MinTheta [deg]
        Print.commaAndValue(pw, thrDecim.format(data.getMaxTheta())); // MaxTheta [deg]
        pw.println();

        // -------------------------------------------------------- MEAN SV(R)
        // Frequency step when the frequency range is spread over the sectors
        final float cosPhiStep = (data.getMaxPhiIndex() != data.getMinPhiIndex()) ? ((data.getFrequencyMax()-data.getFrequencyMin())/(data.getMaxPhiIndex()-data.getMinPhiIndex())) : 0f;
        int cosPhiCount = 0;
        // thisTheta walks the phi index range and writes one LINE_2 per index.
        for (int thisTheta = data.getMinPhiIndex(); thisTheta <= data.getMaxPhiIndex(); ++thisTheta) {
            final double thisThetaDeg = thisTheta*data.getLine().getPhiDelta(); // ThetaIndex -> theta [deg]
            // cosPhiCount counts from the first index, not from zero index, so the frequency
            // follows the position within the range.
            final double thisThetaCos = data.getFrequencyMin() + (cosPhiCount * cosPhiStep); // ThetaIndex -> frequency [Hz]

            // Write LINE_2
            pw.print("2");
            //     0. LineType:               2
            Print.commaAndValue(pw, thisTheta);                                                                         //     1. HorizontalSectorNo_Theta
            Print.commaAndValue(pw, oneDecim.format(thisThetaDeg));                                                     //     2. Theta [deg]
            // The 3 dB and main lobe widths are written as fixed values of 5 and 10.
            Print.commaAndValue(pw, twoDecim.format((long)5));                                                    //     3. 3dB_Theta [deg]
            Print.commaAndValue(pw, twoDecim.format((long)10));                                                   //     4. MainLobe_Theta [deg]
            Print.commaAndValue(pw, oneDecim.format((data.getMinTheta()+data.getMaxTheta())/2f));                 //     5. Theta [deg]
            Print.commaAndValue(pw, oneDecim.format(thisThetaCos));                                               //     6. MeanFreq [Hz]
            Print.commaAndValue(pw, oneDecim.format(data.getLine().getRangeDelta()));                             //     7. RangeChannelThickness [m]
            Print.commaAndValue(pw, data.getMinRangeChannel());                                                   //     8. DepthChannelMin [-]
            Print.commaAndValue(pw, data.getMaxRangeChannel());                                                   //     9. DepthChannelMax [-]
            // The sector maps the index onto the second dimension of sv. Element 0 of the last
            // dimension holds the sum, and channel values are read at their own channel number.
            final int tDir = data.getPhiSector(thisTheta);
            Print.commaAndValue(pw, thrDecim.format(sv[species][tDir][0][                0]));                    //    10. sV_Sum [-]            (Sum over all included range channels, no normalization, no log)
            for (int R = data.getMinRangeChannel(); R <= data.getMaxRangeChannel(); ++R) {
                Print.commaAndValue(pw, fiveDecim.format(sv[species][tDir][0][R]));                               //    11 .. n. sV_Range1 [-]   Value per range channel
            }
            pw.println();
            cosPhiCount++;

        }
    }

    /**
     * Identify plausible numbers and return those. If the parameter is not a reasonable number, zero is returned.
     * @param d The value to check for plausibility.
     * @return The original value if plausible, or zero if outside bounds.
     */
    private static double validOrZero(double d) {
        // NaN fails both comparisons and therefore yields zero.
        return (d>0d && d< 123456789e0 ? d : 0d);
    }

}
