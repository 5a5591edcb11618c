/*
 * Writes the scatter report for one survey by merging three time-ordered cursors: scattered-fish
 * 2D observations, Scatter2D records and ScatterData2D records, each limited to the survey and the
 * engine's time window. Each Scatter2D row drives one step. The other two cursors are first
 * advanced to its date and time. The matching observation and the data rows with the same stamp
 * and scatter type then go into a shared ReportContext, each selected report writes it, and the
 * context is cleared. Reports are opened before the loop and finished and closed after it.
 */
package no.torteno.prombe.lsss.engine.database.reports;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.Objects;
import java.util.logging.Level;
import java.util.stream.Stream;

import no.torteno.lsss.database.reports.ReportEngine;
import no.torteno.lsss.database.tables.hibernate.Nation;
import no.torteno.lsss.database.tables.hibernate.Observation;
import no.torteno.lsss.database.tables.hibernate.Survey;
import no.torteno.prombe.lsss.engine.database.tables.ScatterDataType;
import no.torteno.prombe.lsss.engine.database.tables.hibernate.Scatter2D;
import no.torteno.prombe.lsss.engine.database.tables.hibernate.ScatterData2D;
import no.torteno.tools.concurrent.AsyncHandle;
import no.torteno.tools.logging.Log;
import no.torteno.tools.swing.ProgressView;

import org.hibernate.ScrollMode;
import org.hibernate.StatelessSession;

final class ScatterReportGroup extends ReportGroup {

	/**
	 * Holds one ScatterDataReport; only the subreports the user selected take part in writing.
	 */
	private final List<Report> subGroups;

	ScatterReportGroup(PrombeReportManager delegatingManager) {
		super(delegatingManager);
		this.subGroups = List.of(
			new ScatterDataReport(delegatingManager));
	}

	@Override
	Stream<Report> streamGroups() {
		return subGroups.stream();
	}

