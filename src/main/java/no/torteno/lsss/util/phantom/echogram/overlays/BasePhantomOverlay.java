/*
 * Gives overlays of a phantom echogram the host module and its settings; each getter asks the host
 * anew, so an overlay draws with the host's current pings and depths.
 */
package no.torteno.lsss.util.phantom.echogram.overlays;

import no.torteno.korona.util.echogram.EchogramPingSettings;
import no.torteno.korona.util.echogram.EchogramZSettings;
import no.torteno.lsss.modules.BaseOverlay;
import no.torteno.lsss.modules.ModuleInfo;
import no.torteno.lsss.util.phantom.echogram.BasePhantomEchogramModule;
import no.torteno.lsss.util.phantom.echogram.PhantomEchogramSettings;

/**
 * An overlay on a phantom echogram; it places what it draws with the phantom echogram's ping and depth
 * settings.
 */
public abstract class BasePhantomOverlay extends BaseOverlay<BasePhantomEchogramModule> {

	protected BasePhantomOverlay(ModuleInfo<?> info, BasePhantomEchogramModule echogram) {
		super(info, echogram);
	}

	public BasePhantomEchogramModule getPhantomEchogramModule() {
		return getHost();
	}

	public PhantomEchogramSettings getPhantomEchogramSettings() {
		return getHost().getPhantomEchogramSettings();
	}

	/**
	 * The host first sets the settings' width to its own, so the sampled pings follow a resized
	 * view.
	 */
	public EchogramPingSettings getPingSettings() {
		return getHost().getPingSettings();
	}

	public EchogramZSettings getZSettings() {
		return getHost().getZSettings();
	}
}
