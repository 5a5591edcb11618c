/*
 * Shows one planar slice through a 3D volume texture in an orthographic OpenGL view and lets the
 * user move, turn and zoom it. The scene graph runs root, rotation node, scale node, then a plain
 * node holding the slice and the zoom rectangle, so the orientation rotation is applied outside
 * the range scaling. A ping sets the slice's range scale, sector angles and sample spacing, and it
 * fits the square clipping window to the sector under the current rotation parameter. Position and
 * intersection changes are published through two change managers, and a SliceInputHandler is
 * attached on the Swing event thread.
 */
package no.torteno.promus.display;

import com.jogamp.opengl.GLContext;

import java.awt.Point;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.items.channel.PowerData;
import no.torteno.korona.data.util.DataUtils;
import no.torteno.promus.ping.BeamGridPingItem;
import no.torteno.tools.Max;
import no.torteno.tools.ResourceUtils;
import no.torteno.tools.jogl.ZoomRectangle;
import no.torteno.tools.jogl.node.JoglOrthographicModule;
import no.torteno.tools.jogl.node.JoglTransformNode;
import no.torteno.tools.jogl.texture.Texture1DInt;
import no.torteno.tools.jogl.texture.Texture3DByte;
import no.torteno.tools.jogl.texture.Texture3DFloat;
import no.torteno.tools.jogl.volumetric.SliceDisplayer;
import no.torteno.tools.listening.ChangeManager;
import no.torteno.tools.math.linalg.Matrix3;
import no.torteno.tools.math.linalg.Ray;
import no.torteno.tools.math.linalg.TRS;
import no.torteno.tools.math.linalg.Vec3;
import no.torteno.tools.parameter.FloatParameter;
import no.torteno.tools.range.FloatRange;

import org.jspecify.annotations.Nullable;

public final class SliceViewer {

    /**
     * Package-visible so the input handler can repaint the view and reach its component.
     */
    final JoglOrthographicModule view;
    private final JoglTransformNode rotationNode = new JoglTransformNode();
    private final JoglTransformNode scaleNode = new JoglTransformNode();
    final SliceDisplayer slice;
    private final Texture1DInt colormap = new Texture1DInt();
    /**
     * Fired on slice moves and orientation changes, both here and from the input handler.
     */
    final ChangeManager positionChanges = new ChangeManager();
    private final ChangeManager intersectionChanges = new ChangeManager();
    private SliceOrientation orientation = SliceOrientation.HORIZONTAL;
    /**
     * The method reference looks up the component only when it is used, since view is assigned
     * later in the constructor.
     */
    private final ZoomRectangle zoomRectangle = new ZoomRectangle(this::getComponent);
    /**
     * Rotation angle [degrees] that is read afresh by every orientation and clip computation. The
     * viewer does not listen to it, so a change shows at the next call that reads it, such as
     * reapplyOrientation or resetView.
     */
    private final FloatParameter rotationParam;
    /**
     * Sector geometry of the last accepted ping, kept so setOrientation can refit the clip window
     * without the ping.
     */
    private PingGeometry angles = PingGeometry.EMPTY;
    /**
     * Half-width of the square clip window; 0.5 until a ping or orientation refits it, and
     * clearing the slice leaves it unchanged.
     */
    private float clipRange = 0.5f;

