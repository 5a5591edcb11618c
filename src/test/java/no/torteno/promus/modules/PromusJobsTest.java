package no.torteno.promus.modules;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.IntStream;

import no.torteno.korona.computation.BaseModule;
import no.torteno.korona.computation.ComputationContext;
import no.torteno.korona.computation.GeneralPingModuleComputation;
import no.torteno.korona.computation.ModuleContainer;
import no.torteno.korona.computation.ModuleInfoCollector;
import no.torteno.korona.computation.ModuleRunner;
import no.torteno.korona.config.ConfigFileSettings;
import no.torteno.korona.data.datagrams.Dep0Datagram;
import no.torteno.korona.data.datagrams.Nqp0Datagram;
import no.torteno.korona.data.datagrams.subdatagrams.plot.PlotParameterValueSubDatagram;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingConfiguration;
import no.torteno.korona.data.ping.PingSource;
import no.torteno.korona.data.ping.items.channel.PowerData;
import no.torteno.korona.plugins.ModulePlugin;
import no.torteno.korona.viewer.KoronaPlaybox;
import no.torteno.promus.core.modules.pingfilter.SampleCountModule;
import no.torteno.promus.config.PromusModuleConfig;
import no.torteno.promus.config.PromusTransducerConfig;
import no.torteno.promus.config.PromusTransducerFileConfig;
import no.torteno.promus.core.modules.stats.PingStatsModule;
import no.torteno.promus.ping.BeamGridPingItem;
import no.torteno.promus.ping.ChannelDepthDatagram;
import no.torteno.promus.ping.ChannelIndexDatagram;
import no.torteno.promus.ping.ExcludedPingsTocDatagram;
import no.torteno.promus.ping.NtDatesTocDatagram;
import no.torteno.promus.ping.PromusDatagramService;
import no.torteno.promus.ping.PromusDatagramsTest;
import no.torteno.promus.ping.TransducerPoseDatagram;
import no.torteno.promus.synthetic.SampleFunction;
import no.torteno.tools.concurrent.AsyncHandle;
import no.torteno.tools.xml.XmlUtils;

import org.dom4j.DocumentHelper;
import org.jspecify.annotations.Nullable;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** PROMUS's korona jobs: module setups run by the module runner on MS70 pings of the synthetic data. */
public class PromusJobsTest {

	/** A flat seabed at 60 m depth, 2 m thick, under water of -100 dB. */
	public static final class Seabed implements SampleFunction {
		@Override
		public float evaluate(float x, float y, float z, float t) {
			// Distance from 60 m in units of the 2 m thickness.
			double d = (z - 60) / 2.0;
			// 10·log10(exp(-d²/2)) is a Gaussian in dB: -20 dB at 60 m and about -24.3 dB at 62 m.
			// The result never drops below -100.
			return (float) Math.max(-100, -20 + 10 * Math.log10(Math.exp(-d * d / 2)));
		}
	}

	/** A -20 dB spike in the second ping, 50 m out in the middle beam (13) of fan 11 (channel 263); -80 dB elsewhere. */
	public static final class Spike implements SampleFunction {
		@Override
		public float evaluate(float x, float y, float z, float t) {
			// fan 11 is 45 - 10 * 45 / 19 degrees down; the synthetic data turn the x and y of the beams around
			double polar = Math.toRadians(90 + 45 - 10 * 45 / 19.0);
			// Offset from the spike's centre; the spike is a sphere of 0.25 m radius.
			double dx = x + 50 * Math.sin(polar), dy = y, dz = z + 50 * Math.cos(polar);
			return t > 0.5 && t < 1.5 && dx * dx + dy * dy + dz * dz < 0.25 * 0.25 ? -20 : -80;
		}
	}

