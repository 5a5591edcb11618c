/*
 * Fork/join task that rasterizes every ping mask of a SchoolMask into one GridMask. compute forks
 * one PingMaskTask per PingBeamMask. Each task writes into the GridMask of the worker thread it
 * runs on, reached through localMask, so threads never share a mask while filling. After all tasks
 * finish, the per-thread masks collected in masks are added into the first one.
 */
package no.torteno.promus.lsss.school.aspects;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.RecursiveTask;

import no.torteno.korona.util.masking.grid.GridMask;
import no.torteno.promus.lsss.criteria.SchoolMask;
import no.torteno.promus.lsss.grid.SphereSampler;
import no.torteno.promus.display.PingBeamMask;
import no.torteno.promus.display.TransducerPose;
import no.torteno.promus.ping.BeamGridPingItem;
import no.torteno.tools.concurrent.AsyncHandle;

public final class ParallelMaskBuilder extends RecursiveTask<Optional<GridMask>> {

    final AsyncHandle handle;
    final SchoolMask model;
    final SphereSampler dataSource;
    final TransducerPose pt;
    private final BeamGridPingItem configuration;
    final boolean scaled;

    /**
     * Both default to 1 and are read only when scaled is true.
     */
    float widthScale = 1;
    float heightScale = 1;

    /**
     * Copy-on-write because holders are appended from several worker threads as each thread first
     * touches localMask.
     */
    final List<MaskHolder> masks = new CopyOnWriteArrayList<>();
    final ThreadLocal<MaskHolder> localMask;

    public ParallelMaskBuilder(AsyncHandle handle,
            SchoolMask model, SphereSampler dataSource,
            TransducerPose pt, boolean scaled, float widthScale, float heightScale,
            BeamGridPingItem configuration) {
        this(handle, model, dataSource, pt, scaled, configuration);
        this.widthScale = widthScale;
        this.heightScale = heightScale;
    }

    public ParallelMaskBuilder(AsyncHandle handle,
            SchoolMask model, SphereSampler dataSource,
            TransducerPose pt, boolean scaled,
            BeamGridPingItem configuration) {
        this.handle = handle;
        this.model = model;
        this.dataSource = dataSource;
        this.pt = pt;
        this.scaled = scaled;
        this.configuration = configuration;
        localMask = new MaskThreadLocal(this);
    }

    protected Optional<GridMask> mergeMasks() {
        List<PingMaskTask> tasks = new ArrayList<>();
        for (PingBeamMask pr : model.getMasks()) {
            tasks.add(new PingMaskTask(pr, configuration, this));
        }
        this.invokeAll(tasks);

        // No holder exists when every task returned before filling, such as when no ping could be
        // found; cancellation also discards any partial work.
        if (masks.isEmpty() || handle.isCancelled()) {
            return Optional.empty();
        } else {
            // The first holder's mask is modified in place and returned as the result.
            MaskHolder result = masks.getFirst();
            for (int i = 1; i < masks.size(); i++) {
                result.merge(masks.get(i));
            }
            return Optional.of(result.mask);
        }
    }

    @Override
    protected Optional<GridMask> compute() {
        return mergeMasks();
    }

}
