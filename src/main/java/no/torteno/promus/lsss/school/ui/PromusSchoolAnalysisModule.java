package no.torteno.promus.lsss.school.ui;

import java.awt.Color;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.items.channel.PowerData;
import no.torteno.lsss.modules.BaseViewModule;
import no.torteno.lsss.modules.ModuleInfo;
import no.torteno.promus.lsss.PromusPlugin;
import no.torteno.promus.lsss.criteria.GrowParameters;
import no.torteno.promus.lsss.engine.EngineContext;
import no.torteno.promus.lsss.growth.GrowthContext;
import no.torteno.promus.lsss.growth.GrowthManager;
import no.torteno.promus.lsss.growth.LeafSchool;
import no.torteno.promus.lsss.growth.School;
import no.torteno.promus.ping.BeamGridPingItem;
import no.torteno.tools.listening.ChangeManager;
import no.torteno.tools.math.linalg.Vec3;
import no.torteno.tools.misc.SelectionAction;
import no.torteno.tools.parameter.Configurable;
import no.torteno.tools.range.FloatRange;
import no.torteno.tools.swing.ViewHolder;

import org.jspecify.annotations.Nullable;

/**
 * The PROMUS interpretation module: grows schools from a seed with its grow parameters, deletes them, and stores
 * the echogram's ping range with its acoustic categories to the database.
 */
public final class PromusSchoolAnalysisModule extends BaseViewModule {

	/** The colour of selected schools. */
	public static final Color HIGHLIGHT_COLOR = Color.ORANGE;

	/** Seeds are searched this far [m] from the point asked for. */
	static final float SEED_RADIUS = 10;

	private final ViewHolder<SchoolAnalysisView> viewHolder = new ViewHolder<>(() -> new SchoolAnalysisView(this));
	final EngineContext engine;
	final GrowthContext schoolSelection;
	final GrowthManager growController;
	private final GrowParameters growParameters = new GrowParameters();
	private final ChangeManager configChanges = new ChangeManager();
	final JButton deleteButton = new JButton("Delete");

	public PromusSchoolAnalysisModule(ModuleInfo<PromusPlugin> info) {
		super(info);
		engine = info.plugin().getEngine();
		schoolSelection = engine.getSchoolStore();
		growController = schoolSelection.getGrowthManager();
		// Any change to any grow parameter fires configChanges.
		growParameters.getParameters().forEach(p -> p.subscribe(configChanges));
	}

	/** Schools with acoustic categories are blue, others grey. */
	public static Color colorOf(School school) {
		return school.getInterpretation().getAcousticCategoryIds().isEmpty() ? Color.GRAY : Color.BLUE;
	}

	@Override
	public ViewHolder<? extends BaseView> getViewHolder() {
		return viewHolder;
	}

	/** The grow parameters that new schools start with. */
	public GrowParameters getGrowParameters() {
		return growParameters;
	}

	/**
	 * Returns the same instance as getGrowParameters, so edits through either affect both.
	 */
	public GrowParameters getDefaultConfig() {
		return growParameters;
	}

	/** Tells when a grow parameter changes. */
	public ChangeManager getConfigChanges() {
		return configChanges;
	}

	@Override
	public boolean isConfigurable() {
		return true;
	}

	@Override
	public Configurable getConfigurable() {
		return growParameters;
	}

	@Override
	public JComponent createConfigurationEditor() {
		return growParameters.createEditor();
	}

	/** Deletes the selected schools. */
	public void deleteSchool() {
		schoolSelection.deleteSchools(schoolSelection.getSelectedSchools());
	}

	/**
	 * Grows a new school from the strongest sample within {@link #SEED_RADIUS} of {@code point} [m, transducer
	 * coordinates] whose Sv lies in the grow range; selects it. Returns it, or null where no sample qualifies.
	 */
	public @Nullable School growSchoolAt(Ping ping, Vec3 point) {
		// The seed search uses the module's current Sv grow range.
		int[] seed = findSeed(ping, point, SEED_RADIUS, growParameters.svRange.getValue());
		if (seed == null) {
			return null;
		}
		// The ping's date and the seed channel and sample are set on this new object, not on the
		// module's parameters.
		GrowParameters parameters = new GrowParameters(growParameters);
		parameters.ntDate.setValue(ping.getNTDate());
		parameters.channelNo.setIntValue(seed[0]);
		parameters.sampleIndex.setIntValue(seed[1]);
		School school = new LeafSchool(getLSSS(), schoolSelection.getSchoolAspects(), engine.getEchogramState().getDataFileSet(),
				engine.getDatabaseLoader().getTableCleaner(), parameters, ping.getPingIndex());
		// The school is added and made the only selection before it is grown.
		schoolSelection.addSchool(school);
		schoolSelection.select(SelectionAction.REPLACE, List.of(school));
		growController.grow(List.of(school), true);
		return school;
	}

	/**
	 * The channel and sample index of the strongest sample within {@code radius} of {@code point} with its Sv in
	 * {@code sv}; null where there is none.
	 */
	static int @Nullable [] findSeed(Ping ping, Vec3 point, float radius, FloatRange sv) {
		BeamGridPingItem grid = ping.getPingConfiguration().getConfigurationItem(BeamGridPingItem.class);
		if (grid == null) {
			return null;
		}
		// Starting at negative infinity lets any in-range sample win. The strict > keeps the first
		// sample found when Sv values tie.
		int[] best = null;
		float bestSv = Float.NEGATIVE_INFINITY;
		for (PowerData power : ping.getNonNullPowerDatas().toList()) {
			float[] logSv = power.getLogSv();
			for (int s = 0; s < power.getCount(); s++) {
				// The distance test is last, so sample positions are computed only for samples
				// that pass the Sv tests. A distance exactly equal to radius still qualifies.
				if (logSv[s] > bestSv && sv.contains(logSv[s])
						&& grid.vectorAt(power.getSampleRange(s), power.getChannel()).minus(point).length() <= radius) {
					bestSv = logSv[s];
					best = new int[] {power.getChannel(), s};
				}
			}
		}
		return best;
	}
}
