/*
 * Echogram overlay that outlines ping ranges from a school range filter and from a selected
 * database entry as grid rectangles. setSelection stores both values and recomputes, all inside
 * executeIfEnabled. Each recompute creates a new GridLineFactory, which reads the package-visible
 * fields.
 */
package no.torteno.promus.lsss.overlays;

import no.torteno.lsss.modules.ModuleInfo;
import no.torteno.lsss.modules.OverlayDisplayData;
import no.torteno.lsss.modules.echogram.EchogramModule;
import no.torteno.lsss.modules.echogram.overlays.BaseEchogramOverlay;
import no.torteno.promus.lsss.PromusPlugin;
import no.torteno.promus.lsss.engine.database.RangeEntry;
import no.torteno.promus.lsss.engine.database.schoolstats.SchoolRangeProvider;
import no.torteno.promus.lsss.engine.state.GeometrySettings;

import org.jspecify.annotations.Nullable;

public final class GridLineOverlay extends BaseEchogramOverlay {
    final GeometrySettings pingRanges;
    /**
     * Read by GridLineFactory; a null value means that source contributes no ranges.
     */
    @Nullable SchoolRangeProvider selectedFilter;
    @Nullable RangeEntry selection;

    public GridLineOverlay(ModuleInfo<PromusPlugin> module, EchogramModule echoModule) {
        super(module, echoModule);
        var engine = module.plugin().getEngine();
        this.pingRanges = engine.getEchogramState();
    }

    public void setSelection(@Nullable SchoolRangeProvider selectedFilter,
            @Nullable RangeEntry selection) {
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
