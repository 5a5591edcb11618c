package no.torteno.promus.lsss.growth;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.Executor;

import javax.swing.JOptionPane;

import no.torteno.tools.concurrent.AsyncHandle;
import no.torteno.tools.concurrent.Exec;
import no.torteno.tools.concurrent.SerialExecutor;
import no.torteno.tools.listening.ChangeManager;
import no.torteno.tools.swing.GuiUtils;

import org.jspecify.annotations.Nullable;

/**
 * Executor class to execute school growing tasks. Wraps an executor and provides interrupts.
 */
public final class GrowthManager {
  volatile Map<School, AsyncHandle> handles;
  private final Executor executor;
  private final ChangeManager changeManager;
  final GrowthContext context;

  GrowthManager(GrowthContext context) {
    this.context = context;
    handles = Collections.synchronizedMap(new LinkedHashMap<>());
    executor = new SerialExecutor(Exec.CACHED_THREAD_POOL);
    changeManager = new ChangeManager();
  }

  public ChangeManager getChangeManager() {
    return changeManager;
  }

  public Map<School, AsyncHandle> getHandles() {
    return handles;
  }

  /**
   * Cancels all handles pointing to schools that have been deleted.
   */
  final void cancelRemoved() {
    for (var entry : snapshot().entrySet()) {
      if (!context.getSchools().contains(entry.getKey())) {
        entry.getValue().cancel();
      }
    }
  }

  /**
   * Cancels the handles of schools that are below 80 % progress and not in the given collection.
   */
  private void cancelUnselected(Collection<School> schools) {
    for (var entry : snapshot().entrySet()) {
      if (entry.getKey().getStateManager().getSecondCount() < 80 && !schools.contains(entry.getKey())) {
        entry.getValue().cancel();
      }
    }
  }

  final void cancelSchools(Collection<School> schools) {
    for (School school : schools) {
      cancelSchool(school);
    }
  }

  public void cancelSchool(School school) {
    AsyncHandle handle = handles.get(school);
    if (handle != null) {
      handle.cancel();
      handle.waitUntilFinished();
      handles.remove(school);
      changeManager.notifyListeners();
    }
  }

  public void grow(Collection<School> schools, boolean showDialogs) {
    growWithSelection(schools, null, showDialogs);
  }

  /**
   * Renews all handles relating to the given schools. Then when all the handles are collected they
   * are used to grow the schools
   *
   * @param schools list of schools to grow
   */
  public void growWithSelection(Collection<School> schools, @Nullable School selection,
      boolean showDialogs) {
    prepareHandles(schools);
    processGrown(selection, showDialogs);
  }

  /**
   * Renews all handles relating to the given schools.
   *
   * @param schools list of schools to grow
   */
  private void prepareHandles(Collection<School> schools) {
    cancelUnselected(schools);
    Map<School, AsyncHandle> backup = new LinkedHashMap<>();
    for (School school : schools) {
      if (!handles.containsKey(school)) {
        backup.put(school, new AsyncHandle());
      }
    }
    handles = Collections.synchronizedMap(backup);
    changeManager.notifyListeners();
  }

