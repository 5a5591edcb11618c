/*
 * Base type for a set of export steps tied to one report manager. Subclasses supply the steps
 * through getReports and write them through writeReports. The manager calls hasActiveReports to
 * skip groups with nothing selected, and it opens the session that writeReports receives.
 * activeReports keeps the selected steps in their original order.
 */
package no.torteno.prombe.lsss.engine.database.reports;

import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import no.torteno.lsss.database.tables.hibernate.Survey;
import no.torteno.tools.concurrent.AsyncHandle;
import no.torteno.tools.swing.ProgressView;

import org.hibernate.StatelessSession;

abstract class ReportGroup {

    private final PrombeReportManager reportManager;

    ReportGroup(PrombeReportManager reportManager) {
        this.reportManager = reportManager;
    }

    PrombeReportManager getReportManager() {
        return reportManager;
    }

    /**
     * A new stream is expected on each call, since hasActiveReports and the manager each consume
     * one.
     */
    abstract Stream<ExportStep> getReports();

    static <T extends ExportStep> List<T> activeReports(List<T> reports) {
        return reports.stream()
                .filter(ExportStep::isSelected)
                .toList();
    }

    boolean hasActiveReports() {
        return getReports().anyMatch(ExportStep::isSelected);
    }

    abstract void writeReports(
            Survey survey, Path path, StatelessSession session, ProgressView view, AsyncHandle handle
    );

}
