/*
 * Exports a survey's 3D scatter results inside the report engine's date and time window by walking
 * three date/time-sorted, forward-only result streams (observations, Scatter3D rows and
 * ScatterData3D rows) in step. Each Scatter3D row drives one pass. The primary record gets that
 * scatter, its matching observation, a nearby observation at the scatter's end, and its data rows,
 * and is collected by the primary exporters after every scatter. The secondary record accumulates
 * across all scatters and is collected and written by the secondary exporters once, after the
 * merge. Exporters are begun before any row is read, and the prepared lists are closed in the
 * finally block.
 */
package no.torteno.promus.lsss.engine.database.export;

import java.nio.file.Path;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.logging.Level;
import java.util.stream.Stream;

import no.torteno.lsss.database.reports.ReportEngine;
import no.torteno.lsss.database.reports.ReportUtils;
import no.torteno.lsss.database.tables.hibernate.Observation;
import no.torteno.lsss.database.tables.hibernate.Survey;
import no.torteno.lsss.database.util.DatabaseTime;
import no.torteno.promus.lsss.engine.database.tables.PromusObservationType;
import no.torteno.promus.lsss.engine.database.tables.hibernate.Scatter3D;
import no.torteno.promus.lsss.engine.database.tables.hibernate.ScatterData3D;
import no.torteno.tools.Utils;
import no.torteno.tools.concurrent.AsyncHandle;
import no.torteno.tools.logging.Log;
import no.torteno.tools.swing.ProgressView;

import org.hibernate.ScrollMode;
import org.hibernate.ScrollableResults;
import org.hibernate.StatelessSession;

final class ScatterExport extends ExporterBase {

    /**
     * Exporters fed once per scatter from the primary record; list order is the order in which
     * begin, collect and writeRecord reach them.
     */
    private final List<Exporter> primaryExporters;
    private final List<Exporter> secondaryExporters;

    ScatterExport(ExportContext context) {
        super(context);
        primaryExporters = List.of(new HeaderExporter(context),
                new StationExporter(context),
                new CatchExporter(context),
                new SpeciesExporter(context),
                new LengthExporter(context),
                new SummaryExporter(context)
        );
        // Exporters fed a single accumulated secondary record after the scatter loop ends.
        secondaryExporters = List.of(new SchoolExporter(context),
                new SchoolDetailExporter(context),
                new ScatterExporter(context),
                new ScatterDataExporter(context),
                new EchogramExporter(context)
        );
    }

    /**
     * Returns the primary exporters followed by the secondary ones as one stream.
     */
    @Override
    public Stream<Exporter> getExporters() {
        return Stream.concat(
                primaryExporters.stream(),
                secondaryExporters.stream()
        );
    }