  /**
   * Grow the schools in the map of handles whose progress is zero. If the handle has been
   * cancelled, the progress is reset. If the school could not be grown it is deleted; in
   * interactive mode the user is asked first unless it is the selected school. If the grown school
   * overlaps with other schools, the grown school is deleted unless the user declines. Each handle
   * is removed once its school has been processed.
   */
  private void processGrown(@Nullable School selection, boolean showDialogs) {
    for (var entry : snapshot().entrySet()) {
      executor.execute(() -> {
        School school = entry.getKey();
        if (school.getStateManager().getSecondCount() == 0) {
          AsyncHandle handle = entry.getValue();
          context.growSchool(school, handle, Optional.of(context),
              SaveJobScheduler.createSynchronous(), RejectionRule.noRejection());
          if (handle.isCancelled()) {
            school.getStateManager().setSecondCount(0);
          } else if (school.getPingSet().getMasks().isEmpty()) {
            if (school.equals(selection)) {
              if (context.interpretation.getInterpretationSettings().isInteractiveMode()
                  && showDialogs) {
                GuiUtils.invokeNowOrWait(() -> JOptionPane.showMessageDialog(
                    context.interpretation.getReferenceComponent(),
                    "No school could be grown with the given parameters. Deleting school.\n"
                        + school.getStatus().toText(), "", JOptionPane.WARNING_MESSAGE));
              }
              context.deleteSchool(school);
            } else {
              int choice = 0;
              if (context.interpretation.getInterpretationSettings().isInteractiveMode()
                  && showDialogs) {
                choice = GuiUtils.getNowOrWait(() -> JOptionPane.showOptionDialog(
                    context.interpretation.getReferenceComponent(),
                    "No school could be grown with the given parameters. Delete school?\n"
                        + school.getStatus().toText(), "", JOptionPane.YES_NO_OPTION,
                    JOptionPane.WARNING_MESSAGE, null, null, null));
              }
              if (choice == 0) {
                context.deleteSchool(school);
              }
            }
          } else {
            if (school.getStatus().hasProblem() && !school.getStatus().hasMessages()) {
              //ask about deletion of a school with a partial error
              int choice = 1;
              if (context.interpretation.getInterpretationSettings().isInteractiveMode()
                  && showDialogs) {
                choice = GuiUtils.getNowOrWait(() -> JOptionPane.showOptionDialog(
                    context.interpretation.getReferenceComponent(),
                    school.getStatus().toText() + "\nDelete school?", "",
                    JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, null, null));
              }
              if (choice == 0) {
                context.deleteSchool(school);
              }
            }
            if (school.getStatus().hasMessages()) {
              if (context.interpretation.getInterpretationSettings().isInteractiveMode()
                  && showDialogs) {
                GuiUtils.invokeNowOrWait(() -> JOptionPane.showMessageDialog(
                    context.interpretation.getReferenceComponent(),
                    "Error during growing:\n" + school.getStatus().toText() + "\nDeleting school.",
                    "", JOptionPane.WARNING_MESSAGE));
              }
              context.deleteSchool(school);
            }
            school.setAspectComplete(true);

            List<School> overlaps = context.findOverlapping(school);
            if (!overlaps.isEmpty()) {
              int choice = 0;
              if (context.interpretation.getInterpretationSettings().isInteractiveMode()
                  && showDialogs) {
                StringBuilder builder = new StringBuilder(
                    "The grown school overlaps with the following schools:\n");
                for (School parent : overlaps) {
                  builder.append(parent.describe(true)).append('\n');
                }
                builder.append("Delete the recently grown school?");
                choice = GuiUtils.getNowOrWait(() -> JOptionPane.showOptionDialog(
                    context.interpretation.getReferenceComponent(),
                    builder.toString(), "", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE,
                    null, null, null));
              }
              if (choice == 0) {
                context.deleteSchool(school);
              }
            }
          }
        }
        handles.remove(school);
        changeManager.notifyListeners();
      });
    }
  }

  public void cancelAll() {
    for (var entry : snapshot().entrySet()) {
      entry.getValue().cancel();
      entry.getValue().waitUntilFinished();
    }
    handles.clear();
    changeManager.notifyListeners();
  }

  /** A copy of the handles, taken while the growing thread cannot change them. */
  private Map<School, AsyncHandle> snapshot() {
    Map<School, AsyncHandle> map = handles;
    synchronized (map) {
      return new LinkedHashMap<>(map);
    }
  }

  private void waitUntilCleared(AsyncHandle handle) {
    while (!handles.isEmpty()) {
      if (handle.isCancelled()) {
        cancelAll();
        return;
      }
      handle.sleep(10);
    }
  }

}
