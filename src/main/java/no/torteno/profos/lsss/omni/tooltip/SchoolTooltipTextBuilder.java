/*
 * Builds the tooltip for a cursor point on the omni scene. It shows position rows, the grid cell
 * and value under the cursor, the nearest target and the school at that cell. A nested table
 * compares aspects over the whole school with those for the displayed ping. Values start as null
 * and are set only when their source exists. When no school is under the cursor, the header cells
 * of the nested table get the unavailable class. The selection rectangle rows come first whenever
 * the module has view bounds.
 */
package no.torteno.profos.lsss.omni.tooltip;

import static no.torteno.profos.schools.view.SchoolActions.formatSchoolIndex;
import static no.torteno.tools.Utils.format;
import static no.torteno.tools.Utils.getPrecisionString;
import static no.torteno.tools.Utils.hypot;

import java.awt.Point;
import java.awt.geom.Point2D;

import no.torteno.profos.data.Waypoint;
import no.torteno.profos.sonar.data.Cell;
import no.torteno.profos.data.Ping;
import no.torteno.profos.schools.view.SchoolActions;
import no.torteno.profos.schools.model.School;
import no.torteno.aspects.area.AreaPerPingAspect;
import no.torteno.aspects.area.MeanAreaAspect;
import no.torteno.school.depth.CenterOutput;
import no.torteno.school.depth.DepthMeanOutput;
import no.torteno.school.meansv.DepthWeightedSvStep;
import no.torteno.school.meansv.MeanSvStep;
import no.torteno.tools.swing.TableToolTipBuilder;

import org.jspecify.annotations.Nullable;

final class SchoolTooltipTextBuilder {

  private final OmniViewModule module;

  SchoolTooltipTextBuilder(final OmniViewModule module) {
    this.module = module;
  }

  @Nullable String buildTooltip(final Point cursor) {
    final var scene = module.getScene();

    if (scene.getCoordinator() == null) {
      return null;
    }

    String range = null;
    String beam = null;
    String sample = null;
    String value = null;
    String schoolNumber = null;
    String schoolId = null;
    String vertex = null;
    String areaPerSchool = null;
    String ping = null;
    String meanSvPerPing = null;
    String meanSvPerSchool = null;
    String areaPerPing = null;
    String depthPerSchool = null;
    String depthPerPing = null;
    String tdOpen = null;

    final Ping displayPing = scene.getCurrentFrame();
    final Point2D displayPos = scene.pixelToWorld(cursor);
    final double horizontal = hypot(displayPos.getX(), displayPos.getY());
    final double depth = scene.pixelToDepth(displayPos);

    School school = null;

    if (displayPing != null) {
      // Range is the world distance divided by the ping's range scale. For example, position (6,
      // 8) with range scale 2 gives 10 / 2, shown as "5.0".
      range = format("%.1f", horizontal / displayPing.getRangeScale());
      // The cell comes from the scene's own lookup at the pixel, with no separate converter check.
      final Cell gridPosition = scene.getEntryAt(cursor);

      if (gridPosition != null) {
        final float val = displayPing.getGrid().getValues().valueAtPoint(gridPosition);
        final int beamNo = gridPosition.sector();
        final int sampleNo = gridPosition.range();
        school = module.getModel().findSchoolAt(displayPing.getId(), gridPosition);

        beam = String.valueOf(beamNo);
        sample = String.valueOf(sampleNo);
        value = format("%.1f", val);
      }
    }

    if (school != null) {
      schoolNumber = Integer.toString(school.getNumber());
      schoolId = formatSchoolIndex(school);

      // Per-school values are the school's mean Sv, mean area and mean depth aspects.
      meanSvPerSchool = format("%.1f", school.getAspect(MeanSvStep.class).getMeanSv());
      areaPerSchool = format("%.1f", school.getAspect(MeanAreaAspect.class).getMean());
      depthPerSchool = format("%.1f", school.getAspect(DepthMeanOutput.class).getMean());

      // The number of pings that hold a mask entry for this school.
      ping = Integer.toString(school.getMask().getMasks().keySet().size());

      // A school is only found inside the displayPing check above, so displayPing is non-null
      // here. The per-ping values stay null when the school has no aspect entry for this ping.
      final var perPing = school.getAspectValue(displayPing.getId());
      if (perPing != null) {
        // The per-ping mean comes from the depth-weighted Sv aspect, while the per-school mean
        // comes from MeanSvStep.
        meanSvPerPing = format("%.1f",
            perPing.getAspectOfType(DepthWeightedSvStep.class).getWeightedSv());
        areaPerPing = format("%.1f",
            perPing.getAspectOfType(AreaPerPingAspect.class).getArea());
        depthPerPing = format("%.1f",
            perPing.getAspectOfType(CenterOutput.class).getDepth());
      }
    }

    final Waypoint vertexPoint = SchoolActions.findNearestVertex(cursor, scene);
    if (vertexPoint != null) {
      vertex = vertexPoint.getName() + " (" + vertexPoint.getIndex() + ")";
    }

    // This opening tag is used for the header cells of the aspect table only, so the header is
    // marked unavailable whenever the cursor is off a school.
    tdOpen = school != null ? "<td>" : "<td class=unavailable>";

    final var builder = new TableToolTipBuilder();

    {
      final var bounds = module.getViewBounds();
      if (bounds != null) {
        final float scale = module.getScene().getWorldPerPixelScale();
        // For example, bounds of 200 by 100 at scale 0.05 give 10 by 5 m and a diagonal of about
        // 11.18 m.
        final double widthM = bounds.getWidth() * scale, heightM = bounds.getHeight() * scale;
        final var precision = getPrecisionString(scale);

        builder.addLine("Selection rectangle:")
            .addRow(" - Left/Right [m]", format(precision, widthM))
            .addRow(" - Up/Down [m]", format(precision, heightM))
            .addRow(" - Diagonal [m]", format(precision, hypot(widthM, heightM)))
            .addVerticalSpace();
      }
    }

    // Basic items.
    builder.addRow("Range", range)
        .addRow("Horizontal", format("%.1f", horizontal))
        .addRow("Depth", format("%.1f", depth))
        .addRow("Beam", beam)
        .addRow("Sample", sample)
        .addRow(module.getData().getLayers().getSampleType().getValue().toString(), value)
        .addRow("Target", vertex)
        .addRow("School id", schoolNumber)
        .addRow("School matching id", schoolId)
        .addRow("School ping count", ping);

    // The aspect table is inserted as raw HTML. A row spanning two columns holds a bordered
    // three-column table, with one row per aspect giving the per-school value and then the
    // per-ping value.
    return builder
        // School aspects

        .addHtml("<tr><td colspan=2><table border=1>")
        .addHtml("<tr>" + tdOpen + "Parameter</td>" + tdOpen + "Per school</td>" + tdOpen + "Per ping</td></tr>")
        .addRow("Mean value", meanSvPerSchool, meanSvPerPing)
        .addRow("Area", areaPerSchool, areaPerPing)
        .addRow("Depth", depthPerSchool, depthPerPing)
        .addHtml("</table></td></tr>")
        .build();

  }
}
