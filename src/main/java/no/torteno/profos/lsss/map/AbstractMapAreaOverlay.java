/*
 * Outlines school bounding boxes on the map, green for selected schools and red for the rest, and
 * labels each box with its school number in its top-right corner. The two permitted subclasses
 * differ only in which processor supplies the schools and in the stroke, and the constructor picks
 * both. onEnable ties recomputation to map area, school list, school update and selection changes.
 * recomputeDisplayData turns the visible boxes into pixel rectangles and labels and passes them to
 * AreaDisplayData.
 */
package no.torteno.profos.lsss.map;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Stroke;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import no.torteno.app.view.PlotColors;
import no.torteno.school.bounding.BoxOutput;
import no.torteno.profos.ProfosPlugin;
import no.torteno.profos.schools.model.School;
import no.torteno.profos.schools.model.SchoolManager;
import no.torteno.profos2.ProfosModule;
import no.torteno.lsss.modules.ModuleInfo;
import no.torteno.lsss.modules.OverlayDisplayData;
import no.torteno.lsss.modules.map.MapModule;
import no.torteno.lsss.modules.map.overlays.BaseMapOverlay;
import no.torteno.tools.geo.GeoTransform;
import no.torteno.tools.listening.ListenerRegistry;
import no.torteno.tools.swing.GuiText;
import no.torteno.tools.swing.GuiUtils;

import org.jspecify.annotations.Nullable;

public sealed abstract class AbstractMapAreaOverlay extends BaseMapOverlay
		permits SolidMapAreaOverlay, DashedMapAreaOverlay {
	private final SchoolManager dataModel;
	/**
	 * Read by AreaDisplayData when the number of drawn boxes allows the wider stroke.
	 */
	final Stroke stroke;

	AbstractMapAreaOverlay(ModuleInfo<ProfosPlugin> m, MapModule module) {
		super(m, module);

		ProfosModule profos = m.plugin().getService();

		// The runtime class is already fixed while the super constructor runs, so this test picks
		// SolidMapAreaOverlay's settings; the sealed hierarchy leaves DashedMapAreaOverlay as the
		// only other case.
		if (this instanceof SolidMapAreaOverlay) {
			dataModel = profos.getOmniProcessor();
			stroke = GuiUtils.STROKE_2;
		} else {
			dataModel = profos.getVerticalProcessor();
			// A dashed stroke two pixels wide: 3 units drawn, 6 skipped, repeating from offset 0.
			stroke = new BasicStroke(2, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10, new float[] { 3, 6 }, 0);
		}
	}

	@Override
	protected void onEnable(ListenerRegistry lrb) {
		lrb.add(createRecomputeListener(),
				List.of(getMapModule().getGeographicalAreaChangeManager(),
						dataModel.getChanges(),
						dataModel.getSchoolUpdates(),
						dataModel.getSelection().getChanges()));
	}

	@Override
	protected @Nullable OverlayDisplayData recomputeDisplayData() {
		Set<School> selectedSchools = dataModel.getSelection().getSelectedSchools();
		Path2D.Float unselectedPath = new Path2D.Float();
		Path2D.Float selectedPath = new Path2D.Float();

		int switchToThinCounter = 0;
		List<GuiText> labels = new ArrayList<>();
		final GeoTransform geoTransform = getMapModule().getGeoTransform();
		final Rectangle2D localPixelBox = getMapModule().getGeoRect();

		for (School school : dataModel.getSchools()) {
			BoxOutput boxOutput = school.getAspect(BoxOutput.class);
			// Boxes that do not intersect the module's geo rectangle are skipped and are not
			// counted.
			if (!boxOutput.getBox().intersects(localPixelBox)) {
				continue;
			}

			Path2D.Float path;
			Color labelColor;
			if (selectedSchools.contains(school)) {
				path = selectedPath;
				labelColor = PlotColors.green;
			} else {
				path = unselectedPath;
				labelColor = PlotColors.red;
			}
			Rectangle2D transformedBox = geoTransform.geoToPix(boxOutput.getBox());
			path.append(transformedBox, false);
			// The label is aligned right and top, one pixel inside the box's right and top edges.
			labels.add(new GuiText(
					Integer.toString(school.getNumber()),
					labelColor,
					(float) transformedBox.getMaxX() - 1,
					(float) transformedBox.getMinY() + 1,
					GuiText.HorizontalAlignment.RIGHT,
					GuiText.VerticalAlignment.TOP,
					null));

			switchToThinCounter++;
		}

		// With no visible school, null is returned instead of empty paths.
		if (switchToThinCounter == 0) {
			return null;
		}

		// Fewer than 1000 boxes keeps the overlay's own stroke; at 1000 or more, AreaDisplayData
		// falls back to GuiUtils.STROKE_1.
		return new AreaDisplayData(this, unselectedPath, selectedPath, labels, switchToThinCounter < 1000);
	}
}
