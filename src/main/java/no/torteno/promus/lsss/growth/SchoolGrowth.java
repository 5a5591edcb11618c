package no.torteno.promus.lsss.growth;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.items.channel.PowerData;
import no.torteno.korona.util.masking.BeamMask;
import no.torteno.promus.ping.BeamGridPingItem;
import no.torteno.promus.display.PingBeamMask;
import no.torteno.promus.display.TransducerPose;
import no.torteno.tools.concurrent.AsyncHandle;
import no.torteno.tools.concurrent.Exec;
import no.torteno.tools.concurrent.ManagedRunnableFactory;
import no.torteno.tools.listening.Listener;

/**
 * Class for growing schools
 */
public final class SchoolGrowth {

  private SchoolGrowth() {
  }

  public static void growSchool(School school, AsyncHandle handle, PingIndex pingIndex,
      TransducerPose transform, BeamGridPingItem beamConfig, SaveJobScheduler scheduler) {
    SchoolParameters params = school.getParameterSet();
    growAllDates(params, school, handle,
        pingIndex, transform, beamConfig, Exec.LONG_RUNNING_THREAD_POOL, scheduler);
    // Parameters are stored back only when the whole growth ran without cancellation.
    if (!handle.isCancelled()) {
      school.setParameters(params, school.getConfig());
    }
  }

  /* Grow the school one ping date at a time, the date of the given ping index first */
  private static void growAllDates(SchoolParameters parameters, School school, AsyncHandle handle,
      PingIndex pingIndex, TransducerPose transform, BeamGridPingItem config,
      Executor executor, SaveJobScheduler scheduler) {
    //grow all ping dates one at a time
    List<PingBeamMask> availableDates = school.getPingSet().getMasks();

    //Use a new async handle that depends on the handle given as parameter
    AsyncHandle dependingHandle = new AsyncHandle();
    // Each task is wrapped in both handles. Cancelling the caller's handle stops it, and
    // dependingHandle lets this method wait for exactly the tasks it started.
    ManagedRunnableFactory factory
        = (run -> dependingHandle.createManagedRunnable(handle.createManagedRunnable(run)));
    boolean crop = school.getConfig().extendedParameterSet.getBooleanValue();
    // Progress total is one plus one step per enabled parameter per date. For example, 3 dates
    // with 4 enabled parameters give 1 + 3 * 4 = 13.
    int initSize = 1 + availableDates.size() * school.getParameters().countEnabled(crop);
    //Create listener used to update school status
    Listener listener = new ProgressListener(initSize, school);

    // This must be decided before any date is grown, because growForDate adds groups to perPingMap
    // and would make it non-empty.
    final boolean isFirstGrowth = parameters.getPerPingMap().isEmpty() || !school.isAspectComplete();

    //grow the selected date and wait for completion
    PingBeamMask activeDate = null;
    // The date of the given ping index is grown first and waited for, so its results exist before
    // the remaining dates start. If no date matches, activeDate stays null and the second loop
    // grows every date.
    for (PingBeamMask beamMaskSet : availableDates) {
      if (handle.isCancelled()) {
        return;
      }
      if (beamMaskSet.getNtDate() != pingIndex.getNTDate()) {
        continue;
      }
      activeDate = beamMaskSet;
      Ping p = school.getPingSet().getPingAtNtDate(beamMaskSet.getNtDate());
      // activeDate is already set here, so a date without a ping is also skipped by the second
      // loop.
      if (p == null) {
        continue;
      }
      clampBeamMasks(beamMaskSet, p);
      if (!beamMaskSet.isEmpty()) {
        growForDate(school, parameters, handle, executor, factory, listener, isFirstGrowth,
            beamMaskSet, transform, p);
      }
      // The wait happens even when the clamped mask was empty and nothing was submitted.
      dependingHandle.waitUntilFinished();
      break;
    }
    // then all the other dates
    for (PingBeamMask beamMaskSet : availableDates) {
      if (handle.isCancelled()) {
        return;
      }
      if (beamMaskSet.equals(activeDate)) {
        continue;
      }
      Ping p = school.getPingSet().getPingAtNtDate(beamMaskSet.getNtDate());
      if (p == null) {
        continue;
      }
      clampBeamMasks(beamMaskSet, p);
      if (beamMaskSet.isEmpty()) {
        continue;
      }
      growForDate(school, parameters, handle, executor, factory, listener, isFirstGrowth,
          beamMaskSet, transform, p);
    }

    // Remove the ping time groups that have no transform
    List<Long> removeList = new ArrayList<>();
    // Keys are collected first and removed afterwards, because removing from a TreeMap while
    // iterating its entry set throws ConcurrentModificationException.
    for (Map.Entry<Long, PingTimeGroup> e
        : parameters.getPerPingMap().entrySet()) {
      if (e.getValue().getTransform() == null) {
        removeList.add(e.getKey());
      }
    }
    for (long l : removeList) {
      parameters.getPerPingMap().remove(l);
    }

    //wait for all dates to be grown
    dependingHandle.waitUntilFinished();
    if (handle.isCancelled()) {
      return;
    }

    //call out to process the ping group
    parameters.getPingGroup().applyAll(school, transform.getTransducerMount(), executor, factory,
        handle, isFirstGrowth, config, scheduler);

    // wait for the ping group to finish processing
    dependingHandle.waitUntilFinished();
    // Update final status
    listener.listen();

    // This is reached only when not cancelled; the early returns above leave the processors
    // without onReset.
    parameters.finishAll();
  }

  /**
   * Limits each beam mask to the samples present in the ping, from offset to offset + count. For
   * example, offset 10 and count 200 give 10 to 210. Beams without power data keep their mask.
   */
  private static void clampBeamMasks(PingBeamMask activeDate, Ping p) {
    for (Map.Entry<Integer, BeamMask> entry : activeDate.getNonEmptyMasks().entrySet()) {
      PowerData powerData = p.getPowerData(entry.getKey());
      if (powerData != null) {
        entry.getValue().getCompactBeamMask().clampRange(powerData.getOffset(),
            powerData.getCount() + powerData.getOffset());
      }
    }
  }

  /* Grow the school for a single ping date, creating its ping time group if needed */
  public static void growForDate(School school, SchoolParameters parameters,
      AsyncHandle handle, Executor executor, ManagedRunnableFactory factory,
      Listener listener, boolean isFirstGrowth, PingBeamMask beamMaskSet,
      TransducerPose transformation, Ping ping) {
    // Groups are keyed by ping date and reused across growths, so one is created only the first
    // time a date is seen.
    PingTimeGroup group = parameters.getPerPingMap().get(beamMaskSet.getNtDate());
    if (group == null) {
      boolean crop = school.getConfig().extendedParameterSet.getBooleanValue();
      group = new PingTimeGroup(school.getParameters(), beamMaskSet.getNtDate(), crop);
      parameters.getPerPingMap().put(beamMaskSet.getNtDate(), group);
    }
    group.processPing(school, beamMaskSet, ping,
        transformation, executor, factory, handle, listener, isFirstGrowth);
  }

}
