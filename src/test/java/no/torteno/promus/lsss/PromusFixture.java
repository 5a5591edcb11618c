package no.torteno.promus.lsss;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import no.torteno.korona.Korona;
import no.torteno.korona.data.formats.synthetic.SyntheticData;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.items.channel.PowerData;
import no.torteno.lsss.TestSurvey;
import no.torteno.lsss.LSSS;
import no.torteno.lsss.database.DatabaseManager;
import no.torteno.promus.lsss.criteria.GrowParameters;
import no.torteno.promus.lsss.engine.EngineContext;
import no.torteno.promus.lsss.growth.LeafSchool;
import no.torteno.promus.lsss.growth.School;
import no.torteno.promus.synthetic.SampleFunction;
import no.torteno.tools.database.queries.QueryBuilder;
import no.torteno.tools.misc.SelectionAction;

/**
 * A survey of synthetic MS70 data (012's ConfigurableSyntheticData, 30 pings a second apart from a vessel at rest,
 * with a fish school in pings 10 to 19) beside echosounder data of the same pings, opened in LSSS with the PROMUS
 * plugin, which is constructed here: no licence is stored in a test. The survey (58, 1019, 2024001) and acoustic
 * category 1 are in an in-memory database of its own.
 */
public final class PromusFixture {

	/** The beam of fan 11 (from below), middle beam 13, 60 m out: channel 263. */
	public static final int CHANNEL = 263;
	/**
	 * 90 + 45 - 10 × 45 / 19 ≈ 111.3 degrees from up.
	 */
	static final double POLAR = Math.toRadians(90 + 45 - 10 * 45 / 19.0);
	static final float RANGE = 60;

	/** A sphere of -40 dB, 8 m in radius, 60 m out along channel 263 from 10 s to 20 s; -90 dB elsewhere. */
	public static final class FishSchool implements SampleFunction {
		/**
		 * X ≈ 55.9 m and Z ≈ -21.8 m; with the signs turned in evaluate the sphere is centred at
		 * (-X, 0, -Z), 21.8 m below the transducer.
		 */
		private static final double X = RANGE * Math.sin(POLAR), Z = RANGE * Math.cos(POLAR);

		@Override
		public float evaluate(float x, float y, float z, float t) {
			// Bounds half-way between pings a second apart take pings 10 to 19 whole, without
			// resting on their exact times.
			if (t < 9.5 || t >= 19.5)
				return -90;
			double dx = x + X, dz = z + Z;
			// Comparing the squared distance with 8² needs no square root.
			return dx * dx + y * y + dz * dz < 8 * 8 ? -40 : -90;
		}
	}

	/** One 38 kHz beam of -70 dB: the echosounder of the survey. */
	public static final class Echosounder extends SyntheticData {
		@Override
		protected void defineSampleValues(PowerData powerData, PingIndex index) {
			float[] logSv = new float[200];
			Arrays.fill(logSv, -70f);
			powerData.setLogSv(logSv);
		}
	}

	static final String MS70 = "class=no.torteno.promus.synthetic.ConfigurableSyntheticData\npings=30\nspeed=0\nlogsv="
			+ FishSchool.class.getName() + "\n";

	public final LSSS lsss;
	public final PromusPlugin plugin;
	public final EngineContext engine;

	public PromusFixture(Path survey) throws Exception {
		this(survey, new Korona());
	}

	public PromusFixture(Path survey, Korona korona) throws Exception {
		// The plugin is constructed directly below, so the fixture must work where the feature
		// service reports it cannot be used.
		assertFalse(new PromusFeatureService().canBeUsed());
		// A test run: the engine makes no OpenGL context for its textures
		System.setProperty("torteno.testRun", "true");
		// A random name gives each fixture its own rows; DB_CLOSE_DELAY=-1 keeps the in-memory
		// database while no connection is open.
		System.setProperty(DatabaseManager.URL_PROPERTY, "jdbc:h2:mem:" + UUID.randomUUID() + ";DB_CLOSE_DELAY=-1");
		Files.createDirectories(survey.resolve("ACOUSTIC_DATA"));
		Files.createDirectories(survey.resolve("MS70Raw"));
		// A second fixture on the same folder keeps the data files the first one wrote.
		if (!Files.exists(survey.resolve("MS70Raw/ms70.synthetic"))) {
			Files.writeString(survey.resolve("ACOUSTIC_DATA/echosounder.synthetic"),
					"class=" + Echosounder.class.getName() + "\npings=30\nspeed=0\n");
			Files.writeString(survey.resolve("MS70Raw/ms70.synthetic"), MS70);
		}
		lsss = new LSSS(korona, survey.resolve("user"));
		plugin = new PromusPlugin(new PromusFeatureService(), lsss);
		engine = plugin.getEngine();
		// The plugin joins LSSS before setup, and the survey rows are added before the survey is
		// opened.
		lsss.addPlugin(plugin);
		lsss.setup();
		TestSurvey.addSurveyRows(lsss);
		TestSurvey.open(lsss, survey);
	}

	public PingIndex ping(long number) {
		return engine.getEchogramState().getDataFileSet().getPingIndex(number);
	}

	/**
	 * Grows the school from the school's centre in ping 14, as "Grow school" of the 3D view does: a new leaf school of
	 * the pick, added, selected and grown.
	 */
	public School growSchool() throws InterruptedException {
		var store = engine.getSchoolStore();
		PingIndex index = ping(14);
		// The seed is the sample nearest 60 m along the channel.
		GrowParameters parameters = new GrowParameters(index.getNTDate(), CHANNEL, Math.round(RANGE / sampleDistance()));
		parameters.svXVolumeRange.setMin(0f);
		School school = new LeafSchool(lsss, store.getSchoolAspects(), engine.getEchogramState().getDataFileSet(),
				engine.getDatabaseLoader().getTableCleaner(), parameters, index);
		store.addSchool(school);
		store.select(SelectionAction.REPLACE, List.of(school));
		store.getGrowthManager().grow(store.getSelectedSchools(), false);
		// Waits for the growth handles to finish and for a second count in the school's state;
		// waitFor gives up after 60 s without failing.
		waitFor(() -> store.getGrowthManager().getHandles().isEmpty() && school.getStateManager().getSecondCount() > 0);
		return school;
	}

	float sampleDistance() {
		return engine.getEchogramState().getDataFileSet().getPing(ping(14)).getPowerData(CHANNEL).getSampleDistance();
	}

	public long count(Class<?> table) {
		return lsss.getDatabaseManager().getDatabaseConnection().executeStatelessValuedQuery(QueryBuilder.count(table).build());
	}

	public static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
		// At most 600 × 100 ms = 60 s; on time-out it returns quietly, so the caller's asserts
		// report the failure.
		for (int i = 0; i < 600 && !condition.getAsBoolean(); i++)
			Thread.sleep(100);
	}
}
