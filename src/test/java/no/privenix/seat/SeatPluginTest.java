package no.privenix.seat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import no.privenix.seat.grid.CategoryDatagram;
import no.privenix.seat.grid.CategoryDatagram.Category;
import no.privenix.seat.korona.noise.IncoherenceDatagram;
import no.torteno.korona.computation.ModuleInfoCollector;
import no.torteno.korona.computation.ModuleRunner;
import no.torteno.korona.config.ConfigFileSettings;
import no.torteno.korona.data.DataFormatManager;
import no.torteno.korona.data.datagrams.DatagramTypeManager;
import no.torteno.korona.data.formats.synthetic.SyntheticData;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingData;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.items.channel.PowerData;
import no.torteno.tools.concurrent.AsyncHandle;
import no.torteno.tools.misc.JsonUtils;

import org.dom4j.DocumentHelper;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import tools.jackson.databind.JsonNode;

class SeatPluginTest {

	/**
	 * 100 samples of 0.5 m from 5 m depth, at -80 dB: herring (category 1) at -50 dB from 20 m (samples 30-49),
	 * mackerel (2) at -60 dB from 40 m (samples 70-79), and "Noise" (3) at 10-15 m.
	 */
	public static final class CategorizedData extends SyntheticData {
		@Override
		protected void defineSampleValues(PowerData powerData, PingIndex index) {
			powerData.setSampleDistance(0.5f);
			float[] logSv = new float[100];
			Arrays.fill(logSv, -80f);
			// The end index is exclusive, so this is samples 30-49. That is 20 samples of 0.5 m,
			// spanning 20-30 m below the 5 m start.
			Arrays.fill(logSv, 30, 50, -50f);
			// These are 10 samples, spanning 40-45 m. The category ranges below use the same
			// sample indices.
			Arrays.fill(logSv, 70, 80, -60f);
			powerData.setLogSv(logSv);
		}

		@Override
		protected void addOtherDatagrams(PingIndex index, PingData ping) {
			short[] categories = new short[100];
			// -1 matches none of the category ids 1-3, so samples outside the ranges below have no
			// category.
			Arrays.fill(categories, (short) -1);
			// Samples 10-19 keep the -80 dB background. As an ignorable category they give no cell
			// in the gridding tests.
			Arrays.fill(categories, 10, 20, (short) 3);
			Arrays.fill(categories, 30, 50, (short) 1);
			Arrays.fill(categories, 70, 80, (short) 2);
			// The short values in categories are the ids of the Category entries in this list.
			ping.add(new CategoryDatagram(index.getNTDate(), 1,
					List.of(new Category(1, "Herring"), new Category(2, "Mackerel"), new Category(3, "Noise")), categories));
		}
	}

	/** 200 samples of random noise around -90 dB, a new draw every second ping. */
	public static final class NoisyData extends SyntheticData {
		@Override
		protected void defineSampleValues(PowerData powerData, PingIndex index) {
			// Integer division gives pings 0 and 1 one seed and pings 2 and 3 the next. So each
			// odd-numbered ping repeats the draw of the ping before it.
			Random random = new Random(index.getPingNumber() / 2);
			float[] logSv = new float[200];
			for (int i = 0; i < logSv.length; i++) {
				// The draw is Gaussian, with a mean of -90 dB and a standard deviation of 6 dB.
				logSv[i] = -90f + 6f * (float) random.nextGaussian();
			}
			powerData.setLogSv(logSv);
		}
	}

	/**
	 * Writes the descriptor of a synthetic file: the data class, the ping count and the seconds
	 * between pings. Output names start with this file name, as in
	 * "CategorizedData.synthetic-...".
	 */
	static Path synthetic(Path dir, Class<?> type, int pings, int interval) throws IOException {
		Path file = dir.resolve(type.getSimpleName() + ".synthetic");
		Files.writeString(file, "class=" + type.getName() + "\npings=" + pings + "\ninterval=" + interval + "\n");
		return file;
	}

	/** Runs a module setup with the modules of the SEAT plugin, created as its service would with a licence. */
	static List<Path> run(DataFormatManager formats, String setup, Path input, Path out) throws Exception {
		// The modules come from SeatPlugin directly, so they run even though the service reports
		// it cannot be used.
		assertFalse(new SeatModuleService().canBeUsed(), "no licence is stored");
		var runner = new ModuleRunner(ModuleInfoCollector.of(List.of(new SeatPlugin())), new ConfigFileSettings(List.of()), formats);
		return runner.run(DocumentHelper.parseText(setup).getRootElement(), List.of(input), out);
	}

