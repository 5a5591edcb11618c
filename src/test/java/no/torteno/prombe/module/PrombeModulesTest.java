package no.torteno.prombe.module;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import no.torteno.korona.computation.KoronaModuleService;
import no.torteno.korona.computation.ModuleContainer;
import no.torteno.korona.computation.ModuleInfoCollector;
import no.torteno.korona.computation.ModuleRunner;
import no.torteno.korona.config.ConfigFileSettings;
import no.torteno.korona.data.DataFormatManager;
import no.torteno.korona.data.datagrams.DatagramTypeManager;
import no.torteno.korona.data.datagrams.Nqp0Datagram;
import no.torteno.korona.data.datagrams.subdatagrams.range.BottomRangesSubDatagram;
import no.torteno.korona.data.formats.synthetic.SyntheticData;
import no.torteno.korona.data.formats.synthetic.SyntheticDataFile;
import no.torteno.korona.data.formats.synthetic.SyntheticFactory;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingConfiguration;
import no.torteno.korona.data.ping.PingData;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.items.channel.PowerData;
import no.torteno.prombe.config.ModuleConfiguration;
import no.torteno.prombe.config.TransducerConfigService;
import no.torteno.prombe.config.TransducerSettings;
import no.torteno.prombe.datagram.SteeringPingItem;
import no.torteno.prombe.synthetic.PatternSyntheticData;
import no.torteno.prombe.synthetic.PhantomSyntheticData;
import no.torteno.tools.concurrent.AsyncHandle;
import no.torteno.tools.xml.XmlUtils;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** PROMBE's modules, as its plugin registers them, run by the module runner over ME70 pings. */
class PrombeModulesTest {

	/**
	 * Five ME70 beams 10 degrees wide (the third straight down) of 100 samples at -80 dB. With {@code bottom=n}: -10 dB
	 * from sample n on, and bottom ranges there for beams 1 to 4 (beam 5 has none); with {@code spikes=true}: -20 dB
	 * at the first, middle and last sample of beam 2 in ping 2.
	 */
	public static final class Beams extends SyntheticData {
		/**
		 * Negative means no bottom: both the fill and the bottom ranges are skipped.
		 */
		private int bottom = -1;
		private boolean spikes;

		@Override
		protected void setParameter(String key, String value) {
			switch (key) {
				case "bottom" -> bottom = Integer.parseInt(value);
				case "spikes" -> spikes = Boolean.parseBoolean(value);
				default -> super.setParameter(key, value);
			}
		}

		@Override
		protected PingConfiguration createPingConfiguration(SyntheticDataFile file) {
			var con0 = SyntheticFactory.createRawFileConfiguration(file);
			// Six angles bound five beams 10 degrees wide: 245 to 295 in steps of 10. The third
			// beam spans 265 to 275, centred on 270, straight down.
			return new PingConfiguration(List.of(con0, new SteeringPingItem(List.of(245f, 255f, 265f, 275f, 285f, 295f), con0.getNTDate())));
		}

		@Override
		protected int getTransducerCount() {
			return 5;
		}

		@Override
		protected void defineSampleValues(PowerData powerData, PingIndex index) {
			float[] logSv = new float[100];
			Arrays.fill(logSv, -80f);
			if (bottom >= 0) {
				// Fills from the bottom sample to the end, so bottom=60 makes samples 60 to 99 -10
				// dB. A bottom above 100 makes the fill throw.
				Arrays.fill(logSv, bottom, logSv.length, -10f);
			}
			if (spikes && index.getPingNumber() == 2 && powerData.getChannel() == 2) {
				logSv[0] = logSv[50] = logSv[99] = -20f;
			}
			powerData.setLogSv(logSv);
		}

		@Override
		protected void addOtherDatagrams(PingIndex index, PingData ping) {
			if (bottom >= 0) {
				// At 0.096 m per sample, sample 60 lies 60 × 0.096 = 5.76 m out.
				float range = bottom * 0.096f;
				// A range of 0 for beam 5 is how this data says that it has no bottom.
				ping.add(new BottomRangesSubDatagram(index.getNTDate(), new float[] {range, range, range, range, 0f}));
			}
		}
	}

	@TempDir
	Path dir;
	private final DataFormatManager formats = new DataFormatManager(new DatagramTypeManager());
	private final ConfigFileSettings settings = new ConfigFileSettings(List.of(new TransducerConfigService(), new ModuleConfiguration()));

	/** The runner of PROMBE's modules (and korona's), with the plugin constructed here: no licence is stored in a test. */
	private ModuleRunner runner() {
		assertFalse(new PrombeModuleService().canBeUsed());
		return new ModuleRunner(ModuleInfoCollector.of(List.of(new PrombePlugin(), new KoronaModuleService().createPlugin())), settings,
				formats);
	}