    @Override
    void exportData(final Survey survey, final Path folder, final StatelessSession session, final ProgressView view, final AsyncHandle handle) {
        // Only these prepared lists are begun, collected, written and closed below.
        final List<Exporter> primaries = prepare(primaryExporters);
        final List<Exporter> secondaries = prepare(secondaryExporters);

        // Both records are built with the same survey and arguments; they differ only in how the
        // loop feeds them.
        final ExportRecord primary = new ExportRecord(survey, 5, 21, 26, 2001);
        final ExportRecord secondary = new ExportRecord(survey, 5, 21, 26, 2001);

        final DecimalFormatSymbols symbols = Utils.createDecimalFormatSymbols();
        final DecimalFormat degreeFormat = new DecimalFormat("#0.000000000", symbols);

        // The window arrives as separate date and time integers, which the criteria compare
        // pairwise.
        final ReportEngine reportEngine = getContext().getReportEngine();
        final int firstDate = reportEngine.getStartDate();
        final int firstTime = reportEngine.getStartTime();
        final int lastDate = reportEngine.getStopDate();
        final int lastTime = reportEngine.getStopTime();

        // Limits rows to this survey's nation, platform and survey and to an inclusive window: on
        // the first date the time must be at or after the start time, on the last date at or
        // before the stop time, and any date strictly between passes at any time. For example,
        // with a start of date 5, time 100, a row at date 5, time 99 is dropped and one at date 6,
        // time 0 is kept.
        final String criteria = " where a.compId.nation   = " + survey.getCompId().getNation()
                + " and   a.compId.platform = " + survey.getCompId().getPlatform()
                + " and   a.compId.survey   = " + survey.getCompId().getSurvey()
                + " and ( a.compId.observationDate > " + firstDate + "  or  (a.compId.observationDate = " + firstDate + " and a.compId.observationTime >= " + firstTime + ") )"
                + " and ( a.compId.observationDate < " + lastDate + "  or  (a.compId.observationDate = " + lastDate + " and a.compId.observationTime <= " + lastTime + ") )";

        // Sorted by date then time, the same leading keys as the scatter and data queries, so all
        // three cursors can advance together.
        final String observationQuery = "from Observation a " + criteria
                + " and a.compId.observationType in (" + PromusObservationType.PROMUS_SCATTERED_FISH_DATA.getCode() + ", " + PromusObservationType.PROMUS_SCATTERED_FISH_DATA.getCode() + ") "
                + " order by a.compId.observationDate, a.compId.observationTime,"
                + "           a.compId.observationType";

        final String scatterQuery = "from Scatter3D a " + criteria
                + " order by a.compId.observationDate, a.compId.observationTime,"
                + "           a.compId.scatterType3D ";

        // The merge relies on this order to find each scatter's data rows as one contiguous run at
        // that scatter's date and time.
        final String scatterDataQuery = "from ScatterData3D a " + criteria
                + " order by a.compId.observationDate, a.compId.observationTime,"
                + "           a.compId.scatterType3D,"
                + "           a.compId.frequency,"
                + "           a.compId.rangeIndex,"
                + "      a.compId.thetaIndex,"
                + "          a.compId.phiIndex,"
                + "           a.compId.acousticCategory";

        // Only the first row of this ascending query is read, giving the distance at the start of
        // the window.
        final String firstObservationQuery = "from Observation a " + criteria
                + " and a.compId.observationType in (" + PromusObservationType.PROMUS_SCATTERED_FISH_DATA.getCode() + ", " + PromusObservationType.PROMUS_SCATTERED_FISH_DATA.getCode() + ") "
                + " order by a.compId.observationDate, a.compId.observationTime,"
                + "           a.compId.observationType";

        // Sorted descending on date and time, so its first row is the latest observation in the
        // window.
        final String lastObservationQuery = "from Observation a " + criteria
                + " and a.compId.observationType in (" + PromusObservationType.PROMUS_SCATTERED_FISH_DATA.getCode() + ", " + PromusObservationType.PROMUS_SCATTERED_FISH_DATA.getCode() + ") "
                + " order by a.compId.observationDate DESC, a.compId.observationTime DESC,"
                + "           a.compId.observationType";

        // false until the first scatter data has been added to the secondary record
        boolean summaryBeforeScatter = false;

        try {

            // Populating runs for both records, but only when there are primary exporters.
            if (!primaryExporters.isEmpty()) {
                getContext().populate(session, primary, true);
                getContext().populate(session, secondary, true);
            }

            // Both records are advanced once before any row is added; the primary one is advanced
            // again after every scatter.
            primary.nextRecord();
            secondary.nextRecord();

            // Start and stop distances fall back to 0 when the window has no matching observation;
            // every exporter's begin receives both.
            float startDistance;
            try (ScrollableResults results = session.createSelectionQuery(firstObservationQuery, Observation.class).setReadOnly(true).scroll(ScrollMode.FORWARD_ONLY)) {
                if (results.next()) {
                    final Observation observation = (Observation) results.get();
                    startDistance = observation.getDistance();
                } else {
                    startDistance = 0f;
                }
            }
            float stopDistance;
            try (ScrollableResults results = session.createSelectionQuery(lastObservationQuery, Observation.class).setReadOnly(true).scroll(ScrollMode.FORWARD_ONLY)) {
                if (results.next()) {
                    final Observation observation = (Observation) results.get();
                    stopDistance = observation.getDistance();
                } else {
                    stopDistance = 0f;
                }
            }

            // The three cursors stay open for the whole merge, and try-with-resources closes them
            // even if the loop throws.
            try (
                    ScrollableResults observationResults = session.createSelectionQuery(observationQuery, Observation.class).setReadOnly(true).scroll(ScrollMode.FORWARD_ONLY);
                    ScrollableResults scatterResults = session.createSelectionQuery(scatterQuery, Scatter3D.class).setReadOnly(true).scroll(ScrollMode.FORWARD_ONLY);
                    ScrollableResults dataResults = session.createSelectionQuery(scatterDataQuery, ScatterData3D.class).setReadOnly(true).scroll(ScrollMode.FORWARD_ONLY)) {

                // begin runs on every exporter before any row is read or collected.
                for (Exporter exporter : primaries) {
                    exporter.begin(folder, primary, startDistance, stopDistance);
                }
                for (Exporter exporter : secondaries) {
                    exporter.begin(folder, secondary, startDistance, stopDistance);
                }

                // Each cursor is primed with one row; the flags record whether it still has a
                // current row.
                boolean observationExists = observationResults.next();
                boolean scatterExists = scatterResults.next();
                boolean dataExists = dataResults.next();
                Observation observation = observationExists ? (Observation) observationResults.get() : null;
                ScatterData3D scatterData = dataExists ? (ScatterData3D) dataResults.get() : null;
                // Rows remaining in the observation or data cursors after the last scatter are
                // never read.
                while (scatterExists) {
                    final Scatter3D scatter = (Scatter3D) scatterResults.get();

                    if (observationExists) {
                        observation = (Observation) observationResults.get();
                    }

                    if (dataExists) {
                        scatterData = (ScatterData3D) dataResults.get();
                    }

                    final int transectDate = scatter.getCompId().getObservationDate();
                    final int transectTime = scatter.getCompId().getObservationTime();

                    // The end is the start in milliseconds plus ten times the duration, so a
                    // duration of 150 adds 1500. Splitting the sum back into date and time can
                    // give an end date later than the start date.
                    final DatabaseTime databaseTime = new DatabaseTime(DatabaseTime.toMillis(transectDate, transectTime) + 10L * scatter.getDuration());
                    final int endTime = databaseTime.getTime();
                    final int endDate = databaseTime.getDate();

                    // Skips data rows earlier than this scatter, comparing date first and then
                    // time within the same date.
                    while (dataExists
                            && (scatterData.getCompId().getObservationDate() < transectDate
                            || (scatterData.getCompId().getObservationDate() == transectDate && scatterData.getCompId().getObservationTime() < transectTime))) {
                        dataExists = dataResults.next();
                        if (dataExists) {
                            scatterData = (ScatterData3D) dataResults.get();
                        } else {
                            break;
                        }
                    }

                    // Skips observations earlier than the scatter's start in the same way.
                    while (observation != null && (observation.getCompId().getObservationDate() < transectDate
                            || (observation.getCompId().getObservationDate() == transectDate && observation.getCompId().getObservationTime() < transectTime))) {
                        observationExists = observationResults.next();
                        if (observationExists) {
                            observation = (Observation) observationResults.get();
                        } else {
                            break;
                        }
                    }

                    // An observation is attached only at exactly the scatter's date and time; the
                    // secondary record takes it only until its first scatter data has been added.
                    if (observation != null && transectDate == observation.getCompId().getObservationDate() && transectTime == observation.getCompId().getObservationTime()) {
                        primary.addObservation(observation);
                        primary.emit();
                        if (!summaryBeforeScatter) {
                            secondary.addObservation(observation);
                            secondary.emit();
                        }
                    }

                    // Advances to the first observation at or after the scatter's end.
                    while (observation != null && (observation.getCompId().getObservationDate() < endDate
                            || (observation.getCompId().getObservationDate() == endDate && observation.getCompId().getObservationTime() < endTime))) {
                        observationExists = observationResults.next();
                        if (observationExists) {
                            observation = (Observation) observationResults.get();
                        } else {
                            break;
                        }
                    }
                    // That observation counts as nearby only on the end date and when diffTime
                    // from the end time is under 2 in either direction; a difference of 1
                    // qualifies and a difference of 2 does not.
                    if (observation != null && endDate == observation.getCompId().getObservationDate() && Math.abs(ReportUtils.diffTime(endTime, observation.getCompId().getObservationTime())) < 2) {
                        primary.addNearbyObservation(observation);
                    }

                    // Until scatter data has reached the secondary record, each scatter is merged
                    // into its summary. After that, the summary is reset and refilled from this
                    // scatter's fields alone.
                    primary.addScatter(scatter);
                    if (!summaryBeforeScatter) {
                        secondary.addScatterSummary(scatter);
                    } else {
                        secondary.resetSummary();
                        secondary.setDuration(scatter.getDuration());
                        secondary.setPingCount(scatter.getPingCount());
                        secondary.setDistanceInterval(scatter.getDistanceInterval());
                        secondary.setRangeMin(scatter.getRangeMin());
                        secondary.setRangeMax(scatter.getRangeMax());
                        secondary.setThetaMin(scatter.getThetaMin());
                        secondary.setThetaMax(scatter.getThetaMax());
                        secondary.setPhiMin(scatter.getPhiMin());
                        secondary.setPhiMax(scatter.getPhiMax());
                        secondary.setDepthMin(scatter.getDepthMin());
                        secondary.setDepthMax(scatter.getDepthMax());
                        secondary.setFrequencyMin(scatter.getFrequencyMin());
                        secondary.setFrequencyMax(scatter.getFrequencyMax());
                        secondary.setThresholdMin(scatter.getThresholdMin());
                        secondary.setThresholdMax(scatter.getThresholdMax());
                    }

                    // Consumes every data row at exactly this scatter's date and time. The first
                    // such row of the run goes through addScatterData and sets
                    // summaryBeforeScatter; every later row goes through addScatterDataSummary.
                    while (scatterData != null && transectDate == scatterData.getCompId().getObservationDate()
                            && transectTime == scatterData.getCompId().getObservationTime()) {
                        primary.addScatterData(scatterData);
                        if (summaryBeforeScatter) {
                            secondary.addScatterDataSummary(scatterData);
                        } else {
                            secondary.addScatterData(scatterData);
                            summaryBeforeScatter = true;
                        }
                        dataExists = dataResults.next();
                        if (dataExists) {
                            scatterData = (ScatterData3D) dataResults.get();
                        } else {
                            break;
                        }
                    }

                    // Every primary exporter collects the finished per-scatter record before the
                    // record moves on to the next scatter.
                    for (Exporter exporter : primaries) {
                        exporter.collect(primary);
                    }
                    primary.nextRecord();
                    scatterExists = scatterResults.next();
                }

                // Primary output is written once, after the last scatter.
                for (Exporter exporter : primaries) {
                    exporter.writeRecord(primary);
                    exporter.close();
                }

            } catch (Exception ex) {
                Log.global.log(Level.WARNING, "Error", ex);
            }

            // The secondary record is finished only after the merge, so its exporters collect and
            // write one accumulated record.
            secondary.finishRecords();

            for (Exporter exporter : secondaries) {
                exporter.collect(secondary);
                exporter.writeRecord(secondary);
                exporter.close();
            }

        } finally {
            // Closes the prepared exporters on every exit path, including an exception from
            // populate or the distance queries.
            primaries.forEach(Exporter::close);
            secondaries.forEach(Exporter::close);
        }
    }

}
