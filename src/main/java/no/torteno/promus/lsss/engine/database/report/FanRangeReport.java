package no.torteno.promus.lsss.engine.database.report;

import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import no.torteno.lsss.database.reports.ReportUtils;
import no.torteno.tools.Utils;
import no.torteno.tools.io.Print;

/**
 * Report 04. One species, all fans. One species, all ranges of all fans (i.e. increasing ranges and increasing vertical angles phi).<br>
 * <br>* Coordinate system - vertical angle: Phi=0 point vertically upwards, FanNo * FanThickness = FanAngle
 * <br>* Coordinate system - range: R = 0 is on transducer
 * <br>* Note that:
 * <br>* sV = 4*PI*1852*1852*sv, and that Phi=0 is vertically up
 * <br>%<br>
 * <br>*** LINE 01:
 * <br>LineType[-] - A "1" represents first LineType. It holds the overall data.
 * <br>*** LINE 02:
 * <br>LineType[-] - A "2" represents second LineType. It holds the ranges of the sum of all fans.
 * <br>*** LINE 03:
 * <br>LineType[-] - A "3" represents third LineType. One line per fan, holding its ranges.<br>
 */
final class FanRangeReport extends ReportBase {

    /**
     * 4 is the report type number used by ReportBase.
     */
    FanRangeReport(ReportConfig config) {
        super(4, config);
    }

    @Override
    void writeHeader(PrintWriter writer, ReportData data) {
        ReportUtils.writeStandardHeader(writer, "2.8.0");
        writer.println("% PROMUS database report 04. One species, all fans. One species, all ranges of all fans (i.e. increasing ranges and increasing vertical angles phi).");
        writer.println("% Coordinate system - vertical angle: Phi=0 point vertically upwards, FanNo * FanThickness = FanAngle ");
        writer.println("% Coordinate system - range: R = 0 is on transducer, RangeCh *  ");
        writer.println("% Coordinate system - range: R = 0 is on transducer, RangeCh *  ");
        writer.println("% Note that: sV = 4*PI*1852*1852*sv, and that Phi=0 is vertically up");
        writer.println("% SHIP: " + data.getSurvey().getPlatform().findPlatformName(data.getSurvey()) + ",  NATION: " + data.getSurvey().getPlatform().getNation().getNationName() + ",  SURVEY: " + data.getSurvey().getCompId().getSurvey() + "(" + data.getSurvey().getSurveyTitle() + ").");
        writer.println("% Description of survey: " + data.getSurvey().getSurveyDescription().replace("\n", "\n% ") + ".");

        writer.println("%");

        //LINE 01:
        writer.print("% (LINE_1): LineType[-],ScrutinizeQuality[1/2/3],Date[YYYYMMDD],Time[hhmmssxx],Duration[1/100s],");
        writer.print("StartLog[nmi],StopLog[nmi],Latitude[deg],");
        writer.print("Longitude[deg],DepthMin[m],DepthMax[m],FrequencyMin[Hz],FrequencyMax[Hz],");
        writer.print("ThresholdMin[dB],ThresholdMax[dB],AcousticCategory[-],");
        writer.print("FanThickness[deg],MinPhi[-], MaxPhi[-]");
        writer.println();
        //LINE 02:
        writer.println("% (LINE_2): LineType[-],SumFanNo[-],FanAngle[deg],FanFreq[Hz],RangeChannelThickness[m],RangeChannelMin[-],RangeChannelMax,sV_Sum[-],sV_Range1[-],...");
        //LINE 03:
        writer.println("% (LINE_3): LineType[-],FanNo[-],FanAngle[deg],FanFreq[Hz],RangeChannelThickness[m],RangeChannelMin[-],RangeChannelMax,sV_Sum[-],sV_Range1[-],...");

        writer.println();
    }

