package no.torteno.promus.lsss.grid;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.RecursiveTask;

import no.torteno.promus.display.PingBeamMask;
import no.torteno.promus.lsss.criteria.SchoolMask;
import no.torteno.tools.concurrent.AsyncHandle;
import no.torteno.tools.math.linalg.Vec3;

/**
 * Integrates the masked samples of a school into the depth bins of the cells of a grid, one {@link PingTask} per
 * ping.
 */
final class SampleTask extends RecursiveTask<Map<CellKey, Cell>> {

  /**
   * Package-private so the ping and channel tasks read them directly.
   */
  final AsyncHandle handle;
  final SchoolMask mask;
  /** The width, height and depth of a cell [m]. */
  final Vec3 cellSize;
  final SphereSampler grid;

  SampleTask(AsyncHandle handle, SchoolMask mask, Vec3 cellSize, SphereSampler grid) {
    this.handle = handle;
    this.mask = mask;
    this.cellSize = cellSize;
    this.grid = grid;
  }

  @Override
  protected Map<CellKey, Cell> compute() {
    List<PingTask> tasks = new ArrayList<>();
    for (PingBeamMask pingMask : mask.getMasks()) {
      tasks.add(new PingTask(this, pingMask));
    }
    // Waits for every ping task. The result is the grid's own cell map, the same one the tasks
    // filled.
    invokeAll(tasks);
    return grid.getCells();
  }

  /** Adds the sv of a sample to a depth bin of a cell. */
  synchronized void add(CellKey key, int bin, float sv) {
    SphereSampler.getOrCreateBin(grid.getOrCreateCell(key), bin).addValue(sv);
  }
}
