package no.torteno.promus.lsss.echoview;

import java.awt.Point;
import java.util.Date;
import java.util.List;
import java.util.Optional;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.items.channel.PowerData;
import no.torteno.korona.util.transform.PingTransformWithTangent;
import no.torteno.korona.viewer.TransferFunction;
import no.torteno.lsss.modules.BaseViewModule;
import no.torteno.lsss.modules.ModuleInfo;
import no.torteno.promus.display.SliceViewer;
import no.torteno.promus.display.TransducerPose;
import no.torteno.promus.lsss.PromusPlugin;
import no.torteno.promus.lsss.engine.EngineContext;
import no.torteno.promus.lsss.engine.state.PingSource;
import no.torteno.promus.lsss.engine.volume.VolumeTextureManager;
import no.torteno.promus.lsss.school.ui.PromusSchoolAnalysisModule;
import no.torteno.promus.ping.BeamGridPingItem;
import no.torteno.tools.jogl.volumetric.SliceDisplayer;
import no.torteno.tools.listening.ChangeManager;
import no.torteno.tools.listening.ListenableProperty;
import no.torteno.tools.listening.ListenerRegistry;
import no.torteno.tools.math.linalg.Vec3;
import no.torteno.tools.parameter.BaseParameter;
import no.torteno.tools.parameter.FloatParameter;
import no.torteno.tools.parameter.Name;
import no.torteno.tools.parameter.Unit;
import no.torteno.tools.swing.ViewHolder;

import org.jspecify.annotations.Nullable;

/**
 * The 2D slice view of the current PROMUS ping: a horizontal, athwartship or alongship slice in grey scale;
 * schools are grown from the point under the mouse.
 */
public final class EchogramContext extends BaseViewModule {

	final FloatParameter rotation = new FloatParameter(new Name("SliceRotation", "Slice rotation"), 0, Unit.DEGREES);
	final EngineContext engine;
	final PingSource pingSource;
	final ListenableProperty<Optional<Point>> mousePosition = new ListenableProperty<>(Optional.empty());
	private final ViewHolder<SelectionView> viewHolder = new ViewHolder<>(() -> new SelectionView(this));
	private final MouseoverPointNode mouseoverPoint;
	/** The 2D slice as the 3D ping display shows it, and the settings it is coloured by. */
	public final SliceView sliceView;
	final TransferFunction displaySettings;
	private final PingCursor pingCursor = new PingCursor(this);
	private final int[] colorMap = new int[256];
	private volatile float grayScale = 0.5f;
	/** The 2D view of the current ping; created on first use. */
	@Nullable SliceViewer pingView;

	public EchogramContext(ModuleInfo<PromusPlugin> info) {
		super(info);
		engine = info.plugin().getEngine();
		pingSource = engine.getEchogramInfo();
		sliceView = new SliceView(engine.getAnalysisController());
		displaySettings = engine.getTransferFunction();
		mouseoverPoint = new MouseoverPointNode(engine.getEchogramState(), pingSource, engine.getGridSettings(), this);
	}

	@Override
	public ViewHolder<? extends BaseView> getViewHolder() {
		return viewHolder;
	}

	@Override
	public boolean isConfigurable() {
		return true;
	}

	@Override
	public List<? extends BaseParameter<?>> getParameters() {
		return List.of(rotation);
	}

	@Override
	protected void onEnable(ListenerRegistry registry) {
		// The slice view is refreshed on ping changes, the volume view repainted on texture
		// changes, and orientation reapplied on rotation changes.
		registry.add(pingSource.getChangeManager(), viewHolder.coalescingListener(SelectionView::refresh));
		registry.add(engine.getAnalysisController().getChangeManager(),
				viewHolder.coalescingListener(view -> getVolumeView().getView().repaint()));
		registry.add(rotation, viewHolder.coalescingListener(view -> getVolumeView().reapplyOrientation()));
		mouseoverPoint.registerListeners(registry);
	}

