/*
 * Draws one path per school on the map and answers hit tests against those paths for its owning
 * overlay. Each path is colored by its relation to the owner's school model: red for the selected
 * school, a highlight color for other schools the model holds, and the school's own color
 * otherwise. A hit test also stores the hit school in the owner's selected field, so that field
 * reflects the most recent test.
 */
package no.torteno.promus.lsss.overlay;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import no.torteno.lsss.modules.map.overlays.BaseMapOverlay;
import no.torteno.promus.lsss.growth.School;
import no.torteno.promus.lsss.school.ui.PromusSchoolAnalysisModule;
import no.torteno.tools.swing.GuiUtils;

final class PingLinesDisplayData extends BaseMapOverlay.TransformedDisplayData {

  /**
   * Paths to draw, in drawing order, so later entries paint over earlier ones where they overlap.
   */
  private final List<PingLine> entries;

  final SchoolSelectionMapOverlay owner;

  PingLinesDisplayData(
      SchoolSelectionMapOverlay owner,
      List entries) {
    super(owner);
    this.owner = owner;
    this.entries = entries;
  }

  @Override
  public void transformedDraw(Graphics2D g2d) {
    School currentSchool = owner.schoolModel.getSelectedSchool();
    Set<School> allSchools = owner.schoolModel.getSchools();

    g2d.setStroke(GuiUtils.STROKE_2);
    for (PingLine pl : entries) {
      // Checked in order, so the current school wins over membership in the set. A null selection
      // never matches, because equals returns false for null.
      if (pl.ping().equals(currentSchool)) {
        g2d.setColor(Color.RED);
      } else if (allSchools.contains(pl.ping())) {
        g2d.setColor(PromusSchoolAnalysisModule.HIGHLIGHT_COLOR);
      } else {
        g2d.setColor(PromusSchoolAnalysisModule.colorOf(pl.ping()));
      }

      g2d.draw(pl.path());
    }
  }

  @Override
  public boolean intersects(Rectangle2D rect) {
    // Among the paths touching the rectangle, the one with the smallest bounding-box area wins, so
    // a small path inside a large one can still be picked: bounds of 10×20 (200) lose to 5×5 (25).
    // With no hit, selected is reset to null.
    this.owner.selected = entries.stream()
        .filter(pl -> GuiUtils.intersects(pl.path(), rect))
        .min(Comparator.comparingDouble(pl -> {
          Rectangle bounds = pl.path().getBounds();
          return bounds.getWidth() * bounds.getHeight();
        }))
        .map(PingLine::ping)
        .orElse(null);

    return this.owner.selected != null;
  }
}