	/** Noise of -150 dB as received (its Sv grows with the range terms of the gain), a school 30 dB above it 40–50 m out. */
	public static final class NoisySchool implements SampleFunction {
		@Override
		public float evaluate(float x, float y, float z, float t) {
			// The floor keeps the logarithm finite at the transducer.
			double r = Math.max(0.096, Math.sqrt(x * x + y * y + z * z));
			// At 45 m: -150 + 33.1 + 0.9 + 30 ≈ -86 dB, which is above the -90 that
			// assertOnlyTheSchoolKept asks for inside the school.
			return (float) (-150 + 20 * Math.log10(r) + 2 * 0.01 * r + (r > 40 && r < 50 ? 30 : 0));
		}
	}

	/** -40 dB in the third ping, -99 dB in the others. */
	public static final class LoudThirdPing implements SampleFunction {
		@Override
		public float evaluate(float x, float y, float z, float t) {
			return t > 1.5 && t < 2.5 ? -40 : -99;
		}
	}

	static final int SPIKE_CHANNEL = 263;
	static final int SPIKE_SAMPLE = 521;

	@TempDir
	Path dir;

	/**
	 * The module plugin as the program creates it once the licence allows it: no licence is stored in a test, so
	 * the test makes it.
	 */
	public static ModulePlugin plugin() {
		return new PromusModulePlugin();
	}

	/** Config file settings whose PROMUS transducer file lies in {@code dir}, with the given blind zone. */
	public static ConfigFileSettings settings(Path dir, float blindZone) throws Exception {
		var transducer = new PromusTransducerConfig();
		transducer.blindZone.setFloatValue(blindZone);
		Path file = dir.resolve("PromusTransducer.xml");
		XmlUtils.writeDocument(transducer.toXml(), file);
		var settings = new ConfigFileSettings(List.of(new PromusTransducerFileConfig(), new PromusModuleConfig()));
		// The settings point at the file just written, so its blind zone reaches the modules.
		settings.getFileParameter(PromusTransducerFileConfig.name).setValue(Optional.of(file));
		return settings;
	}

	/** A synthetic data file of the MS70 (ConfigurableSyntheticData) with the Sv of a sample function. */
	public static Path synthetic(Path dir, String name, int pings, String logSv) throws Exception {
		return Files.writeString(dir.resolve(name + ".synthetic"),
				"class=no.torteno.promus.synthetic.ConfigurableSyntheticData\npings=" + pings + "\nspeed=0\nlogsv=" + logSv + "\n");
	}

	/** Runs a module setup over the input with the runner; returns the pings it wrote. */
	List<Ping> run(String setup, Path input) throws Exception {
		return run(setup, input, 0f);
	}

	List<Ping> run(String setup, Path input, float blindZone) throws Exception {
		return read(runToFile(setup, input, blindZone));
	}

	/** Runs a module setup over the input with the runner; returns the file it wrote. */
	Path runToFile(String setup, Path input, float blindZone) throws Exception {
		Path out = Files.createTempDirectory(dir, "out");
		// One input gives one output file.
		return runner(dir, blindZone).run(DocumentHelper.parseText(setup).getRootElement(), List.of(input), out).getFirst();
	}

	/** The module runner of PROMUS's modules, with a transducer file of the given blind zone in {@code dir}. */
	public static ModuleRunner runner(Path dir, float blindZone) throws Exception {
		return new ModuleRunner(ModuleInfoCollector.of(List.of(plugin())), settings(dir, blindZone), PromusDatagramsTest.dataFormats());
	}

	/** The configuration and pings of a raw file. */
	static List<Ping> read(Path file) {
		List<Ping> pings = new ArrayList<>();
		try (var reader = PromusDatagramsTest.dataFormats().getSegmentHandle(file).createPingReader()) {
			// readPing returns null at the end of the file.
			for (Ping p; (p = reader.readPing(new AsyncHandle())) != null;) {
				pings.add(p);
			}
		}
		return pings;
	}

