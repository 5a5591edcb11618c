package no.torteno.prombe.lsss.pingview;

import java.util.List;

import no.torteno.lsss.modules.BaseViewModule;
import no.torteno.lsss.modules.ModuleInfo;
import no.torteno.prombe.lsss.PrombePlugin;
import no.torteno.prombe.lsss.engine.PrombeEngine;
import no.torteno.tools.jogl.node.JoglPerspectiveModule;
import no.torteno.tools.jogl.node.JoglTransformNode;
import no.torteno.tools.listening.ListenerRegistry;
import no.torteno.tools.math.linalg.Matrix3;
import no.torteno.tools.math.linalg.TRS;
import no.torteno.tools.math.linalg.Vec3;
import no.torteno.tools.parameter.BaseParameter;
import no.torteno.tools.parameter.BooleanParameter;
import no.torteno.tools.parameter.FloatParameter;
import no.torteno.tools.parameter.IntParameter;
import no.torteno.tools.parameter.Name;
import no.torteno.tools.parameter.Unit;
import no.torteno.tools.swing.ViewHolder;

import no.privenix.lsss.api.util.parameters.ValueConstraints;

/**
 * The PROMBE 3D view: the pings within {@link #pingRadius} of the selected ping as a volume in the world, with
 * their bottom, the boxes of the schools, the survey line and the mouse position, turned and zoomed with the mouse.
 */
public final class LayerContext extends BaseViewModule {

	/** The opacity that the view shows on the button that resets the alpha function. */
	public final FloatParameter opacity = new FloatParameter(new Name("Opacity"), 1f, Unit.NONE, ValueConstraints.gteLte(0f, 1f));
	/** How many pings before and after the selected one are shown. */
	public final IntParameter pingRadius = new IntParameter(new Name("PingRadius", "Ping radius"), 20, Unit.COUNT,
			ValueConstraints.gte(0));

	private final PrombeEngine engine;
	private final JoglPerspectiveModule perspectiveModule = new JoglPerspectiveModule(null);
	private final JoglTransformNode sceneNode = new JoglTransformNode();
	private final ViewHolder<PingView> viewHolder = new ViewHolder<>(() -> new PingView(this));
	private final BottomModel bottomModel;
	private final BoundingBox2 boundingBox;
	private final PingModule pingModule;
	private final List<SceneItem> items;

	public LayerContext(ModuleInfo<PrombePlugin> info) {
		super(info);
		engine = info.plugin().getEngine();
		bottomModel = new BottomModel(engine);
		boundingBox = new BoundingBox2(this);
		pingModule = new PingModule(this, bottomModel, engine.getPingData(), boundingBox);
		// Display nodes are added to the scene in this order.
		items = List.of(pingModule, boundingBox, new BottomSurface(this, bottomModel), new SchoolBoundingBoxModule(this),
				new SurveyLineModule(this), new MousePosition(this));
		perspectiveModule.setClearColor(1, 1, 1);
		perspectiveModule.getRootNode().addChild(sceneNode);
		items.forEach(item -> sceneNode.addChild(item.createDisplayNode()));
	}

	@Override
	protected void onEnable(ListenerRegistry registry) {
		registry.add(newCoalescingExecListener(this::reload), List.of(engine.getIndexTracker().getPingChangeManager(),
				pingRadius, engine.getTransducerRegistry().getChangeManager()));
		// The volume holds Sv as fractions of the colour scale, so a transfer function change must
		// rebuild it.
		registry.add(newCoalescingExecListener(() -> {
			pingModule.updateVisibility();
			reload();
		}), List.of(engine.getTransferFunction().getChangeManager()));
		reload();
	}

	private void reload() {
		// The viewpoint is reset only when nothing was shown before, so the user's turn and zoom
		// survive ping changes.
		boolean first = bottomModel.getPingSeries().size() == 0;
		bottomModel.update(pingRadius.getIntValue());
		pingModule.updateExtents();
		if (first)
			resetViewpoint();
		perspectiveModule.repaint();
	}

	@Override
	public ViewHolder<PingView> getViewHolder() {
		return viewHolder;
	}

	@Override
	public boolean isConfigurable() {
		return true;
	}

	@Override
	public List<? extends BaseParameter<?>> getParameters() {
		return List.of(pingRadius, opacity);
	}

	PrombeEngine getEngine() {
		return engine;
	}

	JoglPerspectiveModule getPerspectiveModule() {
		return perspectiveModule;
	}

	JoglPerspectiveModule getCanvas() {
		return perspectiveModule;
	}

	JoglTransformNode getSceneNode() {
		return sceneNode;
	}

	List<BooleanParameter> getVisibilityToggles() {
		return items.stream().map(item -> item.visibleParameter).toList();
	}

	/** The middle of the shown pings, in world coordinates. */
	Vec3 getCenter() {
		List<Vec3> corners = boundingBox.getCorners();
		// Zero when there are no corners, which avoids dividing by zero.
		return corners.isEmpty() ? Vec3.ZERO
				: corners.stream().reduce(Vec3.ZERO, Vec3::plus).div(corners.size());
	}

	/** Looks at the shown pings from the south, level with them, from far enough to see them all. */
	void resetViewpoint() {
		List<Vec3> corners = boundingBox.getCorners();
		Vec3 center = getCenter();
		// The farthest corner from the centre, at least 1, so the near and far planes are never 0.
		float size = corners.stream().map(c -> c.minus(center).length()).reduce(1f, Math::max);
		// Rotating -90° about x takes +y to -z, into the screen.
		Matrix3 northIntoScreen = Matrix3.createRotation(-90, new Vec3(1, 0, 0));
		// The centre ends up 3 sizes in front of the camera. For example, size 50 gives 150, with
		// near 5 and far 500, so everything within size of the centre is inside the clip range.
		sceneNode.setTRS(new TRS(northIntoScreen.multiply(center).times(-1).plus(0, 0, -3 * size), northIntoScreen));
		perspectiveModule.setNearFar(size / 10, 10 * size);
	}
}
