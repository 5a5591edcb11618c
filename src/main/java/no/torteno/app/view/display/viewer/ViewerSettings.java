package no.torteno.app.view.display.viewer;

import com.jogamp.opengl.GL2;

import java.awt.geom.Point2D;

import no.torteno.app.view.MapViewModel;
import no.torteno.app.view.overlay.DataTextureLayer;
import no.torteno.app.view.overlay.scene.GeoNode;
import no.torteno.beam.transform.BeamCalculations;
import no.torteno.beam.transform.LocalGeoFrame;
import no.torteno.overlay.AbstractView2D;
import no.torteno.overlay.CircleRingsLayer;
import no.torteno.overlay.RadialLinesLayer;
import no.torteno.overlay.ScaleBarLayer;
import no.torteno.overlay.SectorOverlay;
import no.torteno.profos.data.BeamMode;
import no.torteno.profos.data.GeoPointSource;
import no.torteno.profos.data.Ping;
import no.torteno.tools.jogl.node.JoglTransformNode;
import no.torteno.tools.listening.ListenableProperty;
import no.torteno.tools.math.linalg.Matrix3;
import no.torteno.tools.math.linalg.TRS;
import no.torteno.tools.math.linalg.Vec3;
import no.torteno.tools.parameter.Name;
import no.torteno.tools.range.FloatRange;
import no.privenix.lsss.api.util.GeoPoint;

import org.jspecify.annotations.Nullable;

/**
 * The omni view: the omni ping around the vessel in local metres east and north, turned bow up or north up, either
 * following the vessel or fixed at a geographic point ({@link #fixEnabled}).
 */
public final class ViewerSettings extends AbstractView2D {

	/**
	 * When true, the view is centred on a fixed geographic point instead of on the vessel.
	 */
	public final ListenableProperty<Boolean> fixEnabled = new ListenableProperty<>(false);
	public final ListenableProperty<Boolean> bowUpEnabled = new ListenableProperty<>(false);

	// Turns the scene bow up and shifts it from the fix point to the vessel.
	private final JoglTransformNode orientation = new JoglTransformNode();
	/**
	 * Captured when the fix is turned on. It is null while the fix is off.
	 */
	private @Nullable GeoPoint fixPoint;

	public ViewerSettings(MapViewModel engine) {
		super(BeamMode.OMNI, engine);
		// The chain is root, then transformNode, then orientation, then the layer group. The turn
		// and the fix shift therefore apply to the layers beneath any transform held by
		// transformNode.
		projection.getRootNode().addChild(transformNode);
		transformNode.addChild(orientation);
		orientation.addChild(groupNode);
		addLayer(new DataTextureLayer(this, new Name("OmniTextureNode", "Data texture")));
		addLayer(new SectorOverlay(this, new Name("OmniBlindAreaNode", "Blind area")));
		addLayer(new PointsLayer(this, new Name("OmniVesselTrackNode", "Vessel track"), engine.getSource(), 1f, 1f, 1f));
		addLayer(new PointsLayer(this, new Name("OmniTargetTrackNode", "Target track"), engine.getFirstTrack(), 1f, 0.5f, 0.5f));
		addLayer(new ScaleBarLayer(this, new Name("OmniRangeRingsNode", "Range rings")));
		addLayer(new RadialLinesLayer(this, new Name("OmniGridBeamsNode", "Grid beams")));
		addLayer(new CircleRingsLayer(this, new Name("OmniGridRingsNode", "Grid rings")));

		// Turning the fix on takes the current frame origin as the fix point, and turning it off
		// clears it. If there is no frame yet, updateOrientation takes the point from the first
		// frame that arrives.
		fixEnabled.subscribe(fix -> {
			LocalGeoFrame frame = getCoordinator();
			fixPoint = fix && frame != null ? frame.getOrigin() : null;
			updateOrientation();
		});
		bowUpEnabled.subscribe(bowUp -> updateOrientation());
		// Each new ping moves the vessel and may change its heading, so the orientation is
		// recomputed.
		getDataChanges().addListener(ping -> updateOrientation());
	}

