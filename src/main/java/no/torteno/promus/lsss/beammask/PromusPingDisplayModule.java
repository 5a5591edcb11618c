package no.torteno.promus.lsss.beammask;

import java.util.ArrayList;
import java.util.List;

import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.PingRange;
import no.torteno.korona.viewer.AlphaFunction;
import no.torteno.korona.viewer.coloring.SingleValueColorConverter;
import no.torteno.lsss.modules.BaseViewModule;
import no.torteno.lsss.modules.ModuleInfo;
import no.torteno.promus.lsss.PromusPlugin;
import no.torteno.promus.lsss.engine.EngineContext;
import no.torteno.promus.lsss.engine.state.GeometrySettings;
import no.torteno.promus.lsss.growth.GrowthContext;
import no.torteno.promus.lsss.growth.School;
import no.torteno.tools.listening.ListenerRegistry;
import no.torteno.tools.parameter.BaseParameter;
import no.torteno.tools.parameter.BooleanParameter;
import no.torteno.tools.parameter.Name;
import no.torteno.tools.parameter.ObjectParameter;
import no.torteno.tools.swing.ViewHolder;

/**
 * The 3D PROMUS ping display: the volume of the selected ping with its schools, the depth limits of growing and
 * the storing grid, with playback of the pings over the echogram's, the schools' or all the PROMUS data.
 */
public final class PromusPingDisplayModule extends BaseViewModule {

	/** Playback speeds, as multiples of real time. */
	public static final Number[] SPEEDS = {0.5f, 1f, 2f, 4f, 8f, 16f, 32f};

	public final BooleanParameter useSchoolMask = new BooleanParameter(new Name("UseSchoolMask", "Use school mask"), true,
			"Show the samples of the schools opaque");
	final BooleanParameter surfaceToggle = new BooleanParameter(new Name("ShowDepthSurfaces", "Show depth surfaces"),
			true, "Show the surfaces of the depth limits for growing");
	final BooleanParameter depthToggle = new BooleanParameter(new Name("ShowDepthLines", "Show depth lines"), true,
			"Show the lines of the depth limits for growing");
	final BooleanParameter loopEnabled = new BooleanParameter(new Name("LoopPlayback", "Loop playback"), false);
	final ObjectParameter<RangeMode> rangeMode = new ObjectParameter<>(new Name("PlaybackRange", "Playback range"),
			RangeMode.ECHOGRAM_RANGE, RangeMode.values());
	final ObjectParameter<Number> speed = new ObjectParameter<>(new Name("PlaybackSpeed", "Playback speed"), 1f, SPEEDS);

	private final ViewHolder<BeamMaskViewer> viewHolder;
	final EngineContext engine;
	final GeometrySettings pingData;
	final GrowthContext schools;
	final PingCursor cursor;
	final FollowControl followControl;

	public PromusPingDisplayModule(ModuleInfo<PromusPlugin> info) {
		super(info);
		engine = info.plugin().getEngine();
		pingData = engine.getEchogramState();
		schools = engine.getSchoolStore();
		cursor = new PingCursor(engine.getEchogramInfo(), pingData);
		viewHolder = new ViewHolder<>(() -> new BeamMaskViewer(this));
		followControl = new FollowControl(viewHolder);
	}

	/**
	 * Fills a colour table over the Sv range of the converter, with the opacity of the alpha function.
	 */
	public static void fillColorMap(SingleValueColorConverter converter, AlphaFunction alphaFunction, int[] colorMap) {
		// Fills the colours first; the loop then rescales only their alpha bytes.
		converter.makeColors(colorMap, true);
		float min = converter.getContinuousVariable().getSettings().getMaxRange().min();
		float delta = converter.getDeltaValue(colorMap.length);
		for (int i = 0; i < colorMap.length; i++) {
			// Entry i stands for the value min + i * delta. The unsigned shift gives the existing
			// alpha as 0..255, which the function scales: 255 at 0.5 rounds to 128.
			int alpha = Math.round((colorMap[i] >>> 24) * alphaFunction.getAlpha(min + i * delta));
			// Keeps the RGB bits and replaces only the top byte.
			colorMap[i] = alpha << 24 | colorMap[i] & 0xffffff;
		}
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
		return List.of(useSchoolMask, surfaceToggle, depthToggle, loopEnabled, rangeMode, speed);
	}

	@Override
	protected void onEnable(ListenerRegistry registry) {
		// Each change source redraws only the affected aspect; coalescing merges bursts of events
		// into one call.
		registry.add(engine.getEchogramInfo().getChangeManager(), viewHolder.coalescingListener(BeamMaskViewer::showPing));
		registry.add(engine.getAnalysisController().getChangeManager(), viewHolder.coalescingListener(BeamMaskViewer::showAspects));
		registry.add(schools.getParametersChanged(), viewHolder.coalescingListener(BeamMaskViewer::showAspects));
		registry.add(engine.getTransferFunction().getChangeManager(), viewHolder.coalescingListener(BeamMaskViewer::updateColors));
		// Draws the current ping at once rather than waiting for the first change event.
		viewHolder.ifView(BeamMaskViewer::showPing);
	}

	/** The PROMUS pings that playback runs over, by the range mode. */
	public PingRange getPingRange() {
		return switch (rangeMode.getValue()) {
			// Maps the interpretation range from LSSS pings to the closest PROMUS pings.
			case ECHOGRAM_RANGE -> pingData.getPingMapping().lsssToClosestOther(getInterpretationSettings().getPingRange());
			case PROMUS_RANGE -> pingData.getDataFileSet().getTotalRange();
			case SCHOOL_RANGE -> {
				List<PingIndex> ends = new ArrayList<>();
				for (School school : schools.getSelectedSchools()) {
					ends.add(school.getPingRange().begin());
					ends.add(school.getPingRange().end());
				}
				// Natural ordering of PingIndex, so the range spans from the earliest school start
				// to the latest school end. With no selected schools the empty range makes every
				// playback tick count as leaving the range.
				ends.sort(null);
				yield ends.isEmpty() ? PingRange.EMPTY_RANGE : PingRange.of(ends.getFirst(), ends.getLast());
			}
		};
	}

	/** Shows the storing grid of the current ping while the store button is hovered. */
	public void setHighlighted(boolean highlighted) {
		viewHolder.ifView(view -> view.setGridVisible(highlighted));
	}

	/** Draws at reduced quality while the alpha function is being modified. */
	public void onAlphaChanged(Boolean modifying) {
		// The fast play buttons switch the same follow control, so a finished alpha edit also
		// turns off reduced quality started by them.
		followControl.setEnabled(modifying);
	}
}
