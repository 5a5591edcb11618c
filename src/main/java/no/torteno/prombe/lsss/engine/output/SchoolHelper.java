/*
 * Static helpers that work on schools and their masks. buildTooltip renders a school's computed
 * parameters as an HTML table, flattening each column's JSON value into dotted name/value rows.
 * maskedArea and maskedSampleVolume walk each beam's compact mask as pairs of half-open sample
 * intervals, using beam widths in degrees and sample ranges. The first sums sector areas; the
 * second sums the length of the mask outline in the beam/range plane. footprintCorners turns the
 * school's centre, extent and rotation into four geographic corner points.
 */
package no.torteno.prombe.lsss.engine.output;

import com.google.common.html.HtmlEscapers;

import java.awt.geom.Point2D;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.items.channel.ChannelData;
import no.torteno.korona.util.masking.BeamMask;
import no.torteno.prombe.datagram.SteeringPingItem;
import no.torteno.prombe.lsss.engine.export.DetailedValues;
import no.torteno.prombe.lsss.engine.export.ParameterExporter;
import no.torteno.prombe.lsss.engine.export.ParameterGroup;
import no.torteno.prombe.lsss.engine.export.ParameterResult;
import no.torteno.prombe.lsss.engine.export.ParameterValue;
import no.torteno.prombe.lsss.engine.export.RangeValues;
import no.torteno.tools.Utils;
import no.torteno.tools.geo.Earth;
import no.torteno.tools.math.linalg.Vec2;
import no.torteno.tools.parameter.Unit;
import no.torteno.tools.range.IntRange;
import no.privenix.lsss.api.util.GeoPoint;

import org.jspecify.annotations.Nullable;

import tools.jackson.databind.JsonNode;
import tools.jackson.databind.node.ObjectNode;

public final class SchoolHelper {

  private SchoolHelper() {
  }

  public static String buildTooltip(School school, @Nullable PingIndex pingIndex, ParameterExporter exporter) {
    ParameterResult settings = school.getSettings();
    DetailedValues parameters = settings.parameterValues;
    // Per-ping rows appear only when a ping is given and the settings hold values for that ping.
    RangeValues pingParameters = pingIndex != null ? settings.pingValues.get(pingIndex) : null;

    StringBuilder sb = new StringBuilder();
    sb.append("<html><table cellpadding=0 cellspacing=0>");
    sb.append("<tr><td>All pings:</td></tr>");
    appendBeamRows(sb, exporter.getColumns(), parameters);
    if (pingParameters != null) {
      sb.append("<tr><td style='margin-top: 5px;'>Per ping:</td></tr>");
      appendBeamRows(sb, exporter.getPingColumns(), pingParameters);
    }
    sb.append("</table>");
    return sb.toString();
  }

  private static <C extends ParameterValue> void appendBeamRows(StringBuilder sb, List<? extends ParameterGroup<C>> groups, C params) {
    groups.forEach(group -> {
      group.getColumns().forEach(col -> {
        // Columns in a top-level group use their own name; others are prefixed with the group
        // name, e.g. "group.column".
        String unitGroup = group.isTopLevel() ? col.getName().displayName() : group.getGroupName().displayName() + '.' + col.getName().displayName();
        JsonNode node = col.toJson(params);
        flattenJson(unitGroup, node).forEach((key, value) -> appendRow(sb, key, value, col.getUnit()));
      });
    });
  }

  /**
   * Recursively flattens nested objects into dotted keys in property order. For example, with
   * groupName "center" and node {"x":1,"y":2}, it yields "center.x"→"1" and "center.y"→"2". A
   * non-object node becomes a single entry.
   */
  private static Map<String, String> flattenJson(String groupName, JsonNode node) {
    if (node instanceof ObjectNode objectNode) {
      Map<String, String> map = new LinkedHashMap<>();
      objectNode.properties().forEach(e -> {
        String name = e.getKey();
        map.putAll(flattenJson(groupName + '.' + name, e.getValue()));
      });
      return map;
    } else {
      return Map.of(groupName, node.asString());
    }
  }

  private static void appendRow(StringBuilder sb, String name, String str, Unit unit) {
    String displayName = Utils.nameAndUnit(name, unit);
    sb.append("<tr><td style='white-space: nowrap; margin-right: 10px;'>").
      append(escapeHtml(displayName)).
      append("</td><td align=right>").
      append(escapeHtml(str)).
      append("</td></tr>");
  }

  private static String escapeHtml(String str) {
    // Spaces become &nbsp; after escaping, so labels and values are not wrapped inside the tooltip
    // cells.
    return HtmlEscapers.htmlEscaper().escape(str).replace(" ", "&nbsp;");
  }

  /**
   * Adds the area of an annular sector for each masked interval: angle × (r_end² − r_start²) / 2,
   * where r is the sample range. For example, a width of 0.01 rad with ranges 10 and 20 gives 0.01
   * × (400 − 100) / 2 = 1.5. Slot i holds beam i+1. Null or empty masks, and beams without channel
   * data, add nothing.
   */
  public static double maskedArea(SteeringPingItem beamAngles, Ping ping, BeamMaskSet beamMaskSet) {
    double sum = 0;
    @Nullable BeamMask[] beamMasks = beamMaskSet.getMasks();
    for (int i = 0; i < beamMasks.length; ++i) {
      BeamMask beamMask = beamMasks[i];
      if (beamMask == null || beamMask.isEmpty()) {
        continue;
      }
      int beam = i + 1;
      ChannelData channelData = ping.getChannelData(beam);
      if (channelData == null) {
        continue;
      }
      double angle = Math.toRadians(beamAngles.beamWidthOf(beam));
      int[] indexes = beamMask.getCompactBeamMask().getIndexes();
      // The indexes come in start/end pairs, so j advances by two per interval.
      for (int j = 0; j < indexes.length;) {
        int start = indexes[j++];
        int end = indexes[j++];
        double lowRange2 = channelData.getSampleRange(start);
        double highRange2 = channelData.getSampleRange(end);
        double area = angle * (highRange2 * highRange2 - lowRange2 * lowRange2) / 2;
        sum += area;
      }
    }
    return sum;
  }

