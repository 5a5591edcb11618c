/*
 * Produces a survey report by reading observation, scatter and scatter-data rows for one survey
 * inside the report engine's start/stop window and feeding them to two groups of report sections.
 * Primary sections get one record per Scatter3D row, built from that row, its matching observation
 * and its ScatterData3D samples, and sums are reset between records. Secondary sections share one
 * ReportData that gathers across the whole window and is written once at the end. The three result
 * sets are walked together as a merge on observation date and time, so every query sorts by those
 * columns first.
 */
package no.torteno.promus.lsss.engine.database.report;

import java.nio.file.Path;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.logging.Level;
import java.util.stream.Stream;

import no.torteno.lsss.database.reports.ReportEngine;
import no.torteno.lsss.database.reports.ReportUtils;
import no.torteno.lsss.database.tables.hibernate.Nation;
import no.torteno.lsss.database.tables.hibernate.Observation;
import no.torteno.lsss.database.tables.hibernate.Survey;
import no.torteno.lsss.database.util.DatabaseTime;
import no.torteno.promus.lsss.engine.database.tables.TableCodes;
import no.torteno.promus.lsss.engine.database.tables.hibernate.Scatter3D;
import no.torteno.promus.lsss.engine.database.tables.hibernate.ScatterData3D;
import no.torteno.tools.Utils;
import no.torteno.tools.concurrent.AsyncHandle;
import no.torteno.tools.logging.Log;
import no.torteno.tools.swing.ProgressView;

import org.hibernate.ScrollMode;
import org.hibernate.ScrollableResults;
import org.hibernate.StatelessSession;

/**
 * The primary or secondary group decides which ReportData a section reads and how often it gets a
 * record.
 */
final class SurveyReport extends ReportTask {
  private final List<ReportSection> primarySections;
  private final List<ReportSection> secondarySections;

  /**
   * Both lists are fixed here; generate filters them by isActive on each call.
   */
  SurveyReport(final ReportConfig context) {
    super(context);
    this.primarySections =
        List.of(new FrequencySection(context),
                new PhiSumReport(context),
                new FanSumReport(context),
                new FanRangeReport(context),
                new ThetaFanReport(context),
                new ThresholdSection(context));
    this.secondarySections =
        List.of(new VerticalDistributionReport(context),
                new HorizontalDistributionReport(context),
                new ObservationSection(context),
                new ScatterSection(context),
                new AcousticSection(context));
  }

  @Override
  public Stream<ReportSection> sections() {
    // Primary sections come first in the stream.
    return Stream.concat(primarySections.stream(),
                         secondarySections.stream());
  }
  