	/**
	 * A horizontal size of 60 gives cells one minute long, as the border test shows. Samples of
	 * the Noise category are left out of the sums.
	 */
	static final String GRIDDING = """
			<moduleSetup><module name="CategorizationGriddingModule"><parameters>
			  <parameter name="HorizontalGridSize">60</parameter>
			  <parameter name="IgnorableCategories">Noise</parameter>
			</parameters></module></moduleSetup>""";

	private static JsonNode json(Path file) throws IOException {
		return JsonUtils.JSON_MAPPER.readTree(Files.readString(file));
	}

	@Test
	void griddingWritesTheMeanSaOfEachCategoryPerCell(@TempDir Path dir) throws Exception {
		Path out = dir.resolve("out");
		// The two pings, 10 s apart, both fall in the first minute, so a single file is written.
		run(new DataFormatManager(), GRIDDING, synthetic(dir, CategorizedData.class, 2, 10), out);

		JsonNode survey = json(out.resolve("CategorizedData.synthetic-2020-01-01_000000.json"));
		assertEquals(38000f, survey.get("frequency").floatValue());
		JsonNode cells = survey.get("cells");
		// There is one cell for each depth with a counted category: herring at 20 m and mackerel
		// at 40 m.
		assertEquals(2, cells.size(), cells::toString);
		// 4 pi 1852^2 Sv dz: 20 samples of 0.5 m at -50 dB, 10 at -60 dB; the ignorable noise is left out
		assertEquals(20f, cells.get(0).get("startDepth").floatValue());
		// 4 pi 1852^2 times 1e-5 (-50 dB) times 10 m gives 4310.1. Both pings are equal, so their
		// mean is the same value.
		assertEquals(4310.1, cells.get(0).get("sa").get("Herring").doubleValue(), 0.1);
		assertEquals(40f, cells.get(1).get("startDepth").floatValue());
		// For mackerel, 4 pi 1852^2 times 1e-6 (-60 dB) times 5 m gives 215.5.
		assertEquals(215.5, cells.get(1).get("sa").get("Mackerel").doubleValue(), 0.01);
	}

	@Test
	void aPingOrSampleAtACellBorderBelongsToTheNextCell(@TempDir Path dir) throws Exception {
		Path out = dir.resolve("out");
		// pings at 0, 30, 60 and 90 s; the one at 60 s starts the second minute
		run(new DataFormatManager(), GRIDDING, synthetic(dir, CategorizedData.class, 4, 30), out);

		try (var files = Files.list(out)) {
			// The pings at 60 and 90 s go to a second file, named for minute 000100. Only the
			// .json outputs are compared.
			assertEquals(List.of("CategorizedData.synthetic-2020-01-01_000000.json", "CategorizedData.synthetic-2020-01-01_000100.json"),
					files.map(f -> f.getFileName().toString()).filter(f -> f.endsWith(".json")).sorted().toList());
		}
		JsonNode second = json(out.resolve("CategorizedData.synthetic-2020-01-01_000100.json"));
		// Pings are numbered from 0, so the ping at 60 s is number 2.
		assertEquals(2, second.get("pingNumber").intValue());
		assertEquals(1, second.get("pingCount").intValue());
		// The herring starts at 20 m exactly: it is all in the cell from 20 m
		assertEquals(20f, second.get("cells").get(0).get("startDepth").floatValue());
	}

	@Test
	void pingIncoherenceIsAddedToEachPing(@TempDir Path dir) throws Exception {
		var types = new DatagramTypeManager();
		// The output is read back through this manager, which then knows the incoherence datagram
		// type.
		types.addDatagramType(IncoherenceDatagram.DATAGRAM_TYPE);
		var formats = new DataFormatManager(types);
		String setup = "<moduleSetup><module name=\"PingIncoherenceModule\"/></moduleSetup>";
		// Four pings 1 s apart. The seeds of NoisyData make them equal in pairs: 0 with 1, and 2
		// with 3.
		Path out = run(formats, setup, synthetic(dir, NoisyData.class, 4, 1), dir.resolve("out")).getFirst();

		List<Float> incoherence = new ArrayList<>();
		try (var reader = formats.getSegmentHandle(out).createPingReader()) {
			for (Ping p; (p = reader.readPing(new AsyncHandle())) != null;) {
				incoherence.add(p.getPerChannelDatagram(IncoherenceDatagram.class, 1).getIncoherence());
			}
		}
		// No previous ping to compare the first with; only the third differs from the ping before it
		assertEquals(4, incoherence.size());
		assertEquals(List.of(0f, 0f), List.of(incoherence.get(0), incoherence.get(1)));
		// The threshold only rules out the zero that identical draws give.
		assertTrue(incoherence.get(2) > 0.01f, incoherence::toString);
		assertEquals(0f, incoherence.get(3));
	}
}
