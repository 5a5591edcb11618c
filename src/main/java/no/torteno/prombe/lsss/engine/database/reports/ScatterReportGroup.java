package no.torteno.prombe.lsss.engine.database.reports;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.logging.Level;
import java.util.stream.Stream;

import no.torteno.lsss.database.tables.hibernate.Survey;
import no.torteno.tools.concurrent.AsyncHandle;
import no.torteno.tools.logging.Log;
import no.torteno.tools.swing.ProgressView;

import org.hibernate.StatelessSession;

/**
 * Writes a group that holds one ScatterReport. A single ReportData is created per call and shared
 * by every active step. All active steps run in phases: each opens, then each writes, then each
 * writes its footer. An IOException is logged and skips the remaining phases, and the finally
 * block closes every active step whether or not writing succeeded.
 */
final class ScatterReportGroup extends ReportGroup {

    private final List<ExportStep> reports;

    ScatterReportGroup(PrombeReportManager reportManager) {
        super(reportManager);
        reports = List.of(new ScatterReport(reportManager));
    }

    @Override
    Stream<ExportStep> getReports() {
        return reports.stream();
    }

    @Override
    void writeReports(
            Survey survey, Path path, StatelessSession session, ProgressView view, AsyncHandle handle
    ) {
        // The selection is read once here, so toggling a checkbox during the export does not
        // change which steps run.
        var activeReportList = activeReports(reports);
        try {
            var reportData = new ReportData(survey);
            // Both are passed as 0 to every step's open call.
            var surveyIndex = 0;
            var filesToClose = 0;
            for (var r : activeReportList) {
                r.open(path, reportData, surveyIndex, filesToClose);
            }
            for (var r : activeReportList) {
                r.write(reportData);
            }
            for (var r : activeReportList) {
                r.writeFooter(reportData);
            }
        } catch (IOException e) {
            Log.global.log(Level.WARNING, "Error", e);
        } finally {
            // Runs even after an IOException or another exception, so each opened step is closed.
            activeReportList.forEach(ExportStep::close);
        }
    }

}
