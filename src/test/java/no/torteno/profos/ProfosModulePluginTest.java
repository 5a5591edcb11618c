package no.torteno.profos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import no.torteno.korona.computation.ModuleContainer;
import no.torteno.korona.computation.ModuleInfoCollector;
import no.torteno.korona.computation.ModuleRunner;
import no.torteno.korona.config.ConfigFileSettings;
import no.torteno.korona.data.DataFormatManager;
import no.torteno.korona.data.ping.Ping;
import no.torteno.profos.config.ProfosModuleConfigFile;
import no.torteno.profos.config.ProfosTransducerConfigFile;
import no.torteno.profos.config.ProfosTransducerParameters;
import no.torteno.profos.data.BeamMode;
import no.torteno.profos.data.ProfosDatagramPlugins;
import no.torteno.profos.modules.BeamModeFilter;
import no.torteno.profos.modules.PencilModule;
import no.torteno.raw1.channel.Raw1ChannelData;
import no.torteno.tools.concurrent.AsyncHandle;
import no.torteno.tools.xml.XmlUtils;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The PROFOS module plugin as its service creates it (behind the licence check), run by the korona module runner. */
class ProfosModulePluginTest {

	/**
	 * The datagram hook is static, so it is removed once all tests have run.
	 */
	@AfterAll
	static void removeHook() {
		ProfosDatagramPlugins.removeHook();
	}

	/**
	 * The runner and read share one format manager, so the files the runner writes can be read
	 * back with the same formats.
	 */
	private static final DataFormatManager FORMATS = ProfosDatagramPlugins.formats();

	private static ModuleRunner runner() {
		// The plugin is built directly, not through its service. This check shows the service
		// reports no licence, and the runs below work without one.
		assertFalse(new ProfosModuleService().canBeUsed(), "no licence is stored");
		return new ModuleRunner(ModuleInfoCollector.of(List.of(new ProfosModulePlugin())), new ConfigFileSettings(List.of()), FORMATS);
	}

	/**
	 * This is the smallest module setup: root / module[name] / parameters / parameter[name], with
	 * the value as text.
	 */
	private static Element setup(String module, String parameter, String value) {
		Element root = DocumentHelper.createElement(ModuleContainer.ROOT);
		root.addElement("module").addAttribute("name", module)
				.addElement("parameters").addElement("parameter").addAttribute("name", parameter).setText(value);
		return root;
	}

	private static List<Ping> read(Path file) {
		List<Ping> pings = new ArrayList<>();
		try (var reader = FORMATS.getSegmentHandle(file).createPingReader()) {
			// readPing returns null at the end of the file.
			for (Ping p; (p = reader.readPing(new AsyncHandle())) != null;) {
				pings.add(p);
			}
		}
		return pings;
	}

	@Test
	void beamModeFilterKeepsTheOmniPingsAndNumbersThemAgain(@TempDir Path dir) throws IOException {
		Path input = ProfosTestData.raw1File(dir.resolve("raw1.raw"), 6, 100f);
		Path out = runner().run(setup("BeamModeFilterModule", "TypeToKeep", BeamMode.OMNI.name()), List.of(input), dir.resolve("out")).getFirst();

		List<Ping> pings = read(out);
		// The kept pings are numbered from 1, not by their numbers in the input.
		assertEquals(List.of(1L, 2L, 3L), pings.stream().map(Ping::getPingNumber).toList());
		for (Ping ping : pings) {
			List<Raw1ChannelData> beams = ping.getPingItems(Raw1ChannelData.class).toList();
			assertEquals(4, beams.size());
			// Every kept beam must have beam mode 0.
			beams.forEach(b -> assertEquals(0, b.getDatagram().beamMode));
		}
	}

	@Test
	void pencilModuleMakesOneSvChannelPerPencilBeam(@TempDir Path dir) throws IOException {
		Path input = ProfosTestData.raw2File(dir.resolve("raw2.raw"), 2, 50, true);
		// The calibration file beside the data places the first sample at range 0
		ProfosTestData.calibration(dir, "<type name=\"pencil\"><entry><default><profosRo>0</profosRo></default></entry></type>");
		Path out = runner().run(setup("PencilModule", "Pencil", "true"), List.of(input), dir.resolve("out")).getFirst();

		List<Ping> pings = read(out);
		assertEquals(2, pings.size());
		for (Ping ping : pings) {
			// There is exactly one non-null power channel per ping, and it is at index 1.
			assertEquals(1, ping.getNonNullPowerDatas().count());
			float[] logSv = ping.getPowerData(1).getLogSv();
			assertEquals(50, logSv.length);
			// Pencil beam 8 of value 8, 45 degrees down: Sv = 20 log 8 + 20 log r + 2 alpha r - constant
			double lambda = 1500 / 26000.0;
			// The constant works out to about −18.0 dB. At sample 10 (r = 1.5 m) the expected Sv
			// is 18.06 + 3.52 + 0.01 + 18.0 ≈ 39.6 dB.
			double constant = 10 * Math.log10(2000 * lambda * lambda * 1500 * 0.002 / (32 * Math.PI * Math.PI)) + 20
					+ 40 * Math.log10(Math.cos(Math.toRadians(45))) - 20;
			for (int i : new int[] {10, 30}) {
				double r = i * 0.15;
				assertEquals(20 * Math.log10(8) + 20 * Math.log10(r) + 2 * 0.004 * r - constant, logSv[i], 0.05);
			}
		}
	}

	@Test
	void theConfigFilesOfThePluginFolderReadAndRun(@TempDir Path dir) throws Exception {
		var transducerFile = new ProfosTransducerConfigFile();
		var moduleFile = new ProfosModuleConfigFile();
		var settings = new ConfigFileSettings(List.of(transducerFile, moduleFile));
		// Both services find their example in the PROFOS config folder
		Path transducer = settings.getFile(ProfosTransducerConfigFile.NAME);
		Path cds = settings.getFile(ProfosModuleConfigFile.MODULE_NAME);
		assertEquals(transducerFile.getInstallationLocation(), transducer);
		// The module example only has to sit somewhere under the plugin's config folder.
		assertTrue(cds.startsWith(moduleFile.getConfigDir()));

		var parameters = new ProfosTransducerParameters(XmlUtils.readDocument(transducer).getRootElement());
		// The example transducer file sets a depth offset of 5.
		assertEquals(5f, parameters.depthOffset.getFloatValue());
		// What the transducer editor saves reads back
		parameters.blindZone.setFloatValue(12f);
		Path saved = dir.resolve("ProfosTransducer.xml");
		XmlUtils.writeDocument(parameters.toXml(), saved);
		assertEquals(12f, new ProfosTransducerParameters(XmlUtils.readDocument(saved).getRootElement()).blindZone.getFloatValue());

		var container = new ModuleContainer(settings, ModuleInfoCollector.of(List.of(new ProfosModulePlugin())));
		container.appendXml(XmlUtils.readDocument(cds).getRootElement());
		// The example module setup holds one pencil module and no beam mode filter.
		assertEquals(1, container.getModules(PencilModule.class).count());
		assertEquals(0, container.getModules(BeamModeFilter.class).count());

		Path input = ProfosTestData.raw2File(dir.resolve("raw2.raw"), 1, 40, false);
		Path out = new ModuleRunner(ModuleInfoCollector.of(List.of(new ProfosModulePlugin())), settings, FORMATS)
				.run(cds, List.of(input), dir.resolve("out")).getFirst();
		assertTrue(Files.exists(out));
		assertEquals(1, read(out).getFirst().getNonNullPowerDatas().count());
	}
}
