/*
 * Tracks which schools are selected and notifies listeners when the selection changes. It listens
 * to the school manager and drops selected schools that no longer exist. Add and replace notify
 * only when the set actually changes. Toggle notifies for any non-empty input.
 */
package no.torteno.prombe.lsss.engine.output;

import java.util.Collection;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import no.torteno.tools.Utils;
import no.torteno.tools.listening.ChangeManager;
import no.torteno.tools.misc.SelectionAction;

public final class SchoolSelection {

  private final Set<School> selected;
  private final ChangeManager changeManager = new ChangeManager();

  public SchoolSelection(SchoolManager schoolManager) {
    this.selected = ConcurrentHashMap.newKeySet();
    schoolManager.getChangeManager().addListener(() ->
                                                 {
                                                   // retainAll is true only if something was removed,
                                                   // so listeners hear only about real pruning.
                                                   if (selected.retainAll(schoolManager.getSchools())) {
                                                     changeManager.notifyListeners();
                                                   }
                                                 });
  }

  public ChangeManager getChangeManager() {
    return changeManager;
  }

  public Set<School> getSelected() {
    return selected;
  }

  public void addToSelection(Collection<School> sel) {
    if (!selected.addAll(sel)) {
      return;
    }
    changeManager.notifyListeners();
  }

  public void replaceSelection(Collection<School> sel) {
    // The key set equals only another Set with the same members. A List argument therefore always
    // clears, refills and notifies.
    if (selected.equals(sel)) {
      return;
    }
    selected.clear();
    selected.addAll(sel);
    changeManager.notifyListeners();
  }

  public void toggleSelection(Collection<School> sel) {
    // Any non-empty collection triggers a notification, even if toggling leaves the selection as
    // it was.
    if (sel.isEmpty()) {
      return;
    }
    Utils.toggle(selected, sel);
    changeManager.notifyListeners();
  }

  public void applySelectionAction(SelectionAction selectionAction, Collection<School> newSelection) {
    switch (selectionAction) {
      case ADD -> addToSelection(newSelection);
      case REPLACE -> replaceSelection(newSelection);
      case TOGGLE -> toggleSelection(newSelection);
    }
  }

}