	@SuppressWarnings({"CallToPrintStackTrace", "UseSpecificCatch", "UseOfSystemOutOrSystemErr"})
	@Override
	void writeReport(Survey survey, Path baseFileName, StatelessSession statelessSession, ProgressView progressView, AsyncHandle asyncHandle) {
		var activeGroups = getSelectedReports(subGroups);

		Observation observation;
		Scatter2D scatter2D;
		ScatterData2D scatterData;
		Nation nation = new Nation();
		ReportContext context = new ReportContext(survey);
		ReportEngine reportEngine = getManager().getReportEngine();
		int startDate = reportEngine.getStartDate();
		int startTime = reportEngine.getStartTime();
		int stopDate = reportEngine.getStopDate();
		int stopTime = reportEngine.getStopTime();
		// Shared filter made of the survey keys and an inclusive window from (startDate,
		// startTime) to (stopDate, stopTime). The date is compared first, and the time only on the
		// two boundary dates.
		String whereClause = " where a.compId.nation   = " + survey.getCompId().getNation()
			+ " and   a.compId.platform = " + survey.getCompId().getPlatform()
			+ " and   a.compId.survey   = " + survey.getCompId().getSurvey()
			+ " and ("
			+ " a.compId.observationDate > " + startDate + " "
			+ " or  (a.compId.observationDate = " + startDate
			+ " and a.compId.observationTime >= " + startTime + ")"
			+ " )"
			+ " and ("
			+ " a.compId.observationDate < " + stopDate + " "
			+ " or  (a.compId.observationDate = " + stopDate
			+ " and a.compId.observationTime <= " + stopTime + ")"
			+ " )";

		String observationQueryString = "from Observation a "
			+ whereClause
			+ " and a.compId.observationType in (" + ScatterDataType.SCATTERED_FISH_DATA_2D.getCode() + ") "
			+ " order by a.compId.observationDate, a.compId.observationTime, "
			+ "          a.compId.observationType";

		String scattersQueryString = "from Scatter2D a "
			+ whereClause
			+ " order by a.compId.observationDate, a.compId.observationTime, "
			+ "          a.compId.scatterType2D ";

		// The sort matches the Scatter2D query up to scatterType2D. This keeps the data rows of
		// one scatter together, so they arrive right after the cursor is advanced to that scatter.
		String scatterDatasQueryString = "from ScatterData2D a "
			+ whereClause
			+ " order by a.compId.observationDate, a.compId.observationTime, "
			+ "          a.compId.scatterType2D, "
			+ "          a.compId.rangeIndex,      a.compId.thetaIndex, "
			+ "          a.compId.acousticCategory, "
			+ "          a.frequency ";


		// Same text as the observation query; only its first row is read.
		String firstObservationQuery = "from Observation a "
			+ whereClause
			+ " and a.compId.observationType in (" + ScatterDataType.SCATTERED_FISH_DATA_2D.getCode() + ") "
			+ " order by a.compId.observationDate, a.compId.observationTime, "
			+ "          a.compId.observationType";

		// Sorted by descending date and time, so its first row is the latest observation in the
		// window.
		String lastObservationQuery = "from Observation a "
			+ whereClause
			+ " and a.compId.observationType in (" + ScatterDataType.SCATTERED_FISH_DATA_2D.getCode() + ") "
			+ " order by a.compId.observationDate DESC, a.compId.observationTime DESC, "
			+ "          a.compId.observationType";

		float siteLatiude;
		float siteLongitude;
		try {
			if (!subGroups.isEmpty()) {
				// The acoustic categories of the window are loaded into the context before any
				// report is opened.
				getManager().fillAcousticCategories(statelessSession, context);
			}

			nation.setNation(survey.getCompId().getNation());
			nation.setNationName(survey.getPlatform().getNation().getNationName());

			context.clear();
			try (var scrollableResults
				= statelessSession.createQuery(firstObservationQuery)
					.setReadOnly(true)
					.scroll(ScrollMode.FORWARD_ONLY)){
				// The first observation's distance is used; the value falls back to 0 when the
				// window holds no observation, and the reports are still opened and finished.
				if (scrollableResults.next()) {
					observation = (Observation) scrollableResults.get(0);
					siteLatiude = observation.getDistance();
				} else {
					siteLatiude = 0.0f;
				}
			}

			try (var scrollableResults
				= statelessSession.createQuery(lastObservationQuery)
					.setReadOnly(true)
					.scroll(ScrollMode.FORWARD_ONLY)){
				if (scrollableResults.next()) {
					observation = (Observation) scrollableResults.get(0);
					siteLongitude = observation.getDistance();
				} else {
					siteLongitude = 0.0f;
				}
			}
			try (var observations = statelessSession.createQuery(observationQueryString)
				.setReadOnly(true)
				.scroll(ScrollMode.FORWARD_ONLY);
				var scatters = statelessSession.createQuery(scattersQueryString).
					setReadOnly(true)
					.scroll(ScrollMode.FORWARD_ONLY);
				var scatterDatas = statelessSession.createQuery(scatterDatasQueryString)
					.setReadOnly(true)
					.scroll(ScrollMode.FORWARD_ONLY)) {
				boolean needsInitNation = true;

				// Every selected report is opened before any row is written.
				for (var group : activeGroups) {
					group.open(baseFileName, context, siteLatiude, siteLongitude);
				}

				// Each cursor is primed with one row, and each has flag marks whether that cursor
				// still holds a current row.
				boolean hasObservation = observations.next();
				boolean hasScatter = scatters.next();
				boolean hasScatterData = scatterDatas.next();
				observation = hasObservation ? (Observation) observations.get(0) : null;
				scatterData = hasScatterData ? (ScatterData2D) scatterDatas.get(0) : null;

				// Iterasjonen kjøres til de er tom
				for (; hasScatter; hasScatter = scatters.next()) {

					// One pass per Scatter2D row. The loop ends when that cursor is exhausted, so
					// observation or data rows later than the last scatter are never read.
					scatter2D = (Scatter2D) scatters.get(0);
					System.out.printf("%nS: %8d %8d%n", scatter2D.getCompId().getObservationDate(), scatter2D.getCompId().getObservationTime());
					if (hasObservation) {
						observation = (Observation) observations.get(0);
						System.out.printf("O: %8d %8d%n", observation.getCompId().getObservationDate(), observation.getCompId().getObservationTime());
					}
					if (hasScatterData) {
						scatterData = (ScatterData2D) scatterDatas.get(0);
						System.out.printf("D: %8d %8d%n", scatterData.getCompId().getObservationDate(), scatterData.getCompId().getObservationTime());
					}
					// Both other cursors skip rows strictly earlier than this stamp. For example,
					// with target (D, 1200) and data rows at (D, 1130) and (D, 1200), the first
					// row is skipped and the second stays current.
					int targetDate = scatter2D.getCompId().getObservationDate();
					int targetTime = scatter2D.getCompId().getObservationTime();
					// Fast forward
					while (hasScatterData
						&& (scatterData.getCompId().getObservationDate() < targetDate
						|| scatterData.getCompId().getObservationDate() == targetDate
						&& scatterData.getCompId().getObservationTime() < targetTime)) {
						hasScatterData = scatterDatas.next();
						if (hasScatterData) {
							scatterData = (ScatterData2D) scatterDatas.get(0);
							System.out.printf("d: %8d %8d%n", scatterData.getCompId().getObservationDate(), scatterData.getCompId().getObservationTime());
						} else {
							break;
						}
					}

					// Fast forward
					while (hasObservation
						&& (observation.getCompId().getObservationDate() < targetDate
						|| observation.getCompId().getObservationDate() == targetDate
						&& observation.getCompId().getObservationTime() < targetTime)) {
						hasObservation = observations.next();
						if (hasObservation) {
							observation = (Observation) observations.get(0);
							System.out.printf("o: %8d %8d%n", observation.getCompId().getObservationDate(), observation.getCompId().getObservationTime());
						} else {
							break;
						}
					}
					System.out.println(">>>>>>>>>> SYNCHRONIZED <<<<<<<<<<");
					// The observation is set only when its date and time equal the target exactly;
					// a later observation stays current for a later scatter.
					if (hasObservation && targetDate == observation.getCompId().getObservationDate()
						&& targetTime == observation.getCompId().getObservationTime()) {
						context.setObservation(observation);
						if (needsInitNation) {
							context.setObservation(observation);
							System.out.print("O");
						}
					}
					context.setScatter(scatter2D);
					System.out.print("S");
					// Consumes the data rows with the same stamp and scatter type. A row with the
					// same stamp but another type stays current for the next Scatter2D row, which
					// works because both queries sort by scatterType2D within a stamp.
					while (hasScatterData
						&& targetDate == scatterData.getCompId().getObservationDate()
						&& targetTime == scatterData.getCompId().getObservationTime()
						&& Objects.equals(scatterData.getCompId().getScatterType2D(), scatter2D.getCompId().getScatterType2D())) {
						context.addScatterData(scatterData);
						System.out.print("d");
						hasScatterData = scatterDatas.next();
						if (hasScatterData) {
							scatterData = (ScatterData2D) scatterDatas.get(0);
						} else {
							break;
						}
					}
					for (var group : activeGroups) {
						group.write(context);
						System.out.println("\n>>>>>>>>>> PRINT <<<<<<<<<<");
					}
					// Cleared after every write so the next scatter starts from an empty context.
					context.clear();
					System.out.println(">>>>>>>>>> CLEAR DATA <<<<<<<<<<");
				}

				// finish receives the context as it was left by the last clear.
				for (var group : activeGroups) {
					group.finish(context);
					group.close();
				}
			} catch (IOException ex) {
				// An IOException from any report is logged and ends the remaining loop and
				// finishing.
				Log.global.log(Level.WARNING, "Error", ex);
			}
		} finally {
			// Runs even on failure, so every selected report is closed; on the normal path each
			// has already been closed once.
			activeGroups.forEach(Report::close);
		}
	}

}
