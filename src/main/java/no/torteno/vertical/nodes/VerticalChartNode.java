/*
 * Builds the vertical chart view by hanging the transform and group nodes under the projection
 * root and adding its layers in a fixed order. Chart x is horizontal distance along the ping's
 * corrected bearing, and y is the depth offset minus depth. Conversions to and from geographic
 * points work relative to the coordinator's origin. On scale changes the projection's clipping
 * ranges are fitted to the ping's angle sector.
 */
package no.torteno.vertical.nodes;

import java.awt.geom.Point2D;

import no.torteno.profos.config.ProfosTransducerParameters;
import no.torteno.profos.data.BeamMode;
import no.torteno.profos.data.Ping;
import no.torteno.beam.transform.LocalGeoFrame;
import no.torteno.app.view.MapViewModel;
import no.torteno.overlay.AbstractView2D;
import no.torteno.overlay.CircleRingsLayer;
import no.torteno.app.view.overlay.DataTextureLayer;
import no.torteno.overlay.RadialLinesLayer;
import no.torteno.overlay.ScaleBarLayer;
import no.torteno.overlay.SectorOverlay;
import no.torteno.tools.geo.Earth;
import no.torteno.tools.math.linalg.TRS;
import no.torteno.tools.parameter.Name;
import no.torteno.tools.range.FloatRangeBuilder;
import no.privenix.lsss.api.util.GeoPoint;

import org.jspecify.annotations.Nullable;

/**
 * Display for the vertical chart.
 * 
 */
public final class VerticalChartNode extends AbstractView2D {
    
    public VerticalChartNode(final MapViewModel engine) {
        super(BeamMode.VERTICAL, engine);
        // Group sits under transform, so resetting the transform moves every layer together.
        projection.getRootNode().addChild(transformNode);
        transformNode.addChild(groupNode);
        addLayer(new DataTextureLayer(this, new Name("VerticalTextureNode", "Data texture")));
        addLayer(new SectorOverlay(this, new Name("VerticalBlindAreaNode", "Blind area")));
        addLayer(new OmniSliceIndicatorNode (this, new Name("VerticalOmniSliceIndicatorNode", "Omni slice indicator")));
        addLayer(new ScaleBarLayer(this, new Name("VerticalRangeRingsNode", "Range rings")));
        addLayer(new HorizontalRangeNode(this, new Name("VerticalHorizontalRangeNode", "Horizontal range")));
        addLayer(new DepthRangeNode (this, new Name("VerticalDepthRangeNode", "Depth range")));
        addLayer(new RadialLinesLayer(this, new Name("VerticalGridBeamsNode", "Grid beams")));
        addLayer(new CircleRingsLayer(this, new Name("VerticalGridRingsNode", "Grid rings")));

        addLayer(new TargetTrackNode (this, new Name("VerticalTargetTrackNode", "Target track")));
    }

    /**
     * Only x is used: it is rotated by the corrected angle in degrees into an east/north-style
     * offset. For example, x 100 at 90 degrees gives about (0, 100), which Earth turns into a
     * point near the origin.
     */
    public static GeoPoint toGeoPoint(Point2D p, Ping frame, LocalGeoFrame coordinator) {
        double x = p.getX();
        double n = frame.getCorrectedAngle();
        double angle = Math.toRadians(n);
        double xpos = x * Math.cos(angle);
        double ypos = x * Math.sin(angle);
        return Earth.getApproximateGeoPoint(coordinator.getOrigin(), new Point2D.Double(xpos, ypos));
    }

    @Override
    public double getMapScale() {
        return 0;
    }

    @Override
    protected void onScaleChanged(Ping frame, float scale) {
        // Computes the bounding box of a sector of radius scale: the origin, both edge angles and
        // every multiple of 90 degrees strictly inside the sweep. For example, -30 to 120 with
        // scale 10 adds 0 and 90 degrees, giving x and y both in [-5, 10].
        var bounds = frame.getAngleRange();
        final var builder1 = new FloatRangeBuilder();
        final var builder2 = new FloatRangeBuilder();
        builder1.expand(0);
    	builder2.expand(0);
    	builder1.expand(scale*(float) Math.cos(Math.toRadians(bounds.getStart())));
    	builder2.expand(scale*(float) Math.sin(Math.toRadians(bounds.getStart())));
    	builder1.expand(scale*(float) Math.cos(Math.toRadians(bounds.getEnd())));
    	builder2.expand(scale*(float) Math.sin(Math.toRadians(bounds.getEnd())));
        // The sign follows the sweep direction, so rounding to the first axis angle goes the same
        // way. Equal start and end give sign 0, and the loop never runs.
        double sign = Math.signum(bounds.getEnd()-bounds.getStart());
        double d = sign > 0 ?
                Math.ceil(bounds.getStart()/90)*90 : // Round upwards
                Math.floor(bounds.getStart()/90)*90; // Round downwards
        while (Math.abs(d-bounds.getStart()) < Math.abs(bounds.getEnd()-bounds.getStart()))  {
        	builder1.expand(scale*(float) Math.cos(Math.toRadians(d)));
        	builder2.expand(scale*(float) Math.sin(Math.toRadians(d)));
            d += sign*90;
        }
        // builder1 holds the cosine (x) extent and builder2 the sine (y) extent.
        projection.setClippingPlanes(builder1.toFloatRange(), builder2.toFloatRange());
    }

    @Nullable
    @Override
    protected LocalGeoFrame createCoordinator() {
        return null;
    }

    @Override
    public GeoPoint pixelToGeo(final Point2D p) {
        final Ping currentFrame = getCurrentFrame();
        final LocalGeoFrame coordinator = getCoordinator();
        // NaN coordinates signal that no frame or coordinator is available.
        if (currentFrame == null || coordinator == null)
            return new GeoPoint(Double.NaN, Double.NaN);
        final Point2D pos = pixelToWorld(p);
        return toGeoPoint(pos, currentFrame, coordinator);
    }

    @Override
    public Point2D geoToPixel(GeoPoint position, double echoRangeMeters) {
        final Ping currentFrame = getCurrentFrame();
        var coordinator = getCoordinator();
        if (currentFrame == null || coordinator == null)
            return new Point2D.Double(Double.NaN, Double.NaN);
        double angle = Math.toRadians(currentFrame.getCorrectedAngle());
        double cosa = Math.cos(angle);
        double sina = Math.sin(angle);
        Point2D positionXY = Earth.getApproximateOffset(coordinator.getOrigin(), position);
        // Projects the offset onto the bearing, so sideways distance is dropped. For example,
        // bearing 0 and offset (30, 40) give x 30.
        double x = positionXY.getX()*cosa + positionXY.getY()*sina;
        final float e = getPlotSettings().depthOffset.getFloatValue();
        double y = e - echoRangeMeters;
        return new Point2D.Double(x, y);
    }

    @Override
    public double pixelToDepth(Point2D pt) {
        return depthFrom(pt, getPlotSettings());
    }

    public static double depthFrom(Point2D pt, ProfosTransducerParameters cfg) {
        final float e = cfg.depthOffset.getFloatValue();
        // The inverse of the y used in geoToPixel. For example, offset 5 and y -45 give depth 50.
        return e - pt.getY();
    }

    public void notifyGeoPosition(){
        // Clears any pan or zoom transform before refreshing.
        transformNode.setTRS(TRS.IDENTITY);
        refreshView();
    }
}
