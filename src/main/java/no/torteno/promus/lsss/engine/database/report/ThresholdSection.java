package no.torteno.promus.lsss.engine.database.report;

import java.io.PrintWriter;
import java.text.DecimalFormat;

import no.torteno.lsss.database.reports.ReportUtils;
import no.torteno.tools.Utils;
import no.torteno.tools.io.Print;

/**
 * Report 06. The Sv thresholds of the stored intervals: one line per interval with its time, position and the
 * thresholds that its scatter was stored with.
 */
final class ThresholdSection extends SingleFileReport {

    /**
     * Report number 06. SingleFileReport calls writeRecordBody once per stored interval.
     */
    ThresholdSection(ReportConfig context) {
        super(6, context);
    }

    @Override
    void writeHeader(PrintWriter writer, ReportData data) {
        // The version string identifies this layout; change it together with the column list on
        // the next lines.
        ReportUtils.writeStandardHeader(writer, "1.0.0");
        writer.println("% PROMUS database report 06. Sv thresholds of the stored intervals.");
        writer.println("% SHIP: " + data.getSurvey().getPlatform().findPlatformName(data.getSurvey()) + ",  NATION: "
                + data.getSurvey().getPlatform().getNation().getNationName() + ",  SURVEY: "
                + data.getSurvey().getCompId().getSurvey() + "(" + data.getSurvey().getSurveyTitle() + ").");
        writer.println("%");
        writer.println("% Date[YYYYMMDD],Time[hhmmssxx],Duration[1/100s],StartLog[nmi],PingCount[-],ThresholdMin[dB],ThresholdMax[dB]");
    }

    /**
     * Unlike reports 05 and 10, this line has no LineType column, so the date is printed first
     * without a leading comma.
     */
    @Override
    void writeRecordBody(PrintWriter writer, ReportData data) {
        DecimalFormat f3 = new DecimalFormat("#0.000", Utils.createDecimalFormatSymbols());
        writer.print(data.getRecord().getCompId().getObservationDate());
        Print.commaAndValue(writer, data.getRecord().getCompId().getObservationTime());
        Print.commaAndValue(writer, data.getRecord().getDuration());
        // Only the log at the start of the interval is written; there is no StopLog column here.
        Print.commaAndValue(writer, f3.format(data.getPosition().getDistance()));
        Print.commaAndValue(writer, data.getRecord().getPingCount());
        // Thresholds are written as stored, without the plausibility check used in reports 05 and
        // 10.
        Print.commaAndValue(writer, f3.format(data.getRecord().getThresholdMin()));
        Print.commaAndValue(writer, f3.format(data.getRecord().getThresholdMax()));
        writer.println();
    }
}
