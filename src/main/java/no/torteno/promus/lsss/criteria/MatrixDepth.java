package no.torteno.promus.lsss.criteria;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.items.channel.ChannelData;
import no.torteno.promus.ping.BeamGridPingItem;
import no.torteno.tools.math.linalg.Matrix4;
import no.torteno.tools.math.linalg.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * {@link DepthSource} backed by a pre-built {@link Matrix4} depth matrix.
 * Use for single-ping contexts (e.g. {@link SingleFloodFill}).
 */
public final class MatrixDepth implements DepthSource {

  private final Matrix4 matrix;

  /**
   * @param matrix the depth matrix; the Z component of the transform of a beam point
   *               gives the depth
   */
  public MatrixDepth(Matrix4 matrix) {
    this.matrix = matrix;
  }

  @Override
  public float depthAt(Ping ping, @Nullable ChannelData beamData, int sampleIndex, BeamGridPingItem beamConfig) {
    // Without channel data the depth of the matrix origin point is used.
    Vec3 point = beamData == null ? Vec3.ZERO : beamConfig.getGrid().vertexAt(beamData, sampleIndex);
    // Negated so that a point whose transformed Z is -12 gives a depth of 12.
    return -matrix.multiplyPosGetZ(point);
  }
}
