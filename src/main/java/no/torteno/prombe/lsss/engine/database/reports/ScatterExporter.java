/*
 * Writes 2D scatter data for one survey to an export file, limited to the report engine's start
 * and stop date/time window. It first takes the distances of the earliest and latest
 * scattered-fish observations, then scrolls three cursors over observations, scatter layers and
 * scatter data, each ordered by observation date and time. Every scatter layer row starts one
 * block: the other two cursors are moved up to that row's date and time, the matching observation
 * and data rows are gathered into the shared ReportData, each active section writes it, and the
 * data is reset. Sections are opened before the loop and get a footer and are closed after it.
 */
package no.torteno.prombe.lsss.engine.database.reports;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.logging.Level;
import java.util.stream.Stream;

import no.torteno.lsss.database.reports.ReportEngine;
import no.torteno.lsss.database.tables.hibernate.Observation;
import no.torteno.lsss.database.tables.hibernate.Survey;
import no.torteno.prombe.lsss.engine.database.tables.ObservationCategory;
import no.torteno.prombe.lsss.engine.database.tables.hibernate.Scatter2D;
import no.torteno.prombe.lsss.engine.database.tables.hibernate.ScatterData2D;
import no.torteno.tools.concurrent.AsyncHandle;
import no.torteno.tools.logging.Log;
import no.torteno.tools.swing.ProgressView;

import org.hibernate.ScrollMode;
import org.hibernate.ScrollableResults;
import org.hibernate.StatelessSession;

/// Exports 2D scatter data into file.
final class ScatterExporter extends ReportGroup {
    /// Report sections.
    private final List<ExportStep> sections;

    /// Construct sub manager.
    /// @param reportManager the report manager
    ScatterExporter(final PrombeReportManager reportManager) {
        super(reportManager);
        // Only one section exists, so getReports streams a single ObservationSection.
        this.sections = List.of(new ObservationSection(reportManager));
    }

    @Override
    Stream<ExportStep> getReports() {
        return sections.stream();
    }

