package no.torteno.lsss.modules.echogram.overlays;

import no.torteno.korona.util.echogram.EchogramPingSettings;
import no.torteno.korona.util.echogram.EchogramZSettings;
import no.torteno.lsss.modules.BaseOverlay;
import no.torteno.lsss.modules.ModuleInfo;
import no.torteno.lsss.modules.TransformedData;
import no.torteno.lsss.modules.echogram.EchogramModule;

/**
 * An overlay on an echogram; it places what it draws with the echogram's ping and depth settings.
 */
public abstract class BaseEchogramOverlay extends BaseOverlay<EchogramModule> {

	protected BaseEchogramOverlay(ModuleInfo<?> info, EchogramModule echogram) {
		super(info, echogram);
	}

	public EchogramModule getEchogramModule() {
		return getHost();
	}

	public EchogramPingSettings getPingSettings() {
		return getHost().getPingSettings();
	}

	public EchogramZSettings getZSettings() {
		return getHost().getZSettings();
	}

	/**
	 * Display data in the echogram's pixels at the time it was computed, drawn through later pans and zooms.
	 */
	public abstract static class TransformedDisplayData extends TransformedData {

		protected TransformedDisplayData(BaseEchogramOverlay overlay) {
			super(overlay);
		}
	}
}
