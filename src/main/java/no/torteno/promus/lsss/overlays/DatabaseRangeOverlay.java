/*
 * Echogram overlay that draws a dark green strip at the bottom of the echogram for each time range
 * held in the database data store. It recomputes whenever the data store's change manager or the
 * echogram area fires. Each recompute builds a new RangeDisplayData, which converts each range
 * from database time to an echogram x through the engine's ping mapping.
 */
package no.torteno.promus.lsss.overlays;

import java.util.List;

import no.torteno.lsss.modules.ModuleInfo;
import no.torteno.lsss.modules.OverlayDisplayData;
import no.torteno.lsss.modules.echogram.EchogramModule;
import no.torteno.lsss.modules.echogram.overlays.BaseEchogramOverlay;
import no.torteno.promus.lsss.PromusPlugin;
import no.torteno.promus.lsss.engine.database.DataStore;
import no.torteno.promus.lsss.engine.state.GeometrySettings;
import no.torteno.tools.listening.ListenerRegistry;

import org.jspecify.annotations.Nullable;

/**
 * Shows the time ranges of the database table at the bottom of the echogram.
 */
public final class DatabaseRangeOverlay extends BaseEchogramOverlay {

    /**
     * Package-visible so that RangeDisplayData can map times through this object's ping mapping.
     */
    final GeometrySettings pingRanges;
    private final DataStore dataTable;

    public DatabaseRangeOverlay(ModuleInfo<PromusPlugin> module, EchogramModule echoModule) {
        super(module, echoModule);
        var engine = module.plugin().getEngine();
        this.pingRanges = engine.getEchogramState();
        this.dataTable = engine.getDatabaseLoader().getDataStore();
    }

    @Override
    protected void onEnable(ListenerRegistry registry) {
        // The echogram area is included because strip positions depend on the current view and are
        // fixed once computed.
        registry.add(createRecomputeListener(),
                List.of(dataTable.getChangeManager(),
                        getEchogramModule().echogramArea()));
    }

    @Override
    protected @Nullable OverlayDisplayData recomputeDisplayData() {
        var ranges = dataTable.getRanges();
        // An empty range set yields null, so nothing is drawn.
        if (ranges.isEmpty()) {
            return null;
        } else {
            return new RangeDisplayData(this, ranges);
        }
    }
}