    public SliceViewer(Texture3DFloat tdf, Texture3DByte tdb, @Nullable GLContext context, FloatParameter rotationParam) {
        String promusPingFragmentShader = ResourceUtils.getString("no/torteno/promus/korona/resources/shaders/promusPing.frag");
        String promusPingVertexShader = ResourceUtils.getString("no/torteno/promus/korona/resources/shaders/promusPing.vert");
        slice = new SliceDisplayer(promusPingVertexShader, promusPingFragmentShader);
        this.rotationParam = rotationParam;

        view = new JoglOrthographicModule(context, FloatRange.of(-1f, 6f));
        slice.setTexture3D(tdf);
        slice.setVolumeSchoolMask(tdb);
        slice.setColormapTexture(colormap);

        view.getRootNode().addChild(rotationNode);

        rotationNode.addChild(scaleNode);

        JoglTransformNode n2 = new JoglTransformNode();
        scaleNode.addChild(n2);

        n2.addChild(slice);
        n2.addChild(zoomRectangle);

        // Offsets the scaled model by -0.5 in x and 0.5/sqrt(2) ≈ 0.354 in z.
        scaleNode.setTranslation(new Vec3(-0.5f, 0, (float) (0.5 / Math.sqrt(2))));
        // Scaling 1/400 with slice scale factor 400 as its inverse; setPing and setSpacing replace
        // both.
        float initialScale = 1 / 400f;
        scaleNode.setScaling(initialScale);
        slice.setScaleFactor(1 / initialScale);

        // Applies the initial clip window and the HORIZONTAL orientation before any input can
        // arrive.
        resetView();
        // Creating and registering the input handler is queued to the Swing event thread rather
        // than done here.
        SwingUtilities.invokeLater(() -> {
            SliceInputHandler h = new SliceInputHandler(this, new ZoomRectangle.ZoomInputListener(zoomRectangle, view));
            view.getComponent().addMouseListener(h);
            view.getComponent().addMouseMotionListener(h);
            view.getComponent().addMouseWheelListener(h);
            view.getComponent().addKeyListener(h);
        });

    }

    public JComponent getComponent() {
        return view.getComponent();
    }

    public JoglOrthographicModule getView() {
        return view;
    }

    /**
     * Uploads the colormap the slice's colors are looked up in, then repaints.
     */
    public void setColormapData(int[] data) {
        colormap.setData(data);
        view.repaint();
    }

    /**
     * A null ping, a ping with no BeamGridPingItem configuration, or one whose power data is null
     * clears the slice. The stored geometry and clip window stay as they were.
     */
    public void setPing(@Nullable Ping ping) {
        if (ping == null) {
            clearSlice();
            return;
        }
        BeamGridPingItem m = ping.getPingConfiguration().getConfigurationItem(BeamGridPingItem.class);
        PowerData pd = ping.getNonNullPowerData();
        if (m == null || pd == null) {
            clearSlice();
            return;
        }
        // The slice scale factor becomes the ping's maximum range, replacing the constructor's
        // 400.
        slice.setScaleFactor(DataUtils.getMaxRange(ping));
        PingGeometry geom = PingGeometry.fromPing(ping);
        angles = geom;
        // The window is fitted with the current rotation parameter before it is applied below.
        clipRange = computeClipHalfSize(geom);

        slice.setAngles((float) geom.getStartDepth(), (float) geom.getEndDepth(), (float) geom.getStartAngle(), (float) geom.getEndAngle());
        // Scene scaling becomes 1/(sample distance × max index). For example, 0.05 per sample and
        // index 2000 give 1/100, so the full range spans one unit. A max index of -1 clears the
        // slice instead.
        setSpacing(pd.getSampleDistance(), DataUtils.getMaxIndex(ping));
        view.setClippingPlanes(FloatRange.of(-clipRange, clipRange),
                               FloatRange.of(-clipRange, clipRange));

    }

    /**
     * Returns 1 when rotation mod 360 plus the start depth angle [degrees] is below 0, 180 or 360
     * and the same sum with the end depth is at or above it. Otherwise it returns the larger |sin|
     * of (90 - rotation) plus each depth edge. For example, rotation 90 with depths 0.5 and 0.7
     * rad (28.6°, 40.1°) crosses none, giving max(0.479, 0.644) = 0.644. Java's % keeps the sign,
     * so a rotation of -30 stays -30 in the tests.
     */
    private float computeSinExtent(PingGeometry geom) {
        if (rotationParam.getFloatValue() % 360 + Math.toDegrees(geom.getStartDepth()) < 180 &&
            rotationParam.getFloatValue() % 360 + Math.toDegrees(geom.getEndDepth()) >= 180) {
            return 1;
        } else if (rotationParam.getFloatValue() % 360 + Math.toDegrees(geom.getStartDepth()) < 0 &&
                   rotationParam.getFloatValue() % 360 + Math.toDegrees(geom.getEndDepth()) >= 0) {
            return 1;
        } else if (rotationParam.getFloatValue() % 360 + Math.toDegrees(geom.getStartDepth()) < 360 &&
                   rotationParam.getFloatValue() % 360 + Math.toDegrees(geom.getEndDepth()) >= 360) {
            return 1;
        }

        return Max.of(
                (float) Math.abs(Math.sin(Math.toRadians(90 - rotationParam.getFloatValue()) + geom.getStartDepth())),
                (float) Math.abs(Math.sin(Math.toRadians(90 - rotationParam.getFloatValue()) + geom.getEndDepth())));
    }

