/*
 * Shows a north-up Mercator map of one of three areas: the zoomed area if there is one, else the
 * settings' bounding box of the data with a margin, else a fixed default. getGeoRect widens that
 * area to the view's shape. The transform, the pixel conversions, the grid and the scale are all
 * worked out from getGeoRect on each call, so they follow resizes without any stored state. The
 * wheel and the popup menu change the area through setArea, which notifies the area listeners. A
 * Ctrl drag only reports a selection to the map settings and leaves the area as it is.
 */
package no.torteno.lsss.modules.map;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JPopupMenu;

import no.privenix.lsss.api.util.GeoPoint;
import no.torteno.lsss.framework.MapSelection;
import no.torteno.lsss.modules.ModuleInfo;
import no.torteno.lsss.modules.OverlayHostModule;
import no.torteno.tools.geo.Earth;
import no.torteno.tools.geo.GeoTransform;
import no.torteno.tools.listening.ChangeManager;
import no.torteno.tools.listening.ListenerRegistry;
import no.torteno.tools.misc.SelectionAction;
import no.torteno.tools.swing.ViewHolder;

import org.jspecify.annotations.Nullable;

/**
 * The map: a north-up Mercator view of the area of the data, with the overlays that plugins register on it
 * drawn over a grid of latitudes and longitudes. The wheel zooms; a drag with Ctrl selects an area.
 */
public final class MapModule extends OverlayHostModule {

	/**
	 * Longitude 0 to 10 and latitude 55 to 65, used only while the settings have no bounding box.
	 */
	private static final Rectangle2D DEFAULT_AREA = new Rectangle2D.Double(0, 55, 10, 10);

	private final ViewHolder<HostView> viewHolder = new ViewHolder<>(() -> new MapView(this));
	/**
	 * Null while the map follows the data. It is read once into a local where it is tested, since
	 * setArea may change it from another thread between the test and the use.
	 */
	private volatile @Nullable Rectangle2D zoomedArea;

	public MapModule(ModuleInfo<?> info) {
		super(info);
	}

	@Override
	public ViewHolder<HostView> getViewHolder() {
		return viewHolder;
	}

	@Override
	protected void onEnable(ListenerRegistry registry) {
		// A new bounding box moves the view only while it follows the data; a zoomed view ignores
		// it.
		registry.add(getInterpretationSettings().getMapSettings().getBoundingBoxChangeManager(), () -> {
			if (zoomedArea == null)
				getAreaChanges().notifyListeners();
		});
		registry.add(getAreaChanges(), this::repaint);
	}

	/** Tells when the area shown or the size of the map changes. */
	public ChangeManager getGeographicalAreaChangeManager() {
		return getAreaChanges();
	}

	/** The area shown [degrees: longitude as x, latitude as y], widened to the shape of the view. */
	public Rectangle2D getGeoRect() {
		Rectangle2D area = zoomedArea;
		if (area == null)
			area = dataArea();
		// At least 1, so that a view not yet laid out causes no division by zero.
		double width = Math.max(1, getWidth());
		double height = Math.max(1, getHeight());
		double top = mercatorY(area.getMaxY());
		double bottom = mercatorY(area.getMinY());
		// Degrees per pixel: the larger of the longitude span and the Mercator span, each divided
		// by its side, so the whole area fits and the other direction is widened around the
		// centre. Example: 0 to 10°E and 55 to 65°N in 400x400 pixels gives Mercator ordinates of
		// about 66.1 to 86.3, a span of 20.2. The scale is then 0.0505, so the width grows to
		// about 20.2° of longitude while the latitudes stay.
		double scale = Math.max(area.getWidth() / width, (top - bottom) / height);
		double cx = area.getCenterX();
		double cy = (top + bottom) / 2;
		double north = latitude(cy + scale * height / 2);
		double south = latitude(cy - scale * height / 2);
		return new Rectangle2D.Double(cx - scale * width / 2, south, scale * width, north - south);
	}