	/** The slice viewer, over the volume textures of the current ping; created on first use. */
	public synchronized SliceViewer getVolumeView() {
		if (pingView == null) {
			VolumeTextureManager textures = engine.getAnalysisController();
			// pingView is assigned before setGrayScale runs. setGrayScale calls back into this
			// method, and this order makes that call return the new viewer instead of creating a
			// second one.
			pingView = new SliceViewer(textures.getFloatTexture(), textures.getByteTexture(), textures.getGlContext(),
					rotation);
			pingView.getView().getRootNode().addChild(mouseoverPoint);
			SliceDisplayer slice = pingView.getSlice();
			pingView.getPositionChanges().addListener(
					() -> sliceView.setSlicePlane(slice.getSliceModelPos(), slice.getNormal(), slice.eyeNormal()));
			// Applies the grey scale chosen before the viewer existed.
			setGrayScale(grayScale);
		}
		return pingView;
	}

	/** The view that shows where a school candidate is: the slice view. */
	public SliceViewer getMapView() {
		return getVolumeView();
	}

	public PingCursor getPingCursor() {
		return pingCursor;
	}

	/** The slice of the 2D view. */
	SliceDisplayer getSlice() {
		return getVolumeView().getSlice();
	}

	/** Tells when the ping shown changes. */
	ChangeManager dataChanged() {
		return pingSource.getChangeManager();
	}

	/** Tells when the slice moves or turns. */
	ChangeManager displayChanged() {
		return getVolumeView().getPositionChanges();
	}

	float getGrayScale() {
		return grayScale;
	}

	/** Colours the slice from white (weakest) to a grey that is darker for a larger factor (strongest). */
	void setGrayScale(float factor) {
		grayScale = factor;
		for (int i = 0; i < colorMap.length; i++) {
			int level = 255 - Math.round(i * factor);
			// Opaque ARGB with the same level in red, green and blue.
			colorMap[i] = 0xff000000 | level << 16 | level << 8 | level;
		}
		getVolumeView().setColormapData(colorMap);
	}

	/** The mouse position over the slice, or null while the mouse is elsewhere. */
	@Nullable Point getLocalMousePosition() {
		return mousePosition.getValue().orElse(null);
	}

	/** Grows a new school from the strongest sample near the point under the mouse. */
	void growNewSchool() {
		Ping ping = pingSource.getCurrentPing();
		Point mouse = getLocalMousePosition();
		if (ping != null && mouse != null) {
			getModuleManager().getModule(PromusSchoolAnalysisModule.class).growSchoolAt(ping,
					getVolumeView().pickIntersection(mouse));
		}
	}

	/** The Sv [dB] of the sample nearest to {@code position} [m, transducer coordinates]; null without samples. */
	static @Nullable Float getSv(Ping ping, Vec3 position) {
		BeamGridPingItem grid = ping.getPingConfiguration().getConfigurationItem(BeamGridPingItem.class);
		if (grid == null) {
			return null;
		}
		Float sv = null;
		float nearest = Float.MAX_VALUE;
		for (PowerData power : ping.getNonNullPowerDatas().toList()) {
			for (int s = 0; s < power.getCount(); s++) {
				float distance = grid.vectorAt(power.getSampleRange(s), power.getChannel()).minus(position).length();
				if (distance < nearest) {
					nearest = distance;
					sv = power.getLogSv()[s];
				}
			}
		}
		return sv;
	}

	/** The offset of {@code position} from the transducer: along, athwart and depth [m]. */
	Vec3 toPingCoordinates(Vec3 position) {
		Ping ping = pingSource.getCurrentPing();
		if (ping == null) {
			// Without a ping the position is returned unchanged.
			return position;
		}
		Vec3 world = new TransducerPose(new PingTransformWithTangent(engine.getEchogramState().getDataFileSet(), ping),
				engine.getGridSettings().getGeometry()).computeRelativeTransform(ping).transformPoint(position);
		// z is negated so that depth is positive downwards, e.g. z = -30 becomes depth 30.
		return new Vec3(world.x(), world.y(), -world.z());
	}

	String getInfoText(@Nullable Ping ping) {
		// Date.toString shows the ping time in the JVM's default time zone.
		return ping == null ? "No PROMUS ping" : "Ping " + ping.getPingNumber() + ", " + new Date(ping.getTimeInMillis());
	}
}