	/** Centres the view on the vessel at the full scale of the data. */
	public void resetView() {
		// The identity transform drops any pan or zoom. The turn and the fix shift stay in
		// orientation.
		transformNode.setTRS(TRS.IDENTITY);
		refreshView();
	}

	/** The local frame of the current omni ping, or null without one. */
	public @Nullable LocalGeoFrame getViewBinding() {
		return getCoordinator();
	}

	private void updateOrientation() {
		LocalGeoFrame frame = getCoordinator();
		Vec3 offset = Vec3.ZERO;
		if (fixEnabled.getValue() && frame != null) {
			if (fixPoint == null) {
				fixPoint = frame.getOrigin();
			}
			// The vessel lies this far from the fix point
			offset = new Vec3(frame.toLocal(fixPoint)).times(-1);
		}
		// Turns about the view axis by getMapScale(), which is 0 when north up.
		Matrix3 rotation = Matrix3.createRotation(getMapScale(), new Vec3(0, 0, 1));
		// The translation is rotated too, so a point v goes to R(v − f) and the fix point f stays
		// at the centre. With f 100 m east of the vessel, the vessel is drawn 100 m west of the
		// centre before turning.
		orientation.setTRS(new TRS(rotation.multiply(offset), rotation));
		refreshView();
	}

	@Override
	protected @Nullable LocalGeoFrame createCoordinator() {
		// Keeps the scale of the previous ping
		return getCoordinator();
	}

	@Override
	public GeoPoint pixelToGeo(Point2D p) {
		LocalGeoFrame frame = getCoordinator();
		// With no frame the result is a NaN position, not null.
		return frame != null ? frame.toGeo(pixelToWorld(p)) : new GeoPoint(Double.NaN, Double.NaN);
	}

	@Override
	public Point2D geoToPixel(GeoPoint p, double depth) {
		LocalGeoFrame frame = getCoordinator();
		return frame != null ? frame.toLocal(p) : new Point2D.Double(Double.NaN, Double.NaN);
	}

	@Override
	public double pixelToDepth(Point2D p) {
		Ping frame = getCurrentFrame();
		if (frame == null) {
			return Double.NaN;
		}
		// Depth is the plot offset plus the distance of p from the origin times tan of the tilt. A
		// distance of 200 with a tanTilt of 0.1 gives the offset plus 20.
		return getPlotSettings().depthOffset.getFloatValue() + p.distance(0, 0) * BeamCalculations.tanTilt(frame);
	}

	/** The angle (degrees, counter-clockwise) that the scene is turned by: the heading when bow up. */
	@Override
	public double getMapScale() {
		Ping frame = getCurrentFrame();
		// North up, no ping, or an unknown heading all leave the scene unturned.
		if (!bowUpEnabled.getValue() || frame == null || Double.isNaN(frame.getPosition().getHeading())) {
			return 0;
		}
		// Normalised into [0, 360): -90 becomes 270, and 450 becomes 90.
		double heading = frame.getPosition().getHeading() % 360;
		return heading < 0 ? heading + 360 : heading;
	}

	@Override
	protected void onScaleChanged(Ping frame, float scale) {
		// Clips a square with sides of 2·scale centred on the origin.
		projection.setClippingPlanes(FloatRange.of(-scale, scale), FloatRange.of(-scale, scale));
	}

	/** Draws the geographic points of a source as dots. */
	private static final class PointsLayer extends GeoNode {
		private final GeoPointSource source;
		private final float[] color;

		PointsLayer(AbstractView2D view, Name name, GeoPointSource source, float... color) {
			super(view, name);
			this.source = source;
			this.color = color;
		}

		@Override
		protected void drawOverlay(GL2 gl, GeoPoint origo) {
			gl.glPointSize(3);
			// Reads red, green and blue from the first three entries of color.
			gl.glColor3fv(color, 0);
			gl.glBegin(GL2.GL_POINTS);
			// Vertices are offsets in degrees from origo. GeoNode scales them to metres.
			source.points().forEach(p -> gl.glVertex2d(p.getX() - origo.getX(), p.getY() - origo.getY()));
			gl.glEnd();
		}
	}
}