  /**
   * Sums outline lengths, using one channel's sample distance and sample count for every beam,
   * with range = index × sample distance. The first beam's masked samples give its outer radial
   * edge. Every mask boundary adds an arc of width × range. Between a beam and the next one,
   * radial edge is added wherever exactly one of the two is masked; for the last beam, the "next"
   * beam is empty. Returns 0 when the ping has no channel data.
   */
  public static double maskedSampleVolume(SteeringPingItem beamAngles, Ping ping, BeamMaskSet beamMaskSet) {
    ChannelData channelData = ping.getNonNullChannelData();
    if (channelData == null) {
      return 0;
    }
    double sampleDistance = channelData.getSampleDistance();
    double sum = 0;
    @Nullable BeamMask[] beamMasks = beamMaskSet.getMasks();
    @Nullable BeamMask beamMask1st = beamMasks[0];
    if (beamMask1st != null) {
      // Add full 1st beam
      int nofSamples = beamMask1st.getCompactBeamMask().stream().mapToInt(IntRange::getSize).sum();
      sum += sampleDistance * nofSamples;
    }
    for (int i = 0; i < beamMasks.length; ++i) {
      @Nullable BeamMask beamMask = beamMasks[i];
      @Nullable BeamMask nextBeamMask = i + 1 < beamMasks.length ? beamMasks[i + 1] : null;
      int[] indexes = beamMask != null ? beamMask.getCompactBeamMask().getIndexes() : Utils.EMPTY_INT_ARRAY;
      int[] nextIndexes = nextBeamMask != null ? nextBeamMask.getCompactBeamMask().getIndexes() : Utils.EMPTY_INT_ARRAY;
      double angle = Math.toRadians(beamAngles.beamWidthOf(i + 1));
      // add the arc length at every mask boundary
      for (int index : indexes) {
        sum += angle * (sampleDistance * index);
      }
      // match beams
      int pos = 0;
      int idx1 = 0, idx2 = 0;
      boolean masked1 = false, masked2 = false;
      for (int nofSamples = channelData.getCount(); pos < nofSamples;) {
        int next1 = idx1 < indexes.length ? indexes[idx1] : nofSamples;
        int next2 = idx2 < nextIndexes.length ? nextIndexes[idx2] : nofSamples;
        int nextPos;
        // On a tie, the next beam's boundary is taken first and this beam's follows on the next
        // pass with a zero-length step. The final step to nofSamples adds only if the flags end up
        // equal.
        if (next1 < next2) {
          nextPos = next1;
          ++idx1;
          masked1 = !masked1;
        } else {
          nextPos = next2;
          ++idx2;
          masked2 = !masked2;
        }
        if (masked1 == masked2 && pos != nextPos) {
          sum += (nextPos - pos) * sampleDistance;
        }
        pos = nextPos;
      }
      // The indexes are half open intervals thus no +1 in these calculations
    }
    return sum;
  }

  public static java.util.List<GeoPoint> footprintCorners(School school) {
    DetailedValues parameters = school.getSettings().parameterValues;
    // Rotation is in degrees. xUnit and yUnit are the rectangle's rotated axes.
    double rad = Math.toRadians(parameters.rotation);
    float cos = (float) Math.cos(rad);
    float sin = (float) Math.sin(rad);
    Vec2 xUnit = new Vec2(cos, sin);
    Vec2 yUnit = new Vec2(-sin, cos);
    Vec2 center = parameters.center.toVec2();
    Vec2 extent = parameters.extent.toVec2();
    // Corners in order −x−y, +x−y, +x+y, −x+y about the centre. For example, rotation 0, centre
    // (0,0) and extent (4,2) give (−2,−1), (2,−1), (2,1), (−2,1).
    Vec2 p1 = center.minus(xUnit.times(extent.x() / 2)).minus(yUnit.times(extent.y() / 2));
    Vec2 p2 = center.plus(xUnit.times(extent.x() / 2)).minus(yUnit.times(extent.y() / 2));
    Vec2 p3 = center.plus(xUnit.times(extent.x() / 2)).plus(yUnit.times(extent.y() / 2));
    Vec2 p4 = center.minus(xUnit.times(extent.x() / 2)).plus(yUnit.times(extent.y() / 2));
    GeoPoint geoCenter = parameters.position;
    // Each local offset is converted to a geographic point relative to the school's position.
    return List.of(Earth.getApproximateGeoPoint(geoCenter, new Point2D.Double(p1.x(), p1.y())),
                   Earth.getApproximateGeoPoint(geoCenter, new Point2D.Double(p2.x(), p2.y())),
                   Earth.getApproximateGeoPoint(geoCenter, new Point2D.Double(p3.x(), p3.y())),
                   Earth.getApproximateGeoPoint(geoCenter, new Point2D.Double(p4.x(), p4.y())));
  }

}
