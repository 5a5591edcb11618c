package no.torteno.beam.preprocessing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import no.torteno.profos.ProfosTestData;
import no.torteno.profos.config.ProfosTransducerParameters;
import no.torteno.profos.data.DataFileCollection;
import no.torteno.profos.data.Ping;
import no.torteno.profos.data.PingNavigator;
import no.torteno.profos.data.SonarCache;
import no.torteno.tools.concurrent.AsyncHandle;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The preprocessing chains of the omni pings, built and chosen as the viewer's model and preprocessing menu do. */
class BeamPreprocessingTest {

	@Test
	void theChosenPreprocessorRemovesASpikeOfOnePing(@TempDir Path dir) throws Exception {
		var transducer = new ProfosTransducerParameters();
		transducer.blindZone.setFloatValue(0);
		transducer.blindSector.setFloatValue(0);
		var cache = new SonarCache();
		// The navigator is held in an array because the lambda reads it and it is only made once
		// the files are open.
		PingNavigator[] navigator = new PingNavigator[1];
		var median = new MedianBeamPreprocessor(transducer);
		var pingToPing = new MedianPingToPingPreprocessor(() -> navigator[0], transducer);
		// The chain already holds one entry, so subList(1, 4) below walks the three added here.
		var chain = cache.first();
		chain.add(median);
		chain.add(pingToPing);
		chain.add(new MedianBeamThenPingPreprocessor(median, pingToPing));
		try (var files = new DataFileCollection(ProfosTestData.datFolder(dir, "D1", 5, false), new AsyncHandle())) {
			navigator[0] = new PingNavigator(files.getFileIndex(), cache);
			Ping ping = navigator[0].getPing(files.getFileIndex().getPings().get(2));
			// getGrid() holds the values as read, and getValues() holds them after the current
			// preprocessor.
			float base = ping.getGrid().getGrid().valueAt(4, 20);
			assertEquals(base + 30, ping.getGrid().getValues().valueAt(5, 20), 1e-3);

			for (BeamPreprocessor step : chain.getPreprocessors().subList(1, 4)) {
				chain.setCurrent(step);
				// The refresh recomputes the values of the ping already loaded, so the same Ping
				// object is checked after each step.
				chain.refresh();
				assertEquals(base, ping.getGrid().getValues().valueAt(5, 20), 1.5, step.getDisplayName());
			}
			// Away from the spike the ping-to-ping median keeps the values
			chain.setCurrent(pingToPing);
			assertEquals(ping.getGrid().getGrid().valueAt(30, 25), ping.getGrid().getValues().valueAt(30, 25), 1e-3);
			// The first sample stays infinite through the median.
			assertTrue(Float.isInfinite(ping.getGrid().getValues().valueAt(30, 0)));
		}
	}
}
