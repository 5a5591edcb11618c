/*
 * Wraps a ScatterDataWriter built for one ping range. It uses the horizontal grid unit from the
 * LSSS grid configuration and the averaging interval from the Prombe engine's settings. The
 * getters pass through the writer's ping ranges, issues, processed ping count and changed schools.
 * loadCells runs the writer's writeScatter for the configured survey.
 */
package no.torteno.prombe.lsss.engine.database.grid;

import java.util.List;
import java.util.Set;

import no.torteno.korona.data.ping.PingMapping;
import no.torteno.korona.data.ping.PingRange;
import no.torteno.lsss.LSSS;
import no.torteno.lsss.database.tables.QualityEnum;
import no.torteno.lsss.database.tables.hibernate.Survey;
import no.torteno.prombe.lsss.PrombePlugin;
import no.torteno.prombe.lsss.config.PrombeGridConf;
import no.torteno.prombe.lsss.engine.PrombeEngine;
import no.torteno.prombe.lsss.engine.database.scatter.ScatterDataWriter;
import no.torteno.prombe.lsss.engine.output.School;
import no.torteno.tools.concurrent.AsyncHandle;

public final class InterpretationQuery {
   private final LSSS lsss;
   private final ScatterDataWriter cells;

   public InterpretationQuery(LSSS lsss, PingRange range) {
      this.lsss = lsss;
      PingMapping unit = lsss.getConfigurationManager().getGridConf().horizontalGridUnit.getValue();
      // The Prombe plugin's engine supplies both the writer's engine and the settings for its
      // averaging interval.
      PrombePlugin plugin = lsss.getPluginManager().getFeaturePlugin(PrombePlugin.class);
      PrombeEngine engine = plugin.getEngine();
      PrombeGridConf settings = engine.getSettingsDataSource();
      this.cells = new ScatterDataWriter(engine, range, unit, settings.averagingInterval.getDoubleValue());
   }

   public List<PingRange> getRanges() {
      return this.cells.getPingRanges();
   }

   public Set<IntervalStatus> getCellSet() {
      return this.cells.getIssues();
   }

   public int getCount() {
      // Sums ping counts over all ranges; e.g. ranges of 120 and 80 pings give 200, and an empty
      // list gives 0.
      return this.cells.getPingRanges().stream().mapToInt(PingRange::getPingCount).sum();
   }

   public int getCellCount() {
      return this.cells.getProcessedPings();
   }

   public Set<School> getSummaries() {
      return this.cells.getChangedRanges();
   }

   public void loadCells(QualityEnum quality, AsyncHandle handle) {
      Survey survey = this.lsss.getConfigurationManager().getSurveyConf().getSurvey();
      // With no survey configured, nothing is written and the handle is not used.
      if (survey != null) {
         this.cells.writeScatter(survey, quality, handle);
      }
   }
}
