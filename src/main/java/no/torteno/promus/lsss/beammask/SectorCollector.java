/*
 * Turns a ping's beam layout and the grid settings into spherical boxes, and draws them as
 * outlines. Each box stands for one distinct grid cell that a beam's samples reach inside the
 * configured fan, angle, range and depth limits. collectSectors replaces the stored list
 * wholesale, so render draws the boxes from the latest call. It draws nothing before the first
 * call, or after a ping that has no beam grid item. Angles are worked in degrees, with the Y-based
 * angle shifted by 90 while cells are computed and shifted back when boxes are built.
 */
package no.torteno.promus.lsss.beammask;

import com.jogamp.opengl.GL2;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.items.channel.ChannelData;
import no.torteno.korona.data.ping.items.channel.PowerData;
import no.torteno.promus.ping.BeamGridPingItem;
import no.torteno.promus.lsss.engine.database.schoolstats.SectorIndexing;
import no.torteno.promus.lsss.phantomconf.GridConf;
import no.torteno.tools.jogl.JoglUtils;
import no.torteno.tools.math.linalg.Matrix4;
import no.torteno.tools.range.FloatRange;
import no.torteno.tools.range.IntRange;
import no.torteno.tools.swing.ColorUtils;

final class SectorCollector {

  private List<SphericalBox> sectors = List.of();

  void render(final GL2 gl) {
    // Saves line and polygon state so the outline polygon mode set next is restored by glPopAttrib
    // after the loop.
    gl.glPushAttrib(GL2.GL_LINE_BIT | GL2.GL_POLYGON_BIT);
    gl.glPolygonMode(1032, GL2.GL_LINE);
    gl.glColor3fv(FloatBuffer.wrap(ColorUtils.MEDIUMORCHID.getColorComponents(null)));
    for (SphericalBox box : sectors) {
      JoglUtils.renderCubicObject(gl, box.getCorners());
    }
    gl.glPopAttrib();
  }

