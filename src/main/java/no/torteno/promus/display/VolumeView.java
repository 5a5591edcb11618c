/*
 * Draws the volume with a direct volume renderer in a perspective OpenGL view, inside a chain of
 * transform nodes: world, center, rotation, tilt, model. The model node holds the ping sector node
 * and the displayer, the tilt node holds an axis marker, and the center node holds the axis grid.
 * The 3D input listener changes the world node through a VolumeModelProvider, and Home resets it
 * through a HomeKeyListener. After pings, colormaps and view resets, the near and far planes are
 * refitted to the scene. Listeners are attached on the Swing event thread and can be removed and
 * re-added with setInputEnabled.
 */
package no.torteno.promus.display;

import com.jogamp.opengl.GLContext;

import java.awt.event.KeyListener;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.items.channel.PowerData;
import no.torteno.korona.data.util.DataUtils;
import no.torteno.promus.ping.BeamGridPingItem;
import no.torteno.tools.ResourceUtils;
import no.torteno.tools.jogl.Jogl3DInputListener;
import no.torteno.tools.jogl.node.JoglGroupNode;
import no.torteno.tools.jogl.node.JoglNode;
import no.torteno.tools.jogl.node.JoglPerspectiveModule;
import no.torteno.tools.jogl.node.JoglTransformNode;
import no.torteno.tools.jogl.texture.Texture1DInt;
import no.torteno.tools.jogl.texture.Texture3DByte;
import no.torteno.tools.jogl.texture.Texture3DFloat;
import no.torteno.tools.jogl.volumetric.DVRDisplayer;
import no.torteno.tools.jogl.volumetric.VolumeDisplayer;
import no.torteno.tools.math.linalg.Matrix3;
import no.torteno.tools.math.linalg.TRS;
import no.torteno.tools.math.linalg.Vec3;
import no.torteno.tools.parameter.FloatParameter;

import org.jspecify.annotations.Nullable;

public final class VolumeView {

    private final JoglPerspectiveModule perspectiveView;
    /**
     * Outermost transform, overwritten by resetView and by the input listener; package-visible for
     * VolumeModelProvider.
     */
    final JoglTransformNode worldNode = new JoglTransformNode();
    private final JoglTransformNode centerNode = new JoglTransformNode();
    private final JoglTransformNode rotationNode = new JoglTransformNode();
    private final JoglTransformNode tiltNode = new JoglTransformNode();
    private final JoglTransformNode modelNode = new JoglTransformNode();
    /**
     * Hangs under the center node, so centering moves it but rotation and tilt do not turn it.
     */
    private final AxisGridNode animator = new AxisGridNode();
    final VolumeDisplayer displayer;
    private final PingSectorNode configurator = new PingSectorNode();
    private final Texture1DInt colormap = new Texture1DInt();
    /**
     * Angle [degrees] about the model's z axis, applied at each resetView.
     */
    private float rotationAngle = 0;
    /**
     * resetView translates the world by this point's eye coordinates.
     */
    private Vec3 eyePosition = new Vec3(0f, 0f, -1000f);

    /**
     * Pivot handed to the input listener, set by updateCenter; starts at the origin.
     */
    Vec3 center = Vec3.ZERO;
    /**
     * The far plane starts at 3000, and updateClipping replaces it while keeping near at 5.
     */
    private static final float FAR_PLANE = 3000;
    private static final float NEAR_PLANE = 5;
    /**
     * Forced flag; the displayer is interactive while this is set or the listener is animating.
     */
    private boolean interactive = false;
    private final Jogl3DInputListener inputListener;
    private final KeyListener keyListener;

