/*
 * Builds a package named "promus" holding two task actions: one deletes the selected schools and
 * one starts the preprocessing setup. The constructor only creates the actions. register() must
 * run afterwards to add the package to the package manager and to hook the selection listener that
 * toggles the delete action. actionsFor() hands out per-pattern key stroke maps stored inside that
 * package.
 */
package no.torteno.promus.lsss.engine;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import javax.swing.KeyStroke;

import no.torteno.lsss.framework.packages.ActionExecutor;
import no.torteno.lsss.framework.packages.LsssAction;
import no.torteno.lsss.framework.packages.LsssPackage;
import no.torteno.lsss.framework.packages.TaskLsssAction;
import no.torteno.promus.core.resources.PreprocessedIcons;
import no.torteno.promus.lsss.growth.GrowthContext;
import no.torteno.promus.lsss.growth.School;
import no.torteno.tools.swing.icons.MiscIcons;

public final class ActionRegistry {

  public final LsssPackage lsssPackage;

  private EngineContext context;

  private GrowthContext growthContext;

  //----------

  public final LsssAction deleteSchoolsAction;

  public final LsssAction startPreprocessingAction;

  //----------

  ActionRegistry(EngineContext context) {
    lsssPackage = new LsssPackage("promus", null);

    this.context = context;
    // Read once here, so the context must already hold its school store when this registry is
    // built.
    growthContext = context.getSchoolStore();

    deleteSchoolsAction = new TaskLsssAction(
        "deleteSelectedSchools",
        "Delete selected schools",
        argument -> growthContext.deleteSchools(growthContext.getSelectedSchools())
    ).setIcon(MiscIcons.DELETE);
    
    startPreprocessingAction = new TaskLsssAction(
        "startPreprocessing",
        "Start PROMUS preprocessing",
        argument -> context.getPreprocessingConf().getMainSetup().start(Optional.empty())
    ).setIcon(PreprocessedIcons.PREPROCESS);

    // Installed before any call to actionsFor(), which looks patterns up in this map.
    lsssPackage.setKeyStrokeMap(new ConcurrentHashMap<>());

    // Stays disabled until the first selection event reaches the listener hooked in register().
    deleteSchoolsAction.setEnabled(false);
  }

  void register() {
    context.getLsss().getPackageManager().addPackage(lsssPackage);

    lsssPackage.addAction(deleteSchoolsAction);
    lsssPackage.addAction(startPreprocessingAction);

    // -- events

    growthContext.getSelectionChangeManager().addListener((Consumer<Set<School>>) schools -> {
      // Only top-level schools that are not locked may be deleted. An empty selection passes
      // allMatch but is rejected on the next line, so selecting nothing disables the action.
      boolean deletable = schools.stream()
          .allMatch(school -> school.getParent() == null && !school.isLocked());
      deleteSchoolsAction.setEnabled(!schools.isEmpty() && deletable);
    });
  }

  /**
   * @return the key stroke map of the given pattern, created on first use.
   */
  public Map<KeyStroke, List<ActionExecutor>> actionsFor(String pattern) {
    return lsssPackage.getKeyStrokeMap().computeIfAbsent(pattern,
        k -> new ConcurrentHashMap<>()
    );
  }
}