	/**
	 * Runs a module setup's computations over the input as the runner does, in a playbox if one is given, without
	 * writing; returns the modules for what they hold.
	 */
	public static ModuleContainer process(Path dir, String setup, Path input, @Nullable KoronaPlaybox playbox) throws Exception {
		var container = new ModuleContainer(settings(dir, 0f), ModuleInfoCollector.of(List.of(plugin())));
		container.appendXml(DocumentHelper.parseText(setup).getRootElement());
		try (var reader = PromusDatagramsTest.dataFormats().getSegmentHandle(input).createPingReader()) {
			// Each computation reads from the source before it, so the modules form a chain. A
			// module without a computation leaves the chain as it was.
			var context = new ComputationContext(container, reader, new AsyncHandle(), dir, playbox);
			PingSource source = reader;
			for (BaseModule module : container.getModules()) {
				var computation = module.createComputation(context, source);
				source = computation != null ? computation : source;
			}
			// Pulling pings from the last computation drives every earlier one. If the chain has
			// no computation at all, nothing is read.
			while (source instanceof GeneralPingModuleComputation c && c.nextPing() != null) {
				// the computations do their work
			}
		}
		return container;
	}

	private static float[] logSv(Ping ping, int channel) {
		return ping.getPowerData(channel).getLogSv();
	}

	@Test
	void withoutALicenceTheServicesRefuse() {
		assertFalse(new PromusModuleService().canBeUsed());
		assertThrows(UnsupportedOperationException.class, () -> new PromusModuleService().createPlugin());
		assertFalse(new PromusDatagramService().canBeUsed());
		assertFalse(new PromusTransducerFileConfig().canBeUsed());
		// The plugin, made directly, still lists all 21 modules.
		assertEquals(21, ModuleInfoCollector.of(List.of(plugin())).getModuleInfos().size());
	}

	@Test
	void con1OfTheWrittenPingsIsReadAsTheBeamGrid() throws Exception {
		// An empty module setup writes the pings through unchanged.
		List<Ping> pings = run("<moduleSetup/>", synthetic(dir, "pattern", 2, "PatternFunction"));
		assertEquals(2, pings.size());
		PingConfiguration config = pings.getFirst().getPingConfiguration();
		assertEquals("MS70", config.getRawFileConfiguration().getSounderName());
		BeamGridPingItem grid = config.getConfigurationItem(BeamGridPingItem.class);
		assertEquals(20, grid.getRowCount());
		assertEquals(25, grid.getBeamsPerRow());
		// 20 fans of 25 beams give 500 channels.
		assertEquals(500, pings.getFirst().getNonNullPowerDatas().count());
	}

	@Test
	void bottomIsDetectedInTheLowestFanCopiedToDep0AndRemovedAgain() throws Exception {
		Path detected = runToFile("""
				<moduleSetup><module name="DepthModulePromus"/>
				<module name="CloneDep1ToDep0"><parameters><parameter name="Channel">1</parameter></parameters></module></moduleSetup>""",
				synthetic(dir, "seabed", 2, Seabed.class.getName()), 0f);
		Ping ping = read(detected).getFirst();
		// 60 m below the transducer in a beam 45 degrees down, plus the transducer depth of 5 m
		float expected = (float) (60 / Math.sin(Math.toRadians(45)) + 5);
		assertEquals(expected, ping.getPerChannelDatagram(ChannelDepthDatagram.class, 1).getDepth(), 0.2f);
		assertEquals(expected, ping.getDep0Datagram().getDepth(), 0.2f);
		// the second fan, undetected, takes the depth of the first fan's bottom along its own beam
		assertEquals(expected * Math.sin(Math.toRadians(45)) / Math.sin(Math.toRadians(45 - 45 / 19.0)),
				ping.getPerChannelDatagram(ChannelDepthDatagram.class, 26).getDepth(), 0.2f);

		Ping removed = run("<moduleSetup><module name=\"RemoveDep0\"/></moduleSetup>", detected).getFirst();
		assertNull(removed.getPingItem(Dep0Datagram.class));
		// Only Dep0 is removed; the per-channel depths stay.
		assertNotNull(removed.getPerChannelDatagram(ChannelDepthDatagram.class, 1));
	}