	/** A module setup of modules written {@code Name:Parameter=value:…}. */
	private static Element setup(String... modules) {
		Element root = DocumentHelper.createElement(ModuleContainer.ROOT);
		for (String m : modules) {
			String[] parts = m.split(":");
			Element parameters = root.addElement("module").addAttribute("name", parts[0]).addElement("parameters");
			for (String p : Arrays.asList(parts).subList(1, parts.length)) {
				parameters.addElement("parameter").addAttribute("name", p.split("=")[0]).setText(p.split("=")[1]);
			}
		}
		return root;
	}

	private Path synthetic(Class<? extends SyntheticData> type, String parameters) throws IOException {
		// The file name carries the hash of the parameters, so different parameters get different
		// files in the one directory. Spaces in the parameters become lines of the file.
		return Files.writeString(dir.resolve(type.getSimpleName() + parameters.hashCode() + ".synthetic"),
				"class=" + type.getName() + "\npings=5\n" + parameters.replace(' ', '\n'));
	}

	private List<Ping> run(Element setup, Path input) throws IOException {
		// Only the first output file is read.
		return read(runner().run(setup, List.of(input), dir.resolve("out")).getFirst());
	}

	private List<Ping> read(Path file) {
		List<Ping> pings = new ArrayList<>();
		try (var reader = formats.getSegmentHandle(file).createPingReader()) {
			// readPing returns null at the end of the file.
			for (Ping p; (p = reader.readPing(new AsyncHandle())) != null;) {
				pings.add(p);
			}
		}
		return pings;
	}

	private static float logSv(Ping ping, int channel, int sample) {
		return ping.getPowerData(channel).getLogSv()[sample];
	}

	@Test
	void phantomModuleResamplesTheFanIntoPhantomBeams() throws IOException {
		// bottom=60 puts the bottom at 60 × 0.096 = 5.76 m. With 0.1 m samples, sample 58 (5.8 m)
		// is the first at -10 dB and sample 57 is still -80 dB.
		Ping ping = run(setup("PrombePhantomModule:IncludeMean=true:IncludeMax=true"), synthetic(Beams.class, "bottom=60")).getFirst();
		var channels = ping.getRawFileConfiguration().getTransducers();
		assertEquals(List.of("PROMBE phantom: y=0.0", "PROMBE phantom: average", "PROMBE phantom: max"),
				channels.stream().map(t -> t.getChannelId()).toList());
		// Below the transducer the phantom follows the vertical beam, every 0.1 m: its bottom (5.76 m) starts at 5.8 m
		assertEquals(0.1f, ping.getPowerData(1).getSampleDistance(), 1e-6f);
		assertEquals(-80f, logSv(ping, 1, 57), 0.01f);
		assertEquals(-10f, logSv(ping, 1, 58), 0.01f);
		// The tilted beams reach the bottom range at a shallower depth
		assertEquals(-10f, logSv(ping, 3, 56), 0.01f);
	}

	@Test
	void beamSmootherSmoothesBetweenTheTransducerFilesBlindZoneAndTheBottom() throws IOException {
		Path transducer = dir.resolve("PrombeTransducer.xml");
		var transducerSettings = new TransducerSettings();
		transducerSettings.blindZone.setFloatValue(2f);
		XmlUtils.writeDocument(transducerSettings.toXml(), transducer);
		// Points the transducer setting at the file just written, so that the module works with
		// its 2 m blind zone.
		settings.getFileParameter(TransducerConfigService.NAME).setValue(Optional.of(transducer));

		Ping ping = run(setup("PrombeBeamSmootherModule"), synthetic(Beams.class, "bottom=60")).getFirst();
		// At 0.096 m per sample, sample 15 is at 1.44 m, inside the 2 m blind zone. Sample 40 is
		// at 3.84 m, between the blind zone and the bottom. Sample 80 is at 7.68 m, below the 5.76
		// m bottom.
		assertTrue(logSv(ping, 1, 15) < -200f, "blind zone masked");
		assertEquals(-80f, logSv(ping, 1, 40), 0.01f);
		assertTrue(logSv(ping, 1, 80) < -200f, "below the bottom masked");
	}

	@Test
	void spikeFilterReplacesASpikeByTheMedianAroundIt() throws IOException {
		List<Ping> pings = run(setup("PrombeMedianSpikeFilterModule"), synthetic(Beams.class, "spikes=true"));
		// List index 2 is ping number 2, the one with the spikes. The middle spike at sample 50
		// takes the -80 dB around it.
		assertEquals(-80f, logSv(pings.get(2), 2, 50), 0.01f);
	}

	@Test
	void bottomModuleFindsTheBottomInTheVerticalBeamAndGivesEveryBeamItsRange() throws IOException {
		Ping ping = run(setup("PrombeBottomModule"), synthetic(Beams.class, "bottom=60")).getFirst();
		float[] ranges = ping.getPingItem(BottomRangesSubDatagram.class).getChannelRanges();
		float bottom = 60 * 0.096f;
		float[] angles = {250f, 260f, 270f, 280f, 290f};
		for (int beam = 0; beam < 5; beam++) {
			// Along the beam to the depth of the vertical beam's bottom, backstepped 0.5 m
			assertEquals(bottom / (float) Math.cos(Math.toRadians(angles[beam] - 270f)) - 0.5f, ranges[beam], 1e-3f);
		}
	}

