package no.torteno.prombe.lsss.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import no.torteno.korona.data.ping.PingMapping;
import no.torteno.lsss.database.LsssQuery;
import no.torteno.prombe.lsss.PrombeFixture;
import no.torteno.prombe.lsss.engine.database.tables.hibernate.Scatter2D;
import no.torteno.prombe.lsss.engine.database.tables.hibernate.ScatterData2D;
import no.torteno.prombe.lsss.engine.grow.ChannelSample;
import no.torteno.prombe.lsss.engine.school.filter.BlindZoneFilter;
import no.torteno.prombe.lsss.engine.school.filter.BottomDistanceFilter;
import no.torteno.prombe.lsss.engine.school.filter.DepthFilter;
import no.torteno.prombe.lsss.engine.school.filter.RejectionLog;
import no.torteno.prombe.lsss.engine.school.filter.SvFilter;
import no.torteno.prombe.lsss.engine.school.filter.criterion.CriterionType;
import no.torteno.prombe.lsss.engine.school.filter.criterion.RangeCriterion;
import no.torteno.tools.range.FloatRange;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules that growing schools and storing their scatter rest on, on the synthetic ME70 data. */
class GrowAndStoreRulesTest {

	@TempDir
	Path survey;

	/** Whether the filters let sample {@code sample} of beam 16 of ping 150 into a school, with the reason if not. */
	private static boolean accepts(PrombeFixture f, no.torteno.prombe.lsss.engine.school.filter.PointFilter filter, int sample,
			RejectionLog log) {
		// Every check is on beam 16 of ping 150, where the fixture seeds its school.
		var ping = f.engine.getPingData().getDataFileSet().getPing(f.ping(150));
		return filter.canGoTo(ping, ping.getPowerData(16), new ChannelSample(16, sample), log);
	}

	@Test
	void pointFiltersKeepTheSchoolWithinItsSvDepthAndBottomLimits() throws Exception {
		var f = new PrombeFixture(survey);
		var log = new RejectionLog();
		// Sample 250 (24 m down the vertical beam, 29 m deep) is in the shell of -58 to -35 dB, sample 350 outside it
		assertTrue(accepts(f, new SvFilter(FloatRange.of(-58, -35)), 250, log));
		// Sample 350 is weaker than −58 dB, which logs "Sv is too small".
		assertFalse(accepts(f, new SvFilter(FloatRange.of(-58, -35)), 350, log));
		assertTrue(accepts(f, new DepthFilter(FloatRange.of(15, 40)), 250, log));
		// Sample 400 lies deeper than 40 m.
		assertFalse(accepts(f, new DepthFilter(FloatRange.of(15, 40)), 400, log));
		// At 24 m down the beam, sample 250 lies inside the 25 m blind zone.
		assertFalse(accepts(f, new BlindZoneFilter(25), 250, log));
		// The bottom is 75 m deep at ping 150, 70 m below the transducer: sample 250 is 46 m above it
		assertTrue(accepts(f, new BottomDistanceFilter(FloatRange.of(40, 50)), 250, log));
		assertFalse(accepts(f, new BottomDistanceFilter(FloatRange.of(0, 40)), 250, log));
		// Only the four rejected calls log, in call order. Each message is cut at its first colon,
		// so the values after it are not compared.
		assertEquals(List.of("Sv is too small", "Depth is too large", "Point is in blind zone", "Distance to min bottom range is too large"),
				log.getMessages().stream().map(m -> m.substring(0, m.indexOf(':') < 0 ? m.length() : m.indexOf(':'))).toList());
	}

	@Test
	void schoolsGrowWithinThePingWindowAndMeetTheCriteria() throws Exception {
		var f = new PrombeFixture(survey);
		// The ping window keeps growth near seed ping 150; here the school begins at 140.
		f.engine.getResultFactory().maxPingsFromSeed.setIntValue(10);
		var school = f.growSchool();
		assertEquals(140, school.getPingRange().begin().getPingNumber());
		assertEquals(161, school.getPingRange().end().getPingNumber());
		var log = new RejectionLog();
		// The school's volume must lie between 1e5 and 1e6.
		var volume = new RangeCriterion(CriterionType.VOLUME, FloatRange.of(1e5f, 1e6f), s -> s.getSettings().parameterValues.volume);
		assertFalse(volume.check(school, f.engine.getPingData().getDataFileSet(), log));
		assertTrue(log.getMessages().getFirst().startsWith("Volume is too small"));
	}

	@Test
	void storedCellsHoldTheSchoolsScatterByRangeAndAngle() throws Exception {
		var f = new PrombeFixture(survey);
		var school = f.growSchool();
		school.getFirstChannelInterpretation().setAssignment(1, 1f);
		f.lsss.getConfigurationManager().getGridConf().horizontalGridUnit.setValue(PingMapping.NUMBER);
		f.engine.getSettingsDataSource().averagingInterval.setValue(50d);
		// The school is stored straight through the database table, not through the interpretation
		// module.
		assertTrue(f.engine.getDatabaseTable().storeSelected());
		f.lsss.getDatabaseManager().getDatabaseConnection().waitUntilFinished();
		var cells = f.lsss.getDatabaseManager().getDatabaseConnection().executeFetchQuery(LsssQuery.fetch(ScatterData2D.class));
		for (ScatterData2D cell : cells) {
			var key = cell.getCompId();
			assertEquals(120000, cell.getFrequency());
			// Range index 0 holds the interval means, not a range cell, so it is left out of the
			// range and angle checks.
			if (key.getRangeIndex() != 0) {
				// The school's slant ranges of 18 to 30 m in 10 m cells, its beams within 40 degrees of the vertical in 20 degree cells
				assertTrue(key.getRangeIndex() >= 2 && key.getRangeIndex() <= 4, cell.toString());
				assertTrue(key.getThetaIndex() >= -1 && key.getThetaIndex() <= 2, cell.toString());
			}
		}
		// Each of the four intervals that the school spans (pings 0-199) has its mean in the cell (0, 0)
		assertEquals(4, cells.stream().filter(c -> c.getCompId().getRangeIndex() == 0 && c.getCompId().getThetaIndex() == 0).count());
	}

	@Test
	void storedDepthBandReachesTheVerticalBeamAtMaxRange() throws Exception {
		var f = new PrombeFixture(survey);
		f.lsss.getConfigurationManager().getGridConf().horizontalGridUnit.setValue(PingMapping.NUMBER);
		f.engine.getSettingsDataSource().averagingInterval.setValue(50d);
		// No school is grown here, so the intervals are stored without scatter.
		assertTrue(f.engine.getDatabaseTable().storeSelected());
		f.lsss.getDatabaseManager().getDatabaseConnection().waitUntilFinished();
		var intervals = f.lsss.getDatabaseManager().getDatabaseConnection().executeFetchQuery(LsssQuery.fetch(Scatter2D.class));
		assertEquals(7, intervals.size());
		for (Scatter2D interval : intervals) {
			// The fan spans the vertical: the band ends where the vertical beam reaches at max range (53 m), not the outer beams (40 m)
			assertTrue(interval.getThetaMin() < 0 && interval.getThetaMax() > 0, interval.toString());
			// Sample 250 is 24 m down and 29 m deep, so the transducer is at 5 m; adding the 48 m
			// range gives 53 m. The outer beams at 43.5 degrees reach only about 5 + 48·cos 43.5°
			// ≈ 40 m.
			assertEquals(interval.getTransducerDepth() + interval.getRangeMax(), interval.getLowerInterpretationDepth(), 0.01f);
		}
	}
}