	@Test
	void echoLinesKeepTheEchoesAndDropTheRest() throws Exception {
		Ping ping = run("""
				<moduleSetup><module name="ThresholdEchoLineExtractor"><parameters><parameter name="Threshold">-50</parameter>
				</parameters></module></moduleSetup>""", synthetic(dir, "pattern", 1, "PatternFunction")).getFirst();
		int echoes = 0;
		for (PowerData data : ping.getNonNullPowerDatas().toList()) {
			float[] logSv = data.getLogSv();
			for (int i = data.rangeToSampleIndex(10); i < logSv.length; i++) {
				// the -99 dB water beyond 10 m is left out (zero Sv), the -40 dB echoes are kept
				assertTrue(logSv[i] < -150 || logSv[i] > -41, () -> "channel " + data.getChannel());
				echoes += logSv[i] > -41 ? 1 : 0;
			}
		}
		assertTrue(echoes > 10_000);

		// the noise estimate and the samples compared with it are linear noise power: in every beam the school is kept
		// whole and the water before and after it left out
		ping = run("<moduleSetup><module name=\"SimpleNoiseQuaModule\"/><module name=\"EchoLineExtractor\"/></moduleSetup>",
				synthetic(dir, "school", 1, NoisySchool.class.getName())).getFirst();
		assertOnlyTheSchoolKept(ping);
	}

	private static void assertOnlyTheSchoolKept(Ping ping) {
		assertEquals(500, ping.getNonNullPowerDatas().count());
		for (PowerData data : ping.getNonNullPowerDatas().toList()) {
			float[] logSv = data.getLogSv();
			for (int i = 0; i < logSv.length; i++) {
				float r = data.getSampleRange(i);
				// Inside the school Sv is about -86 dB; outside it must read back as zero Sv.
				assertTrue(r > 40 && r < 50 ? logSv[i] > -90 : logSv[i] < -150, "channel " + data.getChannel() + " at " + r + " m");
			}
		}
	}

	@Test
	void withNoNoiseFileToReadTheEchoLinesTakeThePingsNoiseEstimate() throws Exception {
		// with no noise file to read, the noise is the pings' own estimate, as without the option
		Ping ping = run("""
				<moduleSetup><module name="SimpleNoiseQuaModule"/><module name="EchoLineExtractor"><parameters>
				<parameter name="UseNoiseFile">true</parameter></parameters></module></moduleSetup>""",
				synthetic(dir, "school", 1, NoisySchool.class.getName())).getFirst();
		assertOnlyTheSchoolKept(ping);
	}

	@Test
	void dataReductionKeepsTheChosenFansAndRanges() throws Exception {
		Ping ping = run("""
				<moduleSetup><module name="DataReductionPromus"><parameters><parameter name="MaxFan">10</parameter>
				<parameter name="MaxRange">100</parameter></parameters></module></moduleSetup>""",
				synthetic(dir, "pattern", 1, "PatternFunction")).getFirst();
		List<PowerData> datas = ping.getNonNullPowerDatas().toList();
		// Ten fans of 25 beams are 250 channels, channels 1 to 250; the range may exceed 100 m by
		// 0.1 m.
		assertEquals(250, datas.size());
		assertTrue(datas.stream().allMatch(d -> d.getChannel() <= 250 && d.getMaxRange() <= 100.1f));
	}