  @Override
  void generate(
      final Survey survey, final Path root, final StatelessSession statSession,
      final ProgressView progressView, final AsyncHandle handle) {
    // These locals shadow the fields with only the active sections; the rest of generate uses
    // them, including the finally block, except for the loadData check.
    final List<ReportSection> primarySections = selectActive(this.primarySections);
    final List<ReportSection> secondarySections = selectActive(this.secondarySections);

    final Nation nation = new Nation();
    // Sizes passed to both ReportData instances; the two are built alike and differ only in how
    // they are fed below.
    final int maxRange = 5;
    final int maxFreqs = 21;
    final int lspMaxFreqs = 26;
    final int maxDepths = 2001;
    final ReportData primaryReportData =
        new ReportData(survey, maxRange, maxFreqs, lspMaxFreqs, maxDepths);
    final ReportData secondaryReportData =
        new ReportData(survey, maxRange, maxFreqs, lspMaxFreqs, maxDepths);
    final DecimalFormatSymbols formatSymbols = Utils.createDecimalFormatSymbols();
    final DecimalFormat variance = new DecimalFormat("#0.000000000", formatSymbols);

    // The report window comes from the engine as separate integer dates and times, which the
    // filter compares as (date, time) pairs.
    final ReportEngine context = getContext().getReportEngine();
    final int startDate = context.getStartDate();
    final int startTime = context.getStartTime();
    final int stopDate = context.getStopDate();
    final int stopTime = context.getStopTime();

    // Shared filter on the survey's nation, platform and survey key, plus a window inclusive at
    // both ends; e.g. a row on the start date counts only if its time is at or after startTime.
    final String withSql =
        " where a.compId.nation   = " + survey.getCompId().getNation() +
            " and   a.compId.platform = " + survey.getCompId().getPlatform() +
            " and   a.compId.survey   = " + survey.getCompId().getSurvey() +
            " and ( a.compId.observationDate > " + startDate +
            "  or  (a.compId.observationDate = " + startDate +
            " and a.compId.observationTime >= " + startTime + ") ) " +
            "and ( a.compId.observationDate < " + stopDate +
            "  or  (a.compId.observationDate = " + stopDate +
            " and a.compId.observationTime <= " + stopTime + ") )";
    final String orderBySql = " order by a.compId.observationDate, " +
        "a.compId.observationTime, " +
        "          a.compId.observationType";
    // Observation query restricted to the scattered-fish observation type and ordered by date,
    // time and type, matching the other two cursors.
    final String observationSql =
        "from Observation a " + withSql +
            " and a.compId.observationType in (" +
            TableCodes.PROMUS_SCATTERED_FISH_DATA.getCode() +
            ", " + TableCodes.PROMUS_SCATTERED_FISH_DATA.getCode() + ") " +
                orderBySql;
    final String scatter3DSql =
        "from Scatter3D a " + withSql +
            " order by a.compId.observationDate" + ", " +
            "a.compId.observationTime, " +
            "          a.compId.scatterType3D ";
    // Data rows are sorted by date and time first so they can be merged against Scatter3D rows;
    // the further keys fix the order in which samples reach ReportData within one timestamp.
    final String scatterData3DSql =
        "from ScatterData3D a " + withSql +
            " order by a.compId.observationDate" + ", " + "a.compId.observationTime, "
            + "          a.compId.scatterType3D, "
            + "          a.compId.frequency, "
            + "          a.compId.rangeIndex, "
            + "     a.compId.thetaIndex, "
            + "         a.compId.phiIndex, "
            + "          a.compId.acousticCategory";

    final String firstObservationSql =
        "from Observation a " + withSql +
            " and a.compId.observationType in (" +
            TableCodes.PROMUS_SCATTERED_FISH_DATA.getCode() +
            ", " + TableCodes.PROMUS_SCATTERED_FISH_DATA.getCode() + ") " +
                orderBySql;
    // Same filter sorted newest first, so its first row is the last observation in the window.
    final String lastObservationSql =
        "from Observation a " + withSql +
            " and a.compId.observationType in (" +
            TableCodes.PROMUS_SCATTERED_FISH_DATA.getCode() +
            ", " + TableCodes.PROMUS_SCATTERED_FISH_DATA.getCode() + ") " +
                " order by a.compId.observationDate DESC, " +
                "a.compId.observationTime DESC,          " +
                " a.compId.observationType";

    try {
      // Tests the configured primary list, not the active one, then loads data into both
      // ReportData objects.
      if (!this.primarySections.isEmpty()) {
        this.getContext().loadData(statSession, primaryReportData, true);
        this.getContext().loadData(statSession, secondaryReportData, true);
      }
    
      nation.setNation(survey.getCompId().getNation());
      nation.setNationName(survey.getPlatform().getNation().getNationName());
    
      // Clears sums so that both ReportData objects start the record loop empty.
      primaryReportData.resetSums();
      secondaryReportData.resetSums();
    
      // Both distances stay 0 when the window has no matching observation.
      float startDist =0.f, endDist=0.f;
      try (ScrollableResults cursor = statSession.createQuery(firstObservationSql).setReadOnly(true)
          .scroll(ScrollMode.FORWARD_ONLY)) {
        if (cursor.next()) {
          final Observation obs = (Observation) cursor.get();
          startDist = obs.getDistance();
        }
      }
  
      try (ScrollableResults cursor = statSession.createQuery(lastObservationSql).setReadOnly(true)
          .scroll(ScrollMode.FORWARD_ONLY)) {
        if (cursor.next()) {
          final Observation obs = (Observation) cursor.get();
          endDist = obs.getDistance();
        }
      }
  
      try (ScrollableResults cursor = statSession.createQuery(observationSql).setReadOnly(true)
          .scroll(ScrollMode.FORWARD_ONLY)) {
        try (ScrollableResults cursor2 = statSession.createQuery(scatter3DSql).setReadOnly(true)
            .scroll(ScrollMode.FORWARD_ONLY)) {
          try (ScrollableResults cursor3 = statSession.createQuery(scatterData3DSql).setReadOnly(true)
              .scroll(ScrollMode.FORWARD_ONLY)) {
            // Stays true until the first ScatterData3D row is consumed; until then secondary data
            // is reloaded from each scatter row rather than accumulated.
            boolean firstIteration = true;
            // Each section writes its file opening before any record, using the distance span of
            // the window.
            for (ReportSection section : primarySections) {
              section.writeFile(root, primaryReportData, startDist, endDist);
            }
    
            for (ReportSection section : secondarySections) {
              section.writeFile(root, secondaryReportData, startDist, endDist);
            }
    
            // Primes all three cursors; each flag records whether its cursor still has a current
            // row.
            boolean obs = cursor.next(),
                    scat3D = cursor2.next(),
                    scat3DData = cursor3.next();
            Observation observation = obs ? (Observation) cursor.get() : null;
            ScatterData3D scatterData3D = scat3DData ? (ScatterData3D) cursor3.get() : null;

            // One primary record per Scatter3D row; the observation and data cursors only move
            // forward alongside it.
            while (scat3D) {
              Scatter3D scatter3D = (Scatter3D) cursor2.get();
              if (obs) {
                observation = (Observation) cursor.get();
              }
    
              if (scat3DData) {
                scatterData3D = (ScatterData3D) cursor3.get();
              }
    
              final int date3D = scatter3D.getCompId().getObservationDate();
              final int time3D = scatter3D.getCompId().getObservationTime();

              // End of this scatter row's interval: its date and time in milliseconds plus ten
              // times its duration, turned back into a date and time for the lookahead below.
              final DatabaseTime nextObservation =
                  new DatabaseTime(DatabaseTime.toMillis(date3D, time3D)
                      + 10L * scatter3D.getDuration());
              final int nextDate = nextObservation.getDate();
              final int nextTime = nextObservation.getTime();
            
              //Scatter data side lagging scatter side
              while(scat3DData && ((scatterData3D.getCompId().getObservationDate() < date3D) || 
                (scatterData3D.getCompId().getObservationDate() == date3D && 
                scatterData3D.getCompId().getObservationTime() < time3D))){
                  // Skips data rows older than the current scatter row, such as rows whose
                  // timestamp matched no scatter row.
                  scat3DData = cursor3.next();
                  if(!scat3DData){
                      break;
                  }
                  scatterData3D = (ScatterData3D) cursor3.get();
              }
                        
            //Observation side lagging scatter side
              while(observation != null && ((observation.getCompId().getObservationDate() < date3D) ||
                (observation.getCompId().getObservationDate() == date3D && 
                observation.getCompId().getObservationTime() < time3D))){
                // Skips observations older than the current scatter row; when the cursor runs out,
                // observation keeps its last row.
                obs = cursor.next();
                if (!obs) { //reached end of observation so break loop to be safe
                    break;
                }
                observation = (Observation) cursor.get();
              }
                    
              // An observation is attached only at exactly the scatter row's date and time;
              // secondary data takes it only while firstIteration holds.
              if(observation != null && (date3D == observation.getCompId().getObservationDate()) && (time3D == observation.getCompId().getObservationTime())){
                primaryReportData.setObservation(observation);
                primaryReportData.clearPendingObservation();
    
                if (firstIteration) {
                    secondaryReportData.setObservation(observation);
                    secondaryReportData.clearPendingObservation();
                }
              }
                      
              // Moves past observations before the interval end, so the next candidate is the
              // first one at or after that end.
              while(observation != null && ((observation.getCompId().getObservationDate() < nextDate) ||
                (observation.getCompId().getObservationDate() == nextDate && 
                observation.getCompId().getObservationTime() < nextTime))){
                obs = cursor.next();
                if (!obs) {
                  break;
                }
                observation = (Observation) cursor.get();
              }
    
              // An observation on the end date and within 2 of the end time, as
              // ReportUtils.diffTime counts it, becomes this record's pending observation without
              // being consumed.
              if(observation != null && nextDate == observation.getCompId().getObservationDate() &&
                Math.abs(ReportUtils.diffTime(nextTime, observation.getCompId().getObservationTime())) < 2){
                  primaryReportData.setPendingObservation(observation);
              }

              // Primary data takes each scatter row as its own; secondary data seeds from it until
              // the first sample arrives.
              primaryReportData.setScatter(scatter3D);
              if(firstIteration){
                secondaryReportData.loadScatterValues(scatter3D);
              }else { //save a copy of the scatter type data.
                secondaryReportData.incrementSampleCount();
                secondaryReportData.addDuration(scatter3D.getDuration());
                secondaryReportData.addPingCount(scatter3D.getPingCount());
                secondaryReportData.addDistanceInterval(scatter3D.getDistanceInterval());
                secondaryReportData.updateRangeMin(scatter3D.getRangeMin());
                secondaryReportData.updateRangeMax(scatter3D.getRangeMax());
                secondaryReportData.updateThetaMin(scatter3D.getThetaMin());
                secondaryReportData.updateThetaMax(scatter3D.getThetaMax());
                secondaryReportData.updatePhiMin(scatter3D.getPhiMin());
                secondaryReportData.updatePhiMax(scatter3D.getPhiMax());
                secondaryReportData.updateDepthMin(scatter3D.getDepthMin());
                secondaryReportData.updateDepthMax(scatter3D.getDepthMax());
                secondaryReportData.updateFrequencyMin(scatter3D.getFrequencyMin());
                secondaryReportData.updateFrequencyMax(scatter3D.getFrequencyMax());
                secondaryReportData.updateThresholdMin(scatter3D.getThresholdMin());
                secondaryReportData.updateThresholdMax(scatter3D.getThresholdMax());
              }
    
              // Consumes every data row with this scatter row's exact date and time; the first one
              // overall seeds secondary data and ends firstIteration.
              while(scatterData3D != null && ((date3D == scatterData3D.getCompId().getObservationDate()) && 
                (time3D == scatterData3D.getCompId().getObservationTime()))){
                
                primaryReportData.setSample(scatterData3D);
                if(firstIteration){
                  secondaryReportData.setSample(scatterData3D);
                  firstIteration = false;
                } else {
                  secondaryReportData.addSample(scatterData3D);
                 }
                
                //Fetch the next record
                scat3DData = cursor3.next();
                if (!scat3DData) {
                  break;
                }
                scatterData3D = (ScatterData3D) cursor3.get();
              }

              // Completes the record before each active primary section writes it, then clears the
              // sums for the next scatter row.
              primaryReportData.fillGaps();
              for (ReportSection section : primarySections) {
                section.writeRecord(primaryReportData);
              }
              
              primaryReportData.resetSums();
              scat3D = cursor2.next();
            }
            
            // After the last scatter row, each primary section flushes and closes.
            for (ReportSection section : primarySections) {
              section.flushRecord(primaryReportData);
              section.close();
            }
          }
        }
      } catch (Exception ex) {
        // A failure in the cursor walk is logged and rethrown, which skips the secondary output
        // below; the finally block still closes the sections.
        Log.global.log(Level.WARNING, "Error", ex);
        throw new IllegalStateException("Report generation failed", ex);
      }
      
      // Secondary sections get one record built from the whole window, which each writes, flushes
      // and closes.
      secondaryReportData.complete();
      for(final ReportSection section : secondarySections){
        section.writeRecord(secondaryReportData);
        section.flushRecord(secondaryReportData);
        section.close();
      }

    } finally {
      // Closes every active section on each exit path; on a normal run the sections were already
      // closed above, so close is called twice.
      primarySections.forEach(ReportSection::close);
      secondarySections.forEach(ReportSection::close);
    }
  }
}
