/*
 * Static helpers that turn a school sample and its export row into display and geometric results.
 * They build an HTML tooltip table of the school's parameters, compute the four geographic corners
 * of its rotated bounding rectangle, and compute two per-ping measures of a beam mask set. The
 * first measure is area, summed over masked sample runs in each beam. The second is a masked
 * length that combines run lengths in the first mask with boundary terms between neighbouring
 * beams. The tooltip walks the same schema groups and bindings as the JSON export and flattens
 * nested values into dotted names. The mask measures read sample ranges and spacing from the
 * ping's channel data and take beam angles numbered from one.
 */
package no.torteno.prombe.lsss.engine.export;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.common.html.HtmlEscapers;

import java.awt.geom.Point2D;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.items.channel.ChannelData;
import no.torteno.korona.util.masking.BeamMask;
import no.torteno.prombe.sonar.beam.geometry.BeamAngles;
import no.torteno.prombe.lsss.engine.parameter.ExportGeometry;
import no.torteno.prombe.lsss.engine.parameter.ExportGroup;
import no.torteno.prombe.lsss.engine.parameter.ExportRow;
import no.torteno.prombe.lsss.engine.parameter.ExportSchema;
import no.torteno.prombe.lsss.engine.parameter.ExportValues;
import no.torteno.prombe.lsss.engine.parameter.PingExport;
import no.torteno.tools.Utils;
import no.torteno.tools.geo.Earth;
import no.torteno.tools.math.linalg.Vec2;
import no.torteno.tools.parameter.Unit;
import no.torteno.tools.range.IntRange;
import no.privenix.lsss.api.util.GeoPoint;

import org.jspecify.annotations.Nullable;

public final class SchoolGeometry {

    private SchoolGeometry() {
    }

    /**
     * Returns HTML for a tooltip. The all-pings section is always present. The per-ping section
     * appears only when index is non-null and the row has an entry for that ping.
     */
    public static String describe(PingSample sample, @Nullable PingIndex index, ExportSchema schema) {
        ExportRow row = sample.getExportRow();
        ExportGeometry geometry = row.geometry;
        PingExport pingExport = index != null ? row.perPing.get(index) : null;
        StringBuilder tooltip = new StringBuilder("<html><table cellpadding=0 cellspacing=0>");
        tooltip.append("<tr><td>All pings:</td></tr>");
        appendRows(tooltip, schema.getAllPingGroups(), geometry);
        if (pingExport != null) {
            tooltip.append("<tr><td style='margin-top: 5px;'>Per ping:</td></tr>");
            appendRows(tooltip, schema.getPerPingGroups(), pingExport);
        }
        tooltip.append("</table>");
        return tooltip.toString();
    }

    private static <C extends ExportValues> void appendRows(StringBuilder builder, List<? extends ExportGroup<C>> groups, C values) {
        groups.forEach(group -> {
            group.getBindings().forEach(binding -> {
                // Flat groups show the binding name alone; other groups prefix it with the group
                // name, as in "Group.Binding".
                String name = group.isFlat() ? binding.getName().displayName() : group.getName().displayName() + "." + binding.getName().displayName();
                JsonNode value = binding.toJson(values);
                // A value that is a JSON object becomes several rows, one per leaf.
                flatten(name, value).forEach((subName, subValue) -> {
                    appendRow(builder, subName, subValue, binding.getUnit());
                });
            });
        });
    }

    /**
     * Recursively expands object nodes into dotted keys in field order. For example,
     * {"a":1,"b":{"c":2}} under key "x" gives x.a=1 and x.b.c=2. Any non-object node, arrays
     * included, becomes a single entry through asText. An empty object gives an empty map, so it
     * adds no row.
     */
    private static Map<String, String> flatten(String key, JsonNode node) {
        if (node instanceof ObjectNode objectNode) {
            Map<String, String> results = new LinkedHashMap<>();
            objectNode.properties().forEach(entry -> {
                results.putAll(flatten(key + "." + entry.getKey(), entry.getValue()));
            });
            return results;
        } else {
            return Map.of(key, node.asText());
        }
    }

    private static void appendRow(StringBuilder builder, String name, String value, Unit unit) {
        String fullName = Utils.nameAndUnit(name, unit);

        builder.append("<tr>")
                .append("<td style='white-space: nowrap; margin-right: 10px;'>")
                .append(escapeHtml(fullName))
                .append("</td>")
                .append("<td align=right>")
                .append(escapeHtml(value))
                .append("</td>")
                .append("</tr>");
    }

    private static String escapeHtml(String text) {
        // Spaces become non-breaking so a cell does not wrap. The replacement is done after
        // escaping, so the inserted entity is not escaped a second time.
        return HtmlEscapers.htmlEscaper().escape(text).replace(" ", "&nbsp;");
    }

