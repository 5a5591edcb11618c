package no.torteno.lsss.modules.map.overlays;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import no.privenix.lsss.api.util.GeoPoint;
import no.privenix.lsss.api.util.LineStripBuilder;
import no.torteno.korona.data.datamanager.DataFile;
import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.lsss.modules.map.MapModule;
import no.torteno.tools.geo.GeoTransform;

import org.jspecify.annotations.Nullable;

/**
 * The track of a data set in the pixels of the map as it is now: the positions of its pings, a pixel apart
 * at least, in strips that break between files and where positions are missing.
 */
public final class SurveyLineBuilder {

	private final List<PingIndex> pings = new ArrayList<>();
	private final List<Point2D> points = new ArrayList<>();
	private final List<Boolean> stripStarts = new ArrayList<>();

	public SurveyLineBuilder(MapModule map, DataFileSet data) {
		GeoTransform transform = map.getGeoTransform();
		for (DataFile file : data.getDataFiles()) {
			Point2D last = null;
			for (PingIndex ping : file.getPingIndices()) {
				GeoPoint pos = ping.getGeographicalPosition();
				if (pos == null) {
					last = null;
					continue;
				}
				Point2D p = transform.geoToPix(pos);
				if (last != null && last.distance(p) < 1)
					continue;
				pings.add(ping);
				points.add(p);
				stripStarts.add(last == null);
				last = p;
			}
		}
	}

	public boolean isEmpty() {
		return points.isEmpty();
	}

	/** Passes the track to {@code builder}. */
	public void buildPath(LineStripBuilder builder) {
		buildCompositePath(ping -> builder);
	}

	/**
	 * Passes each part of the track to the builder that {@code builders} chooses for its first ping; a strip
	 * ends where the builder changes, and the next one starts at the point where it ended.
	 */
	public void buildCompositePath(Function<PingIndex, LineStripBuilder> builders) {
		LineStripBuilder current = null;
		for (int i = 0; i < points.size(); i++) {
			LineStripBuilder chosen = builders.apply(pings.get(i));
			Point2D p = points.get(i);
			if (current != null && (stripStarts.get(i) || chosen != current)) {
				if (!stripStarts.get(i))
					current.addPoint(p.getX(), p.getY());
				current.endLineStrip();
				if (!stripStarts.get(i)) {
					Point2D previous = points.get(i - 1);
					chosen.addPoint(previous.getX(), previous.getY());
				}
			}
			chosen.addPoint(p.getX(), p.getY());
			current = chosen;
		}
		if (current != null)
			current.endLineStrip();
	}

	/** The ping whose position is nearest to {@code point} [pixels]; null if the track is empty. */
	public @Nullable PingIndex getClosestPingIndex(Point2D point) {
		PingIndex closest = null;
		double best = Double.MAX_VALUE;
		for (int i = 0; i < points.size(); i++) {
			double d = points.get(i).distanceSq(point);
			if (d < best) {
				best = d;
				closest = pings.get(i);
			}
		}
		return closest;
	}
}