    @Override
    void writeReports(Survey survey, Path exportFile, StatelessSession session, ProgressView progress, final AsyncHandle handle) {
        // Sections returned by activeReports are the ones opened, written and closed below; the
        // unfiltered list only decides whether categories are loaded.
        final var activeSections = activeReports(sections);

        // Init report data
        final ReportData reportData = new ReportData(survey);

        // The window bounds are plain ints compared as a (date, time) pair, so a row on the start
        // date passes only if its time is at or after the start time, and likewise a row on the
        // stop date only if its time is at or before the stop time.
        final ReportEngine reportEngine = getReportManager().getReportEngine();
        final int fromDate = reportEngine.getStartDate();
        final int fromTime = reportEngine.getStartTime();
        final int toDate = reportEngine.getStopDate();
        final int toTime = reportEngine.getStopTime();

        // The survey's composite id parts and the window bounds are concatenated straight into the
        // HQL text; all the queries below share this clause and the alias a.
        final String whereBefore = " where a.compId.nation   = " + survey.getCompId().getNation() + //
                              " and   a.compId.platform = " + survey.getCompId().getPlatform() + //
                              " and   a.compId.survey   = " + survey.getCompId().getSurvey() + //
                              " and ( a.compId.observationDate > " + fromDate
                              + "  or  (a.compId.observationDate = "
                              + fromDate + " and a.compId.observationTime >= "
                              + fromTime + ") ) and ( a.compId.observationDate < " + toDate + "  or  " //
                              + "(a.compId.observationDate = " + toDate + " and a.compId.observationTime <= " + toTime + ") )";
        // For transect query
        final String whereBeforeSelected = whereBefore +
                " and a.compId.observationType in (" + ObservationCategory.SCATTERED_FISH_DATA_2D.getCode() + ") ";
        // Every ordering begins with observation date then time, which the merge loop below relies
        // on to walk the three cursors forward together.
        final String orderBy = " order by a.compId.observationDate, a.compId.observationTime, " + //
                "          a.compId.observationType";
        final String orderByLayers =
                " order by a.compId.observationDate, a.compId.observationTime, " + //
                "          a.compId.scatterType2D ";
        // Within one date and time, data rows are further ordered by scatter type, range index,
        // theta index, acoustic category and frequency, which fixes the order they are added to a
        // block.
        final String orderByData =
                " order by a.compId.observationDate, a.compId.observationTime, " + //
                "          a.compId.scatterType2D, " + //
                "          a.compId.rangeIndex,      a.compId.thetaIndex, " + //
                "          a.compId.acousticCategory, " + //
                "          a.frequency ";
        // Only the observation query is limited to the scattered-fish 2D category; the layer and
        // data queries use the bare window.
        final String hqlTransect = "from Observation a " + whereBeforeSelected + orderBy;
        final String hqlScatter = "from Scatter2D a " + whereBefore + orderByLayers;
        final String hqlData = "from ScatterData2D a " + whereBefore + orderByData;
        final String orderByAsc = " order by a.compId.observationDate, a.compId.observationTime, " + //
                "          a.compId.observationType";
        final String orderByDesc = " order by a.compId.observationDate DESC, a.compId.observationTime DESC, " + //
                "          a.compId.observationType";
        // The same filtered observation query sorted both ways lets the first row of each give the
        // earliest and the latest observation.
        final String hqlAsc = "from Observation a " + whereBeforeSelected + orderByAsc;
        final String hqlDesc = "from Observation a " + whereBeforeSelected + orderByDesc;

        try {
            if (!sections.isEmpty()) {
                getReportManager().loadCategories(session, reportData);
            }

            // Both distances stay 0 when no observation falls in the window.
            float firstDistance = 0.0f, lastDistance = 0.0f;

            // Calculate end distances from first and last observation
            reportData.reset();
            {
                try (var results = session.createSelectionQuery(hqlAsc, Observation.class)
                        .setReadOnly(true).scroll(ScrollMode.FORWARD_ONLY)) {
                    if (results.next()) {
                        firstDistance = results.get().getDistance();
                    }
                }
                try (var results = session.createSelectionQuery(hqlDesc, Observation.class)
                        .setReadOnly(true).scroll(ScrollMode.FORWARD_ONLY)) {
                    if (results.next()) {
                        lastDistance = results.get().getDistance();
                    }
                }
            }

            // Fetch initial data
            boolean firstBlock = true;
            {
                // Read-only forward-only cursors stream rows instead of loading them all, and
                // try-with-resources closes all three when the block ends or throws.
                try (var results = session.createSelectionQuery(hqlTransect, Observation.class)
                        .setReadOnly(true).scroll(ScrollMode.FORWARD_ONLY);
                        var sresults = session.createSelectionQuery(hqlScatter, Scatter2D.class)
                                .setReadOnly(true).scroll(ScrollMode.FORWARD_ONLY);
                        var dresults = session.createSelectionQuery(hqlData, ScatterData2D.class)
                                .setReadOnly(true).scroll(ScrollMode.FORWARD_ONLY)) {

                    for (final ExportStep section : activeSections) {
                        // Sections receive the end distances at open time, before any block is
                        // written.
                        section.open(exportFile, reportData, firstDistance, lastDistance);
                    }

                    boolean hasO = results.next();
                    boolean hasS = sresults.next();
                    boolean hasD = dresults.next();
                    Observation o = results.get();
                    ScatterData2D d = dresults.get();
                    // Each scatter layer row drives one pass; observation or data rows whose date
                    // and time have no layer row are never written.
                    while (hasS) {
                        final Scatter2D s = sresults.get();
                        System.out.printf("%nS: %8d %8d%n", s.getCompId().getObservationDate(), s.getCompId().getObservationTime());

                        if (hasO) {
                            o = results.get();
                            System.out.printf("O: %8d %8d%n", o.getCompId().getObservationDate(), o.getCompId().getObservationTime());
                        }

                        if (hasD) {
                            d = dresults.get();
                            System.out.printf("D: %8d %8d%n", d.getCompId().getObservationDate(), d.getCompId().getObservationTime());
                        }

                        // Next block
                        final int blockDate = s.getCompId().getObservationDate();
                        final int blockTime = s.getCompId().getObservationTime();

                        // Skips data rows earlier than the block; for example a data row at time 5
                        // on the block's date is dropped when the block is at time 7. On
                        // exhaustion hasD becomes false and d keeps its last row.
                        while (hasD && (d.getCompId().getObservationDate() < blockDate
                                || (d.getCompId().getObservationDate() == blockDate
                                    && d.getCompId().getObservationTime() < blockTime))) {
                            hasD = dresults.next();
                            if (!hasD) {
                                break;
                            }
                            d = dresults.get();
                            System.out.printf("d: %8d %8d%n", d.getCompId().getObservationDate(), d.getCompId().getObservationTime());
                        }

                        // Same catch-up for observations; the assignment inside the condition runs
                        // only while the current row is behind the block, and a false result ends
                        // the loop with o left on its last row.
                        while (hasO && (o.getCompId().getObservationDate() < blockDate
                                || (o.getCompId().getObservationDate() == blockDate
                                    && o.getCompId().getObservationTime() < blockTime)) && (hasO = results.next())) {
                            o = results.get();
                            System.out.printf("o: %8d %8d%n", o.getCompId().getObservationDate(), o.getCompId().getObservationTime());
                        }

                        System.out.println(">>>>>>>>>> SYNCHRONIZED <<<<<<<<<<");

                        // An observation is attached only when its date and time equal the block's
                        // exactly.
                        if (hasO && blockDate == o.getCompId().getObservationDate() && blockTime == o.getCompId().getObservationTime()) {
                            reportData.setObservation(o);
                            if (firstBlock) {
                                reportData.setObservation(o);
                                System.out.print("O");
                            }
                        }

                        reportData.setScatter2D(s);
                        System.out.print("S");

                        // Gathers every data row sharing the block's date and time, leaving d on
                        // the first row of a later block.
                        while (hasD && blockDate == d.getCompId().getObservationDate()
                                && blockTime == d.getCompId().getObservationTime()) {
                            reportData.addScatterData(d);
                            System.out.print("d");
                            hasD = dresults.next();
                            if (!hasD) {
                                break;
                            }
                            d = dresults.get();
                        }

                        for (final ExportStep section : activeSections) {
                            section.write(reportData);
                            System.out.println("\n>>>>>>>>>> PRINT <<<<<<<<<<");
                        }

                        // Clearing here keeps one block's observation, layer and data out of the
                        // next block.
                        reportData.reset();
                        System.out.println(">>>>>>>>>> CLEAR DATA <<<<<<<<<<");

                        // Moves past the observation just matched, or one still behind, so the
                        // next block compares against a fresh row; an observation later than this
                        // block is kept for its own block.
                        if (hasO && (o.getCompId().getObservationDate() < blockDate
                                || (o.getCompId().getObservationDate() == blockDate
                                    && o.getCompId().getObservationTime() <= blockTime))) {
                            hasO = results.next();
                        }
                        hasS = sresults.next();
                    }

                    for (final ExportStep section : activeSections) {
                        // Footers are written with the ReportData as reset after the last block.
                        section.writeFooter(reportData);
                        section.close();
                    }
                } catch (IOException ex) {
                    // An IOException from opening or writing a section is logged as a warning and
                    // ends the export without being rethrown.
                    Log.global.log(Level.WARNING, "Error", ex);
                }
            }
        } finally {
            // Runs even when a query or section throws, so every active section gets closed; on
            // the normal path close is reached here a second time after the call above.
            activeSections.forEach(ExportStep::close);
        }
    }
}
