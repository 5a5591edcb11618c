/*
 * Describes the PROMBE plugin to the host: it supplies the shared help set and registers four
 * processing modules, each with a two-part name, a set of categories stating what it changes, and
 * a short description. Initializing the class also hooks a range function into
 * NoiseQuantificationModule, so noise quantification can obtain bottom range values for PROMBE
 * data.
 */
package no.torteno.prombe.module;

import java.util.EnumSet;

import no.torteno.korona.computation.ModuleCategory;
import no.torteno.korona.computation.ModuleInfoCollector;
import no.torteno.korona.computation.noise.NoiseQuantificationModule;
import no.torteno.korona.plugins.ModulePlugin;
import no.torteno.prombe.datagram.SteeringPingItem;
import no.torteno.prombe.module.bottom.BottomModule;
import no.torteno.prombe.convolution.ConvolutionModule;
import no.torteno.prombe.phantom.PhantomModule;
import no.torteno.prombe.spike.BottomRangeValues;
import no.torteno.prombe.spike.SpikeFilterModule;
import no.torteno.prombe.resources.HelpResources;
import no.torteno.tools.help.HelpSystemHelpSet;
import no.torteno.tools.parameter.Name;

final class PrombePlugin extends ModulePlugin {

    static {
        // Runs once, when the class is first initialized, such as when createPlugin in the module
        // service first constructs it. The function returns a BottomRangeValues constructor
        // reference only when the configuration holds a SteeringPingItem, and null for any other
        // data.
        NoiseQuantificationModule.addRangeFunction(rc -> rc.getConfigurationItem(SteeringPingItem.class) != null
                ? BottomRangeValues::new : null);
    }

    PrombePlugin() {
        super(new Name("PROMBE"));
    }

    @Override
    public HelpSystemHelpSet getHelpSet() {
        return HelpResources.helpSet;
    }

    @Override
    public void addModuleInfos(ModuleInfoCollector ic) {
        ic.top()
                .add(PhantomModule.class,
                        new Name("PrombePhantomModule", "Phantom generator"),
                        EnumSet.of(ModuleCategory.MODIFIES_CHANNELS, ModuleCategory.MODIFIES_DATA),
                        "Generates phantom echograms from PROMBE data")
                .add(ConvolutionModule.class,
                        new Name("PrombeBeamSmootherModule", "Beam smoother"),
                        EnumSet.of(ModuleCategory.MODIFIES_DATA),
                        "Smoothing along beams of PROMBE data")
                .add(SpikeFilterModule.class,
                        new Name("PrombeMedianSpikeFilterModule", "Median spike filter"),
                        EnumSet.of(ModuleCategory.MODIFIES_DATA),
                        "Median spike filter")
                .add(BottomModule.class,
                        new Name("PrombeBottomModule", "Bottom detection"),
                        EnumSet.of(ModuleCategory.ADDS_DATAGRAM),
                        "Detects the bottom ranges for all channels");
    }
}