    /**
     * Builds a rectangle centred on geometry.center, with side size.x along the direction rotated
     * by angle degrees and side size.y along the perpendicular. Each corner is then converted to a
     * geographic point relative to geometry.origin. The corners go round the rectangle in the
     * order (-,-), (+,-), (+,+), (-,+). With angle 0, centre (0,0) and size (4,2), the local
     * corners are (-2,-1), (2,-1), (2,1), (-2,1).
     */
    public static List<GeoPoint> outline(PingSample sample) {
        ExportRow row = sample.getExportRow();
        ExportGeometry geometry = row.geometry;
        double degrees = geometry.angle;
        float cos = (float) Math.cos(Math.toRadians(degrees));
        float sin = (float) Math.sin(Math.toRadians(degrees));
        Vec2 xDir = new Vec2(cos, sin);
        // xDir rotated by +90 degrees, so the two axes stay perpendicular for any angle.
        Vec2 yDir = new Vec2(-sin, cos);
        Vec2 center = geometry.center.toVec2();
        Vec2 size = geometry.size.toVec2();
        Vec2 corner1 = center.minus(xDir.times(size.x() / 2)).minus(yDir.times(size.y() / 2));
        Vec2 corner2 = center.plus(xDir.times(size.x() / 2)).minus(yDir.times(size.y() / 2));
        Vec2 corner3 = center.plus(xDir.times(size.x() / 2)).plus(yDir.times(size.y() / 2));
        Vec2 corner4 = center.minus(xDir.times(size.x() / 2)).plus(yDir.times(size.y() / 2));
        GeoPoint origin = geometry.origin;
        return List.of(
                Earth.getApproximateGeoPoint(origin, new Point2D.Double(corner1.x(), corner1.y())),
                Earth.getApproximateGeoPoint(origin, new Point2D.Double(corner2.x(), corner2.y())),
                Earth.getApproximateGeoPoint(origin, new Point2D.Double(corner3.x(), corner3.y())),
                Earth.getApproximateGeoPoint(origin, new Point2D.Double(corner4.x(), corner4.y()))
        );
    }

    /**
     * Mask i is paired with channel i + 1 and with beam angle i + 1. Beams with no mask, an empty
     * mask or no channel data add nothing. The compact index array is read two entries at a time
     * as from/to pairs. Each pair adds an annular sector area (r2² − r1²)·θ/2, where θ is the beam
     * angle in radians. For example, ranges 10 and 12 with a 1° beam (0.01745 rad) give (144 −
     * 100)·0.01745/2 ≈ 0.384.
     */
    public static double maskArea(BeamAngles beamAngles, Ping ping, PingMaskSet mask) {
        double area = 0;
        @Nullable BeamMask[] masks = mask.getMasks();
        for (int i = 0; i < masks.length; i++) {
            BeamMask beamMask = masks[i];
            if (beamMask == null || beamMask.isEmpty()) {
                continue;
            }
            ChannelData channelData = ping.getChannelData(i + 1);
            if (channelData == null) {
                continue;
            }
            double angle = Math.toRadians(beamAngles.getAngle(i + 1));
            int[] indexes = beamMask.getCompactBeamMask().getIndexes();
            int k = 0;
            while (k < indexes.length) {
                int from = indexes[k++];
                int to = indexes[k++];
                double minRange = channelData.getSampleRange(from);
                double maxRange = channelData.getSampleRange(to);
                double beamArea = (maxRange * maxRange - minRange * minRange) * angle / 2;
                area += beamArea;
            }
        }
        return area;
    }

    /**
     * Returns 0 when the ping has no channel data. Otherwise one channel's sample distance and
     * sample count are used for every beam.
     */
    public static double maskedLength(BeamAngles beamAngles, Ping ping, PingMaskSet mask) {
        ChannelData channelData = ping.getNonNullChannelData();
        if (channelData == null) {
            return 0;
        }
        double distance = channelData.getSampleDistance();
        double length = 0;
        @Nullable BeamMask[] masks = mask.getMasks();
        BeamMask masterMask = masks[0];
        if (masterMask != null) {
            // The first mask's run sizes are summed and turned into a length: runs of 3 and 5
            // samples with distance 0.2 add 1.6.
            length += masterMask.getCompactBeamMask().stream().mapToInt(IntRange::getSize).sum() * distance;
        }
        for (int i = 0; i < masks.length; i++) {
            BeamMask beamMask = masks[i];
            BeamMask nextBeamMask = i + 1 < masks.length ? masks[i + 1] : null;
            // A missing mask is treated as having no boundaries, so the walk below sees that beam
            // as entirely outside.
            int[] indexes = beamMask != null ? beamMask.getCompactBeamMask().getIndexes() : Utils.EMPTY_INT_ARRAY;
            int[] nextIndexes = nextBeamMask != null ? nextBeamMask.getCompactBeamMask().getIndexes() : Utils.EMPTY_INT_ARRAY;

            double angle = Math.toRadians(beamAngles.getAngle(i + 1));
            // Each index in the compact array, not only run starts, adds the arc length
            // index·distance·θ at that radius.
            for (int beamStart : indexes) {
                double start = beamStart * distance;
                length += start * angle;
            }
            // walk the edges of this mask and the next one, counting stretches where both are equally inside or outside
            int maskPos = 0;
            int nextMaskPos = 0;
            boolean am1 = false;
            boolean am2 = false;
            int current = 0;
            int count = channelData.getCount();
            // Each step moves to the nearer boundary of the two masks and flips that mask's inside
            // flag; on a tie the next mask's boundary is taken first. The flag flips before the
            // test, so am1 == am2 afterwards means the masks differed over [current, next). Only
            // stretches covered by exactly one of the two masks are added. Runs [2,6) and [4,8)
            // add 4..2 and 8..6, which is 4·distance. Once both arrays are used up, next becomes
            // count and the loop ends.
            while (current < count) {
                int ai = maskPos < indexes.length ? indexes[maskPos] : count;
                int bi = nextMaskPos < nextIndexes.length ? nextIndexes[nextMaskPos] : count;
                int next;
                if (ai < bi) {
                    next = ai;
                    am1 = !am1;
                    ++maskPos;
                } else {
                    next = bi;
                    am2 = !am2;
                    ++nextMaskPos;
                }
                if (am1 == am2 && current != next) {
                    length += (next - current) * distance;
                }
                current = next;
            }
        }
        return length;
    }
}
