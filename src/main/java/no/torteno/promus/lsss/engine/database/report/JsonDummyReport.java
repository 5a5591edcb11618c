/*
 * Writes report 7, which has a header only: the standard header, then survey text placed between a
 * "{DataDescription: " line and a closing "}" line. Every line inside these two is a "%" comment.
 * writeCategoryRecord has an empty body, so no data rows are written for any species.
 */
package no.torteno.promus.lsss.engine.database.report;

import java.io.PrintWriter;

import no.torteno.lsss.database.reports.ReportUtils;

/**
 * Dummy JSON variant of a report - writes only a header, no data rows.
 */
final class JsonDummyReport extends ReportBase {

    JsonDummyReport(ReportConfig config) {
        // Report number 7 is handed to the base class with the shared configuration.
        super(7, config);
    }

    @Override
    void writeHeader(PrintWriter writer, ReportData data) {
        ReportUtils.writeStandardHeader(writer, "1.9.2");
        writer.println("{DataDescription: ");
        writer.println("% PROMUS database report 07. Dummy - JSON variant of PROMUS database report 07");
        writer.println("% PROMUS database report 06. One species, all fans. One species, all ranges of all fans (i.e. increasing ranges and increasing vertical angles phi).");
        writer.println("% Coordinate system - vertical angle: Phi=0 point vertically upwards, FanNo * FanThickness = FanAngle ");
        writer.println("% Coordinate system - range: R = 0 is on transducer, RangeCh *  ");
        writer.println("% Coordinate system - horizontal angle: Theta = 0 is in cruise direction, VerticalFanNo * BeamHorizontalThickness = HorizontalBeamAngle");
        writer.println("% Note that: sV = 4*PI*1852*1852*sv, and that Phi=0 is vertically up");

        writer.println("% SHIP: " + data.getSurvey().getPlatform().findPlatformName(data.getSurvey()) + ",  NATION: " + data.getSurvey().getPlatform().getNation().getNationName() + ",  SURVEY: " + data.getSurvey().getCompId().getSurvey() + "(" + data.getSurvey().getSurveyTitle() + ").");
        writer.println("% Description of survey: " + data.getSurvey().getSurveyDescription().replace("\n", "\n% ") + ".");
        writer.println("}");
    }

    /**
     * Left empty on purpose of the layout: nothing is written per species, so the output never
     * goes beyond the header.
     */
    @Override
    void writeCategoryRecord(PrintWriter writer, ReportData data, int species) {
    }
}