    /**
     * The margin is half the |sin| of the turned zero direction, and the result is the larger of
     * that margin and the extent minus it. For example, rotation 0 gives margin 0.5·|sin 90°| =
     * 0.5, so an extent of 1 yields max(0.5, 0.5) = 0.5.
     */
    private float computeSinMargin(PingGeometry geom) {
        float margin = 0.5f * (float) Math.abs(Math.sin(Math.toRadians(90 - rotationParam.getFloatValue())));
        return Max.of(margin, computeSinExtent(geom) - margin);
    }

    /**
     * Cosine counterpart of the sine extent: it returns 1 when the shifted sector edges cross 90
     * or 270 degrees, and otherwise the larger |cos| at the two edges.
     */
    private float computeCosExtent(PingGeometry geom) {
        if (rotationParam.getFloatValue() % 360 + Math.toDegrees(geom.getStartDepth()) < 90 &&
            rotationParam.getFloatValue() % 360 + Math.toDegrees(geom.getEndDepth()) >= 90) {
            return 1;
        } else if (rotationParam.getFloatValue() % 360 + Math.toDegrees(geom.getStartDepth()) < 270 &&
                   rotationParam.getFloatValue() % 360 + Math.toDegrees(geom.getEndDepth()) >= 270) {
            return 1;
        }
        return Max.of(
                (float) Math.abs(Math.cos(Math.toRadians(90 - rotationParam.getFloatValue()) + geom.getStartDepth())),
                (float) Math.abs(Math.cos(Math.toRadians(90 - rotationParam.getFloatValue()) + geom.getEndDepth())));
    }

    /**
     * Rotation 0 gives margin 0.5·|cos 90°|, about 0, so the result is the cosine extent itself.
     */
    private float computeCosMargin(PingGeometry geom) {
        float margin = 0.5f * (float) Math.abs(Math.cos(Math.toRadians(90 - rotationParam.getFloatValue())));
        return Max.of(margin, computeCosExtent(geom) - margin);
    }

    private float computeClipHalfSize(PingGeometry geom) {
        // Half-size of the clipping window: the larger of the cosine and sine margins.
        return Max.of(computeCosMargin(geom), computeSinMargin(geom));
    }

    /**
     * Sets the scaling for the slice.
     *
     * @param samples    the distance between samples.
     * @param sampleSize the largest sample index, or -1 to clear the slice.
     */
    public void setSpacing(float samples, int sampleSize) {

        if (sampleSize != -1) {
            scaleNode.setScaling(1f / (samples * sampleSize));
            view.repaint();
        } else {
            clearSlice();
        }
    }

    /**
     * Sets the slice scale factor to 0 and repaints; scene scaling, angles and clip window are
     * kept.
     */
    public void clearSlice() {
        slice.setScaleFactor(0);
        view.repaint();
    }

    /**
     * Returns the scale node for this viewer's slice.
     *
     * @return the scale node.
     */
    public JoglTransformNode getScaleNode() {
        return scaleNode;
    }


