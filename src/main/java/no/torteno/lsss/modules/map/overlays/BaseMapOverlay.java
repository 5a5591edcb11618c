package no.torteno.lsss.modules.map.overlays;

import no.torteno.lsss.modules.BaseOverlay;
import no.torteno.lsss.modules.ModuleInfo;
import no.torteno.lsss.modules.TransformedData;
import no.torteno.lsss.modules.map.MapModule;

/**
 * An overlay on the map; it places what it draws with the map's geographical transform.
 */
public abstract class BaseMapOverlay extends BaseOverlay<MapModule> {

	protected BaseMapOverlay(ModuleInfo<?> info, MapModule map) {
		super(info, map);
	}

	public MapModule getMapModule() {
		return getHost();
	}

	/**
	 * Display data in the map's pixels at the time it was computed, drawn through later pans and zooms.
	 */
	public abstract static class TransformedDisplayData extends TransformedData {

		protected TransformedDisplayData(BaseMapOverlay overlay) {
			super(overlay);
		}
	}
}
