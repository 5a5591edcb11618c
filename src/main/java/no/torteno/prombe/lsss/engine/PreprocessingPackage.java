/*
 * Adds a package named "prombe" to the LSSS package manager, with one task action that starts the
 * engine's main preprocessing setup with an empty optional argument.
 */
package no.torteno.prombe.lsss.engine;

import java.util.Optional;

import no.torteno.lsss.framework.packages.LsssAction;
import no.torteno.lsss.framework.packages.LsssPackage;
import no.torteno.lsss.framework.packages.TaskLsssAction;
import no.torteno.prombe.common.icons.IconResources;

public final class PreprocessingPackage {
    public final LsssPackage lsssPackage = new LsssPackage("prombe", null);
    private PrombeEngine engine;

    /**
     * The field initializer runs before the constructor assigns engine, but the lambda reads the
     * engine field only when the action runs, so it sees the value set in the constructor.
     */
    public final LsssAction startAction = new TaskLsssAction("startPreprocessing",
            "Start PROMBE preprocessing", actionArgument -> engine.
                    getPreprocessing().
                    getMainSetup().
                    start(Optional.empty())).
                    setIcon(IconResources.START);

    PreprocessingPackage(PrombeEngine engine) {
        this.engine = engine;
    }

    /**
     * Called from PrombeEngine.start, after the engine's LSSS instance is available.
     */
    void register() {
        engine.getLsss().getPackageManager().addPackage(lsssPackage);
        lsssPackage.addAction(startAction);
    }
}
