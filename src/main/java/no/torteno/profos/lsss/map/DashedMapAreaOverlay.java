/*
 * Chooses, through the parent constructor's type check, vertical-processor schools and a dashed
 * stroke.
 */
package no.torteno.profos.lsss.map;

import no.torteno.profos.ProfosPlugin;
import no.torteno.lsss.modules.ModuleInfo;
import no.torteno.lsss.modules.map.MapModule;

public final class DashedMapAreaOverlay extends AbstractMapAreaOverlay {
	public DashedMapAreaOverlay(ModuleInfo<ProfosPlugin> m, MapModule module) {
		super(m, module);
	}
}
