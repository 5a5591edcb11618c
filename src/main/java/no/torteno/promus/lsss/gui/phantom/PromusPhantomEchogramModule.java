package no.torteno.promus.lsss.gui.phantom;

import no.torteno.korona.region.EchogramSelection;
import no.torteno.lsss.modules.ModuleInfo;
import no.torteno.lsss.util.phantom.echogram.BasePhantomEchogramModule;
import no.torteno.lsss.util.phantom.echogram.BasePhantomEchogramView;
import no.torteno.lsss.util.phantom.echogram.PhantomEchogramSettings;
import no.torteno.promus.lsss.PromusPlugin;
import no.torteno.promus.lsss.engine.EngineContext;
import no.torteno.promus.lsss.phantomconf.PromusDataConf;
import no.torteno.tools.parameter.FileParameter;
import no.torteno.tools.swing.ViewHolder;

/**
 * The PROMUS phantom echogram: an echogram of one channel of the phantom beams that PROMUS preprocessing wrote,
 * below the echogram of LSSS over the same time; a click selects the PROMUS ping, a rectangle selects schools.
 */
public final class PromusPhantomEchogramModule extends BasePhantomEchogramModule {

	private final ViewHolder<PhantomView> viewHolder = new ViewHolder<>(() -> new PhantomView(this));
	final EngineContext engine;

	public PromusPhantomEchogramModule(ModuleInfo<PromusPlugin> info) {
		super(info, createSettings(info.plugin().getEngine()));
		engine = info.plugin().getEngine();
	}

	private static PhantomEchogramSettings createSettings(EngineContext engine) {
		PromusDataConf dataConf = engine.getWorkCache();
		return new PhantomEchogramSettings(engine.getLsss(), dataConf.getPhantomAdministrator(),
				dataConf.getPingIndexConverter().getNTDateOffset());
	}

	@Override
	public ViewHolder<? extends BasePhantomEchogramView> getViewHolder() {
		return viewHolder;
	}

	@Override
	protected FileParameter getPhantomDirParameter() {
		return engine.getWorkCache().getDir(PromusPlugin.phantomDataDir);
	}

	@Override
	public void setSelectedPhantomNTDate(long ntDate) {
		engine.getEchogramInfo().selectNTDate(ntDate);
	}

	@Override
	public void doEchogramSelection(EchogramSelection selection) {
		engine.selectSchoolsByEchogram(selection);
	}
}
