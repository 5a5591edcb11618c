/*
 * Writes database report 2 as comma-separated text: a "%" header, then one line per species.
 * writeHeader prints the standard header, the survey identity and a single field list.
 * writeCategoryRecord fills that list from the settings, the position and the fan-summed slot of
 * the value array. It writes the date, time, log and position, the frequency and threshold bounds,
 * the category and the range channel limits, followed by one value per range channel. There is no
 * line-type field, so every line has the same layout.
 */
package no.torteno.promus.lsss.engine.database.report;

import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import no.torteno.lsss.database.reports.ReportUtils;
import no.torteno.tools.Utils;
import no.torteno.tools.io.Print;

/**
 * Report 02. One species, sum-fan (i.e. phi) for increasing ranges. All lines have same format.
 */
final class PhiSumReport extends ReportBase {

    PhiSumReport(ReportConfig config) {
        // The literal 02 is octal, but its value is plain 2.
        super(02, config);
    }

    @Override
    void writeHeader(PrintWriter writer, ReportData data) {
        ReportUtils.writeStandardHeader(writer, "1.9.2");
        writer.println("% PROMUS database report 02. One species, sum-fan (i.e. phi) for increasing ranges. All lines have same format.");
        writer.println("% SHIP: " + data.getSurvey().getPlatform().findPlatformName(data.getSurvey()) + ",  NATION: " + data.getSurvey().getPlatform().getNation().getNationName() + ",  SURVEY: " + data.getSurvey().getCompId().getSurvey() + "(" + data.getSurvey().getSurveyTitle() + ").");
        writer.println("% Description of survey: " + data.getSurvey().getSurveyDescription().replace("\n", "\n% ") + ".");

        writer.println("%");

        writer.print("% Date[YYYYMMDD],Time[hhmmssxx],StartLog[nmi],StopLog[nmi],Latitude[deg],");
        writer.print("Longitude[deg],DepthMin[m],DepthMax[m],FrequencyMin[Hz],FrequencyMax[Hz],");
        writer.print("ThresholdMin[dB],ThresholdMax[dB],AcousticCategory[-],");
        writer.print("% ChannelThickness[m],FirstRangeChWithValues[-],LastRangeChWithValues[-],");
        writer.print("sV_ChR0[-],sV_ChR1[-],sV_ChR2[-],sV_ChR3[-],sV_ChR4[-],sV_ChR5[-],sV_ChR6[-],... ");
        writer.println();
        // The sV note and the closing "%" follow the field list, so the data lines start after
        // them.
        writer.println("% Note that: sV = 4*PI*1852*1852*sv, and that Phi=0 is vertically up");
        writer.println("%");
    }

    @Override
    void writeCategoryRecord(PrintWriter writer, ReportData data, int speciesRowNumber) {
        DecimalFormatSymbols s = Utils.createDecimalFormatSymbols();
        DecimalFormat f1 = new DecimalFormat("#0.0", s);
        DecimalFormat f3 = new DecimalFormat("#0.000", s);
        DecimalFormat f5 = new DecimalFormat("#0.00000", s);
        float[][][][] vec = data.getValues();
        // The line opens with the date and has no line type, quality or duration, unlike the other
        // reports.
        writer.print(data.getSettings().getCompId().getObservationDate()); //Date[YYYYMMDD
        Print.commaAndValue(writer, data.getSettings().getCompId().getObservationTime()); // ,Time[hhmmssxx]
        Print.commaAndValue(writer, f3.format(data.getPosition().getDistance())); //StartLog[nmi]
        Print.commaAndValue(writer, f3.format(data.getPosition().getDistance() + data.getSettings().getDistanceInterval())); //StopLog[nmi]
        Print.commaAndValue(writer, f5.format(data.getPosition().getLatitude()));
        Print.commaAndValue(writer, f5.format(data.getPosition().getLongitude()));
        Print.commaAndValue(writer, f3.format(data.getSettings().getDepthMin())); //DepthMin[m]
        Print.commaAndValue(writer, f3.format(data.getSettings().getDepthMax())); //DepthMax[m]
        // Frequencies outside the open range 0 to 123456789 are written as 0.0.
        Print.commaAndValue(writer, f1.format(validOrZero(data.getSettings().getFrequencyMin()))); //FrequencyMin[Hz]
        Print.commaAndValue(writer, f1.format(validOrZero(data.getSettings().getFrequencyMax()))); //FrequencyMax[Hz]
        // A negative threshold such as -70 is negated, passes the check and is printed as -70.000;
        // zero or positive thresholds become 0.
        Print.commaAndValue(writer, f3.format(-1 * validOrZero(-1 * data.getSettings().getThresholdMin()))); //ThresholdMin[dB]
        Print.commaAndValue(writer, f3.format(-1 * validOrZero(-1 * data.getSettings().getThresholdMax()))); //ThresholdMax[dB]
        Print.commaAndValue(writer, data.getSpecies(speciesRowNumber).getCompId().getAcousticCategory()); //AcousticCategory[-]
        Print.commaAndValue(writer, f3.format(data.getSettings().getRangeDelta())); //ChannelThickness[m]
        // The written limits are the range channel numbers with values, and the loop below can
        // write channels outside them.
        Print.commaAndValue(writer, data.getMinRange()); //FirstRangeChWithValues[-]
        Print.commaAndValue(writer, data.getMaxRange()); //LastRangeChWithValues[-]
        // The loop starts at channel 0 rather than at getMinRange, so element 0 comes first as
        // sV_ChR0 and the line always has getMaxRange + 1 values.
        for (int r = 0; r <= data.getMaxRange(); r++) {
            Print.commaAndValue(writer, f3.format(vec[speciesRowNumber][0][0][r]));
        }
        writer.println();
    }

    /**
     * Returns the value only when it lies strictly between 0 and 123456789, otherwise 0.
     */
    private static double validOrZero(double e) {
        return (e > 0 && e < 123456789) ? e : 0;
    }

}
