/*
 * Gives each thread that runs a ParallelMaskBuilder's tasks its own GridMask, sized from the
 * builder's sampler grid, and registers every new holder in the builder's masks list for later
 * merging.
 */
package no.torteno.promus.lsss.school.aspects;

import no.torteno.korona.util.masking.grid.GridMask;

class MaskThreadLocal extends ThreadLocal<MaskHolder> {

    final ParallelMaskBuilder task;

    MaskThreadLocal(ParallelMaskBuilder task) {
        this.task = task;
    }

    protected MaskHolder createMask() {
        MaskHolder m = new MaskHolder(new GridMask(task.dataSource.getGridOrigin(), task.dataSource.getGridDimensions(), task.dataSource.getCellSize()));
        task.masks.add(m);
        return m;
    }

    @Override
    protected MaskHolder initialValue() {
        return createMask();
    }
}
