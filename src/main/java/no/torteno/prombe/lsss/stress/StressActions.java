/*
 * Random stress actions for PROMBE, registered with the LSSS StressModule as soon as an instance
 * is built. Three groups of actions are registered: school handling, scatter interpretation and
 * storage, and data file and data type changes. Each action picks its targets with the stress
 * module's Random, so all choices share that random source. Storing and deleting scatter each
 * finish with a database consistency check against the configured survey.
 */
package no.torteno.prombe.lsss.stress;

import java.util.Collection;
import java.util.List;
import java.util.Random;

import no.torteno.korona.data.datamanager.DataFile;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.items.channel.ChannelData;
import no.torteno.lsss.LSSS;
import no.torteno.lsss.database.tables.hibernate.AcousticCategory;
import no.torteno.lsss.framework.config.survey.data.DataType;
import no.torteno.lsss.modules.test.StressAction;
import no.torteno.lsss.modules.test.StressModule;
import no.torteno.prombe.lsss.engine.PrombeEngine;
import no.torteno.prombe.lsss.engine.core.CurrentPingSelector;
import no.torteno.prombe.lsss.engine.core.EngineContext;
import no.torteno.prombe.lsss.engine.database.ScatterController;
import no.torteno.prombe.lsss.engine.output.School;
import no.torteno.prombe.lsss.engine.output.SchoolManager;
import no.torteno.prombe.lsss.engine.grow.ChannelSample;
import no.torteno.prombe.lsss.engine.school.filter.RejectionLog;
import no.torteno.tools.RandomUtils;
import no.torteno.tools.concurrent.AsyncHandle;

final class StressActions {
   
   private final LSSS lsss;

   /**
    * Taken from the stress module so these actions draw from the same random source as the module.
    */
   private final Random rnd;
   
    private final PrombeEngine engine;
   
   private final EngineContext pingData;
   
   private final CurrentPingSelector schoolManager;

   private final SchoolManager schoolCollection;

   private final ScatterController surveyDatabase;
   
   /**
    * Creating an instance is enough to register the actions; the constructor keeps no reference to
    * the stress module after adding them.
    */
   StressActions( PrombeEngine engine ) {
      lsss = engine.getLsss();
      this.engine=engine;
      pingData=engine.getPingData();
      schoolManager = engine.getIndexTracker();
      schoolCollection = engine.getTransducerRegistry();
      surveyDatabase = engine.getDatabaseTable();
      StressModule stressModule = lsss.getModuleManager().getModule( StressModule.class );
      rnd = stressModule.getRandom();
     stressModule.add(
         "PROMBE: ",
       List.of(
         List.of(
               new StressAction("Select ping index", this::selectPingIndex),
               new StressAction("Grow school", this::growSchool),
               new StressAction("Delete school", this::deleteSchool),
               new StressAction("Select schools", this::selectSchools),
               new StressAction("Merge schools", this::mergeSchools)),
         List.of(
               new StressAction("Interpret", this::interpretScatter),
               new StressAction("Store scatter", this::storeScatter),
               new StressAction("Delete scatter", this::deleteScatter)),
         List.of(
               new StressAction("Change files", this::changeFiles),
               new StressAction("Toggle raw/processed", this::toggleRawProcessed))));
   }

   /**
    * Picks a random data file first and then a random ping in it, so pings in small files are
    * picked more often than in a uniform draw over all pings.
    */
   private PingIndex selectRandomPingIndex() {
        var files = pingData.getDataFileSet();
        DataFile file = RandomUtils.get(rnd, files.getDataFiles());
        return RandomUtils.get(rnd, file.getPingIndices());
   }

   private ChannelSample selectRandomChannel(Ping ping) {
      // Channel numbers start at 1: with 3 transducers, nextInt(3) gives 0 to 2, so the channel is
      // 1 to 3.
      int select = 1+rnd.nextInt(ping.getRawFileConfiguration().getTransducerCount());
      ChannelData chd = ping.getChannelData(select);
      int count;
      // A channel without data gets sample index 0; otherwise the index is drawn from 0 to count
      // minus 1.
      if (chd != null) {
         count = rnd.nextInt(chd.getCount());
      } else {
         count = 0;
      }
      return new ChannelSample(select, count);
   }

   /**
    * Uses the survey from the current survey configuration as the selected survey, so the store
    * comparison is made for it.
    */
   private void runConsistencyCheck() {
      ScatterConsistencyChecker.checkScatterConsistency(
            lsss.getDatabaseManager().getDatabaseConnection(),
            surveyDatabase,
            lsss.getConfigurationManager().getSurveyConf().getSurvey());
   }

   private void selectPingIndex() {
      PingIndex i = selectRandomPingIndex();
        schoolManager.setCurrentPingIndex(i);
   }

   private void growSchool() {
      PingIndex i = selectRandomPingIndex();
      ChannelSample ch = selectRandomChannel(pingData.getDataFileSet().getPing(i));
      // Each grow gets its own new RejectionLog and AsyncHandle.
      engine.createTarget(i, ch, new RejectionLog(),new AsyncHandle());
   }

   private void deleteSchool() {
      double size = schoolCollection.getSchools().size();
      // Deletes only when a uniform draw times the school count exceeds 2. With 2 or fewer schools
      // nothing is ever deleted; with 4 the chance is 50%, and with 10 it is 80%.
      if((rnd.nextDouble()*size)>2) { 
         School s=RandomUtils.get(rnd,schoolCollection.getSchools());
         schoolCollection.removeSchool(s);
      }      
   }

   private void selectSchools() {
            // Replaces the whole selection with a random subset of the current schools.
            engine.getSelectionHandler().replaceSelection(RandomUtils.getSelection(rnd, schoolCollection.getSchools()));
   }

   private void mergeSchools() {
      // Merges whatever the selection currently holds, which may have been set by the select
      // action.
      schoolCollection.mergeSchools(engine.getSelectionHandler().getSelected());
   }

   private void interpretScatter() {
    Collection<School> schools = schoolCollection.getSchools();
        // With no schools there is nothing to interpret, so the action does nothing.
        if (schools.isEmpty()) {
            return;
        }
      School s = RandomUtils.get(rnd,schools);
      AcousticCategory category = RandomUtils.get(
            rnd,
            lsss.getConfigurationManager().getSurveyConfiguration().getAcousticCategoryConf().getSelectedCategories());
      // About one call in ten assigns exactly 0; otherwise a random fraction in [0, 1) is used.
      float f = rnd.nextFloat()<0.1?0f:rnd.nextFloat();
      s.getFirstChannelInterpretation().setAssignment(
            category.getCompId().getAcousticCategory(),
            f);
   }

   private void storeScatter() {
      // Returns early about nine times in ten, so a store and check happen on roughly 10% of
      // calls.
      if (rnd.nextFloat() < 0.9) {
         return;
      }
      // A failed store stops the stress run, but the consistency check still runs afterwards.
      if( !surveyDatabase.storeSelected()) {
         lsss.getModuleManager().getModule(StressModule.class).setRunning(false);
      }
      runConsistencyCheck();
   }

   private void deleteScatter() {
      // Deletes the selected scatter and then checks consistency right away.
      surveyDatabase.deleteSelected();
      runConsistencyCheck();
   }

   private void changeFiles() {
      StressModule.changeFiles(engine.getTransducerSettings(),rnd);
   }

   private void toggleRawProcessed() {
      // Picks any DataType value at random, so the current type may be chosen again.
      DataType t = RandomUtils.get(rnd, DataType.values());
      engine.getTransducerSettings().setSelectDataType(t);
   }

}
