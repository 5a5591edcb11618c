package no.torteno.profos.lsss.interpretation;

import no.torteno.profos.ProfosPlugin;
import no.torteno.profos2.ProfosModule;
import no.torteno.lsss.modules.BaseViewModule;
import no.torteno.lsss.modules.BaseViewModule.BaseView;
import no.torteno.lsss.modules.ModuleInfo;
import no.torteno.tools.swing.ViewHolder;

/**
 * Hosts the interpretation view. The view is built from the supplier with this module as its
 * context.
 */
public final class InterpretationModule extends BaseViewModule {
	private final ViewHolder<InterpretationView> viewHolder = new ViewHolder<>(
			() -> new InterpretationView(this));

	/**
	 * InterpretationView reads this service to build its panel manager.
	 */
	final ProfosModule plugin;

	public InterpretationModule(ModuleInfo<ProfosPlugin> mi) {
		super(mi);
		this.plugin = mi.plugin().getService();
	}

	@Override
	public ViewHolder<? extends BaseView> getViewHolder() {
		return viewHolder;
	}
}
