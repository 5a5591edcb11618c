/*
 * Updates the 3D bottom volume view once per ping. It reads the power data, sets the scene's
 * rotation from the ping and heading transforms, and moves the scene centre to half the nominal
 * range along the half-swath angle. It then fills the visualizer's shared float and byte textures
 * with channel levels, or clears them when there is no range data. The textures, the scene and the
 * colour settings all belong to BottomVisualizer, so the computation keeps no state of its own
 * beyond the configuration it reads once.
 */
package no.torteno.promus.beamgrid;

import no.torteno.korona.computation.ComputationContext;
import no.torteno.korona.computation.SimplePingModuleComputation;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingSource;
import no.torteno.korona.data.util.DataUtils;
import no.torteno.korona.util.transform.IdentityFallbackPingTransform;
import no.torteno.korona.util.transform.PingTransform;
import no.torteno.promus.ping.BeamGridPingItem;
import no.torteno.promus.display.ChannelGrid;
import no.torteno.promus.display.PingGeometry;
import no.torteno.tools.math.linalg.TRS;
import no.torteno.tools.math.linalg.Vec3;

final class BottomComputation extends SimplePingModuleComputation {

  private final BottomVisualizer visualizer;
  private final BeamGridPingItem promusData;
  private final float cosHalfAngle;
  private final float sinHalfAngle;

  BottomComputation(BottomVisualizer module, ComputationContext context, PingSource source) {
    super(module, context, source);
    this.visualizer = module;
    // Construction fails unless the source carries beam-grid configuration; the half-swath sine
    // and cosine are computed once from its span, which Math.cos and Math.sin treat as radians.
    this.promusData = getRequiredConfigItem(BeamGridPingItem.class, "Not PROMUS data");
    this.cosHalfAngle = (float) Math.cos(0.5d * promusData.spanX());
    this.sinHalfAngle = (float) Math.sin(0.5d * promusData.spanX());
  }

  @Override
  protected void processPing(Ping p) {
    // Pings without power data leave the scene and textures untouched.
    if (p.getNonNullPowerData() != null) {
      final PingTransform tr = new IdentityFallbackPingTransform(p);
      final TRS trs = tr.getTransform(p);
      final TRS hTrs = tr.getHeadingTransform(p);
      // The rotation node gets the inverse heading transform multiplied by the full ping
      // transform.
      this.visualizer.scene.getRotationNode().setTRS(hTrs.inverse().multiply(trs));
      final float nomRange = DataUtils.getMinMaxRange(p);
      // Move the scene center to half the nominal range
      final Vec3 center = new Vec3(0.5f * nomRange * this.cosHalfAngle, 0f, -0.5f * nomRange * this.sinHalfAngle);
      this.visualizer.scene.updateCenter(center);
      final int maxIndex = DataUtils.getMaxIndex(p);
      if (maxIndex > 0) {
        final int minOffset = DataUtils.getMinOffset(p);
        // The levels are capped by the maximum range from the colour settings and start at the
        // minimum sample offset, so the texture depth runs from minOffset up to maxIndex.
        final float[] data = ChannelGrid.buildLevels(this.promusData, p, maxIndex, this.visualizer.colorConverterContainer
                .getSV().getSettings().getMaxRange(), minOffset);
        this.visualizer.floatTexture.setData(data, this.promusData.getBeamsPerRow(), this.promusData.getRowCount(),
                maxIndex, minOffset);
        // The byte texture receives an all-zero array of the same length and dimensions, so both
        // textures stay the same size.
        final byte[] data2 = new byte[data.length];
        this.visualizer.byteTexture.setData(data2, this.promusData.getBeamsPerRow(), this.promusData.getRowCount(),
                maxIndex, minOffset);
        this.visualizer.scene.getDisplayer().setScaleFactor(DataUtils.getMaxRange(p));
        final PingGeometry pg = PingGeometry.fromPing(p);
        final float sd = (float) pg.getStartDepth();
        final float ed = (float) pg.getEndDepth();
        final float sa = (float) pg.getStartAngle();
        final float ea = (float) pg.getEndAngle();
        this.visualizer.scene.getDisplayer().setAngles(sd, ed, sa, ea);
        this.visualizer.scene.updateCount(DataUtils.getMinCount(p));
      } else {
        // Just to remove what is currently here
        this.visualizer.floatTexture.setData(new float[1], 1, 1, 1, 0);
      }
      // The bottom surface is applied whenever the option is on, even when the volume textures
      // were just cleared.
      if (this.visualizer.showBottomAsSurface.getBooleanValue()) {
        this.visualizer.scene.applyConfiguration(this.promusData, p);
      }
    }
  }
}
