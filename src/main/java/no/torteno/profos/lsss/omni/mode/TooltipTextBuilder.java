/*
 * Builds the table tooltip text for a cursor point on the vertical chart. It shows the world
 * position, range and depth, then the beam, sample and value of the grid cell under the cursor. It
 * also shows the nearest target vertex, the school found at that cell, and the size of the
 * module's selection rectangle when one is set. Each value starts as null and is filled only when
 * its source is found, so a cursor off the grid or off a school leaves those rows without values.
 */
package no.torteno.profos.lsss.omni.mode;

import static java.lang.Math.abs;
import static no.torteno.profos.schools.view.SchoolActions.formatSchoolIndex;
import static no.torteno.tools.Utils.format;
import static no.torteno.tools.Utils.getPrecisionString;
import static no.torteno.tools.Utils.hypot;

import java.awt.Point;
import java.awt.geom.Point2D;

import no.torteno.profos.data.Waypoint;
import no.torteno.profos.sonar.data.Cell;
import no.torteno.profos.data.Ping;
import no.torteno.beam.transform.PolarGrid;
import no.torteno.profos.schools.view.SchoolActions;
import no.torteno.profos.schools.model.School;
import no.torteno.tools.swing.TableToolTipBuilder;

import org.jspecify.annotations.Nullable;

final class TooltipTextBuilder {

  private final SchoolModule module;

  TooltipTextBuilder(final SchoolModule module) {
    this.module = module;
  }

  @Nullable String buildTooltip(final Point cursor) {
    final var viewer = module.getViewer();

    // Without a coordinator no tooltip is built at all, and null is returned before any coordinate
    // conversion.
    if (viewer.getCoordinator() == null) {
      return null;
    }

    String beam = null;
    String sample = null;
    String value = null;
    String schoolNumber = null;
    String schoolId = null;
    String vertex = null;
    String ping = null;

    final Ping displayPing = viewer.getCurrentFrame();
    final Point2D displayPos = viewer.pixelToWorld(cursor);
    // "Range" is the straight-line distance from the origin in world units, while "Horizontal" is
    // just |x|. For example, position (3, -4) gives a range of 5.0 and a horizontal of 3.0.
    final double horizontal = hypot(displayPos.getX(), displayPos.getY());
    final double horizontalUnsigned = abs(displayPos.getX());
    final double depth = viewer.pixelToDepth(displayPos);
    final PolarGrid converter = viewer.getGeoConverter();

    School school = null;

    // Grid lookups need both a displayed ping and a polar converter. A point outside the grid
    // gives a null cell and leaves beam, sample, value and school unset.
    if (displayPing != null && converter != null) {
      final Cell gridPosition = converter.toCell(displayPos);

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

      // The ping count is the number of pings for which the school has a mask entry.
      ping = Integer.toString(school.getMask().getMasks().keySet().size());
    }

    final Waypoint vertexPoint = SchoolActions.findNearestVertex(cursor, viewer);
    if (vertexPoint != null) {
      vertex = vertexPoint.getName() + " (" + vertexPoint.getIndex() + ")";
    }

    final var builder = new TableToolTipBuilder();

    {
      final var bounds = module.getBounds();
      if (bounds != null) {
        final float scale = module.getViewer().getWorldPerPixelScale();
        // The bounds are scaled by world units per pixel. For example, 200 by 100 at scale 0.05
        // gives 10 by 5 m and a diagonal of about 11.18 m.
        final double widthM = bounds.getWidth() * scale, heightM = bounds.getHeight() * scale;
        final var precision = getPrecisionString(scale);

        builder.addLine("Selection rectangle:")
          .addRow(" - Left/Right [m]", format(precision, widthM))
          .addRow(" - Up/Down [m]", format(precision, heightM))
          .addRow(" - Diagonal [m]", format(precision, hypot(widthM, heightM)))
          .addVerticalSpace();
      }
    }

    // Rows whose value stayed null are still passed to the builder, with null as the value.
    return builder
      .addRow("Range", format("%.1f", horizontal))
      .addRow("Horizontal", format("%.1f", horizontalUnsigned))
      .addRow("Depth", format("%.1f", depth))
      .addRow("Beam", beam)
      .addRow("Sample", sample)
      .addRow(module.getData().getLayers().getSampleType().getValue().toString(), value)
      .addRow("Target", vertex)
      .addRow("School id", schoolNumber)
      .addRow("School matching id", schoolId)
      .addRow("School ping count", ping)
      .build();
  }
}