    @Override
    void writeCategoryRecord(PrintWriter writer, ReportData data, int speciesRowNumber) {
        //FORMATTERS
        DecimalFormatSymbols s = Utils.createDecimalFormatSymbols();
        DecimalFormat f1 = new DecimalFormat("#0.0", s);
        DecimalFormat f3 = new DecimalFormat("#0.000", s);
        DecimalFormat f5 = new DecimalFormat("#0.00000", s);

        //1ST DATA-ROW (OVERALL DATA)
        float[][][][] vec = data.getValues();

        // Field order must match the LINE_1 header text written by writeHeader.
        writer.print("1"); // "1" - LineType
        Print.commaAndValue(writer, data.getSettings().getQuality());
        Print.commaAndValue(writer, data.getSettings().getCompId().getObservationDate()); //Date[YYYYMMDD
        Print.commaAndValue(writer, data.getSettings().getCompId().getObservationTime()); // ,Time[hhmmssxx]
        Print.commaAndValue(writer, data.getSettings().getDuration());
        Print.commaAndValue(writer, f3.format(data.getPosition().getDistance())); //StartLog[nmi]
        // StopLog is StartLog plus the configured distance interval, not a separately measured
        // log.
        Print.commaAndValue(writer, f3.format(data.getPosition().getDistance() + data.getSettings().getDistanceInterval())); //StopLog[nmi]
        Print.commaAndValue(writer, f5.format(data.getPosition().getLatitude()));
        Print.commaAndValue(writer, f5.format(data.getPosition().getLongitude()));
        Print.commaAndValue(writer, f3.format(data.getSettings().getDepthMin())); //DepthMin[m]
        Print.commaAndValue(writer, f3.format(data.getSettings().getDepthMax())); //DepthMax[m]
        Print.commaAndValue(writer, f1.format(validOrZero(data.getSettings().getFrequencyMin()))); //FrequencyMin[Hz]
        Print.commaAndValue(writer, f1.format(validOrZero(data.getSettings().getFrequencyMax()))); //FrequencyMax[Hz]
        // Negative dB thresholds pass through unchanged, and non-negative ones become zero.
        // Example: -65 is checked as 65 and written as -65.000.
        Print.commaAndValue(writer, f3.format(-1 * validOrZero(-1 * data.getSettings().getThresholdMin()))); //ThresholdMin[dB]
        Print.commaAndValue(writer, f3.format(-1 * validOrZero(-1 * data.getSettings().getThresholdMax()))); //ThresholdMax[dB]
        Print.commaAndValue(writer, data.getSpecies(speciesRowNumber).getCompId().getAcousticCategory()); //AcousticCategory[-]

        //calculations
        int phiCount = data.getMaxFan() - data.getMinFan() + 1;
        
        Print.commaAndValue(writer, f3.format(data.getSettings().getPhiDelta())); //FanThickness[deg]
        Print.commaAndValue(writer, data.getMinFan());  
        Print.commaAndValue(writer, data.getMaxFan());    
        writer.println();

        //2ND DATA-ROW (all fans)
        writer.print("2"); //"2" - LineType
        //constants
        Print.commaAndValue(writer, 0); //SumFanNo[-]
        // LINE_2 covers all fans at once, so it reports the midpoints of the phi range and the
        // frequency range.
        double meanAngleOfAllFans = ((data.getSettings().getPhiMin() + data.getSettings().getPhiMax()) / 2d);        
      
        double meanFrequencyOfAllFans = (data.getSettings().getFrequencyMin() + data.getSettings().getFrequencyMax()) / 2d;
        Print.commaAndValue(writer, f1.format(meanAngleOfAllFans)); //FanAngle [deg]
        Print.commaAndValue(writer, f1.format(meanFrequencyOfAllFans)); // FanFreq[Hz]
        Print.commaAndValue(writer, f3.format(data.getSettings().getRangeDelta())); //RangeChannelThickness[m] -- value same on both line 02 and 03
        Print.commaAndValue(writer, data.getMinRange());
        Print.commaAndValue(writer, data.getMaxRange());
        // Index 0 of the second dimension holds the all-fan aggregate. LINE_3 rows use fanToIndex
        // instead.
        Print.commaAndValue(writer, f3.format(vec[speciesRowNumber][0][0][0])); //sV_Sum - the first element of the array

        //series of values - one per range channel
        for (int r = data.getMinRange(); r <= data.getMaxRange(); r++) {
            Print.commaAndValue(writer, f3.format(vec[speciesRowNumber][0][0][r]));
        }
        writer.println();

        // The frequency range is split evenly over the fans, and each fan gets the centre of its
        // slice. Example: 20000..30000 Hz over 5 fans gives 2000 Hz slices, so the first fan is at
        // 21000 and the last at 29000.
        final float freqDelta = (data.getSettings().getFrequencyMax() - data.getSettings().getFrequencyMin()) / phiCount;
        // offset counts from the first fan, so angle and frequency depend on the position within
        // minFan..maxFan rather than on the fan number.
        int offset = 0;
        for (int row = data.getMinFan(); row <= data.getMaxFan(); row++) {
            writer.print("3"); // "3" - LineType
            //constants
            Print.commaAndValue(writer, row); //FanNo[-]
            // This is the centre angle of the fan. Example: phiMin 10 and phiDelta 5 put the first
            // fan at 12.5.
            Print.commaAndValue(writer, f1.format(data.getSettings().getPhiMin() + ((0.5 + offset) * data.getSettings().getPhiDelta()))); //FanAngle [deg]
            Print.commaAndValue(writer, f1.format(data.getSettings().getFrequencyMin() + (0.5 + offset) * freqDelta)); //FanFreq [Hz]
            
            Print.commaAndValue(writer, f3.format(data.getSettings().getRangeDelta())); //RangeChannelThickness[m] -- value same on both line 02 and 03
            Print.commaAndValue(writer, data.getMinRange());
            Print.commaAndValue(writer, data.getMaxRange());
            // The row holds the fan number and i is the array position; the two are only equal if
            // fanToIndex returns its argument.
            final int i = data.fanToIndex(row);
            Print.commaAndValue(writer, f3.format(vec[speciesRowNumber][i][0][0])); //sV_Sum - the first element of the array
            //series of values - one per range channel
            for (int r = data.getMinRange(); r <= data.getMaxRange(); r++) {
                Print.commaAndValue(writer, f3.format(vec[speciesRowNumber][i][0][r]));
            }
            writer.println();
            offset++;
        }
    }

    /**
     * NaN fails both comparisons and yields zero, and so does any value of 123456789 or more.
     */
    private static double validOrZero(double e) {
        return (e > 0 && e < 123456789) ? e : 0;
    }

}
