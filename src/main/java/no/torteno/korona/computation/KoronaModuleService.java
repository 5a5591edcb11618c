/*
 * Registers korona's own modules. Since canBeUsed always returns true, Korona's constructor always
 * adds this service's plugin. The plugin files two modules, each in a group, with a persistent
 * name and a display name, a category and a description.
 */
package no.torteno.korona.computation;

import java.util.Set;

import no.torteno.korona.computation.convolution.SmootherModule;
import no.torteno.korona.computation.noise.NoiseQuantificationModule;
import no.torteno.korona.plugins.ModulePlugin;
import no.torteno.korona.plugins.ModuleService;
import no.torteno.tools.parameter.Name;

/** The service of korona's own modules, which need no licence. */
public final class KoronaModuleService extends ModuleService {

	public KoronaModuleService() {
		super(new Name("Korona"));
	}

	@Override
	public boolean canBeUsed() {
		return true;
	}

	@Override
	public ModulePlugin createPlugin() {
		return new ModulePlugin(new Name("Korona")) {
			@Override
			public void addModuleInfos(ModuleInfoCollector collector) {
				// The first name is the persistent one; the setup editor offers modules by that
				// name.
				collector.group("Smoothing").add(SmootherModule.class, new Name("SmootherModule", "Smoother"),
						Set.of(ModuleCategory.MODIFIES_DATA), "Smooths Sv along the beams");
				collector.group("Noise").add(NoiseQuantificationModule.class, new Name("NoiseQuantificationModule", "Noise quantification"),
						Set.of(ModuleCategory.ADDS_DATAGRAM), "Measures the noise of each channel beyond the bottom");
			}
		};
	}
}