	@Test
	void noiseQuantificationMeasuresBelowEachBeamsBottomRange() throws IOException {
		Ping ping = run(setup("NoiseQuantificationModule"), synthetic(Beams.class, "bottom=60")).getFirst();
		// Worked: 20 log 7.6 = 17.6 and 2 × 0.01 × 7.6 = 0.15, so -10 - 17.6 - 0.15 = -27.8 dB.
		for (int beam = 1; beam <= 4; beam++) {
			// the median noise power of the -10 dB samples below the bottom: that of 7.6 m (-10 - 20 log 7.6 - 2 * 0.01 * 7.6 dB)
			assertEquals(-27.8f, PowerData.svToLogSv(ping.getPerChannelDatagram(Nqp0Datagram.class, beam).getUpperLimit()), 0.2f);
		}
		// Beam 5 has no bottom: its range is its maximum range, so nothing is measured
		assertNull(ping.getPerChannelDatagram(Nqp0Datagram.class, 5));
	}

	@Test
	void installedModuleSetupRunsWithTheInstalledTransducerFile() throws IOException {
		// With no file set, each setting falls back to the installation location of its service.
		Path cds = settings.getFile(ModuleConfiguration.MODULE_NAME);
		assertEquals(new ModuleConfiguration().getInstallationLocation(), cds);
		assertEquals(new TransducerConfigService().getInstallationLocation(), settings.getFile(TransducerConfigService.NAME));

		List<Ping> pings = read(runner().run(cds, List.of(synthetic(PhantomSyntheticData.class, "")), dir.resolve("out")).getFirst());
		assertEquals(5, pings.size());
		assertEquals(5, pings.getFirst().getRawFileConfiguration().getTransducerCount());
	}

	@Test
	void syntheticDataMakesMe70Pings() throws IOException {
		try (var reader = formats.getSegmentHandle(synthetic(PatternSyntheticData.class, "pings=101")).createPingReader()) {
			var fan = reader.getPingConfiguration().getConfigurationItem(SteeringPingItem.class);
			// 32 beams from 225 to 315 degrees, a 90 degree fan centred on 270, straight down.
			assertEquals(32, fan.getBeamCount());
			assertEquals(225f, fan.getStart(), 1e-3f);
			assertEquals(315f, fan.getEnd(), 1e-3f);
			// Pings 0–99 have a layer at samples 100–299, pings 100–199 none
			Ping ping = reader.readPing(new AsyncHandle());
			// Channel 32 is the last beam. Sample 100 is the first of the layer, and sample 300 is
			// the first past it.
			assertEquals(4000f, ping.getPowerData(32).getSv()[100]);
			assertEquals(0f, ping.getPowerData(32).getSv()[300]);
		}
		try (var reader = formats.getSegmentHandle(synthetic(PhantomSyntheticData.class, "")).createPingReader()) {
			var fan = reader.getPingConfiguration().getConfigurationItem(SteeringPingItem.class);
			Ping ping = reader.readPing(new AsyncHandle());
			// The bottom ranges follow the 65 m bottom below the 5 m deep transducer along each beam
			float[] ranges = ping.getPingItem(BottomRangesSubDatagram.class).getChannelRanges();
			assertEquals(32, ranges.length);
			// The 60 m depth (65 - 5) over the sine of the beam's angle. Beams below the
			// horizontal have a negative sine, hence the minus.
			assertEquals(60f / -Math.sin(Math.toRadians(fan.angleOfBeam(1))), ranges[0], 1e-3f);
			// Beam 16 of 32 points nearly straight down, so its range is about 60 m.
			assertEquals(60f, ranges[15], 0.1f);
		}
	}

	@Test
	void spikesAtTheFirstAndLastSampleAreLeftUnlessTheWindowFits() throws IOException {
		Path spikes = synthetic(Beams.class, "spikes=true");
		// The 21-sample window does not fit around the first and last sample
		Ping ping = run(setup("PrombeMedianSpikeFilterModule"), spikes).get(2);
		assertEquals(-20f, logSv(ping, 2, 0), 0.01f);
		assertEquals(-20f, logSv(ping, 2, 99), 0.01f);
		// A window of one sample (and the pings beside) does
		ping = run(setup("PrombeMedianSpikeFilterModule:WindowMedianSearchHeight=0"), spikes).get(2);
		assertEquals(-80f, logSv(ping, 2, 0), 0.01f);
		assertEquals(-80f, logSv(ping, 2, 99), 0.01f);
		assertEquals(-80f, logSv(ping, 2, 50), 0.01f);
	}
}
