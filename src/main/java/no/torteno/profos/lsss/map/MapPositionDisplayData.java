package no.torteno.profos.lsss.map;

import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import no.torteno.app.view.PlotColors;
import no.torteno.lsss.modules.map.overlays.BaseMapOverlay;
import no.torteno.profos.data.Ping;
import no.torteno.profos.data.PingSelection;
import no.torteno.tools.geo.GeoTransform;
import no.torteno.tools.swing.GuiUtils;
import no.privenix.lsss.api.util.GeoPoint;

/**
 * The current PROFOS ping on the map: a marker at the vessel, a line to the transducer and the circle of the omni
 * ping's range around the transducer.
 */
final class MapPositionDisplayData extends BaseMapOverlay.TransformedDisplayData {
	/**
	 * Radius in pixels.
	 */
	private static final float MARKER_RADIUS = 4;

	private final Ellipse2D marker = new Ellipse2D.Double();
	private final Ellipse2D range = new Ellipse2D.Double();
	private final Line2D line;

	MapPositionDisplayData(MapPositionOverlay overlay, PingSelection dataSet, GeoPoint position, GeoPoint transducer) {
		super(overlay);
		GeoTransform transform = overlay.getMapModule().getGeoTransform();
		Point2D vessel = transform.geoToPix(position);
		Point2D origin = transform.geoToPix(transducer);
		GuiUtils.setCircle(marker, vessel, MARKER_RADIUS);
		line = new Line2D.Double(vessel, origin);
		// dataSet.first() is not checked here. MapPositionOverlay rejects a null first ping before
		// constructing this.
		Ping ping = dataSet.first();
		// The ping radius in metres is converted to pixels. A 200 m radius at 0.5 pixels per metre
		// gives 100 pixels.
		GuiUtils.setCircle(range, origin, ping.getRadius() * overlay.getMapModule().getPixelsPerMeter());
	}

	@Override
	protected void transformedDraw(Graphics2D g) {
		g.setColor(PlotColors.orange);
		g.setStroke(GuiUtils.STROKE_1);
		g.draw(range);
		g.draw(line);
		g.setStroke(PlotColors.thickStroke);
		g.draw(marker);
	}

	@Override
	public boolean intersects(Rectangle2D region) {
		// Hit testing uses only the vessel marker, not the line or the range circle.
		return marker.intersects(region);
	}
}
