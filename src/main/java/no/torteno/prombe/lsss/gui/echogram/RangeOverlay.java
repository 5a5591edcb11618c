/*
 * Outlines the ping ranges and selected pelagic scatters of the scatter data model on the
 * echogram. The outline is rebuilt when the model reports changes or when the echogram area
 * changes. Each recompute delegates to a new RangeOutlineBuilder, which reads this overlay's
 * fields and its size.
 */
package no.torteno.prombe.lsss.gui.echogram;

import java.util.List;

import no.torteno.lsss.modules.ModuleInfo;
import no.torteno.lsss.modules.OverlayDisplayData;
import no.torteno.lsss.modules.echogram.EchogramModule;
import no.torteno.lsss.modules.echogram.overlays.BaseEchogramOverlay;
import no.torteno.prombe.lsss.PrombePlugin;
import no.torteno.prombe.lsss.engine.PrombeEngine;
import no.torteno.prombe.lsss.engine.core.EngineContext;
import no.torteno.prombe.lsss.engine.database.ScatterDataModel;
import no.torteno.tools.listening.ListenerRegistry;

import org.jspecify.annotations.Nullable;

public final class RangeOverlay extends BaseEchogramOverlay {

    /**
     * Both fields are package-visible because RangeOutlineBuilder reads them directly.
     */
    final ScatterDataModel scatterSource;
    final EngineContext pingData;

    public RangeOverlay(ModuleInfo<PrombePlugin> moduleInfo, EchogramModule echogramModule) {
        super(moduleInfo, echogramModule);
        PrombeEngine engine = moduleInfo.plugin().getEngine();
        scatterSource = engine.getDatabaseTable().getModel();
        pingData = engine.getPingData();
    }

    @Override
    protected void onEnable(ListenerRegistry registry) {
        registry.add(createRecomputeListener(), List.of(scatterSource.getChanges(), getEchogramModule().echogramArea()));
    }

    @Override
    protected @Nullable OverlayDisplayData recomputeDisplayData() {
        // A fresh builder per recompute means outlines from earlier data or earlier zoom levels
        // are never kept.
        RangeOutlineBuilder builder = new RangeOutlineBuilder(this);
        return builder.build();
    }
}