	private Rectangle2D dataArea() {
		Rectangle2D box = getInterpretationSettings().getMapSettings().getBoundingBox();
		if (box == null)
			return DEFAULT_AREA;
		// The margin is 5% of the larger side, at least 0.01°. Example: a 2° by 1° box gets 0.1°
		// on each side and becomes 2.2° by 1.2°.
		double margin = Math.max(0.01, 0.05 * Math.max(box.getWidth(), box.getHeight()));
		return new Rectangle2D.Double(box.getX() - margin, box.getY() - margin, box.getWidth() + 2 * margin,
				box.getHeight() + 2 * margin);
	}

	public GeoTransform getGeoTransform() {
		return new GeoTransform(getGeoRect(), getBounds());
	}

	public Rectangle getBounds() {
		return new Rectangle(0, 0, getWidth(), getHeight());
	}

	public GeoPoint getGeoCenter() {
		Rectangle2D r = getGeoRect();
		return new GeoPoint(r.getCenterX(), r.getCenterY());
	}

	/** The height of the area shown [degrees of latitude]. */
	public double getLatitudeExtent() {
		return getGeoRect().getHeight();
	}

	/** How many pixels a meter takes at the centre of the map. */
	public double getPixelsPerMeter() {
		Rectangle2D r = getGeoRect();
		double metersAcross = Earth.getMetersPerGeoDegree(getGeoCenter()).getLongitude() * r.getWidth();
		// Metres per degree of longitude at the centre, times the width in degrees; a width of 0
		// or less gives 0 instead of a division.
		return metersAcross <= 0 ? 0 : getWidth() / metersAcross;
	}

	/** From (longitude, Mercator ordinate) to pixels. */
	@Override
	public AffineTransform getTransform() {
		Rectangle2D r = getGeoRect();
		double top = mercatorY(r.getMaxY());
		double bottom = mercatorY(r.getMinY());
		// The height divided by bottom minus top is negative, so Mercator ordinates grow upward on
		// screen. The translation is applied first, which puts the west edge at x 0 and the north
		// edge at y 0.
		AffineTransform t = AffineTransform.getScaleInstance(getWidth() / r.getWidth(), getHeight() / (bottom - top));
		t.translate(-r.getMinX(), -top);
		return t;
	}

	/** Shows {@code area} [degrees]; null follows the area of the data. */
	public void setArea(@Nullable Rectangle2D area) {
		zoomedArea = area;
		getAreaChanges().notifyListeners();
	}

	private GeoPoint pixToGeo(Point2D p) {
		Rectangle2D r = getGeoRect();
		double top = mercatorY(r.getMaxY());
		double bottom = mercatorY(r.getMinY());
		// Longitude is linear in x. Latitude is linear in the Mercator ordinate, from top at y 0
		// to bottom at the full height, and then turned back into degrees.
		double lon = r.getMinX() + p.getX() / Math.max(1, getWidth()) * r.getWidth();
		return new GeoPoint(lon, latitude(top + p.getY() / Math.max(1, getHeight()) * (bottom - top)));
	}

	private void zoom(Point at, double factor) {
		GeoPoint c = pixToGeo(at);
		Rectangle2D r = getGeoRect();
		// Scales the distances, in degrees, from the point under the mouse to the west and south
		// edges by factor, so its longitude stays under the mouse; a factor above 1 shows more.
		// Example: one wheel notch toward the user gives 1.25, and an 8° width becomes 10°.
		setArea(new Rectangle2D.Double(c.x - (c.x - r.getMinX()) * factor, c.y - (c.y - r.getMinY()) * factor,
				r.getWidth() * factor, r.getHeight() * factor));
	}

	static double mercatorY(double latitude) {
		// Clamped because the tangent grows without bound at the poles.
		double lat = Math.toRadians(Math.clamp(latitude, -89.9, 89.9));
		return Math.toDegrees(Math.log(Math.tan(Math.PI / 4 + lat / 2)));
	}

