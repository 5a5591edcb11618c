package no.torteno.promus.lsss.criteria;

import java.util.HashMap;
import java.util.Map;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.items.channel.ChannelData;
import no.torteno.promus.ping.BeamGridPingItem;
import no.torteno.promus.display.TransducerPose;
import no.torteno.tools.math.linalg.TRS;
import no.torteno.tools.math.linalg.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * {@link DepthSource} that lazily builds and caches a {@link TRS}
 * per ping via a {@link TransducerPose}. Use for multi-ping contexts
 * (e.g. {@link PingRangeFloodFill}).
 */
public final class CachedTrsDepth implements DepthSource {

  /**
   * Each entry is filled on first use for a ping and never cleared. Later changes in trsSource are
   * therefore not seen for pings already cached.
   */
  private final Map<PingIndex, TRS> trsCache = new HashMap<>();
  private final TransducerPose trsSource;

  /**
   * @param trsSource the transform source that produces a TRS per ping
   */
  public CachedTrsDepth(TransducerPose trsSource) {
    this.trsSource = trsSource;
  }

  @Override
  public float depthAt(Ping ping, @Nullable ChannelData beamData, int sampleIndex, BeamGridPingItem beamConfig) {
    // Without beam data, the sample is taken at the grid origin.
    Vec3 point = beamData == null ? Vec3.ZERO : beamConfig.getGrid().vertexAt(beamData, sampleIndex);
    TRS trs = trsCache.get(ping.getPingIndex());
    if (trs == null) {
      trs = trsSource.computeWorldTransform(ping);
      trsCache.put(ping.getPingIndex(), trs);
    }
    // Depth is the negated world z, so a point at z = -10 gives a depth of 10.
    return -trs.transformPointGetZ(point);
  }
}
