/*
 * Adds an echogram export labelled "PROMUS data". It hands the inherited exportEchogram both the
 * total range of the engine's echogram data set and the PROMUS display module's active ping range.
 */
package no.torteno.promus.lsss.beammask;

import no.torteno.lsss.modules.echogram.EchogramExporter;
import no.torteno.tools.ProgressHandler;
import no.torteno.tools.concurrent.AsyncHandle;
import no.torteno.tools.parameter.Name;

import no.torteno.promus.lsss.PromusPlugin;
import no.torteno.promus.lsss.engine.EngineContext;
import no.torteno.promus.lsss.engine.state.GeometrySettings;

public final class PromusRangeExporter extends EchogramExporter {

    private final EngineContext engine;

    public PromusRangeExporter(PromusPlugin pl) {
        super(pl, new Name("PromusData", "PROMUS data"), "Export active PROMUS range");
        engine = pl.getEngine();
    }

    @Override
    public void doExport(AsyncHandle ah, ProgressHandler ph) {
        GeometrySettings allPromusData = engine.getEchogramState();
        // The module is looked up at each export, so the range used is whatever range mode is
        // current when the export runs.
        PromusPingDisplayModule promusMod = getLSSS().getModuleManager()
                .getModule(PromusPingDisplayModule.class);
        exportEchogram(allPromusData.getDataFileSet().getTotalRange(), promusMod.getPingRange(), ah, ph);
    }
}