    /**
     * Each case sets the slice plane normal and a matching view rotation, with the rotation
     * parameter subtracted. For HORIZONTAL, the normal is +z and the rotation is about z by 90 -
     * rotation degrees; rotation 30 gives 60°.
     */
    public void setOrientation(SliceOrientation orientation) {
        switch (orientation) {
            case HORIZONTAL -> {
                slice.setNormal(new Vec3(0, 0, 1));
                Matrix3 m = Matrix3.createRotation(90 - rotationParam.getFloatValue(), new Vec3(0, 0, 1));
                rotationNode.setRotation(m);
            }
            case ATHWART -> {
                // The normal is (sin a, cos a, 0) with a = 90 - rotation, which is (cos r, sin r,
                // 0); rotation 0 gives (1, 0, 0).
                slice.setNormal(new Vec3((float) Math.sin(Math.toRadians(90 - rotationParam.getFloatValue())),
                                         (float) Math.cos(Math.toRadians(90 - rotationParam.getFloatValue())), 0));
                Matrix3 m0 = Matrix3.createRotation(-90, new Vec3(1, 0, 0));
                Matrix3 mA = Matrix3.createRotation(180, new Vec3(0, 1, 0));
                Matrix3 m90 = Matrix3.createRotation(270 - rotationParam.getFloatValue(), new Vec3(0, 0, 1));
                rotationNode.setRotation(mA.multiply(m0).multiply(m90));
            }
            case ALONG -> {
                // The normal is (-sin(-r), -cos(-r), 0) = (sin r, -cos r, 0), giving (0, -1, 0) at
                // r = 0. Its dot product with the ATHWART normal (cos r, sin r, 0) is 0 for any r,
                // so the two planes stay perpendicular.
                slice.setNormal(new Vec3((float) -Math.sin(Math.toRadians(-rotationParam.getFloatValue())),
                                         (float) -Math.cos(Math.toRadians(-rotationParam.getFloatValue())), 0));

                Matrix3 m180Z = Matrix3.createRotation(90, new Vec3(0, 1, 0));
                Matrix3 m180Y = Matrix3.createRotation(90, new Vec3(0, 0, 1));
                Matrix3 m90 = Matrix3.createRotation(270 - rotationParam.getFloatValue(), new Vec3(0, 0, 1));
                rotationNode.setRotation(m180Y.multiply(m180Z).multiply(m90));
            }
        }
        // The window depends on the rotation parameter, so it is refitted from the stored
        // geometry, which is PingGeometry.EMPTY until a ping is set.
        clipRange = computeClipHalfSize(angles);
        view.setClippingPlanes(FloatRange.of(-clipRange, clipRange), FloatRange.of(-clipRange, clipRange));
        // The stored value lets reapplyOrientation and resetView reuse the last chosen plane.
        this.orientation = orientation;
        positionChanges.notifyListeners();
    }

    /**
     * Recomputes normal, rotation and clipping, so a changed rotation parameter takes effect.
     */
    public void reapplyOrientation() {
        setOrientation(orientation);
    }

    /**
     * Only intersection listeners fire; the slice does not move until moveSliceToIntersection.
     */
    public void setIntersection(Vec3 intersectionPoint) {
        slice.setIntersectionPoint(intersectionPoint);
        intersectionChanges.notifyListeners();
        view.repaint();
    }

    public void moveSliceToIntersection() {
        slice.moveSlicePosToIntersectionPoint();
        positionChanges.notifyListeners();
        view.repaint();
    }

    /** Marks the position [m, model coordinates] and moves the slice through it. */
    public void centerOn(Vec3 position) {
        // The point must be stored in the slice first, because the move takes no argument and goes
        // to the stored point.
        setIntersection(position);
        moveSliceToIntersection();
    }

    public void refresh() {
        view.repaint();
    }

    /** Tells when the area shown changes, as zooming does. */
    public ChangeManager changed() {
        return view.getClippingChanges();
    }

    public SliceDisplayer getSlice() {
        return slice;
    }

    public ChangeManager getPositionChanges() {
        return positionChanges;
    }

    public SliceOrientation getOrientation() {
        return orientation;
    }

    public ChangeManager getIntersectionChanges() {
        return intersectionChanges;
    }

    public ZoomRectangle getZoomRectangle() {
        return zoomRectangle;
    }

    /**
     * Resets the slice's own transformations and restores the window at the current half-size. It
     * then reapplies the orientation, which refits the window from the rotation parameter and sets
     * it again.
     */
    public void resetView() {
        slice.resetTransformations();
        view.setClippingPlanes(FloatRange.of(-clipRange, clipRange), FloatRange.of(-clipRange, clipRange));
        setOrientation(orientation);
    }

    /**
     * Casts a view ray through the pixel and intersects it with the slice; the input handler
     * treats (-1, -1, -1) as a miss.
     */
    public Vec3 pickIntersection(Point pixPos) {
        Ray ray = view.pixPosToViewRay(pixPos);
        return slice.computeIntersection(ray);
    }

    /**
     * Dividing the view's model width by the scale node's scaling undoes the scaling. For example,
     * model width 1 and scaling 1/100 give 100.
     */
    public float getSliceWidth() {
        TRS trs = scaleNode.getTRS();
        return view.getModelWidth() / trs.scaling();
    }

}
