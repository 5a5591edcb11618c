/*
 * Registers the modules and overlays that come with LSSS through the same module collection a
 * plugin returns. The LSSS constructor creates it directly and hands its modules to the module
 * manager, without adding it to the plugin manager.
 */
package no.torteno.lsss;

import no.torteno.lsss.modules.ModuleCollection;
import no.torteno.lsss.modules.OnStartup;
import no.torteno.lsss.modules.Where;
import no.torteno.lsss.modules.echogram.EchogramModule;
import no.torteno.lsss.modules.echogram.PelagicEchogramModule;
import no.torteno.lsss.modules.echogram.overlays.MaskingDisplayOverlay;
import no.torteno.lsss.modules.interpretation.InterpretationModule;
import no.torteno.lsss.modules.map.MapModule;
import no.torteno.lsss.modules.map.overlays.SurveyLineOverlay;
import no.torteno.lsss.modules.test.DebugModule;
import no.torteno.lsss.modules.test.StressModule;
import no.torteno.lsss.plugins.FeaturePlugin;
import no.torteno.lsss.plugins.FeatureService;
import no.torteno.tools.parameter.Name;
import no.torteno.tools.swing.icons.MiscIcons;
import no.torteno.tools.swing.svg.SvgIcon;

/**
 * The modules of LSSS itself, registered as a plugin's are; it is part of LSSS, not a licensed feature, so
 * no service file names it.
 */
final class CorePlugin extends FeaturePlugin {

	CorePlugin(LSSS lsss) {
		// The service is defined inline, so it always reports itself usable and creates a fresh
		// CorePlugin for whatever LSSS it is given.
		super(new FeatureService(new Name("Lsss", "LSSS")) {
			@Override
			public SvgIcon getIcon() {
				return MiscIcons.HOME;
			}

			@Override
			public boolean canBeUsed() {
				return true;
			}

			@Override
			public FeaturePlugin createPlugin(LSSS l) {
				return new CorePlugin(l);
			}
		}, lsss);
	}

	@Override
	public ModuleCollection<?> getModules() {
		// Each group below is keyed by the place the window gives its views; each entry carries a
		// name, a description, an OnStartup value and a constructor reference.
		var modules = new ModuleCollection<>(this);
		modules.viewModules(Where.BELOW_ECHOGRAM)
				.add(new Name("EchogramModule", "Echogram"), "The echogram of the echosounder data", OnStartup.ENABLED,
						EchogramModule::new)
				.add(new Name("PelagicEchogramModule", "Pelagic echogram"), "The echogram of the pelagic layer",
						OnStartup.DISABLED, PelagicEchogramModule::new);
		modules.viewModules(Where.RIGHT)
				.add(new Name("MapModule", "Map"), "The survey track and the data on the map", OnStartup.ENABLED,
						MapModule::new);
		modules.viewModules(Where.BOTTOM)
				.add(new Name("InterpretationModule", "Interpretation"),
						"Stores the interpretation of the shown pings to the database", OnStartup.ENABLED,
						InterpretationModule::new);
		// Views without a place get windows of their own from LsssWindow; both test tools here are
		// registered as disabled.
		modules.viewModules(Where.UNSPECIFIED)
				.add(new Name("DebugModule", "Debug"), "Tools for testing LSSS", OnStartup.DISABLED, DebugModule::new)
				.add(new Name("StressModule", "Stress test"), "Runs random actions to test LSSS", OnStartup.DISABLED,
						StressModule::new);
		// Overlays attach to the module class given here: the echogram and map modules registered
		// above.
		modules.overlays(EchogramModule.class)
				.add(new Name("MaskingDisplayOverlay", "Stored interpretation"),
						"Marks the pings whose interpretation was stored", OnStartup.ENABLED, MaskingDisplayOverlay::new);
		modules.overlays(MapModule.class)
				.add(new Name("SurveyLineOverlay", "Survey line"), "The track of the echosounder data", OnStartup.ENABLED,
						SurveyLineOverlay::new);
		return modules;
	}
}
