package no.torteno.promus.lsss.grid;

import java.util.concurrent.RecursiveAction;

import no.torteno.korona.data.ping.items.channel.PowerData;
import no.torteno.korona.util.masking.BeamMask;
import no.torteno.promus.ping.BeamGridPingItem;
import no.torteno.tools.math.linalg.TRS;
import no.torteno.tools.math.linalg.Vec3;

/**
 * Places the masked samples of one beam of a ping in the grid: each sample adds its sv to the depth bin of the cell
 * that it lies in.
 */
final class ChannelTask extends RecursiveAction {

  private final SampleTask owner;
  private final TRS transform;
  private final BeamMask mask;
  private final PowerData power;

  ChannelTask(SampleTask owner, TRS transform, BeamMask mask, PowerData power) {
    this.owner = owner;
    this.transform = transform;
    this.mask = mask;
    this.power = power;
  }

  @Override
  protected void compute() {
    BeamGridPingItem beams = power.getPingConfiguration().getConfigurationItem(BeamGridPingItem.class);
    // Beams without a grid configuration, or a cancelled run, add nothing.
    if (beams == null || owner.handle.isCancelled()) {
      return;
    }
    float[] sv = power.getSv();
    int[] runs = mask.getCompactBeamMask().getIndexes();
    // Runs are [start, end) pairs of sample indexes. Each run is clipped to the samples present,
    // offset to offset + count.
    for (int r = 0; r < runs.length; r += 2) {
      int end = Math.min(runs[r + 1], power.getOffset() + power.getCount());
      for (int s = Math.max(runs[r], power.getOffset()); s < end; s++) {
        Vec3 point = transform.transformPoint(beams.getGrid().vertexAt(power, s));
        // Floor keeps negative coordinates in negative cells, e.g. y = -0.5 with 1 m cells gives
        // -1 rather than 0. The y cell comes first in the key.
        CellKey key = new CellKey((int) Math.floor(point.y() / owner.cellSize.y()),
            (int) Math.floor(point.x() / owner.cellSize.x()));
        // z is up, so -z is depth. Truncating and adding 1 makes bin 1 cover 0 to one cell depth,
        // e.g. 12 m with 5 m cells gives bin 3. The sv index is relative to the offset.
        owner.add(key, (int) (-point.z() / owner.cellSize.z()) + 1, sv[s - power.getOffset()]);
      }
    }
  }
}