  /**
   * Collects the grid cells hit by the ping's beams that lie within the configured range and depth limits.
   */
  void collectSectors(final Ping ping, final Matrix4 pingToSphere, final GridConf gridConf) {
    BeamGridPingItem beamConfig = ping.getPingConfiguration().getConfigurationItem(BeamGridPingItem.class);
    if (beamConfig == null) {
      sectors = List.of();
      return;
    }

    // Radians become degrees here; the min angle is taken from lastBeamY and the max from
    // firstBeamY.
    float sectorSize = (float) Math.toDegrees(beamConfig.averageSpacingY());
    double minPhiAngle = 90.0 + Math.toDegrees(beamConfig.lastBeamY());
    double maxPhiAngle = 90.0 + Math.toDegrees(beamConfig.firstBeamY());
    double minPhiBound = 90.0 + Math.toDegrees(beamConfig.minEdgeY());
    double maxPhiBound = 90.0 + Math.toDegrees(beamConfig.maxEdgeY());
    // The cell size for this axis comes from the thetaDelta setting, or from the native beam
    // spacing when thetaUseNative is set.
    float phiDelta = gridConf.thetaDelta.getFloatValue();
    if (gridConf.thetaUseNative.getBooleanValue()) {
      phiDelta = sectorSize;
    }

    // Cell numbers are 1-based: minPhiAngle 45 with phiDelta 2 gives Math.round(22.5) = 23, so
    // cell 24.
    int minPhiCell = (int) Math.round(minPhiAngle / phiDelta) + 1;
    int maxPhiCell = (int) Math.round(maxPhiAngle / phiDelta) + 1;

    float thetaSectorSize = (float) Math.toDegrees(beamConfig.averageSpacingX());
    // Fan limits are clamped to 1..rowCount, and a fan maps to beam (fan-1)*beamsPerRow+1, e.g.
    // fan 3 with 10 beams per row gives beam 21.
    int minFan = Math.max((int) gridConf.fanLimits.getValue().min(), 1);
    int maxFan = Math.min((int) gridConf.fanLimits.getValue().max(), beamConfig.getRowCount());

    double maxThetaAngle = Math.toDegrees(beamConfig.beamXRadians((maxFan - 1) * beamConfig.getBeamsPerRow() + 1));
    double minThetaAngle = Math.toDegrees(beamConfig.beamXRadians((minFan - 1) * beamConfig.getBeamsPerRow() + 1));
    // Bounds reach half a sector past the end angles; maxThetaAngle feeds the min bound and the
    // min cell below, minThetaAngle the max ones.
    double minThetaBound = maxThetaAngle - thetaSectorSize * 0.5;
    double maxThetaBound = minThetaAngle + thetaSectorSize * 0.5;

    float thetaDelta = gridConf.phiDelta.getFloatValue();
    if (gridConf.phiUseNative.getBooleanValue()) {
      thetaDelta = thetaSectorSize;
    }

    int minThetaCell = (int) Math.round(maxThetaAngle / thetaDelta) + 1;
    int maxThetaCell = (int) Math.round(minThetaAngle / thetaDelta) + 1;

    float rangeDelta = gridConf.rangeDelta.getFloatValue();
    // Range step is rangeDelta, unless native range is on and channel data exists, in which case
    // it is the channel's sample distance.
    float sampleInterval = rangeDelta;
    if (gridConf.rangeUseNative.getBooleanValue()) {
      ChannelData channelData = ping.getNonNullChannelData();
      if (channelData != null) {
        sampleInterval = channelData.getSampleDistance();
      }
    }

    List<SphericalBox> result = new ArrayList<>();
    Set<CellKey> seenCells = new HashSet<>();

    for (PowerData pd : ping.getNonNullPowerDatas().toList()) {
      // Range cells start at the larger of the configured minimum range and this beam's own
      // minimum range.
      float minSlice = Math.max(gridConf.rangeLimits.getValue().min(), pd.getMinRange());
      int thetaCell = SectorIndexing.getThetaCell(
          pd.getChannel(), beamConfig, (float) Math.toRadians(phiDelta), gridConf.thetaUseNative.getBooleanValue());

      // Beams whose cell falls outside the limits computed above produce no boxes.
      if (thetaCell < minPhiCell || thetaCell > maxPhiCell) {
        continue;
      }

      int phiCell = SectorIndexing.getPhiCell(
          pd.getChannel(), beamConfig, (float) Math.toRadians(thetaDelta), gridConf.phiUseNative.getBooleanValue());

      if (phiCell < minThetaCell || phiCell > maxThetaCell) {
        continue;
      }

      Map<IntRange, Integer> map;
      // Maps sample index ranges to range cell numbers, where cell n spans (n-1)*sampleInterval to
      // n*sampleInterval.
      map = SectorIndexing.getRangeCells(
          sampleInterval, gridConf.rangeUseNative.getBooleanValue(), pd.getSampleDistance(), pd.getOffset(), pd.getCount(), minSlice);

      // A cell is kept only if its sample range overlaps [beginCell, endCell); ranges that merely
      // touch an end are skipped.
      int beginCell = pd.rangeToContainingSampleIndex(gridConf.rangeLimits.getValue().min());
      int endCell = pd.rangeToContainingSampleIndex(gridConf.rangeLimits.getValue().max());

      for (Map.Entry<IntRange, Integer> entry : map.entrySet()) {
        int currCell = entry.getValue();
        IntRange cellRange = entry.getKey();
        if (cellRange.begin() >= endCell || cellRange.end() <= beginCell) {
          continue;
        }

        // Example: currCell 3 with sampleInterval 0.5 gives rmin 1.0 and rmax 1.5; thetaCell 24
        // with phiDelta 2 centres on 46, spanning 45 to 47.
        float rmin = (currCell - 1) * sampleInterval;
        float rmax = rmin + sampleInterval;
        float xangle = (thetaCell - 1) * phiDelta;
        float from = xangle - 0.5F * phiDelta;
        float to = xangle + 0.5F * phiDelta;

        float xfrom = (phiCell - 1) * thetaDelta;
        float xto = xfrom + 0.5F * thetaDelta;
        xfrom -= 0.5F * thetaDelta;

        // Edge cells only ever widen, out to the edge bounds, when those lie beyond the cell's own
        // boundary.
        if (thetaCell == minPhiCell) {
          from = (float) Math.min(from, minPhiBound);
        }

        if (thetaCell == maxPhiCell) {
          to = (float) Math.max(to, maxPhiBound);
        }

        if (phiCell == minThetaCell) {
          xfrom = (float) Math.min(xfrom, minThetaBound);
        }

        if (phiCell == maxThetaCell) {
          xto = (float) Math.max(xto, maxThetaBound);
        }

        // each grid cell is added only once
        CellKey key = new CellKey(currCell, thetaCell, phiCell);
        // Set.add returns false for a key already present, so beams or range entries landing on
        // the same cell yield one box.
        if (!seenCells.add(key)) {
          continue;
        }

        SphericalBox box;
        // Subtracting 90 undoes the earlier +90 shift before the angles become corner coordinates.
        box = new SphericalBox(rmin, rmax, from - 90, to - 90, xfrom, xto);

        // The cell is already marked seen, so a box outside the depth limits is dropped for good.
        FloatRange zRange = box.computeZRange(pingToSphere);
        if (zRange.intersects(gridConf.depthLimits.getValue())) {
          result.add(box);
        }
      }

    }
    // The list is swapped in whole once the loop ends.
    sectors = result;
  }
}