    public VolumeView(Texture3DFloat tdf, Texture3DByte tdb, @Nullable GLContext context) {
        String promusPingFragmentShader = ResourceUtils.getString("no/torteno/promus/korona/resources/shaders/promusPing.frag");
        String promusPingVertexShader = ResourceUtils.getString("no/torteno/promus/korona/resources/shaders/promusPing.vert");

        displayer = new DVRDisplayer(promusPingVertexShader, promusPingFragmentShader);
        displayer.setTransparent();
        perspectiveView = new JoglPerspectiveModule(context);
        perspectiveView.setNearFar(NEAR_PLANE, FAR_PLANE);
        inputListener = new Jogl3DInputListener(perspectiveView, new VolumeModelProvider(this));
        keyListener = new HomeKeyListener(this);
        // Only registration is deferred; the scene below is built at once on the calling thread.
        SwingUtilities.invokeLater(this::addListeners);

        displayer.setTexture3D(tdf);
        displayer.setVolumeSchoolMask(tdb);
        displayer.setColormapTexture(colormap);

        JoglGroupNode root = perspectiveView.getRootNode();

        root.addChild(worldNode);
        worldNode.addChild(centerNode);
        centerNode.addChild(rotationNode);
        rotationNode.addChild(tiltNode);
        tiltNode.addChild(modelNode);
        centerNode.addChild(animator);


        modelNode.addChild(configurator);
        modelNode.addChild(displayer);
        tiltNode.addChild(new AxisMarker());
        // resetView reads modelNode.modelToEye, so it must run after the node chain is linked.
        resetView();
    }

    /** A view turned about the vertical axis by the angle [degrees] of the rotation. */
    public VolumeView(Texture3DFloat tdf, Texture3DByte tdb, @Nullable GLContext context, FloatParameter rotation) {
        this(tdf, tdb, context);
        // On each notified angle, the rotation is stored and the world transform is rebuilt from
        // it.
        rotation.addListenerAndNotify(angle -> {
            setRotationAngle(angle);
            resetView();
        });
    }

    private void addListeners() {
        perspectiveView.getComponent().addMouseListener(inputListener);
        perspectiveView.getComponent().addMouseMotionListener(inputListener);
        perspectiveView.getComponent().addMouseWheelListener(inputListener);
        perspectiveView.getComponent().addKeyListener(keyListener);
    }

    private void removeListeners() {
        perspectiveView.getComponent().removeMouseListener(inputListener);
        perspectiveView.getComponent().removeMouseMotionListener(inputListener);
        perspectiveView.getComponent().removeMouseWheelListener(inputListener);
        perspectiveView.getComponent().removeKeyListener(keyListener);
    }

