/*
 * Writes database report 5: a "%" header, then for each species one overview line and one line for
 * every pair of vertical fan and horizontal sector. writeCategoryRecord first writes the settings,
 * the position and the fan and theta limits. Two nested loops then walk fans in the outer loop and
 * theta sectors in the inner loop. Each line gets centred angles, a fan-dependent frequency, the
 * range channel limits, the sector's summed value and one value per range channel. Fan and theta
 * numbers are turned into array positions through fanToIndex and thetaToIndex.
 */
package no.torteno.promus.lsss.engine.database.report;

import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import no.torteno.lsss.database.reports.ReportUtils;
import no.torteno.tools.Utils;
import no.torteno.tools.io.Print;

/**
 * Report 05. One species, all ranges of integrated values for every phi-theta-sector (i.e. increasing ranges and increasing vertical angles phi).<br>
 * <br>* Coordinate system - vertical angle: Phi=0 point vertically upwards, FanNo * FanThickness = FanAngle
 * <br>* Coordinate system - range: R = 0 is on transducer
 * <br>* Coordinate system - horizontal angle: Theta = 0 is in cruise direction, VerticalFanNo * BeamHorizontalThickness = HorizontalBeamAngle
 * <br>* Note that:
 * <br>* sV = 4*PI*1852*1852*sv, and that Phi=0 is vertically up
 * <br>%<br>
 * <br>*** LINE 01:
 * <br>LineType[-] - A "1" represents first LineType. It holds the overall data.
 * <br>*** LINE 02-??:
 * <br>LineType[-] - A "2" represents second LineType. One line per phi-theta-sector, holding its ranges.<br>
 */

final class ThetaFanReport extends ReportBase {

    ThetaFanReport(ReportConfig config) {
        // Report number 5 is handed to the base class with the shared configuration.
        super(5, config);
    }