	@Test
	void badPingsAreMeasuredExcludedAndDeleted() throws Exception {
		List<Ping> pings = run("""
				<moduleSetup><module name="PromusBadPingsModule"><parameters><parameter name="MaxSampleCount">1000</parameter>
				<parameter name="ExcludePings">true</parameter><parameter name="DeletePings">true</parameter></parameters></module>
				</moduleSetup>""", synthetic(dir, "loud", 4, LoudThirdPing.class.getName()));
		// All four pings are still written; the deleted one keeps its place without samples.
		assertEquals(4, pings.size());
		Ping bad = pings.get(2);
		var values = bad.getPingItem(PlotParameterValueSubDatagram.class).getValues();
		assertTrue(values.get(PingStatsModule.sampleCountName.persistentName()) > 1000);
		// Only the loud ping's time is in the exclusion list written with the last ping.
		assertArrayEquals(new long[] {bad.getNTDate()}, pings.getLast().getPingItem(ExcludedPingsTocDatagram.class).getNTDates());
		// the bad ping reads back without samples, the next with its own
		assertEquals(0, bad.getNonNullPowerDatas().count());
		assertEquals(-99f, pings.get(3).getPowerData(1).getLogSv()[0], 0.01f);
	}

	@Test
	void theSpikeFiltersRemoveAnIsolatedSpike() throws Exception {
		Path spike = synthetic(dir, "spike", 3, Spike.class.getName());
		// Without a filter the spike is -20 dB in the second ping.
		assertEquals(-20f, run("<moduleSetup/>", spike).get(1).getPowerData(SPIKE_CHANNEL).getLogSv()[SPIKE_SAMPLE], 0.01f);
		for (String filter : List.of("SpatialSpikeFilterModule", "TemporalSpikeFilterModule", "MedianSpikeFilterModule")) {
			Ping ping = run("<moduleSetup><module name=\"" + filter + "\"/></moduleSetup>", spike).get(1);
			// Below -79 means the spike has fallen to the -80 dB background.
			assertTrue(logSv(ping, SPIKE_CHANNEL)[SPIKE_SAMPLE] < -79, filter);
		}
	}

	@Test
	void theTransducerDepthIsSet() throws Exception {
		Ping ping = run("""
				<moduleSetup><module name="TransducerDepthModule"><parameters><parameter name="TransducerDepth">7.5</parameter>
				</parameters></module></moduleSetup>""", synthetic(dir, "flat", 1, "-60")).getFirst();
		assertTrue(ping.getNonNullPowerDatas().allMatch(d -> d.getTransducerDepth() == 7.5f));
	}

	@Test
	void phantomBeamsSampleTheVolume() throws Exception {
		Ping ping = run("""
				<moduleSetup><module name="PhantomModule"><parameters><parameter name="NumBeams">3</parameter>
				<parameter name="VerticalPlaneAngle">270</parameter></parameters></module></moduleSetup>""",
				synthetic(dir, "pattern", 1, "PatternFunction")).getFirst();
		var config = ping.getPingConfiguration();
		// Phantom output has no beam grid. Its channels are the three beams, then their maximum
		// and average, so channel 4 is the maximum.
		assertNull(config.getConfigurationItem(BeamGridPingItem.class));
		assertEquals(List.of("PROMUS phantom: 1", "PROMUS phantom: 2", "PROMUS phantom: 3", "PROMUS phantom: max", "PROMUS phantom: average"),
				config.getRawFileConfiguration().getTransducers().stream().map(t -> t.getChannelId()).toList());
		float[] max = logSv(ping, 4);
		assertTrue(maxOf(max) > -41);
	}

	@Test
	void aPhantomBeamOfNoSampleDistanceEndsWithoutSamples() throws Exception {
		Path pattern = synthetic(dir, "pattern", 1, "PatternFunction");
		// The run is bounded in time, so a sampling loop that never advances fails the test
		// instead of stopping the build.
		Ping ping = assertTimeoutPreemptively(Duration.ofSeconds(30), () -> run("""
				<moduleSetup><module name="PhantomModule"><parameters><parameter name="Sample distance">0</parameter>
				</parameters></module></moduleSetup>""", pattern).getFirst());
		// a sample distance of 0 samples nothing: the beam is written without samples
		assertEquals(0, logSv(ping, 1).length);
	}

	private static float maxOf(float[] values) {
		float max = Float.NEGATIVE_INFINITY;
		for (float v : values) {
			max = Math.max(max, v);
		}
		return max;
	}

