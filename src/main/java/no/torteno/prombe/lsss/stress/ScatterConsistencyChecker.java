/*
 * Consistency checks between the scatter rows stored in the database and PROMBE's in-memory
 * scatter store. Every survey is read through one stateless session. For each survey, objects must
 * fall inside the stored scatter ranges, and each scattered-fish object's start and duration must
 * match its scatters. For the selected survey only, the stored objects and scatters must also
 * equal what the in-memory store holds. Per-object checks are Java assert statements, so they run
 * only with assertions enabled.
 */
package no.torteno.prombe.lsss.stress;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import no.torteno.lsss.database.LsssQuery;
import no.torteno.lsss.database.tables.hibernate.BaseObservationTimeContainer;
import no.torteno.lsss.database.tables.hibernate.Survey;
import no.torteno.lsss.database.util.DatabaseTime;
import no.torteno.prombe.lsss.engine.database.RangeDatabase;
import no.torteno.prombe.lsss.engine.database.ScatterController;
import no.torteno.prombe.lsss.engine.database.ScatterGroup;
import no.torteno.prombe.lsss.engine.database.ScatterIndex;
import no.torteno.prombe.lsss.engine.database.tables.ObservationCategory;
import no.torteno.prombe.lsss.engine.database.tables.hibernate.Scatter2D;
import no.torteno.prombe.lsss.engine.database.tables.hibernate.ScatterObject2D;
import no.torteno.tools.database.DatabaseConnection;
import no.torteno.tools.misc.test.TestUtils;
import no.torteno.tools.range.RangeSet;

import org.hibernate.StatelessSession;
import org.jspecify.annotations.Nullable;

final class ScatterConsistencyChecker {

   private ScatterConsistencyChecker() {
   }

   static void checkScatterConsistency(
         DatabaseConnection conn,
         ScatterController database,
         @Nullable Survey selected) {
      // Called before the query runs, so the check reads only after the connection reports it has
      // finished.
      conn.waitUntilFinished();
      conn.executeStatelessQuery(
            s -> {
               // Every survey is checked, not only the selected one; the store comparison inside
               // still applies only to the selected survey.
               for (Survey s2 : LsssQuery.fetch(Survey.class).executeAndGetValue(s)) {
                  checkSurvey(
                        s,
                        s2,
                        database,
                        selected);
               }
            });
   }

   /**
    * Gathers the survey's scatters and objects, asserts per-object rules, and collects the
    * scattered-fish objects for the store comparison.
    */
   static private void checkSurvey(
         StatelessSession s,
         Survey s2,
         ScatterController index,
         @Nullable Survey selected) {
      List<Scatter2D> scatter = LsssQuery.fetch(Scatter2D.class, s2).executeAndGetValue(s);
      // Each scatter contributes a time range, and the resulting set is used to test object times
      // for containment.
      RangeSet r = RangeDatabase.toRangeSet(scatter);
      Set<ScatterObject2D> selection = new HashSet<>();
      for (ScatterObject2D so : LsssQuery.fetch(
            ScatterObject2D.class,
            s2).executeAndGetValue(s)) {
         // Objects of any other observation type must have their time inside some stored scatter
         // range.
         if (so.getObservationType() != ObservationCategory.SCATTERED_FISH_DATA_2D.getCode()) {
            long ct = DatabaseTime.toMillis((BaseObservationTimeContainer) so);
            assert r.contains(ct) : so;
         } else {
            selection.add(so);
            // The object's scatter collection is fetched explicitly through the stateless session
            // before it is searched for its min and max.
            s.fetch(so.getScatter2Ds());
            Scatter2D min = Collections.min(
                  so.getScatter2Ds(),
                  RangeDatabase.SCATTER_ORDER);
            Scatter2D max = Collections.max(
                  so.getScatter2Ds(),
                  RangeDatabase.SCATTER_ORDER);
            // The object must start exactly at the date and time of its earliest scatter.
            assert (so.getObservationDate() == min.getCompId().getObservationDate()
                  && so.getObservationTime() == min.getCompId().getObservationTime()) : so + ", " + min;
            long from = DatabaseTime.toMillis(min);
            long to = DatabaseTime.toMillis(max);
            long ping = 10;
            // The expected duration is the time between the first and last scatter divided by 10,
            // plus the last scatter's duration; for example, 1000 between first and last with a
            // last duration of 5 gives 105. Integer division truncates, so a span of 1005 also
            // gives 100 plus 5.
            assert so.getDuration() == (to - from) / ping + max.getDuration() : so + ", expected duration: "
                  + ((to - from) / ping+max.getDuration());
         }
      }
      // With no selected survey, equals is false for every survey, so no store comparison is made.
      if (s2.equals(selected)) {
         TestUtils.assertEquals(
               selection,
               collectScatterObjects(index.getStore().getGroups()));
      }
      if (s2.equals(selected)) {
         TestUtils.assertEquals(
               new HashSet<>(scatter),
               collectScatters(index.getStore().getIndex()));
      }
   }

   /**
    * Takes the object of each group; objects shared by several groups collapse into one set entry.
    */
   private static Set<ScatterObject2D> collectScatterObjects(Map<Integer, ScatterGroup> groups) {
      Set<ScatterObject2D> selection = new HashSet<>();
      groups.values().forEach(g -> selection.add(g.getObject()));
      return selection;
   }

   /**
    * Unions the scatters of every habitat into one set, ignoring which habitat they came from.
    */
   private static Set<Scatter2D> collectScatters(ScatterIndex index) {
      Set<Scatter2D> scatters = new HashSet<>();
      index.getScattersByHabitat().values().forEach(scatters::addAll);
      return scatters;
   }

}
