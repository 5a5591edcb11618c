package no.torteno.promus.lsss.overlays;

import no.torteno.lsss.modules.ModuleInfo;
import no.torteno.lsss.modules.OverlayDisplayData;
import no.torteno.lsss.modules.echogram.EchogramModule;
import no.torteno.lsss.modules.echogram.overlays.BaseEchogramOverlay;
import no.torteno.promus.lsss.PromusPlugin;
import no.torteno.promus.lsss.engine.database.ScatterSelection;
import no.torteno.promus.lsss.engine.database.filter.PingFilter;
import no.torteno.promus.lsss.engine.echogram.GeometrySettings;

import org.jspecify.annotations.Nullable;

public final class GridLineOverlay extends BaseEchogramOverlay {
    final GeometrySettings pingRanges;
    @Nullable PingFilter selectedFilter;
    @Nullable ScatterSelection selection;

    public GridLineOverlay(ModuleInfo<PromusPlugin> module, EchogramModule echoModule) {
        super(module, echoModule);
        var engine = module.plugin().getEngine();
        this.pingRanges = engine.getEchogramState();
    }

    public void setSelection(@Nullable PingFilter selectedFilter,
            @Nullable ScatterSelection selection) {
        executeIfEnabled(() -> {
            this.selectedFilter = selectedFilter;
            this.selection = selection;
            recompute();
        });
    }

    @Override
    protected @Nullable OverlayDisplayData recomputeDisplayData() {
        return new GridLineFactory(this).build();
    }
}
