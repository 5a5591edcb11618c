package no.torteno.promus.lsss.engine.database.report;

import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import no.torteno.lsss.database.reports.ReportUtils;
import no.torteno.tools.Utils;
import no.torteno.tools.io.Print;

/**
 * Report 03. One species, sum-range of all fans (i.e. increasing vertical angles phi).<br>
 * <br>*** LINE 01:
 * <br>LineType[-] - A "1" represents first LineType. It holds the overall data.
 * <br>*** LINE 02:
 * <br>LineType[-] - A "2" represents second LineType. It holds angle, frequency and value of every fan.<br>
 */
final class FanSumReport extends ReportBase {

    FanSumReport(ReportConfig config) {
        // Report number 3 is handed to the base class together with the shared configuration.
        super(3, config);
    }

    @Override
    void writeHeader(PrintWriter writer, ReportData data) {
        ReportUtils.writeStandardHeader(writer, "2.8.0");
        writer.println("% PROMUS database report 03. One species, sum-range of all fans (i.e. increasing vertical angles phi).");
        writer.println("% SHIP: " + data.getSurvey().getPlatform().findPlatformName(data.getSurvey()) + ",  NATION: " + data.getSurvey().getPlatform().getNation().getNationName() + ",  SURVEY: " + data.getSurvey().getCompId().getSurvey() + "(" + data.getSurvey().getSurveyTitle() + ").");
        // Each newline in the description is followed by "% ", so a multi-line description stays
        // inside the comment block.
        writer.println("% Description of survey: " + data.getSurvey().getSurveyDescription().replace("\n", "\n% ") + ".");

        writer.println("%");

        //LINE 01:
        writer.print("% (LINE_1): LineType[-],ScrutinizeQuality[1/2/3],Date[YYYYMMDD],Time[hhmmssxx],Duration[1/100s],");
        writer.print("StartLog[nmi],StopLog[nmi],Latitude[deg],");
        writer.print("Longitude[deg],DepthMin[m],DepthMax[m],FrequencyMin[Hz],FrequencyMax[Hz],");
        writer.print("ThresholdMin[dB],ThresholdMax[dB],AcousticCategory[-],");
        writer.print("MeanAngleOfFans[deg],MeanFrequencyOfFans[deg],sV_Fan0[-]");
        writer.println();

        //LINE 02:
        writer.print("% (LINE_2): LineType[-],ChannelThickness[deg],FirstFan[-],LastFan[-],");
        writer.print("AngleOfFan1[deg],FrequencyOfFan1[deg],sV_Fan1[-],");
        writer.print("AngleOfFan2[deg],FrequencyOfFan2[deg],sV_Fan2[-],... ");
        writer.println();
    }

