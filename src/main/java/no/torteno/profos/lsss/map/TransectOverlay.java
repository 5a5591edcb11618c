/*
 * Draws one arrow per school on the map, from the school's centre position at its first ping to
 * its centre position at its last ping, red when unselected and green when selected. onEnable ties
 * recomputation to map area, school and selection changes. recomputeDisplayData splits the schools
 * into two sets, builds a path for each with buildPath, and hands both paths to
 * TransectDisplayData. Both buildPath calls share one counter, so the stroke choice depends on the
 * total number of arrows drawn.
 */
package no.torteno.profos.lsss.map;

import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import no.torteno.profos.data.SonarFile;
import no.torteno.aspects.PerPingAspects;
import no.torteno.school.bounding.BoxOutput;
import no.torteno.school.depth.CenterOutput;
import no.torteno.profos.ProfosPlugin;
import no.torteno.profos.schools.model.School;
import no.torteno.profos.schools.model.SchoolManager;
import no.torteno.lsss.modules.ModuleInfo;
import no.torteno.lsss.modules.OverlayDisplayData;
import no.torteno.lsss.modules.map.MapModule;
import no.torteno.lsss.modules.map.overlays.BaseMapOverlay;
import no.torteno.tools.Utils;
import no.torteno.tools.geo.GeoTransform;
import no.torteno.tools.listening.ListenerRegistry;
import no.privenix.lsss.api.util.GeoPoint;

import org.jspecify.annotations.Nullable;

public final class TransectOverlay extends BaseMapOverlay {
	private final SchoolManager dataModel;

	public TransectOverlay(ModuleInfo<ProfosPlugin> m, MapModule module) {
		super(m, module);
		dataModel = m.plugin().getService().getOmniProcessor();
	}

	@Override
	protected void onEnable(ListenerRegistry lrb) {
		lrb.add(createRecomputeListener(), List.of(
				getMapModule().getGeographicalAreaChangeManager(),
				dataModel.getChanges(),
				dataModel.getSelection().getChanges()));
	}

	@Override
	protected @Nullable OverlayDisplayData recomputeDisplayData() {
		// A copy is taken so that removeAll leaves the manager's own school collection untouched.
		Set<School> unselectedSchools = new HashSet<>(dataModel.getSchools());
		Set<School> selectedSchools = dataModel.getSelection().getSelectedSchools();
		unselectedSchools.removeAll(selectedSchools);
		// The counter adds up over the two calls in turn; a total of zero means no arrow is
		// visible, and null is returned.
		AtomicInteger switchToThinCounter = new AtomicInteger();

		Path2D unselectedPath = buildPath(unselectedSchools, switchToThinCounter);
		Path2D selectedPath = buildPath(selectedSchools, switchToThinCounter);
		if (switchToThinCounter.get() == 0) {
			return null;
		}

		// For example, 600 unselected and 500 selected arrows total 1100, so thickStroke is false
		// and both paths use the thin stroke.
		return new TransectDisplayData(this, unselectedPath, selectedPath, switchToThinCounter.get() < 1000);
	}

	private Path2D buildPath(Set<School> schools, AtomicInteger counter) {
		// Each school adds five points (moveTo and lineTo for the shaft, then moveTo and two
		// lineTo calls for the head), which gives an initial capacity of 5 per school.
		Path2D path = new Path2D.Float(Path2D.WIND_NON_ZERO, 5 * schools.size());
		final GeoTransform geoTransform = getMapModule().getGeoTransform();
		final Rectangle2D localPixelBox = getMapModule().getGeoRect();
		for (School school : schools) {
			// Schools whose bounding box misses the map's geo rectangle are skipped and are not
			// counted.
			if (!school.getAspect(BoxOutput.class).getBox().intersects(localPixelBox)) {
				continue;
			}
			NavigableMap<SonarFile, PerPingAspects> aspects = school.getAspects().getPerPingAspects();
			// At least two ping entries are needed so that the first and last give separate
			// endpoints.
			if (aspects.size() <= 1) {
				continue;
			}
			Map.Entry<SonarFile, PerPingAspects> startEntry = aspects.firstEntry();
			Map.Entry<SonarFile, PerPingAspects> endEntry = aspects.lastEntry();

			GeoPoint startPoint = endpointOf(startEntry);
			GeoPoint endPoint = endpointOf(endEntry);

			Point2D start = geoTransform.geoToPix(startPoint);
			Point2D end = geoTransform.geoToPix(endPoint);
			path.moveTo(start.getX(), start.getY());
			path.lineTo(end.getX(), end.getY());

			// Arrow head at the end point, two strokes at 45 degrees to the line
			double dx = start.getX() - end.getX();
			// (dx, dy) points from the end back toward the start.
			double dy = start.getY() - end.getY();
			// (dx+dy, dy-dx) and (dx-dy, dy+dx) have equal length, so dividing 20 by that length
			// makes both head strokes 20 pixels long. For example, start (0,0) and end (100,0)
			// give dx=-100, dy=0 and a scale of about 0.1414, so the strokes run from (85.86,
			// 14.14) and (85.86, -14.14) to the end point.
			double scale = 20 / Utils.hypot(dx + dy, dy - dx);
			path.moveTo(end.getX() + scale * (dx + dy), end.getY() + scale * (dy - dx));
			path.lineTo(end.getX(), end.getY());
			path.lineTo(end.getX() + scale * (dx - dy), end.getY() + scale * (dy + dx));

			counter.incrementAndGet();
		}
		return path;
	}

	private static GeoPoint endpointOf(Map.Entry<SonarFile, PerPingAspects> entry) {
		// An endpoint is the CenterOutput position recorded for that ping.
		return entry.getValue().getAspectOfType(CenterOutput.class).getPosition();
	}
}