	static double latitude(double mercatorY) {
		return Math.toDegrees(2 * Math.atan(Math.exp(Math.toRadians(mercatorY))) - Math.PI / 2);
	}

	@Override
	protected void paintBackground(Graphics2D g, int width, int height) {
		g.setColor(new Color(0xEAF2FA));
		g.fillRect(0, 0, width, height);
		Rectangle2D r = getGeoRect();
		GeoTransform t = getGeoTransform();
		double step = gridStep(Math.max(r.getWidth(), r.getHeight()));
		g.setColor(new Color(0xB0C4DE));
		g.setStroke(new BasicStroke(1));
		// Lines start at the first multiple of step inside the area. Each one is placed by
		// transforming a point at the centre latitude, which gives the same x for any latitude.
		for (double lon = Math.ceil(r.getMinX() / step) * step; lon <= r.getMaxX(); lon += step) {
			int x = (int) Math.round(t.geoToPix(new GeoPoint(lon, r.getCenterY())).getX());
			g.drawLine(x, 0, x, height);
			g.drawString(String.format("%.2f°", lon), x + 2, height - 4);
		}
		for (double lat = Math.ceil(r.getMinY() / step) * step; lat <= r.getMaxY(); lat += step) {
			int y = (int) Math.round(t.geoToPix(new GeoPoint(r.getCenterX(), lat)).getY());
			g.drawLine(0, y, width, y);
			g.drawString(String.format("%.2f°", lat), 2, y - 2);
		}
	}

	private static double gridStep(double span) {
		// Starts from the power of ten at or below a quarter of the span, then takes 5 or 2 times
		// it when that would give too many lines. Example: span 20.2 gives 1, and since 20.2/1 >
		// 20 the step is 5; span 10 gives step 2. The 1e-6 floor keeps the logarithm finite for a
		// zero span.
		double step = Math.pow(10, Math.floor(Math.log10(Math.max(span, 1e-6) / 4)));
		return span / step > 20 ? step * 5 : span / step > 8 ? step * 2 : step;
	}

	/** The map's view: the wheel zooms, Ctrl with a drag selects an area, the menu shows all data. */
	private static final class MapView extends HostView {

		private final MapModule map;
		private @Nullable Point dragStart;

		MapView(MapModule map) {
			super(map);
			this.map = map;
			getComponent().addMouseWheelListener(e -> map.zoom(e.getPoint(), Math.pow(1.25, e.getPreciseWheelRotation())));
			MouseAdapter select = new MouseAdapter() {
				@Override
				public void mousePressed(MouseEvent e) {
					// Only a press with Ctrl down starts a selection; any other press clears it.
					dragStart = e.isControlDown() ? e.getPoint() : null;
				}

				@Override
				public void mouseReleased(MouseEvent e) {
					Point start = dragStart;
					dragStart = null;
					// A click without movement selects nothing.
					if (start == null || start.equals(e.getPoint()))
						return;
					GeoPoint a = map.pixToGeo(start);
					// Adding the second corner to an empty rectangle at the first gives the same
					// area whichever way the mouse went.
					Rectangle2D area = new Rectangle2D.Double(a.x, a.y, 0, 0);
					area.add(map.pixToGeo(e.getPoint()));
					// Shift, as held at release, adds to the selection; without it the selection
					// is replaced.
					SelectionAction action = e.isShiftDown() ? SelectionAction.ADD : SelectionAction.REPLACE;
					map.getInterpretationSettings().getMapSettings().getMapSelectionChangeManager()
							.notifyListeners(new MapSelection(area, action));
				}
			};
			getComponent().addMouseListener(select);
		}

		@Override
		protected JPopupMenu getDefaultPopupMenu(Point p) {
			JPopupMenu menu = super.getDefaultPopupMenu(p);
			// A null area makes the map follow the data again.
			menu.add("Show all data").addActionListener(e -> map.setArea(null));
			return menu;
		}
	}
}