	@Test
	void clustersAreFoundAndTheirTimesListed() throws Exception {
		List<Ping> pings = run("<moduleSetup><module name=\"SchoolClusterModule\"/></moduleSetup>",
				synthetic(dir, "pattern", 2, "PatternFunction"));
		for (Ping ping : pings) {
			var clusters = ping.getPingItems(TransducerPoseDatagram.class).toList();
			assertFalse(clusters.isEmpty());
			// The scalar of each pose is the cluster's volume.
			assertTrue(clusters.stream().allMatch(c -> c.getScalar() > 50_000), "the volume of a cluster is its weight");
		}
		assertNotNull(pings.getLast().getPingItem(NtDatesTocDatagram.class));
	}

	@Test
	void theClustersStillTrackedAtTheEndAreListedInTheLastPing() throws Exception {
		Ping last = run("<moduleSetup><module name=\"SchoolClusterModule\"/></moduleSetup>",
				synthetic(dir, "pattern", 2, "PatternFunction")).getLast();
		// the clusters still tracked when the input ends are written with the last ping and its time listed
		assertFalse(last.getPingItems(ChannelIndexDatagram.class).toList().isEmpty(), "the time series of the last ping");
		assertTrue(Arrays.stream(last.getPingItem(NtDatesTocDatagram.class).getNTDates()).anyMatch(t -> t == last.getNTDate()));
	}

	@Test
	void theBeamSmootherSpreadsEchoesAndDropsTheBlindZone() throws Exception {
		Path spike = synthetic(dir, "spike", 3, Spike.class.getName());
		float[] smoothed = logSv(run("<moduleSetup><module name=\"BeamSmootherModule\"/></moduleSetup>", spike).get(1), SPIKE_CHANNEL);
		// Smoothing lowers the peak and lifts a sample four beyond it above the -80 dB background.
		assertTrue(smoothed[SPIKE_SAMPLE] < -20.5f && smoothed[SPIKE_SAMPLE + 4] > -79f);
		// with a blind zone of 60 m in the transducer file the spike at 50 m is dropped, the water beyond it kept
		assertBlindZoneDropped(logSv(run("<moduleSetup><module name=\"BeamSmootherModule\"/></moduleSetup>", spike, 60f).get(1),
				SPIKE_CHANNEL));
	}

	private static void assertBlindZoneDropped(float[] logSv) {
		assertTrue(logSv[SPIKE_SAMPLE] < -150);
		// At the spacing that puts sample 521 at 50 m, sample 800 is beyond 60 m and keeps the
		// background.
		assertEquals(-80f, logSv[800], 0.01f);
	}

	@Test
	void theTestModulesWriteBeamsCountSamplesEstimateNoiseAndCopyChannels() throws Exception {
		Path pattern = synthetic(dir, "pattern", 1, "PatternFunction");
		Path beams = Files.createDirectories(dir.resolve("beams"));
		var modules = process(dir, """
				<moduleSetup><module name="BeamWriterModule"><parameters><parameter name="PingInterval">1</parameter>
				<parameter name="OutputDir">%s</parameter></parameters></module><module name="SampleCountModule"/></moduleSetup>"""
				.formatted(beams), pattern, null);
		// every fifth fan and every fifth beam of it
		try (var files = Files.list(beams)) {
			// 4 of the 20 fans times 5 of the 25 beams.
			assertEquals(20, files.count());
		}
		// 500 beams of 2000 samples each.
		assertEquals(500 * 2000, modules.getModule(SampleCountModule.class).sampleCount.getIntValue());

		Ping ping = run("""
				<moduleSetup><module name="SimpleNoiseQuaModule"/><module name="ChannelCopyModule"><parameters>
				<parameter name="ChannelsToCopy">1,2</parameter></parameters></module></moduleSetup>""",
				synthetic(dir, "school", 1, NoisySchool.class.getName())).getFirst();
		// the median noise power of the beam's blocks: the -150 dB noise
		assertEquals(-150f, PowerData.svToLogSv(ping.getPerChannelDatagram(Nqp0Datagram.class, 7).getUpperLimit()), 0.1f);
		// The two copies are added after the 500 beams as channels 501 and 502.
		assertEquals(502, ping.getRawFileConfiguration().getTransducerCount());
		// The copy of channel 1 is channel 501.
		assertArrayEquals(logSv(ping, 1), logSv(ping, 501), 0.02f);
	}

