package no.torteno.korona.computation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import no.torteno.korona.Korona;
import no.torteno.korona.config.ConfigFileSettings;
import no.torteno.korona.data.DataFormatManager;
import no.torteno.korona.data.datagrams.Cds0Datagram;
import no.torteno.korona.data.datagrams.Nqp0Datagram;
import no.torteno.korona.data.formats.synthetic.SyntheticData;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.PingSource;
import no.torteno.korona.data.ping.items.channel.PowerData;
import no.torteno.tools.concurrent.AsyncHandle;
import no.torteno.tools.parameter.BaseParameter;
import no.torteno.tools.parameter.FloatParameter;
import no.torteno.tools.parameter.Name;
import no.torteno.tools.parameter.Unit;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs small test modules and Korona's own modules over synthetic files, and checks that the pings
 * and datagrams they write are read back.
 */
class ModuleRunnerTest {

	/** Synthetic pings of 50 samples of -60 dB, but for sample 25 of -20 dB. */
	public static final class FlatData extends SyntheticData {
		@Override
		protected void defineSampleValues(PowerData powerData, PingIndex index) {
			// Fifty samples so that a 90 % range cut and a smoothing window both have room. The
			// single -20 dB echo at sample 25 is what the smoother test looks for.
			float[] logSv = new float[50];
			Arrays.fill(logSv, -60f);
			logSv[25] = -20f;
			powerData.setLogSv(logSv);
		}
	}

	/** Sets every sample to a level (dB), pings processed concurrently. */
	public static final class LevelModule extends ConcurrentPingModule {
		/**
		 * The default of -50 dB is what the ordering test starts from.
		 */
		final FloatParameter level = new FloatParameter(new Name("Level"), -50f, Unit.DB);

		@Override
		public List<? extends BaseParameter<?>> getParameters() {
			return List.of(active, comment, level);
		}

		@Override
		public ConcurrentPingModuleComputation createComputation(ComputationContext context, PingSource source) {
			return new ConcurrentPingModuleComputation(this, context, source) {
				@Override
				protected void processPing(Ping ping) {
					ping.getNonNullPowerDatas().forEach(p -> {
						float[] logSv = new float[p.getCount()];
						Arrays.fill(logSv, level.getFloatValue());
						p.setLogSv(logSv);
					});
				}
			};
		}
	}

	/** Multiplies the linear Sv by a factor. */
	public static final class ScaleModule extends SimplePingModule {
		final FloatParameter factor = new FloatParameter(new Name("Factor"), 2f, Unit.NONE);

		@Override
		public List<? extends BaseParameter<?>> getParameters() {
			return List.of(active, comment, factor);
		}

		@Override
		public SimplePingModuleComputation createComputation(ComputationContext context, PingSource source) {
			return new SimplePingModuleComputation(this, context, source) {
				@Override
				protected void processPing(Ping ping) {
					ping.getNonNullPowerDatas().forEach(p -> {
						// Scales a copy, so the array returned by getSv is never written in place;
						// setSv then stores the result.
						float[] sv = p.getSv().clone();
						for (int i = 0; i < sv.length; i++) {
							sv[i] *= factor.getFloatValue();
						}
						p.setSv(sv);
					});
				}
			};
		}
	}

	/** Adds a datagram per channel with the level (dB) of its first sample as it comes. */
	public static final class MarkModule extends SimplePingModule {
		@Override
		public SimplePingModuleComputation createComputation(ComputationContext context, PingSource source) {
			return new SimplePingModuleComputation(this, context, source) {
				@Override
				protected void processPing(Ping ping) {
					// Records sample 0 as it stands when this module runs. The ordering test reads
					// it back as the upper limit, so it shows what the modules before it did.
					ping.getNonNullPowerDatas().forEach(
							p -> ping.add(new Nqp0Datagram(ping.getNTDate(), (short) p.getChannel(), 0f, p.getLogSv()[0], 0f)));
				}
			};
		}
	}

	private static ModuleInfoCollector modules() {
		var infos = new ModuleInfoCollector();
		infos.top().add(LevelModule.class, new Name("Level"), Set.of(ModuleCategory.MODIFIES_DATA), "Sets the level")
				.add(ScaleModule.class, new Name("Scale"), Set.of(ModuleCategory.MODIFIES_DATA), "Scales Sv")
				.add(MarkModule.class, new Name("Mark"), Set.of(ModuleCategory.ADDS_DATAGRAM), "Notes the level");
		return infos;
	}