    public JComponent getComponent() {
        return perspectiveView.getComponent();
    }

    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
        // The listener's current animation state is passed in, so clearing the flag leaves
        // interactive mode on while an animation runs.
        applyInteractiveMode(inputListener.isAnimating());
    }

    /**
     * The far plane becomes twice the larger of the scene depth and 300 × near. For example, a
     * deepest point at z = -2000 gives full 2000 and far 4000, while at z = -1000 the floor 1500
     * wins and far is 3000.
     */
    public void updateClipping() {
        float nonClip = -findNearestPoint(perspectiveView.getRootNode().getChildren()).z();
        float clip = NEAR_PLANE;
        float full = Math.max(nonClip, 300 * clip);
        perspectiveView.setNearFar(clip, Math.max(2 * full, 2 * clip));
    }

    /**
     * Recurses into transform nodes and takes every other node's origin in eye space, keeping the
     * one with the largest -z. It starts from ZERO, so the result's z is never above 0, and an
     * empty list gives ZERO. Non-transform group nodes are not searched inside.
     */
    private static Vec3 findNearestPoint(List<JoglNode> collection) {
        Vec3 candidate = Vec3.ZERO;
        for (JoglNode j : collection) {
            Vec3 actual;
            if (j instanceof JoglTransformNode) {
                actual = findNearestPoint(((JoglTransformNode) j).getChildren());
            } else {
                actual = j.modelToEye(Vec3.ZERO);
            }
            if (-actual.z() > -candidate.z()) {
                candidate = actual;
            }
        }
        return candidate;
    }

    /**
     * Multiplies each transform-node ancestor's TRS on the left, walking from one's parent up to
     * but not including two. For model and center this gives rotation·tilt·model. Reaching the
     * root without meeting two throws, as does passing the same node twice.
     */
    public static TRS relativeTransform(JoglTransformNode one, JoglTransformNode two) {
        TRS t = one.getTRS();
        for (JoglGroupNode c = one.getParent(); !two.equals(c); c = c.getParent()) {
            if (c == null) {
                throw new IllegalArgumentException(two + " is not a parent of " + one);
            }
            if (c instanceof JoglTransformNode) {
                t = ((JoglTransformNode) c).getTRS().multiply(t);
            }
        }
        return t;
    }

    public JoglTransformNode getWorldNode() {
        return worldNode;
    }

    public JoglTransformNode getCenterNode() {
        return centerNode;
    }

    public JoglTransformNode getRotationNode() {
        return rotationNode;
    }

    public JoglTransformNode getTiltNode() {
        return tiltNode;
    }

    public JoglTransformNode getModelNode() {
        return modelNode;
    }

    public JoglPerspectiveModule getPerspectiveModule() {
        return perspectiveView;
    }

    public PingSectorNode getConfigurator() {
        return configurator;
    }

    public VolumeDisplayer getDisplayer() {
        return displayer;
    }

    public AxisGridNode getAnimator() {
        return animator;
    }

    public void setColormapData(int[] data) {
        colormap.setData(data);
        updateClipping();
    }

    /**
     * A null ping, no BeamGridPingItem, or null power data clears the volume and leaves the sector
     * node unchanged.
     */
    public void setPing(@Nullable Ping ping) {
        if (ping == null) {
            clearVolume();
            return;
        }
        BeamGridPingItem m = ping.getPingConfiguration().getConfigurationItem(BeamGridPingItem.class);
        PowerData pd = ping.getNonNullPowerData();
        if (m == null || pd == null) {
            clearVolume();
            return;
        }
        displayer.setScaleFactor(DataUtils.getMaxRange(ping));
        PingGeometry geom = PingGeometry.fromPing(ping);

        displayer.setAngles((float) geom.getStartDepth(), (float) geom.getEndDepth(), (float) geom.getStartAngle(), (float) geom.getEndAngle());

        // A max count of 0 or less clears the volume; otherwise only the clipping is refitted.
        updateCount(DataUtils.getMaxCount(ping));

        applyConfiguration(m, ping);
    }

    public void updateCount(int count) {
        if (count > 0) {
            updateClipping();
        } else {
            clearVolume();
        }
    }

    public void applyConfiguration(BeamGridPingItem config, Ping ping) {
        configurator.setPingData(config, ping);
    }

    private void clearVolume() {
        displayer.setScaleFactor(0);
        updateClipping();
    }

    /**
     * Maps a model-space point out through the model, tilt, rotation and center transforms but not
     * the world node. The pivot is therefore in the world node's local frame, the frame the world
     * transform acts on.
     */
    public void updateCenter(Vec3 center) {
        TRS model = modelNode.getTRS();
        TRS rot = tiltNode.getTRS();
        TRS cameraRotation = rotationNode.getTRS();
        TRS worldCenter = centerNode.getTRS();
        this.center = worldCenter.transformPoint(cameraRotation.transformPoint(rot.transformPoint(model.transformPoint(center))));
    }

    /**
     * Takes effect at the next resetView.
     */
    public void setEyePosition(Vec3 eyePosition) {
        this.eyePosition = eyePosition;
    }

    /**
     * Takes effect at the next resetView, which the rotation-parameter listener calls right after
     * this.
     */
    public void setRotationAngle(float rotationAngle) {
        this.rotationAngle = rotationAngle;
    }

    public void applyInteractiveMode(boolean animating) {
        displayer.setUserInteractiveMode(interactive || animating);

    }

    /**
     * The world transform goes to identity first, so the modelToEye calls below measure the scene
     * without the old world offset. The new translation is eyePosition in eye space, turned by
     * rotationAngle about the model's z axis, seen in eye space, around the origin.
     */
    public void resetView() {
        worldNode.setTRS(TRS.IDENTITY);
        TRS v = new TRS(modelNode.modelToEye(eyePosition))
                .rotate(Matrix3.createRotation(rotationAngle,
                                               modelNode.modelToEye(new Vec3(0, 0, 1)).minus(modelNode.modelToEye(Vec3.ZERO)).unit()), Vec3.ZERO);
        worldNode.setTRS(v);
        updateClipping();
    }

    /**
     * Enabling checks the mouse listeners for inputListener, so repeated calls do not attach
     * twice. Disabling stops the rotation timer before removing the listeners.
     */
    public void setInputEnabled(boolean enabled) {
        if (enabled) {
            if (!Arrays.asList(perspectiveView.getComponent().getMouseListeners()).contains(inputListener)) {
                addListeners();
            }
        } else {
            inputListener.stopRotationTimer();
            removeListeners();
        }
    }
}
