package no.torteno.promus.lsss;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import no.torteno.korona.Korona;
import no.torteno.korona.computation.ModuleInfoCollector;
import no.torteno.korona.computation.ModuleRunner;
import no.torteno.korona.data.ping.Ping;
import no.torteno.lsss.TestSurvey;
import no.torteno.lsss.LSSS;
import no.torteno.lsss.database.DatabaseManager;
import no.torteno.promus.lsss.engine.EngineContext;
import no.torteno.promus.modules.PromusJobsTest;
import no.torteno.promus.ping.BeamGridPingItem;
import no.torteno.promus.ping.PromusDatagramsTest;
import no.torteno.promus.synthetic.SampleFunction;
import no.torteno.tools.math.linalg.Vec3;

import org.dom4j.DocumentHelper;

/**
 * An LSSS survey of synthetic MS70 data (20 pings, one second apart) with a school in front of the vessel, its
 * phantom beams made by PROMUS preprocessing, and echosounder data of the same time, opened in LSSS with the PROMUS
 * plugin, which is constructed here: no licence is stored in a test. The survey (58, 1019, 2024001) and acoustic
 * category 1 are in an in-memory database of its own.
 */
public final class PromusSurvey {

	public static final int PINGS = 20;

	/** The channel (middle beam 13 of fan 11) and the range [m] of the centre of the school. */
	public static final int CHANNEL = 263;
	public static final float RANGE = 50;

	/** A ball of -40 dB, 6 m across, around the centre of the school, in water of -90 dB. */
	public static final class School implements SampleFunction {
		@Override
		public float evaluate(float x, float y, float z, float t) {
			// as PromusJobsTest's spike: the synthetic data turn the x and y of the beams around
			double polar = Math.toRadians(90 + 45 - 10 * 45 / 19.0);
			double dx = x + RANGE * Math.sin(polar), dz = z + RANGE * Math.cos(polar);
			// 9 is 3², a radius of 3 m; with no time test the school is in all 20 pings.
			return dx * dx + y * y + dz * dz < 9 ? -40 : -90;
		}
	}

	public final LSSS lsss;
	public final PromusPlugin plugin;
	public final EngineContext engine;

	public PromusSurvey(Path survey) throws Exception {
		// A fresh in-memory database per survey; DB_CLOSE_DELAY=-1 keeps it while no connection is
		// open.
		System.setProperty(DatabaseManager.URL_PROPERTY, "jdbc:h2:mem:" + UUID.randomUUID() + ";DB_CLOSE_DELAY=-1");
		Files.createDirectories(survey.resolve("ACOUSTIC_DATA"));
		Path raw = Files.createDirectories(survey.resolve("MS70Raw"));
		// The data and phantom beams are made only the first time; a second survey on the folder
		// reuses them.
		if (!Files.exists(raw.resolve("school.synthetic"))) {
			Files.writeString(survey.resolve("ACOUSTIC_DATA/echosounder.synthetic"),
					"class=no.torteno.prombe.synthetic.PatternSyntheticData\npings=" + PINGS + "\nspeed=1\n");
			Files.writeString(raw.resolve("school.synthetic"), "class=no.torteno.promus.synthetic.ConfigurableSyntheticData\npings="
					+ PINGS + "\nspeed=1\nlogsv=" + School.class.getName() + "\n");
			// The PhantomModule runs on the raw file and writes the phantom beams to MS70Phantom
			// before LSSS opens the survey.
			var runner = new ModuleRunner(ModuleInfoCollector.of(List.of(PromusJobsTest.plugin())),
					PromusJobsTest.settings(survey, 0), PromusDatagramsTest.dataFormats());
			runner.run(DocumentHelper.parseText("<moduleSetup><module name=\"PhantomModule\"/></moduleSetup>").getRootElement(),
					List.of(raw.resolve("school.synthetic")), Files.createDirectories(survey.resolve("MS70Phantom")));
		}
		lsss = new LSSS(new Korona(), survey.resolve("user"));
		plugin = new PromusPlugin(new PromusFeatureService(), lsss);
		engine = plugin.getEngine();
		lsss.addPlugin(plugin);
		lsss.setup();
		TestSurvey.addSurveyRows(lsss);
		TestSurvey.open(lsss, survey);
	}

	/** The centre of the school in the ping [m, transducer coordinates]. */
	public static Vec3 schoolCentre(Ping ping) {
		// The point RANGE metres along CHANNEL in the ping's beam grid.
		return ping.getPingConfiguration().getConfigurationItem(BeamGridPingItem.class).vectorAt(RANGE, CHANNEL);
	}

	/** Selects the PROMUS ping of the number in the displays and returns it once it is loaded. */
	public Ping select(long number) throws InterruptedException {
		engine.getEchogramInfo().setPingIndex(engine.getEchogramState().getDataFileSet().getPingIndex(number));
		// The ping loads in the background; if it has not loaded after 30 s this returns null.
		waitFor(() -> engine.getEchogramInfo().getCurrentPing() != null);
		return engine.getEchogramInfo().getCurrentPing();
	}

	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// At most 300 × 100 ms = 30 s; on time-out it returns quietly and the caller's asserts
		// report it.
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++)
			Thread.sleep(100);
	}
}
