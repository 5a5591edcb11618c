package no.privenix.remote.analysis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import no.torteno.korona.computation.ComputationContext;
import no.torteno.korona.computation.GeneralPingModuleComputation;
import no.torteno.korona.computation.ModuleContainer;
import no.torteno.korona.computation.ModuleInfoCollector;
import no.torteno.korona.computation.ModuleRunner;
import no.torteno.korona.computation.display.VisualizerModule;
import no.torteno.korona.computation.offset.TransducerRangesFileService;
import no.torteno.korona.config.ConfigFileSettings;
import no.torteno.korona.data.DataFormatManager;
import no.torteno.korona.data.datagrams.RegionInfoDatagram;
import no.torteno.korona.data.formats.synthetic.SyntheticData;
import no.torteno.korona.data.ping.PingData;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.PingSource;
import no.torteno.korona.data.ping.items.channel.BroadbandData;
import no.torteno.korona.data.ping.items.channel.PowerData;
import no.torteno.korona.viewer.KoronaPlaybox;
import no.torteno.tools.concurrent.AsyncHandle;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LsssRemotePluginTest {

	/**
	 * Pings 10 s apart: 100 samples of 0.5 m from 5 m depth, -60 dB from 10 to 20 m, else -80 dB; an accepted
	 * school at ping 1, a rejected one at ping 3; pings 2 and 3 have no samples.
	 */
	public static final class LayerData extends SyntheticData {
		@Override
		protected void defineSampleValues(PowerData powerData, PingIndex index) {
			// Pings 2 and 3 get no samples.
			if (index.getPingNumber() == 2 || index.getPingNumber() == 3) {
				return;
			}
			powerData.setSampleDistance(0.5f);
			float[] logSv = new float[100];
			Arrays.fill(logSv, -80f);
			// Samples 10 to 29 at 0.5 m from 5 m lie from 10 to 20 m depth: 5 + 10*0.5 = 10.
			Arrays.fill(logSv, 10, 30, -60f);
			powerData.setLogSv(logSv);
		}

		@Override
		protected void addOtherDatagrams(PingIndex index, PingData ping) {
			// Odd pings carry a region; only ping 1 is accepted. Sv 1e-5 is -50 dB in the output.
			if (index.getPingNumber() % 2 == 1) {
				ping.add(new RegionInfoDatagram(index.getNTDate(), index.getPingNumber() == 1,
						new RegionInfoDatagram.Values(1e-5f, 12.4f, 4f, 30f)));
			}
		}
	}

	/**
	 * A broadband channel from 30 to 46 kHz: from 10 to 20 m depth an echo of two tones, at 34 and 44 kHz; elsewhere
	 * a weak tone at 38 kHz.
	 */
	public static final class BroadbandLayerData extends SyntheticData {
		@Override
		protected void defineSampleValues(PowerData powerData, PingIndex index) {
		}

		@Override
		protected void addOtherDatagrams(PingIndex index, PingData ping) {
			var data = new BroadbandData(index.getNTDate());
			data.setChannel(1);
			data.setFrequency(38000f);
			data.setTransducerDepth(5f);
			data.setTransmitPower(1000f);
			data.setPulseDuration(0.000512f);
			data.setSoundVelocity(1500f);
			data.setSampleInterval(0.000024f);
			data.setFrequencyRange(30000f, 46000f);
			// Values are interleaved as real and imaginary parts of 1500 complex samples.
			float[] samples = new float[2 * 1500];
			for (int k = 0; k < 1500; k++) {
				// t already includes 2*pi, so cos(-4000*t) is a -4000 Hz tone. About 38 kHz this
				// gives 34 kHz, and 6000 gives 44 kHz.
				double t = 2 * Math.PI * k * data.getSampleInterval();
				boolean layer = data.getSampleDepth(k) >= 10 && data.getSampleDepth(k) < 20;
				// Outside the layer the constant 1e-3 is 0 Hz offset, a weak tone at 38 kHz.
				double re = layer ? 1e-2 * Math.cos(-4000 * t) + 3e-2 * Math.cos(6000 * t) : 1e-3;
				double im = layer ? 1e-2 * Math.sin(-4000 * t) + 3e-2 * Math.sin(6000 * t) : 0;
				samples[2 * k] = (float) re;
				samples[2 * k + 1] = (float) im;
			}
			data.setComplexSamples(samples, 1);
			ping.add(data);
		}
	}

	static Path synthetic(Path dir, Class<?> type, int pings) throws IOException {
		Path file = dir.resolve(type.getSimpleName() + ".synthetic");
		// interval=10 sets pings 10 s apart, so the times in the expected rows step by 10 s.
		Files.writeString(file, "class=" + type.getName() + "\npings=" + pings + "\ninterval=10\n");
		return file;
	}

	/** A module setup of one module and its parameters, given as name=value. */
	static Element setup(String module, String... parameters) {
		Element root = DocumentHelper.createElement(ModuleContainer.ROOT);
		Element p = root.addElement("module").addAttribute("name", module).addElement("parameters");
		for (String parameter : parameters) {
			// Values must not contain '='; only the first two pieces are used.
			String[] nameValue = parameter.split("=");
			p.addElement("parameter").addAttribute("name", nameValue[0]).setText(nameValue[1]);
		}
		return root;
	}

	/** The modules of the plugin, created as its service would with a licence. */
	static ModuleInfoCollector modules() {
		// No licence is stored, so the plugin is built directly instead of through its service.
		assertFalse(new LsssRemoteService().canBeUsed(), "no licence is stored");
		return ModuleInfoCollector.of(List.of(new LsssRemotePlugin()));
	}

	/** A transducer ranges file with a blind zone of 3 m at 38 kHz. */
	static ConfigFileSettings transducerRanges(Path dir) throws IOException {
		Path file = dir.resolve("ranges.xml");
		Files.writeString(file, "<transducerRanges><vertical><transducer kHz=\"38\" blindZone=\"3\"/></vertical></transducerRanges>");
		var settings = new ConfigFileSettings(List.of(new TransducerRangesFileService()));
		settings.getFileParameter(TransducerRangesFileService.NAME).setValue(Optional.of(file));
		return settings;
	}

	static List<String> runToCsv(Element setup, ConfigFileSettings settings, Path input, String csv) throws IOException {
		Path out = input.resolveSibling("out");
		new ModuleRunner(modules(), settings, new DataFormatManager()).run(setup, List.of(input), out);
		// The output is named after the input plus "-" and the csv name, such as
		// LayerData.synthetic-Stats.csv.
		return Files.readAllLines(out.resolve(input.getFileName() + "-" + csv));
	}

	@Test
	void eggsAndLarvaeAnalysisWritesLayerStatisticsPerPingWindow(@TempDir Path dir) throws IOException {
		List<String> csv = runToCsv(setup("EggsAndLarvaeAnalysisModule", "Name=Eggs", "PingCount=2", "DepthRanges=10,20"),
				new ConfigFileSettings(List.of()), synthetic(dir, BroadbandLayerData.class, 4), "Eggs.csv");
		assertEquals("date,time,mean10-20,sigma10-20,spectreMean10-20,spectreSigma10-20,slope10-20", csv.getFirst());
		// 4 pings in windows of 2 give two rows after the header. The second row leaves the
		// unchanged date empty.
		assertEquals(3, csv.size(), csv::toString);
		assertTrue(csv.get(1).startsWith("20200101,000000,"), csv::toString);
		assertTrue(csv.get(2).startsWith(",000020,"), csv::toString);
		assertEquals(7, csv.get(1).split(",").length, csv::toString);
		assertFalse(csv.get(1).contains("NaN"), csv::toString);
	}

	@Test
	void schoolAnalysisWritesTheAcceptedSchools(@TempDir Path dir) throws IOException {
		List<String> csv = runToCsv(setup("SchoolAnalysisModule", "Name=Schools"), new ConfigFileSettings(List.of()),
				synthetic(dir, LayerData.class, 4), "Schools.csv");
		// Only ping 1 has an accepted school, so there is one row 10 s in.
		assertEquals(List.of("date,time,Sv,length,height,area", "20200101,000010,-50,12,4,30"), csv);
	}

	@Test
	void statisticsAnalysisWritesSvOfDepthRangesPerPingWindow(@TempDir Path dir) throws IOException {
		List<String> csv = runToCsv(setup("StatisticsAnalysisModule", "Name=Stats", "PingCount=2", "DepthRanges=10,20,30,40"),
				transducerRanges(dir), synthetic(dir, LayerData.class, 2), "Stats.csv");
		// 10-20 m is the -60 dB layer. 30-40 m is samples 50 to 69, all at -80 dB.
		assertEquals(List.of("date,time,mean10-20,mean30-40", "20200101,000000,-60,-80"), csv);
	}

	@Test
	void aWindowWithoutSamplesHasATimeButNoValues(@TempDir Path dir) throws IOException {
		// Windows of two pings: 0-1, 2-3 (no samples), and the last ping alone
		List<String> csv = runToCsv(setup("StatisticsAnalysisModule", "Name=Stats", "PingCount=2"), transducerRanges(dir),
				synthetic(dir, LayerData.class, 5), "Stats.csv");
		// 5 pings give windows 0-1, 2-3 and 4. The empty window keeps its time but no value.
		assertEquals(List.of("date,time,mean10-20", "20200101,000000,-60", ",000020", ",000040,-60"), csv);
	}

	@Test
	void theDisplayShowsTheResultsOfEachAnalysis(@TempDir Path dir) throws Exception {
		Element setup = setup("SchoolAnalysisModule", "Name=Schools");
		// The display module is added to the same root, so both modules run in one setup.
		setup.add(setup("AnalysisDisplayModule").element("module").createCopy());
		var container = new ModuleContainer(new ConfigFileSettings(List.of()), modules());
		container.appendXml(setup);
		// Processing in a playbox, as the module runner does when it shows one
		try (var reader = new DataFormatManager().getSegmentHandle(synthetic(dir, LayerData.class, 4)).createPingReader()) {
			var context = new ComputationContext(container, reader, new AsyncHandle(), dir, new KoronaPlaybox());
			PingSource source = reader;
			// Each computation reads from the one before it.
			for (var module : container.getModules()) {
				source = module.createComputation(context, source);
			}
			// Pulls every ping through the chain so that all results reach the display.
			while (((GeneralPingModuleComputation) source).nextPing() != null) {
			}
		}
		List<String> tabs = new ArrayList<>();
		// Swing components are read on the event thread.
		SwingUtilities.invokeAndWait(() -> {
			var pane = (JTabbedPane) container.getModules(VisualizerModule.class).findFirst().orElseThrow().getComponent();
			for (int i = 0; i < pane.getTabCount(); i++) {
				var text = (JTextArea) ((JScrollPane) pane.getComponentAt(i)).getViewport().getView();
				tabs.add(pane.getTitleAt(i) + ": " + text.getText());
			}
		});
		// Each analysis gets one tab, titled by its Name and holding its CSV text.
		assertEquals(List.of("Schools: date,time,Sv,length,height,area\n20200101,000010,-50,12,4,30\n"), tabs);
	}
}
