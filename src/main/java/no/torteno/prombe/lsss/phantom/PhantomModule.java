/*
 * Connects the PROMBE engine to a phantom echogram module. The constructor builds the echogram
 * settings from the engine's transducer configuration. The overrides then send view lookup,
 * phantom directory lookup, date selection and echogram selections to the engine. Selecting a date
 * moves the engine's index tracker to the ping at that time. Echogram selections go to the
 * engine's filter. The view comes from a holder whose supplier builds a PhantomView around this
 * module.
 */
package no.torteno.prombe.lsss.phantom;

import no.torteno.korona.region.EchogramSelection;
import no.torteno.lsss.modules.ModuleInfo;
import no.torteno.lsss.util.phantom.echogram.BasePhantomEchogramModule;
import no.torteno.lsss.util.phantom.echogram.BasePhantomEchogramView;
import no.torteno.lsss.util.phantom.echogram.PhantomEchogramSettings;
import no.torteno.prombe.lsss.PrombePlugin;
import no.torteno.prombe.lsss.config.PrombeDataConf;
import no.torteno.prombe.lsss.engine.PrombeEngine;
import no.torteno.tools.parameter.FileParameter;
import no.torteno.tools.swing.ViewHolder;

public final class PhantomModule extends BasePhantomEchogramModule {
    private final ViewHolder<PhantomView> viewHolder
            = new ViewHolder(() -> new PhantomView(this));
    private final PrombeEngine engine;

    public PhantomModule(ModuleInfo<PrombePlugin> info) {
        // The settings are built by a static helper because the super constructor must run before
        // any field, including engine, can be assigned.
        super(info, createSettings(info.plugin()));
        this.engine = info.plugin().getEngine();
    }

    private static PhantomEchogramSettings
            createSettings(PrombePlugin plugin) {
        PrombeEngine engine = plugin.getEngine();
        PrombeDataConf dataConf = engine.getTransducerSettings();
        // The settings take the LSSS handle, the phantom administrator and the NT date offset of
        // the ping index converter.
        return new PhantomEchogramSettings(engine.getLsss(),
                dataConf.getPhantomAdministrator(),
                dataConf.getPingIndexConverter().getNTDateOffset());
    }

    @Override
    public ViewHolder<? extends BasePhantomEchogramView> getViewHolder() {
        return viewHolder;
    }

    @Override
    protected FileParameter getPhantomDirParameter() {
        return engine.getTransducerSettings().getDir(PrombePlugin.phantomSubDir);
    }

    @Override
    public void setSelectedPhantomNTDate(long ntDate) {
        // The NT date is passed straight through, so the index tracker decides which ping lies at
        // that time.
        engine.getIndexTracker().setCurrentPingByTime(ntDate);
    }

    /**
     * Access to PROMBE processing from the echogram view
     */
    @Override
    public void doEchogramSelection(EchogramSelection selection) {
        engine.filterByEchogram(selection);
    }

    PrombeEngine getEngine() {
        return engine;
    }
}
