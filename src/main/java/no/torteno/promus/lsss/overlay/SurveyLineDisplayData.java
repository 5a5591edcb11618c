/*
 * Builds the map geometry for the loaded survey line once, at construction: a thin center line
 * plus a wide swath split into included and excluded parts. The swath width and its sideways
 * offset come from the first ping's data range, converted to pixels with the map scale, and from
 * how far the beam fan reaches to each side after rotating by the transducer orientation. Each
 * ping is routed to the included or excluded path builder according to the overlay's exclusion
 * ranges. Since everything is precomputed, new scale, data, exclusions or orientation need a new
 * instance, which PingOverlay creates on recompute.
 */
package no.torteno.promus.lsss.overlay;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;

import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.lsss.modules.map.overlays.BaseMapOverlay;
import no.torteno.lsss.modules.map.overlays.SurveyLineBuilder;
import no.torteno.promus.display.PingGeometry;
import no.torteno.tools.Max;
import no.torteno.tools.swing.GuiUtils;
import no.torteno.tools.swing.linestrip.LineStripBuilders;
import no.torteno.tools.swing.linestrip.PathLineStripBuilder;
import no.torteno.tools.swing.linestrip.ShiftedLineStripBuilder;

/**
 * Display paths for a merged survey line.
 */
final class SurveyLineDisplayData
    extends BaseMapOverlay.TransformedDisplayData {
  /**
   * Package-visible so PingOverlay can check for an empty line and find the closest ping.
   */
  final SurveyLineBuilder lineBuilder;
  private final Path2D mainPath = new Path2D.Float();
  private final Path2D includedPath = new Path2D.Float();
  private final Path2D excludedPath = new Path2D.Float();
  /**
   * Round-capped stroke whose width covers the whole swath in pixels; both the included and the
   * excluded path are drawn with it.
   */
  private final BasicStroke stroke;

  final PingOverlay overlay;

  SurveyLineDisplayData(
      PingOverlay overlay, DataFileSet data) {
    super(overlay);
    this.overlay = overlay;
    this.lineBuilder = new SurveyLineBuilder(overlay.getMapModule(), data);
    // Pixels per metre times the first ping's data range: 2 px/m and a 150 m range give 300 px.
    // The result is 0 for an empty file set.
    float dataRange = dataRangeInPixels(data);
    PingGeometry geometry = beamAnglesOf(data);
    float left = leftCoverage(geometry);
    float right = rightCoverage(geometry);
    // The width spans the reach on both sides: with left -0.5, right 1 and 300 px it is (1 + 0.5)
    // × 300 = 450 px.
    this.stroke = new BasicStroke((right + Math.abs(left)) * dataRange,
        BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);

    this.lineBuilder.buildPath(new PathLineStripBuilder(mainPath));

    var excludedPings = overlay.exclusion.getExclusionRanges();
    // Shifting by half of right plus left centers the stroke on the swath rather than on the
    // track: with the same numbers, (1 - 0.5) × 300 / 2 = 75 px.
    ShiftedLineStripBuilder inc = new ShiftedLineStripBuilder(
        LineStripBuilders.coalescing(includedPath),
        (right + left) * dataRange / 2);
    ShiftedLineStripBuilder exc = new ShiftedLineStripBuilder(
        LineStripBuilders.coalescing(excludedPath),
        (right + left) * dataRange / 2);
    // Each ping picks its builder: pings inside an exclusion range go to the excluded path, and
    // all others go to the included path.
    this.lineBuilder.buildCompositePath(
        pingIndex -> excludedPings.contains(pingIndex) ? exc : inc);
  }

  private float dataRangeInPixels(DataFileSet data) {
    if (data.isEmpty()) {
      return 0;
    }

    // Only the first ping of the whole range is sampled, and its data range is applied to the
    // entire line.
    PingIndex firstPing = data.getTotalRange().begin();
    Ping refPing = data.getPing(firstPing);
    float dataRangeM = refPing.getPingData().getDataRange();
    return (float) overlay.getMapModule().getPixelsPerMeter() * dataRangeM;
  }

  /**
   * Returns how far the beams reach to the left, as a non-positive fraction
   * of the data range; -1 if the beams span 90 degrees.
   */
  private float leftCoverage(PingGeometry beamAngles) {
    // If the rotated fan starts below 90 degrees and ends at or above it, the fan points straight
    // to the left somewhere, so the full range is used.
    if (overlay.rotation.transducerOrientation.getFloatValue()
        + Math.toDegrees(beamAngles.getStartAngle()) < 90
        && overlay.rotation.transducerOrientation.getFloatValue()
            + Math.toDegrees(beamAngles.getEndAngle()) >= 90) {
      return -1;
    }
    // Otherwise the side reach comes from the edge beams. With orientation 0 and beams from 10 to
    // 40 degrees, sin 40° ≈ 0.64 gives -0.64; the result is zero when both edges point right.
    return (float) -Max.of(
        0.0,
        Math.sin(
            Math.toRadians(overlay.rotation.transducerOrientation.getFloatValue())
                + beamAngles.getStartAngle()),
        Math.sin(
            Math.toRadians(overlay.rotation.transducerOrientation.getFloatValue())
                + beamAngles.getEndAngle()));
  }

  /**
   * Similar to {@link #leftCoverage}, but for the right side instead.
   */
  private float rightCoverage(PingGeometry beamAngles) {
    // Mirror of the left-side test, at 270 degrees.
    if (overlay.rotation.transducerOrientation.getFloatValue()
        + Math.toDegrees(beamAngles.getStartAngle()) < 270
        && overlay.rotation.transducerOrientation.getFloatValue()
        + Math.toDegrees(beamAngles.getEndAngle()) >= 270) {
      return 1;
    }
    // The sines are negated so right-pointing edges give a positive reach: beams from -40 to -10
    // degrees with orientation 0 give -sin(-40°) ≈ 0.64.
    return (float) Max.of(
        0.0,
        -Math.sin(
            Math.toRadians(overlay.rotation.transducerOrientation.getFloatValue())
                + beamAngles.getStartAngle()),
        -Math.sin(
            Math.toRadians(overlay.rotation.transducerOrientation.getFloatValue())
                + beamAngles.getEndAngle()));
  }

  private static PingGeometry beamAnglesOf(DataFileSet data) {
    if (data.isEmpty()) {
      // An empty file set uses PingGeometry.EMPTY, so the coverage methods still receive a
      // geometry.
      return PingGeometry.EMPTY;
    } else {
      PingIndex firstPing = data.getTotalRange().begin();
      Ping ping = data.getPing(firstPing);
      return PingGeometry.fromPing(ping);
    }
  }

  @Override
  protected void transformedDraw(Graphics2D g2d) {
    // The blue center line is drawn first, then the half-transparent swaths over it, so the line
    // shows through.
    g2d.setColor(Color.BLUE);
    g2d.setStroke(GuiUtils.STROKE_2);
    g2d.draw(mainPath);

    // Alpha 0x80 makes both swath colors half transparent; excluded parts are grey and drawn last.
    g2d.setColor(new Color(0, 0, 0xe6, 0x80));
    g2d.setStroke(stroke);
    g2d.draw(this.includedPath);

    g2d.setColor(new Color(0x99, 0x99, 0x99, 0x80));
    g2d.setStroke(stroke);
    g2d.draw(this.excludedPath);
  }

  @Override
  public boolean intersects(Rectangle2D rect) {
    // Only the center line counts for hits; the swath area is ignored.
    return GuiUtils.intersects(mainPath, rect);
  }
}
