package no.torteno.prombe.lsss;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import no.torteno.korona.Korona;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.lsss.TestSurvey;
import no.torteno.lsss.LSSS;
import no.torteno.lsss.database.DatabaseManager;
import no.torteno.prombe.lsss.engine.PrombeEngine;
import no.torteno.prombe.lsss.engine.grow.ChannelSample;
import no.torteno.prombe.lsss.engine.output.School;
import no.torteno.prombe.lsss.engine.school.filter.RejectionLog;
import no.torteno.tools.concurrent.AsyncHandle;
import no.torteno.tools.database.queries.QueryBuilder;

/**
 * A survey of synthetic ME70 data (008's PhantomSyntheticData, 400 pings at 1 knot, beside echosounder data of as
 * many pings) opened in LSSS with the PROMBE plugin, which is constructed here: no licence is stored in a test.
 * The survey (58, 1019, 2024001) and acoustic category 1 are in an in-memory database of its own.
 */
public final class PrombeFixture {

	/**
	 * The echosounder file is this text with Phantom replaced by Pattern, so both files have 400
	 * pings at 1 knot.
	 */
	public static final String FAN = "class=no.torteno.prombe.synthetic.PhantomSyntheticData\npings=400\nspeed=1\n";

	public final LSSS lsss;
	public final PrombePlugin plugin;
	public final PrombeEngine engine;

	public PrombeFixture(Path survey) throws Exception {
		this(survey, new Korona());
	}

	public PrombeFixture(Path survey, Korona korona) throws Exception {
		assertFalse(new PrombeService().canBeUsed());
		// A random name gives each fixture an empty database of its own, even a second fixture on
		// the same survey. DB_CLOSE_DELAY=-1 keeps the in-memory H2 database alive until the JVM
		// ends, not just while a connection is open.
		System.setProperty(DatabaseManager.URL_PROPERTY, "jdbc:h2:mem:" + UUID.randomUUID() + ";DB_CLOSE_DELAY=-1");
		Files.createDirectories(survey.resolve("ACOUSTIC_DATA"));
		Files.createDirectories(survey.resolve("PrombeRaw"));
		// Existing files are kept, so neither a reopened survey nor a test that wrote its own fan
		// file first gets overwritten.
		if (!Files.exists(survey.resolve("ACOUSTIC_DATA/echosounder.synthetic")))
			Files.writeString(survey.resolve("ACOUSTIC_DATA/echosounder.synthetic"), FAN.replace("Phantom", "Pattern"));
		if (!Files.exists(survey.resolve("PrombeRaw/fan.synthetic")))
			Files.writeString(survey.resolve("PrombeRaw/fan.synthetic"), FAN);
		// The plugin is added before setup, and the survey rows are added before the survey is
		// opened.
		lsss = new LSSS(korona, survey.resolve("user"));
		plugin = new PrombePlugin(new PrombeService(), lsss);
		engine = plugin.getEngine();
		lsss.addPlugin(plugin);
		lsss.setup();
		TestSurvey.addSurveyRows(lsss);
		TestSurvey.open(lsss, survey);
	}

	public PingIndex ping(long number) {
		return engine.getPingData().getDataFileSet().getPingIndex(number);
	}

	/** Grows the school around sample 250 of beam 16 of ping 150, as the 2D view's "Grow school" does. */
	public School growSchool() {
		engine.getIndexTracker().setCurrentPingIndex(ping(150));
		return engine.createTarget(ping(150), new ChannelSample(16, 250), new RejectionLog(), new AsyncHandle());
	}

	public long count(Class<?> table) {
		return lsss.getDatabaseManager().getDatabaseConnection().executeStatelessValuedQuery(QueryBuilder.count(table).build());
	}

	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Polls for at most 300 × 100 ms = 30 s and returns without failing on timeout. A timeout
		// shows only in what the caller asserts next.
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++)
			Thread.sleep(100);
	}
}