	/**
	 * Each argument is either a module name or "Module=Parameter=value". A single "=" adds no
	 * parameter.
	 */
	private static Element setup(String... modulesAndParameters) {
		Element root = DocumentHelper.createElement(ModuleContainer.ROOT);
		for (String m : modulesAndParameters) {
			String[] parts = m.split("=");
			Element module = root.addElement("module").addAttribute("name", parts[0]);
			if (parts.length == 3) {
				module.addElement("parameters").addElement("parameter").addAttribute("name", parts[1]).setText(parts[2]);
			}
		}
		return root;
	}

	private static Path synthetic(Path dir) throws IOException {
		Path file = dir.resolve("flat.synthetic");
		// The synthetic format reads the data class by name, so FlatData must stay public and
		// static.
		Files.writeString(file, "class=" + FlatData.class.getName() + "\npings=5\n");
		return file;
	}

	private static List<Ping> read(DataFormatManager formats, Path file) {
		List<Ping> pings = new ArrayList<>();
		try (var reader = formats.getSegmentHandle(file).createPingReader()) {
			assertNotNull(reader.getPingConfiguration().getConfigurationItem(Cds0Datagram.class));
			// readPing returns null once the file has no more pings.
			for (Ping p; (p = reader.readPing(new AsyncHandle())) != null;) {
				pings.add(p);
			}
		}
		return pings;
	}

	@Test
	void modulesApplyInOrderAndTheirResultsAreWritten(@TempDir Path dir) throws IOException {
		var formats = new DataFormatManager();
		var runner = new ModuleRunner(modules(), new ConfigFileSettings(List.of()), formats);
		// -50 dB, scaled by 10 (+10 dB), then noted
		Path out = runner.run(setup("Level", "Scale=Factor=10", "Mark"), List.of(synthetic(dir)), dir.resolve("out")).getFirst();

		List<Ping> pings = read(formats, out);
		assertEquals(5, pings.size());
		for (Ping ping : pings) {
			// Level sets every sample, the echo included, so any index gives -50 dB plus 10 dB.
			assertEquals(-40f, ping.getPowerData(1).getLogSv()[10], 0.01f);
			// Mark saw -40 dB, so it ran after Scale.
			assertEquals(-40f, ping.getPingItem(Nqp0Datagram.class).getUpperLimit(), 0.01f);
		}
	}

	@Test
	void koronasOwnModulesRunAsTheStartFindsThem(@TempDir Path dir) throws IOException {
		var korona = new Korona();
		var formats = korona.getDataFormatManager();
		var runner = new ModuleRunner(ModuleInfoCollector.of(korona.getModulePlugins()), korona.createConfigFileSettings(), formats);
		// These module names must match the plugins Korona registers.
		Path out = runner.run(setup("SmootherModule", "NoiseQuantificationModule"), List.of(synthetic(dir)), dir.resolve("out")).getFirst();
		Ping ping = read(formats, out).getFirst();
		float[] logSv = ping.getPowerData(1).getLogSv();
		// The echo at sample 25 is spread to its neighbours
		assertTrue(logSv[25] < -20.5f && logSv[24] > -59f, () -> Arrays.toString(logSv));
		// The noise is measured beyond 90 % of the range, where the smoothed water is -60 dB: the median noise power
		// there is that of 4.5 m (-60 - 20 log 4.5 - 2 * 0.01 * 4.5 dB)
		assertEquals(-73.2f, PowerData.svToLogSv(ping.getPingItem(Nqp0Datagram.class).getUpperLimit()), 0.5f);
	}

	@Test
	void parametersOfTheSetupFileReachTheComputation(@TempDir Path dir) throws Exception {
		Path cds = dir.resolve("setup.cds");
		Files.writeString(cds, """
				<moduleSetup>
				  <module name="Scale"><parameters><parameter name="Factor">100</parameter></parameters></module>
				</moduleSetup>
				""");
		var container = new ModuleContainer(new ConfigFileSettings(List.of()), modules());
		// Parses the same XML the runner reads from the file, to show the parameter arrives before
		// anything is computed.
		container.appendXml(DocumentHelper.parseText(Files.readString(cds)).getRootElement());
		assertEquals(100f, container.getModules(ScaleModule.class).findFirst().orElseThrow().factor.getFloatValue());

		var formats = new DataFormatManager();
		// This overload takes the setup file's path rather than an element.
		Path out = new ModuleRunner(modules(), new ConfigFileSettings(List.of()), formats)
				.run(cds, List.of(synthetic(dir)), dir.resolve("out")).getFirst();
		// -60 dB scaled by 100 (+20 dB)
		assertEquals(-40f, read(formats, out).getFirst().getPowerData(1).getLogSv()[0], 0.01f);
	}
}