    @Override
    void writeHeader(PrintWriter writer, ReportData data) {
        ReportUtils.writeStandardHeader(writer, "2.7.0");
        writer.println("% PROMUS database report 05. One species, all fans. One species, all ranges of all fans (i.e. increasing ranges and increasing vertical angles phi).");
        writer.println("% Coordinate system - vertical angle: Phi=0 point vertically upwards, FanNo * FanThickness = FanAngle ");
        writer.println("% Coordinate system - range: R = 0 is on transducer, RangeCh *  ");
        writer.println("% Coordinate system - horizontal angle: Theta = 0 is in cruise direction, VerticalFanNo * BeamHorizontalThickness = HorizontalBeamAngle");
        writer.println("% Note that: sV = 4*PI*1852*1852*sv, and that Phi=0 is vertically up");
        writer.println("% SHIP: " + data.getSurvey().getPlatform().findPlatformName(data.getSurvey()) + ",  NATION: " + data.getSurvey().getPlatform().getNation().getNationName() + ",  SURVEY: " + data.getSurvey().getCompId().getSurvey() + "(" + data.getSurvey().getSurveyTitle() + ").");
        // Newlines in the description become "\n% " so every description line stays a comment.
        writer.println("% Description of survey: " + data.getSurvey().getSurveyDescription().replace("\n", "\n% ") + ".");

        writer.println("%");
        //LINE 01:
        writer.print("% (LINE_1): LineType[-],ScrutinizeQuality[1/2/3],Date[YYYYMMDD],Time[hhmmssxx],Duration[1/100s],");
        writer.print("StartLog[nmi],StopLog[nmi],Latitude[deg],");
        writer.print("Longitude[deg],DepthMin[m],DepthMax[m],FrequencyMin[Hz],FrequencyMax[Hz],");
        writer.print("ThresholdMin[dB],ThresholdMax[dB],AcousticCategory[-],");
        writer.print("VerticalSectorThickness[deg],MinPhi[-],MaxPhi[-],");
        // These header fields list the thickness, first number and last number for the horizontal
        // sectors, after the same three for the vertical fans.
        writer.print("HorizontalSectorThickness[deg],MinTheta[-],MaxTheta[-]");
        writer.println();

        //LINE 02-??:
        writer.print("% (LINE_2): LineType[-],HorizontalSectorNo_Phi[-],VerticalAngle_Phi[deg],");
        writer.print("VerticalSectorNo_Theta[-],HorizontalAngle_Theta[deg],MeanFreqOfSector[Hz],");
        writer.println("RangeChannelThickness[m],RangeChannelMin[-],RangeChannelMax[-],sV_Sum[-],sV_Range1[-],...");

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

        writer.print("1"); // "1" - LineType
        Print.commaAndValue(writer, data.getSettings().getQuality());
        Print.commaAndValue(writer, data.getSettings().getCompId().getObservationDate()); //Date[YYYYMMDD
        Print.commaAndValue(writer, data.getSettings().getCompId().getObservationTime()); // ,Time[hhmmssxx]
        Print.commaAndValue(writer, data.getSettings().getDuration());
        Print.commaAndValue(writer, f3.format(data.getPosition().getDistance())); //StartLog[nmi]
        Print.commaAndValue(writer, f3.format(data.getPosition().getDistance() + data.getSettings().getDistanceInterval())); //StopLog[nmi]
        Print.commaAndValue(writer, f5.format(data.getPosition().getLatitude()));
        Print.commaAndValue(writer, f5.format(data.getPosition().getLongitude()));
        Print.commaAndValue(writer, f3.format(data.getSettings().getDepthMin())); //DepthMin[m]
        Print.commaAndValue(writer, f3.format(data.getSettings().getDepthMax())); //DepthMax[m]
        Print.commaAndValue(writer, f1.format(validOrZero(data.getSettings().getFrequencyMin()))); //FrequencyMin[Hz]
        Print.commaAndValue(writer, f1.format(validOrZero(data.getSettings().getFrequencyMax()))); //FrequencyMax[Hz]
        // Thresholds are negated, checked by validOrZero and negated back, so -70 prints as
        // -70.000 and a zero or positive threshold prints as 0.
        Print.commaAndValue(writer, f3.format(-1 * validOrZero(-1 * data.getSettings().getThresholdMin()))); //ThresholdMin[dB]
        Print.commaAndValue(writer, f3.format(-1 * validOrZero(-1 * data.getSettings().getThresholdMax()))); //ThresholdMax[dB]
        Print.commaAndValue(writer, data.getSpecies(speciesRowNumber).getCompId().getAcousticCategory()); //AcousticCategory[-]
        // The fan thickness is written as it is stored, without the range check used for
        // frequencies.
        Print.commaAndValue(writer, f3.format(data.getSettings().getPhiDelta())); //VerticalSectorThickness[deg] - delta Phi
        Print.commaAndValue(writer, data.getMinFan());
        Print.commaAndValue(writer, data.getMaxFan());    
        // The theta thickness goes with the first and last theta number, in the same order as the
        // fan triple before it.
        Print.commaAndValue(writer, f3.format(data.getSettings().getThetaDelta())); //HorizontalSectorThickness[deg] - delta Theta
        Print.commaAndValue(writer, data.getMinTheta());
        Print.commaAndValue(writer, data.getMaxTheta());
        writer.println();

        int phiCount = data.getMaxFan() - data.getMinFan() + 1;
        // The frequency band is split into one equal share per fan, for example 20000 to 30000 Hz
        // over 4 fans gives 2500 Hz each.
        final float freqDelta = (data.getSettings().getFrequencyMax() - data.getSettings().getFrequencyMin()) / phiCount;
        int offsetFan = 0;
        for (int phi = data.getMinFan(); phi <= data.getMaxFan(); phi++) {
            // Each fan gets the centre of its share, so with the numbers above the first fan gets
            // 21250.0 and the fourth 28750.0; every theta line of one fan repeats this value.
            double meanFrequencyOfAllFans = data.getSettings().getFrequencyMin() + (0.5 + offsetFan) * freqDelta;
            int offsetTheta = 0;
            // Within one fan, theta sectors run from the first to the last, so the output is
            // ordered by fan and then by theta.
            for (int theta = data.getMinTheta(); theta <= data.getMaxTheta(); theta++) {
                writer.print("2"); //"2" - LineType
                //constants
                Print.commaAndValue(writer, phi); //FanNo[-]
                // The fan angle is the centre of its sector counted from getPhiMin, for example 0
                // + (0.5 + 1) × 2 = 3.0 for the second fan with 2-degree thickness.
                Print.commaAndValue(writer, f1.format(data.getSettings().getPhiMin() + (0.5 + offsetFan) * data.getSettings().getPhiDelta())); //FanAngle [deg]
                Print.commaAndValue(writer, theta); //HorizontalBeamNo[index> 
                // The theta angle is centred in the same way from getThetaMin, using the theta
                // offset instead of the fan offset.
                Print.commaAndValue(writer, f1.format(data.getSettings().getThetaMin() + (0.5 + offsetTheta) * data.getSettings().getThetaDelta())); //HorizontalAngle_Theta [deg]
                Print.commaAndValue(writer, f1.format(meanFrequencyOfAllFans)); //MeanFreqOfSector[Hz]
                Print.commaAndValue(writer, f3.format(data.getSettings().getRangeDelta())); //RangeChannelThickness[m]
                Print.commaAndValue(writer, data.getMinRange());
                Print.commaAndValue(writer, data.getMaxRange());

                // Both indices are mapped from the loop numbers on every line, so the value array
                // never has to start at the first fan or theta number.
                final int fanIndex = data.fanToIndex(phi);
                final int thetaIndex = data.thetaToIndex(theta);
                // Element 0 of the range dimension is written as the sector sum before the
                // per-channel values.
                Print.commaAndValue(writer, f3.format(vec[speciesRowNumber][fanIndex][thetaIndex][0])); //sV_Sum - the first element of the array
                //series of values - one per range channel
                for (int r = data.getMinRange(); r <= data.getMaxRange(); r++) {
                    // Only channels from getMinRange to getMaxRange are written, so each line
                    // carries getMaxRange − getMinRange + 1 channel values after the sum.
                    Print.commaAndValue(writer, f3.format(vec[speciesRowNumber][fanIndex][thetaIndex][r]));
                }
                writer.println();
                // The theta offset restarts at 0 for each fan because it is declared inside the
                // outer loop.
                offsetTheta++;
            }
            // The fan offset advances once per fan, after all its theta lines, which keeps the
            // angle and frequency centres in step with phi.
            offsetFan++;
        }

    }

    /**
     * Returns the value only when it is strictly between 0 and 123456789, otherwise 0.
     */
    private static double validOrZero(double e) {
        return (e > 0 && e < 123456789) ? e : 0;
    }

}
