/*
 * Test plugin that adds an "Integrate PROMBE stress" toggle to the debug module during setup.
 * Pressing it disables the button and builds StressActions on the running PROMBE engine, which
 * registers the stress actions. The engine is taken from the PrombePlugin found in the plugin
 * manager. The plugin declares the PROMBE service's persistent name as its main plugin id.
 */
package no.torteno.prombe.lsss.stress;

import javax.swing.JToggleButton;

import no.torteno.lsss.LSSS;
import no.torteno.lsss.modules.ModuleCollection;
import no.torteno.lsss.modules.test.DebugModule;
import no.torteno.lsss.plugins.FeaturePlugin;
import no.torteno.prombe.lsss.PrombePlugin;
import no.torteno.prombe.lsss.PrombeService;

public final class StressTestPlugin extends FeaturePlugin {

    StressTestPlugin(PromBeTestService service, LSSS lsss) {
        super(service, lsss);
    }

    @Override
    public String getMainPluginId() {
        return PrombeService.NAME.persistentName();
    }

    /**
     * Looks up the PrombePlugin through the plugin manager each time it is called.
     */
    public PrombePlugin getPromBeFeaturePlugin() {
        return getLSSS().getPluginManager().getFeaturePlugin(PrombePlugin.class);
    }

    @Override
    public ModuleCollection<?> getModules() {
        return new ModuleCollection<FeaturePlugin>(this);
    }

    @Override
    public void setup() {
        // The debug module receives a supplier, so a new button is made each time it is called.
        getLSSS().getModuleManager().getModule(DebugModule.class).add(
                () -> {
                    JToggleButton stress = new JToggleButton("Integrate PROMBE stress");
                    stress.addActionListener(
                            e -> {
                                // Disabling the button first means each button builds
                                // StressActions at most once, so actions are not registered twice
                                // from it.
                                stress.setEnabled(false);
                                new StressActions(getPromBeFeaturePlugin().getEngine());
                            });
                    return stress;
                });
    }

}
