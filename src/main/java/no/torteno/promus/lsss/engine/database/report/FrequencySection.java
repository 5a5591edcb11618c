/*
 * Writes report 1 as one text file: a commented header describing the survey and the columns, then
 * one fixed-width line per record. Each record line gives the midpoint frequency, the phi and
 * range cell centres, the depth projected from them, log and position, bottom and integration
 * depths, and one sV column per category plus a total. The phi, range and depth columns fall back
 * to 0.0 when the midpoint frequency is not positive. Number formats are built per call from the
 * shared decimal symbols, so output does not depend on the default locale.
 */
package no.torteno.promus.lsss.engine.database.report;

import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import no.torteno.lsss.database.reports.ReportUtils;
import no.torteno.tools.Utils;
import no.torteno.tools.io.Print;

final class FrequencySection extends SingleFileReport {

    FrequencySection(ReportConfig context) {
        // Report number 1 makes the base name "Promus1", so the file becomes
        // "Promus1_L<maxDepth>_<maxRange>.txt".
        super(1, context);
    }

    @Override
    void writeHeader(PrintWriter writer, ReportData data) {
        ReportUtils.writeStandardHeader(writer, "1.9.0");
        writer.println("% PROMUS database report 01. Compact report: surface and line projected.");
        writer.println("% SHIP: " + data.getSurvey().getPlatform().findPlatformName(data.getSurvey()) + ",  NATION: " + data.getSurvey().getPlatform().getNation().getNationName()
                + ",  SURVEY: " + data.getSurvey().getCompId().getSurvey()
                + "(" + data.getSurvey().getSurveyTitle() + ").");
        // Each line break in the description is followed by "% " so a multi-line description stays
        // inside the comment block.
        writer.println("% Description of survey: " + data.getSurvey().getSurveyDescription().replace("\n", "\n% ") + ".");
        writer.println("%");
        writer.println("% Data resolution: dRange=%7.2f  dPhi=%6.2f  dTheta=%6.2f");
        writer.println("%");
        writer.print("% OBJECT_3D[-] DATE[YYYYMMDD] TIME[hhmmssxx] FREQUENCY[Hz] PHI[deg] RANGE[m] DEPTH[m] ");
        writer.println("START_LOG[nmi] STOP_LOG[nmi] LATITUDE[deg] LONGITUDE[deg] ...");
        writer.print("% ... BOTTOM[m] VERTICAL_AREA_STORED[m2] UPPER_INTEGRATION_DEPTH[m] LOWER_INTEGRATION_DEPTH[m]");
        // Runs categoryCount + 1 times, one label per category plus one for the total, matching
        // the sV loop in writeRecordBody.
        for (int n = 0; n <= data.getCategoryCount(); n++) {
            writer.print(" category_sV[m2 / nmi2 m] ");
        }
        writer.println();
        writer.println("% Note that: sV = 4*PI*1852*1852*sv, and that Phi=0 is vertically up");
        writer.println("%");

        // The column title line has no "%" prefix, unlike the lines above it.
        writer.print("OBJ       DATE     TIME     FREQ   PHI RANGE DEPTH  START   STOP  LATITUDE  LONGITUDE BOTTOM");
        writer.print("   V_AREA DEP_U DEP_L");
        // Prints one 11-wide title per category from its initials, then TOTAL; this matches the
        // categoryCount + 1 values each record prints.
        for (int i = 0; i < data.getCategoryCount(); i++) {
            Print.spaceAndLeftPaddedValue(writer, 11, getLanguageUtils2().getAcCatInitials(data.getCategory(i)));
        }
        Print.spaceAndLeftPaddedValue(writer, 11, "TOTAL");
        writer.println();
    }