    @Override
    void writeCategoryRecord(PrintWriter writer, ReportData data, int speciesRowNumber) {
        //FORMATTERS
        DecimalFormatSymbols s = Utils.createDecimalFormatSymbols();
        // Formatters with one, three and five decimals share one symbol set; the "#0" prefix
        // always keeps at least one integer digit, so 7 is printed by f3 as 7.000.
        DecimalFormat f1 = new DecimalFormat("#0.0", s);
        DecimalFormat f3 = new DecimalFormat("#0.000", s);
        DecimalFormat f5 = new DecimalFormat("#0.00000", s);

        //1ST DATA-ROW (OVERALL DATA)
        float[][][][] vec = data.getValues();

        writer.print("1"); // "1" - LineType
        Print.commaAndValue(writer, data.getSettings().getQuality());
        Print.commaAndValue(writer, data.getSettings().getCompId().getObservationDate()); //Date[YYYYMMDD
        Print.commaAndValue(writer, data.getSettings().getCompId().getObservationTime()); // ,Time[hhmmssxx]
        Print.commaAndValue(writer, data.getSettings().getDuration());
        Print.commaAndValue(writer, f3.format(data.getPosition().getDistance())); //StartLog[nmi]
        // StopLog is the start distance plus the distance interval, for example 12.5 + 0.1 printed
        // as 12.600.
        Print.commaAndValue(writer, f3.format(data.getPosition().getDistance() + data.getSettings().getDistanceInterval())); //StopLog[nmi]
        Print.commaAndValue(writer, f5.format(data.getPosition().getLatitude()));
        Print.commaAndValue(writer, f5.format(data.getPosition().getLongitude()));
        Print.commaAndValue(writer, f3.format(data.getSettings().getDepthMin())); //DepthMin[m]
        Print.commaAndValue(writer, f3.format(data.getSettings().getDepthMax())); //DepthMax[m]
        // Any frequency outside the open range 0 to 123456789, including zero or a negative value,
        // is written as 0.0.
        Print.commaAndValue(writer, f1.format(validOrZero(data.getSettings().getFrequencyMin()))); //FrequencyMin[Hz]
        Print.commaAndValue(writer, f1.format(validOrZero(data.getSettings().getFrequencyMax()))); //FrequencyMax[Hz]
        // Thresholds are negated before the range check and negated back afterwards, so a negative
        // threshold such as -70 passes as 70 and is printed as -70.000, while a zero or positive
        // threshold becomes 0.
        Print.commaAndValue(writer, f3.format(-1 * validOrZero(-1 * data.getSettings().getThresholdMin()))); //ThresholdMin[dB]
        Print.commaAndValue(writer, f3.format(-1 * validOrZero(-1 * data.getSettings().getThresholdMax()))); //ThresholdMax[dB]
        Print.commaAndValue(writer, data.getSpecies(speciesRowNumber).getCompId().getAcousticCategory()); //AcousticCategory[-]

        //calculations
        double meanAngleOfAllFans = ((data.getMinFan() + data.getMaxFan()) / 2d) * data.getSettings().getPhiDelta();
        double meanFrequencyOfAllFans = (data.getSettings().getFrequencyMin() + data.getSettings().getFrequencyMax()) / 2f;
        // The divisor is the number of steps between the first and last fan, and at least 1, so a
        // single fan does not divide by zero; for 20000 to 30000 Hz over fans 2 to 6 the step is
        // 10000 / 4 = 2500 Hz.
        double freqDelta = (data.getSettings().getFrequencyMax() - data.getSettings().getFrequencyMin()) / Math.max(1, data.getMaxFan() - data.getMinFan());

        // The mean angle is the midpoint of the first and last fan numbers times the fan
        // thickness, for example fans 2 and 6 with 1.5 degrees give 4 × 1.5 = 6.000.
        Print.commaAndValue(writer, f3.format(meanAngleOfAllFans)); //MeanAngleOfFans
        Print.commaAndValue(writer, f1.format(meanFrequencyOfAllFans)); //MeanFrequencyOfFans
        Print.commaAndValue(writer, f1.format(vec[speciesRowNumber][0][0][0])); //sV_Sum - the first element of the array
        writer.println();

        //2ND DATA-ROW (all fans)
        writer.print("2"); //"2" - LineType

        //constants
        Print.commaAndValue(writer, f3.format(data.getSettings().getPhiDelta())); //ChannelThickness[deg]
        Print.commaAndValue(writer, data.getMinFan()); //FirstFan
        Print.commaAndValue(writer, data.getMaxFan()); //LastFan

        //series of values
        for (int row = data.fanToIndex(data.getMinFan()); row <= data.fanToIndex(data.getMaxFan()); row++) {
            // The loop runs over array indices, so getFanValue turns each index back into a fan
            // number before scaling it by the fan thickness.
            double phiCenter = data.getFanValue(row) * data.getSettings().getPhiDelta();
            Print.commaAndValue(writer, f3.format(phiCenter));
            // The frequency steps linearly from the first fan, so with the numbers above the first
            // fan gets 20000.0, the third 25000.0 and the last exactly 30000.0.
            Print.commaAndValue(writer, f1.format(freqDelta * (row - data.fanToIndex(data.getMinFan())) + data.getSettings().getFrequencyMin()));
            // Each fan contributes the element at range 0 of its own row, with no theta offset.
            Print.commaAndValue(writer, f3.format(vec[speciesRowNumber][row][0][0])); //sV_Sum[0]
        }
        writer.println();
    }

    /**
     * Returns the value only when it is strictly between 0 and 123456789, otherwise 0.
     */
    private static double validOrZero(double e) {
        return (e > 0 && e < 123456789) ? e : 0;
    }

}
