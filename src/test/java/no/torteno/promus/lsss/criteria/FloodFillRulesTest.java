package no.torteno.promus.lsss.criteria;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;

import no.torteno.korona.data.DataFormatManager;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.items.channel.PowerData;
import no.torteno.promus.lsss.PromusFixture;
import no.torteno.promus.lsss.engine.options.EngineOptions;
import no.torteno.promus.ping.BeamGridPingItem;
import no.torteno.tools.concurrent.AsyncHandle;
import no.torteno.tools.math.linalg.Matrix4;
import no.torteno.tools.range.FloatRange;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The flood fill grows a school over exactly the samples connected to its seed that meet the grow parameters. */
class FloodFillRulesTest {

	@TempDir
	Path dir;

	private Ping schoolPing() throws Exception {
		// Fifteen pings with the fixture's fish school as Sv and no vessel motion.
		Path file = Files.writeString(dir.resolve("ms70.synthetic"), "class=no.torteno.promus.synthetic.ConfigurableSyntheticData\n"
				+ "pings=15\nspeed=0\nlogsv=" + PromusFixture.FishSchool.class.getName() + "\n");
		try (var reader = new DataFormatManager().getSegmentHandle(file).createPingReader()) {
			Ping ping = null;
			// Reads all fifteen pings and keeps the last, ping 14.
			for (int n = 0; n <= 14; n++) {
				ping = reader.readPing(new AsyncHandle());
			}
			return ping;
		}
	}

	/** The seed of the school and its grow parameters, without smoothing. */
	private static SingleFloodFill fill(Ping ping, GrowParameters parameters) {
		// Without smoothing the mask follows the raw samples exactly, so it can be compared sample
		// by sample.
		parameters.doSmoothing.setBooleanValue(false);
		return new SingleFloodFill(ping, parameters, Matrix4.IDENTITY, new EngineOptions(), Optional.empty(), Optional.empty());
	}

	private static int seedSample(Ping ping) {
		// The seed is 60 m out in the fixture's channel; with 0.1 m samples, for example, it is
		// sample 600.
		return Math.round(60 / ping.getPowerData(PromusFixture.CHANNEL).getSampleDistance());
	}

	@Test
	void theSchoolIsTheConnectedSamplesWithinTheSvRange() throws Exception {
		Ping ping = schoolPing();
		SingleFloodFill fill = fill(ping, new GrowParameters());
		fill.growFromIndex(new AsyncHandle(), ping.getPingIndex(), PromusFixture.CHANNEL, seedSample(ping));
		int grown = 0;
		int inSchool = 0;
		for (PowerData power : ping.getNonNullPowerDatas().toList()) {
			float[] logSv = power.getLogSv();
			for (int s = 0; s < logSv.length; s++) {
				// Mask indexes count from the start of the beam, so the power data's offset is
				// added to the sample index.
				boolean masked = fill.getGrid().peekBeamMask(power.getChannel()).contains(s + power.getOffset());
				grown += masked ? 1 : 0;
				// In this data the samples of the school are exactly -40 dB.
				inSchool += logSv[s] == -40 ? 1 : 0;
				// Nothing outside the school is masked.
				assertTrue(!masked || logSv[s] == -40);
			}
		}
		// Every school sample is reached from the seed, so the school is one connected body in
		// this ping.
		assertEquals(inSchool, grown);
	}

	@Test
	void theDepthRangeCutsTheSchool() throws Exception {
		Ping ping = schoolPing();
		GrowParameters parameters = new GrowParameters();
		// Only samples from 0 m to 21.8 m deep may grow.
		parameters.depthRange.setValue(no.torteno.tools.range.FloatRange.of(0f, 21.8f));
		SingleFloodFill fill = fill(ping, parameters);
		// the seed is deeper than the range: nothing grows from it
		fill.growFromIndex(new AsyncHandle(), ping.getPingIndex(), PromusFixture.CHANNEL, seedSample(ping) + 10);
		assertTrue(fill.getGrid().isEmpty());
		fill = fill(ping, parameters);
		// Twenty samples nearer than the seed, inside the depth range, so the school grows but is
		// cut at 21.8 m.
		fill.growFromIndex(new AsyncHandle(), ping.getPingIndex(), PromusFixture.CHANNEL, seedSample(ping) - 20);
		BeamGridPingItem beams = ping.getPingConfiguration().getConfigurationItem(BeamGridPingItem.class);
		for (var entry : fill.getGrid().getNonEmptyMasks().entrySet()) {
			// The compact mask lists runs as begin and end pairs, with the end excluded.
			int[] runs = entry.getValue().getCompactBeamMask().getIndexes();
			for (int r = 0; r < runs.length; r += 2) {
				for (int s = runs[r]; s < runs[r + 1]; s++) {
					// Z points up in the beam grid, so depth is minus z.
					float depth = -beams.getGrid().vertexAt(ping.getPowerData(entry.getKey()), s).z();
					assertTrue(depth <= 21.8f, "depth " + depth);
				}
			}
		}
		assertTrue(!fill.getGrid().isEmpty());
	}

	@Test
	void theFanRangesHoldTheSeed() throws Exception {
		Ping ping = schoolPing();
		// the seed is in horizontal fan 11 (from below) and vertical fan 13
		GrowParameters parameters = new GrowParameters();
		parameters.horizontalFan.setValue(FloatRange.of(12f, 20f));
		SingleFloodFill fill = fill(ping, parameters);
		fill.growFromIndex(new AsyncHandle(), ping.getPingIndex(), PromusFixture.CHANNEL, seedSample(ping));
		// A horizontal fan range of 12 to 20 leaves out the seed's fan 11, so nothing grows.
		assertTrue(fill.getGrid().isEmpty());
		parameters = new GrowParameters();
		parameters.horizontalFan.setValue(FloatRange.of(11f, 11f));
		parameters.verticalFan.setValue(FloatRange.of(13f, 13f));
		fill = fill(ping, parameters);
		fill.growFromIndex(new AsyncHandle(), ping.getPingIndex(), PromusFixture.CHANNEL, seedSample(ping));
		// With one horizontal and one vertical fan only the seed's beam can grow.
		assertEquals(java.util.Set.of(PromusFixture.CHANNEL), fill.getGrid().getNonEmptyMasks().keySet());
	}
}
