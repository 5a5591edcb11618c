/*
 * Registers the PROMBE modules with the host and supplies the PROMBE range function for noise
 * quantification. A static initializer adds a range function that answers only for configurations
 * carrying a TransducerAngleConfiguration and returns null otherwise, leaving other data to other
 * functions. addModuleInfos lists four modules under the top collector entry with their names,
 * categories and descriptions. The configuration subdirectory name is taken from
 * PrombeModuleConfiguration so plugin and configuration point at the same folder.
 */
package no.torteno.prombe.a.c;

import java.util.Set;

import no.torteno.korona.computation.ModuleCategory;
import no.torteno.korona.computation.ModuleInfoCollector;
import no.torteno.korona.computation.noise.NoiseQuantificationModule;
import no.torteno.korona.plugins.ModulePlugin;
import no.torteno.prombe.a.a.PrombeModuleConfiguration;
import no.torteno.prombe.a.b.a.TransducerAngleConfiguration;
import no.torteno.prombe.a.c.b.c;
import no.torteno.prombe.a.c.c.PhantomModule;
import no.torteno.prombe.a.d.a;
import no.torteno.tools.help.HelpSystemHelpSet;
import no.torteno.tools.parameter.Name;

final class PrombeModulePlugin extends ModulePlugin {

    static {
        // Supplies the range function for noise quantification of PROMBE data
        NoiseQuantificationModule.addRangeFunction(config -> {
            // The transducer angle item marks a configuration as PROMBE data.
            if (config.getConfigurationItem(TransducerAngleConfiguration.class) != null) {
                return c::new;
            }
            return null;
        });
    }

    PrombeModulePlugin() {
        super(new Name("PROMBE"));
    }

    @Override
    public HelpSystemHelpSet getHelpSet() {
        // Help set is the static field a of class a.
        return a.a;
    }

    @Override
    public void addModuleInfos(ModuleInfoCollector collector) {
        // Each add takes the module class, its name, what it changes and a description; the
        // phantom module is the only one that changes channels as well as data.
        collector.top()
                .add(PhantomModule.class,
                        new Name("PrombePhantomModule", "Phantom generator"),
                        Set.of(ModuleCategory.MODIFIES_CHANNELS, ModuleCategory.MODIFIES_DATA),
                        "Generates phantom echograms from PROMBE data")

                .add(no.torteno.prombe.a.c.d.a.class,
                        new Name("PrombeBeamSmootherModule", "Beam smoother"),
                        Set.of(ModuleCategory.MODIFIES_DATA),
                        "Smoothing along beams of PROMBE data")

                .add(no.torteno.prombe.a.c.b.a.class,
                        new Name("PrombeMedianSpikeFilterModule", "Median spike filter"),
                        Set.of(ModuleCategory.MODIFIES_DATA),
                        "Median spike filter")

                .add(no.torteno.prombe.a.c.a.a.class,
                        new Name("PrombeBottomModule", "Bottom detection"),
                        Set.of(ModuleCategory.ADDS_DATAGRAM),
                        "Detects the bottom ranges for all channels");
    }

    @Override
    public String getModuleConfigurationSubDirName() {
        // Shares the constant so that the plugin and the module configuration never disagree on
        // the folder.
        return PrombeModuleConfiguration.SUB_DIR_NAME;
    }

}
