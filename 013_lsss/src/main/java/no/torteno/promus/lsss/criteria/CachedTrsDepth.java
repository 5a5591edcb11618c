package no.torteno.promus.lsss.criteria;

import java.util.HashMap;
import java.util.Map;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.items.channel.ChannelData;
import no.torteno.promus.data.config.beam.BeamConfig;
import no.torteno.promus.data.grid.PointTransform;
import no.torteno.tools.math.linalg.TRS;
import no.torteno.tools.math.linalg.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * {@link DepthSource} that lazily builds and caches a {@link TRS}
 * per ping via a {@link PointTransform}. Use for multi-ping contexts
 * (e.g. {@link PingRangeFloodFill}).
 */
public final class CachedTrsDepth implements DepthSource {

  private final Map<PingIndex, TRS> trsCache = new HashMap<>();
  private final PointTransform trsSource;

  /**
   * @param trsSource the transform source that produces a TRS per ping
   */
  public CachedTrsDepth(PointTransform trsSource) {
    this.trsSource = trsSource;
  }

  @Override
  public float depthAt(Ping ping, @Nullable ChannelData beamData, int sampleIndex, BeamConfig beamConfig) {
    Vec3 point = beamData == null ? Vec3.ZERO : beamConfig.getSampleGeometry().getPosition(beamData, sampleIndex);
    TRS trs = trsCache.get(ping.getPingIndex());
    if (trs == null) {
      trs = trsSource.getTrs(ping);
      trsCache.put(ping.getPingIndex(), trs);
    }
    return -trs.transformPointGetZ(point);
  }
}
