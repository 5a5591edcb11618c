package no.torteno.schoolgrowth;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import no.torteno.profos.data.FileSequence;
import no.torteno.profos.data.Ping;
import no.torteno.profos.data.SonarFile;
import no.torteno.mask.filter.SchoolFilter;
import no.torteno.school.ui.HighlightLayer;
import no.torteno.viewer.selection.grow.GrowTool;
import no.torteno.tools.Utils;
import no.torteno.tools.concurrent.AsyncHandle;
import no.torteno.tools.swing.ProgressView;
import no.torteno.tools.swing.WorkerDialog;

/**
 * Top-level entry point for the mask-growth operation.
 *
 * <p>Builds the seed list, runs {@link GrowthSearch} in a worker dialog and hands the
 * per-rule results to the {@link HighlightLayer}.
 */
public final class SchoolGrower {

    private SchoolGrower() { /* static utility */ }

    /**
     * Grows schools from the pings accepted by the seed filter.
     *
     * <p>Runs as a background {@link WorkerDialog} task so the EDT is not blocked.
     * The resulting registries are consumed by the {@link HighlightLayer} to render
     * per-rule highlight overlays once the worker completes.
     *
     * @param growTool     the active grow tool providing the project state
     * @param seedFilter explicit filter to identify seeds
     */
    public static void growSchools(GrowTool growTool, SchoolFilter seedFilter) {
        FileSequence grid = growTool.getGrid().getBoundingBox();

        List<SonarFile> selectedPings = grid.getPings().stream()
                .filter(seedFilter::acceptSeed)
                .toList();

        final int progressCount;

        // With one seed, progress counts the pings in the search window around it. For example,
        // seed at index 3, maxPingFromSeed 5 and 20 pings gives window 0..8, so 9 steps.
        if (selectedPings.size() == 1) {
            int startIdx = grid.indexOf(selectedPings.getFirst());
            int nPings = growTool.getParameters().maxPingFromSeed.getIntValue();

            int firstPing = Math.max(startIdx - nPings, 0);
            // Clamping to both ends of the sequence keeps the count right for seeds near the
            // edges.
            int lastPing = Math.min(startIdx + nPings, grid.getPings().size() - 1);
            progressCount = lastPing - firstPing + 1;
        } else {
            // With several seeds, progress counts seeds instead.
            progressCount = selectedPings.size();
        }

        ProgressView dialog = new ProgressView("Growing schools", progressCount);
        Consumer<SonarFile> seedPingHandler;
        Consumer<Ping> ping;

        // Exactly one of the two handlers advances the bar, matching how progressCount was
        // computed above. The other is a no-op.
        if (selectedPings.size() == 1) {
            AtomicInteger counter = new AtomicInteger();
            seedPingHandler = Utils.emptyConsumer();
            ping = (Consumer<Ping>) (p) -> dialog.setMainProgress(
                    counter.getAndIncrement(), "");
            dialog.hideMainProgressLabel();
        } else {
            AtomicInteger counter = new AtomicInteger();
            seedPingHandler = (Consumer<SonarFile>) (p) -> dialog.setMainProgress(
                    counter.getAndIncrement(), "");
            ping = Utils.emptyConsumer();
        }

        new WorkerDialog(growTool.getProjection().getComponent(), dialog.getComponent())
                .start(result -> {
                    AsyncHandle h = result;
                    // Old highlights are cleared before growing so stale overlays never mix with
                    // the new results.
                    growTool.getProjection().getLayer(HighlightLayer.class)
                            .setHighlights(Map.of());
                    GrowthSearch growth = new GrowthSearch(growTool, h, ping);
                    growth.grow(seedPingHandler, selectedPings, seedFilter);
                    growTool.getProjection().getLayer(HighlightLayer.class)
                            .setHighlights(growth.getRuleResults());
                });
        growTool.getModel().getUndoHistory().commit();
    }

}
