package no.torteno.profos.lsss.omni.mode;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import no.torteno.beam.transform.PolarGrid;
import no.torteno.overlay.AbstractView2D;
import no.torteno.profos.data.Ping;
import no.torteno.profos.data.SonarFile;
import no.torteno.profos.data.Waypoint;
import no.torteno.profos.schools.model.School;
import no.torteno.profos.schools.model.SchoolManager;
import no.torteno.profos.sonar.data.Cell;
import no.torteno.school.ui.EditContext;
import no.torteno.school.ui.RectangleSelectTool;
import no.torteno.sonar.data.mask.BeamMaskSet;

/**
 * Selects, in the vertical chart, the schools with a cell of the current ping inside the dragged rectangle (with
 * that ping) and the ping's target if it lies inside.
 */
final class SelectTool extends RectangleSelectTool {

	SelectTool(EditContext context) {
		super(context);
	}

	@Override
	protected void selectInside(SchoolManager model, AbstractView2D view, Ping ping, Rectangle2D rect, boolean toggle) {
		PolarGrid grid = view.getGeoConverter();
		List<School> schools = new ArrayList<>();
		Map<School, Set<SonarFile>> pings = new HashMap<>();
		for (School school : model.getSchools()) {
			BeamMaskSet mask = school.getMask().getMask(ping.getId());
			// Without a geo converter no school is selected; a matching school is selected with
			// the current ping only.
			if (grid != null && mask != null && anyCellInside(mask, grid, view, rect)) {
				schools.add(school);
				pings.put(school, Set.of(ping.getId()));
			}
		}
		List<Waypoint> targets = new ArrayList<>();
		Waypoint target = ping.getExtra();
		// The target is mapped from position to world to pixel coordinates before it is tested
		// against the rectangle.
		if (target != null && rect.contains(view.worldToPixel(view.positionToPixel(target)))) {
			targets.add(target);
		}
		// toggle is passed on unchanged.
		applySelection(schools, targets, pings, toggle);
	}

	private static boolean anyCellInside(BeamMaskSet mask, PolarGrid grid, AbstractView2D view, Rectangle2D rect) {
		boolean[] found = {false};
		// Every cell is visited; the one-element array lets the lambda set the flag.
		mask.forEachCell((beam, sample) -> found[0] |= rect.contains(view.worldToPixel(grid.cellCenter(new Cell(beam, sample)))));
		return found[0];
	}
}
