package no.torteno.lsss.modules.echogram;

import no.torteno.lsss.modules.ModuleInfo;

/**
 * A second echogram of the same pings that shows the upper, pelagic layer, so that it can be interpreted
 * beside the whole water column.
 */
public final class PelagicEchogramModule extends EchogramModule {

	public PelagicEchogramModule(ModuleInfo<?> info) {
		super(info, 0, 100);
	}
}