	@Test
	void theSyntheticDataMakeMs70Pings() throws Exception {
		Path vessel = Files.writeString(dir.resolve("vessel.synthetic"), "class=no.torteno.promus.synthetic.VesselSyntheticData\npings=1\n");
		Path reference = Files.writeString(dir.resolve("reference.synthetic"),
				"class=no.torteno.promus.synthetic.ReferenceSyntheticData\npings=1\n");
		Ping vesselPing = read(vessel).getFirst();
		assertNotNull(vesselPing.getPingConfiguration().getConfigurationItem(BeamGridPingItem.class));
		// -40 dB only in the layer 20 m to 40 m deep
		BeamGridPingItem grid = vesselPing.getPingConfiguration().getConfigurationItem(BeamGridPingItem.class);
		long outside = vesselPing.getNonNullPowerDatas().flatMapToDouble(d -> {
			float[] logSv = d.getLogSv();
			// The downward part of the beam's unit vector turns range into depth.
			float down = -grid.vectorAt(1f, d.getChannel()).z();
			return IntStream.range(0, logSv.length).filter(i -> logSv[i] == -40f)
					.mapToDouble(i -> d.getTransducerDepth() + d.getSampleRange(i) * down);
		}).filter(depth -> depth < 19.9 || depth > 40.1).count();
		assertEquals(0, outside);
		assertTrue(vesselPing.getNonNullPowerDatas().anyMatch(d -> maxOf(d.getLogSv()) == -40f));
		Ping referencePing = read(reference).getFirst();
		assertEquals(1, referencePing.getNonNullPowerDatas().count());
		// The reference data hold one beam, -42 dB at sample 42.
		assertEquals(-42f, logSv(referencePing, 1)[42]);
	}

	@Test
	void theTransducerFileAndModuleSetupAreReadFromThePromusConfigFolder() throws Exception {
		// korona.home is a JVM-wide property; it is put back in finally so that later tests see
		// the value they started with.
		String home = System.getProperty("korona.home");
		System.setProperty("korona.home", dir.toString());
		try {
			var transducer = new PromusTransducerConfig();
			transducer.blindZone.setFloatValue(60f);
			var transducerService = new PromusTransducerFileConfig();
			Path transducerFile = transducerService.getInstallationLocation();
			// The transducer file's place is derived from korona.home.
			assertEquals(dir.resolve("plugins/promus/config/PromusTransducer/PromusTransducer.xml"), transducerFile);
			Files.createDirectories(transducerFile.getParent());
			XmlUtils.writeDocument(transducer.toXml(), transducerFile);
			Path setup = new PromusModuleConfig().getInstallationLocation();
			Files.createDirectories(setup.getParent());
			Files.writeString(setup, "<moduleSetup><module name=\"BeamSmootherModule\"/></moduleSetup>");

			var settings = new ConfigFileSettings(List.of(transducerService, new PromusModuleConfig()));
			assertEquals(setup, settings.getFile(PromusModuleConfig.moduleName));
			Path out = new ModuleRunner(ModuleInfoCollector.of(List.of(plugin())), settings, PromusDatagramsTest.dataFormats())
					.run(setup, List.of(synthetic(dir, "spike", 3, Spike.class.getName())), dir.resolve("out")).getFirst();
			// The 60 m blind zone of the installed transducer file applies under the installed
			// module setup.
			assertBlindZoneDropped(logSv(read(out).get(1), SPIKE_CHANNEL));
		} finally {
			if (home == null) {
				System.clearProperty("korona.home");
			} else {
				System.setProperty("korona.home", home);
			}
		}
	}
}
