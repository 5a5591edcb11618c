/*
 * Computes the masking overlay from the scatter controller's store and model. It converts
 * millisecond time ranges into horizontal pixel spans for MaskingDisplayData. A recompute runs
 * when the show-stored-masking action, the echogram area, the store or the model changes. Stored
 * ranges are kept only while that action is on, and only if they intersect the visible ping range.
 * The model's edited ping ranges are first collected into a range set. The selection's pelagic 2D
 * scatters become the delete spans.
 */
package no.torteno.prombe.lsss.phantom.overlay;

import java.util.List;
import java.util.function.Function;

import no.torteno.korona.data.ping.PingRange;
import no.torteno.korona.util.echogram.EchogramPingSettings;
import no.torteno.lsss.modules.ModuleInfo;
import no.torteno.lsss.modules.OverlayDisplayData;
import no.torteno.lsss.util.phantom.echogram.BasePhantomEchogramModule;
import no.torteno.lsss.util.phantom.echogram.overlays.BasePhantomOverlay;
import no.torteno.prombe.lsss.PrombePlugin;
import no.torteno.prombe.lsss.engine.PrombeEngine;
import no.torteno.prombe.lsss.engine.database.RangeDatabase;
import no.torteno.prombe.lsss.engine.database.ScatterController;
import no.torteno.prombe.lsss.engine.database.tables.Habitat2D;
import no.torteno.tools.listening.ListenerRegistry;
import no.torteno.tools.range.ArrayRangeSet;
import no.torteno.tools.range.Range;
import no.torteno.tools.range.RangeSet;

import org.jspecify.annotations.Nullable;

public final class StoredMaskingOverlay extends BasePhantomOverlay {

    private final ScatterController store;

    public StoredMaskingOverlay(ModuleInfo<PrombePlugin> info, BasePhantomEchogramModule echogram) {
        super(info, echogram);
        PrombeEngine engine = info.plugin().getEngine();
        this.store = engine.getDatabaseTable();
    }

    @Override
    protected void onEnable(ListenerRegistry r) {
        r.add(createRecomputeListener(),
                List.of(getLSSS().getActions().showStoredMasking.getChangeManager(),
                        getPhantomEchogramModule().getEchogramAreaChangeManager(),
                        store.getStore().getChangeManager(), store.getModel().getChanges()));
    }

    @Override
    protected @Nullable OverlayDisplayData recomputeDisplayData() {
        EchogramPingSettings ps = getPhantomEchogramSettings().getEchogramPingSettings();
        PingRange pingRange = ps.getPingRange();
        // An empty visible range yields no display data before any pixel conversion happens.
        if (pingRange.isEmpty()) {
            return null;
        }
        // Both ends are rounded separately: begin at 10.4 and end at 25.6 become 10 and 26, giving
        // PixelSpan(10, 16).
        Function<Range<Long>, PixelSpan> toPixels = range -> {
            int begin = Math.round(ps.millisToX(range.begin()));
            int end = Math.round(ps.millisToX(range.end()));
            return new PixelSpan(begin, end - begin);
        };
        List<PixelSpan> storedSpans;
        // When the action is off, stored masking is dropped, but store and delete spans are still
        // computed.
        if (getLSSS().getActions().showStoredMasking.get()) {
            storedSpans = store.getStore().getRanges().stream().
                    filter(pingRange.toMillisRange()::intersects)
                    .map(toPixels)
                    .toList();
        } else {
            storedSpans = List.of();
        }
        // Collect the edited ping ranges as millisecond ranges
        RangeSet edited = new ArrayRangeSet();
        store.getModel().getPingRanges().stream().map(PingRange::toMillisRange).forEach(edited::add);

        List<PixelSpan> storeSpans = edited.stream().map(toPixels).toList();

        // Delete spans come from the scatters in the selection filed under PELAGIC_2D, which
        // RangeDatabase.toRanges turns into ranges.
        List<PixelSpan> deleteSpans = RangeDatabase.toRanges(
                store.getModel().getSelection().getScattersByHabitat().get(Habitat2D.PELAGIC_2D))
                .stream()
                .map(toPixels)
                .toList();
        // Null is returned when all three lists are empty, so the overlay has nothing to draw.
        if (storedSpans.isEmpty() && storeSpans.isEmpty() && deleteSpans.isEmpty()) {
            return null;
        } else {
            return new MaskingDisplayData(storedSpans, storeSpans, deleteSpans, getHeight());
        }
    }
}