    @Override
    void writeRecordBody(PrintWriter writer, ReportData data) {
        DecimalFormatSymbols symbols = Utils.createDecimalFormatSymbols();
        DecimalFormat df1 = new DecimalFormat("#0.0", symbols);
        DecimalFormat df5 = new DecimalFormat("#0.00000", symbols);
        DecimalFormat df6 = new DecimalFormat("#0.000000", symbols);

        // OBJECT_3D
        Print.rightPaddedValue(writer, 5, data.getRecord().getCompId().getObject3D());

        //DATE
        Print.spaceAndLeftPaddedValue(writer, 8, data.getRecord().getCompId().getObservationDate());

        //TIME
        Print.spaceAndLeftPaddedValue(writer, 8, data.getRecord().getCompId().getObservationTime());

        //FREQ
        double averageFrequency = (data.getRecord().getFrequencyMin() + data.getRecord().getFrequencyMax()) / 2.0;
        // The midpoint of the frequency range, e.g. 38000 and 38000 give "38000.0"; a midpoint of
        // 0 marks a record with no usable cell geometry.
        Print.spaceAndLeftPaddedValue(writer, 8, df1.format(averageFrequency));

        //PHI
        double averagePhi = (data.getPhiIndexMin() + data.getPhiIndexMax()) / 2.0;
        if (averageFrequency > 0.0) {
            if ((averagePhi - 0.5) * data.getRecord().getPhiDelta() > 999.0) {
                // Writes a diagnostic to standard output when the phi centre exceeds 999 degrees;
                // the value is still written to the report below.
                System.out.printf("%f.1 %f.2", averagePhi, data.getRecord().getPhiDelta());
            }
            // The centre angle is (mean phi index - 0.5) * phiDelta, e.g. indices 2 and 4 with a
            // delta of 2 give (3 - 0.5) * 2 = 5.0.
            Print.spaceAndLeftPaddedValue(writer, 5, df1.format((averagePhi - 0.5) * data.getRecord().getPhiDelta()));
        } else {
            Print.spaceAndLeftPaddedValue(writer, 5, df1.format(0));
        }

        //RANGE
        double averageRange = (data.getRangeIndexMin() + data.getRangeIndexMax()) / 2.0;
        if (averageFrequency > 0.0) {
            // Uses the same centring rule as phi: range indices 10 and 12 with a delta of 1 give
            // 10.5 m.
            Print.spaceAndLeftPaddedValue(writer, 5, df1.format((averageRange - 0.5) * data.getRecord().getRangeDelta()));
        } else {
            Print.spaceAndLeftPaddedValue(writer, 5, df1.format(0));
        }

        //DEPTH
        if (averageFrequency > 0.0) {
            // Phi is measured from straight up, so sin(phi - 90°) is -1 pointing up and +1
            // pointing down; e.g. range 50 m at phi 120 gives 50 * sin(30°) = 25.0 m.
            Print.spaceAndLeftPaddedValue(writer, 5, df1.format((averageRange - 0.5) * data.getRecord().getRangeDelta() * Math.sin(Math.toRadians((averagePhi - 0.5) * data.getRecord().getPhiDelta() - 90.0))));
        } else {
            Print.spaceAndLeftPaddedValue(writer, 5, df1.format(0));
        }

        //START_LOG
        Print.spaceAndLeftPaddedValue(writer, 6, df1.format(data.getPosition().getDistance()));

        //STOP_LOG
        Print.spaceAndLeftPaddedValue(writer, 6, df1.format(data.getPosition().getDistance() + data.getRecord().getDistanceInterval()));

        //LATITUDE
        Print.spaceAndLeftPaddedValue(writer, 9, df6.format(data.getPosition().getLatitude()));

        //LONGITUDE
        Print.spaceAndLeftPaddedValue(writer, 10, df6.format(data.getPosition().getLongitude()));

        //BOTTOM
        Print.spaceAndLeftPaddedValue(writer, 6, df1.format((data.getRecord().getBottomDepthMin() + data.getRecord().getBottomDepthMax()) / 2.0f));

        //VERTICAL_AREA_STORED
        Print.spaceAndLeftPaddedValue(writer, 8, df1.format(data.getVerticalAreaStored()));

        //UPPER_INTEGRATION_DEPTH
        Print.spaceAndLeftPaddedValue(writer, 5, df1.format(Math.round(data.getRecord().getDepthMin() * 10.0f) / 10.0f));

        //LOWER_INTEGRATION_DEPTH
        Print.spaceAndLeftPaddedValue(writer, 5, df1.format(data.getRecord().getDepthMax()));

        //sV
        for (int i = 0; i <= data.getCategoryCount(); i++) {
            // Writes categoryCount + 1 values in the header's column order; the last value falls
            // under the TOTAL title.
            Print.spaceAndLeftPaddedValue(writer, 11, df5.format(data.getSv(i, 0, 0, 0)));
        }

        double apd = (data.getRecord().getPhiMax() - data.getRecord().getPhiMin());
        double area = (Math.PI * data.getRecord().getRangeMax() * data.getRecord().getRangeMax() * apd / 360);

        // Ends the record line; the padded fields above add no line break of their own.
        writer.println();
    }

}
