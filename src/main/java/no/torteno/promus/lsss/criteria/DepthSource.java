package no.torteno.promus.lsss.criteria;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.items.channel.ChannelData;
import no.torteno.promus.ping.BeamGridPingItem;

import org.jspecify.annotations.Nullable;

/**
 * Encapsulates how depth is computed for a beam/sample on a given ping.
 * Two implementations exist: a straight {@link MatrixDepth} used by
 * {@link SingleFloodFill}, and a cached {@link CachedTrsDepth} backed
 * by a {@link no.torteno.promus.data.grid.PointTransform} that caches a TRS per ping.
 */
public interface DepthSource {
  /**
   * Returns the negated Z component of the transformed sample position.
   *
   * @param ping          the ping containing the data
   * @param beamData      the channel data for the beam, or {@code null} if absent
   * @param sampleIndex   the sample index into the beam
   * @param beamConfig    the beam configuration used to locate the sample
   * @return the depth of the sample
   */
  float depthAt(Ping ping, @Nullable ChannelData beamData, int sampleIndex, BeamGridPingItem beamConfig);
}
