package no.torteno.app.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.awt.geom.Point2D;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.stream.Stream;

import no.torteno.beam.preprocessing.BeamPreprocessorManager;
import no.torteno.beam.preprocessing.MedianPingToPingPreprocessor;
import no.torteno.korona.data.DataException;
import no.torteno.korona.data.DataFormatManager;
import no.torteno.profos.ProfosTestData;
import no.torteno.profos.config.ProfosTransducerParameters;
import no.torteno.profos.data.BeamMode;
import no.torteno.profos.data.DataFileCollection;
import no.torteno.profos.data.Direction;
import no.torteno.profos.data.EchoType;
import no.torteno.profos.data.PingSelection;
import no.torteno.tools.concurrent.AsyncHandle;
import no.torteno.tools.geo.Earth;
import no.torteno.tools.logging.Log;
import no.torteno.tools.xml.XmlUtils;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The model behind the PROFOS viewer's window, driven as the window's menus, keys and dialogs drive it. */
class ViewerModelTest {

	private final MapViewModel model = new MapViewModel(Stream::empty);
	/**
	 * Every selection the model shows is queued. Each action that shows pings must be matched by
	 * one next(), or later calls read an older selection.
	 */
	private final BlockingQueue<PingSelection> shown = new LinkedBlockingQueue<>();

	ViewerModelTest() {
		model.getDataChanges().addListener((Optional<PingSelection> s) -> s.ifPresent(shown::add));
	}

	/** Opens the files as File > Open does, and returns the first pings shown. */
	private PingSelection open(Path... paths) throws Exception {
		var files = new DataFileCollection(List.of(paths), new DataFormatManager(), new AsyncHandle());
		model.setMapData(files.getFileIndex());
		return next();
	}

	private PingSelection next() throws InterruptedException {
		// Loading is asynchronous. If nothing is shown within 20 s, the test fails rather than
		// blocking.
		PingSelection selection = shown.poll(20, TimeUnit.SECONDS);
		assertNotNull(selection, "no pings shown");
		return selection;
	}

	/** Shows the middle one of five .dat pings, whose beam 5 has a spike 30 dB strong at sample 20. */
	private PingSelection showSpike(Path dir) throws Exception {
		open(ProfosTestData.datFolder(dir, "D1", 5, false));
		// Index 2 of the five pings is the middle one. The selection shown on opening was already
		// taken by open().
		model.selectSample(model.getMapData().getPings().get(2));
		return next();
	}

	/** The spike above its neighbour in the shown omni ping, in dB. */
	private static float spike(PingSelection s) {
		var values = s.second().getGrid().getValues();
		// This is about 30 dB unfiltered, and about 0 once a filter removes the spike.
		return values.valueAt(5, 20) - values.valueAt(4, 20);
	}

	private BeamPreprocessorManager choose(BeamMode channel, int index) {
		// As the Preprocessing menu does
		BeamPreprocessorManager chain = model.getLayers().cacheFor(channel);
		chain.setCurrent(chain.getPreprocessors().get(index));
		// The reload shows the selected ping again through the chosen preprocessor. Callers take
		// that selection with next().
		model.reloadSelection();
		return chain;
	}

	@Test
	void aFolderOfFanFilesPlaysEachOmniPingWithItsVerticalPing(@TempDir Path dir) throws Exception {
		// A RAW1 file is not read without the licence: its load fails, and the files opened after it still play
		var failed = new LinkedBlockingQueue<LogRecord>();
		Handler handler = new Handler() {
			@Override public void publish(LogRecord r) { failed.add(r); }
			@Override public void flush() { }
			@Override public void close() { }
		};
		// Log records are collected only until the first one arrives. The handler is removed right
		// after.
		Log.global.addHandler(handler);
		model.setMapData(new DataFileCollection(List.of(ProfosTestData.raw1File(dir.resolve("echo.raw"), 2, 100f)),
				new DataFormatManager(), new AsyncHandle()).getFileIndex());
		LogRecord failure = failed.poll(20, TimeUnit.SECONDS);
		Log.global.removeHandler(handler);
		// The load failure is logged with a DataException as the cause of the logged exception.
		assertInstanceOf(DataException.class, failure.getThrown().getCause());
		ProfosTestData.raw2File(Files.createDirectories(dir.resolve("fans")).resolve("fan.raw"), 3, 50, false);
		PingSelection first = open(dir.resolve("fans"));
		// Each of the three pings gives an omni entry and a vertical entry.
		assertEquals(6, model.getMapData().getPings().size());
		// The first and second of this selection are one object: the omni ping.
		assertSame(first.first(), first.second());
		assertEquals("0/omni", first.second().getId().getLabel());
		assertEquals("0/vert", first.third().getId().getLabel());

		// A step forward passes over the vertical ping that is shown already, as the playback panel's step does
		var vertical = model.getMapData().getNeighbor(model.getSelectedPingId(), Direction.FORWARD);
		model.selectSample(model.getMapData().getNeighbor(vertical, Direction.FORWARD));
		PingSelection second = next();
		assertEquals("1/omni", second.second().getId().getLabel());
		assertEquals("1/vert", second.third().getId().getLabel());
	}

	@Test
	void theEditedTransducerReachesTheShownPing(@TempDir Path dir) throws Exception {
		// With the blind sector at 0, only the blind zone keeps the spike from the filter.
		model.getCache().blindSector.setFloatValue(0);
		choose(BeamMode.OMNI, 1);
		// The median beam filter leaves the blind zone alone, until the zone is edited away
		assertEquals(30, spike(showSpike(dir)), 1e-3);
		model.getCache().blindZone.setFloatValue(0);
		// Editing the zone shows the ping again without a reload. The median leaves up to 1.5 dB.
		assertEquals(0, spike(next()), 1.5);
	}

	@Test
	void theCalibrationOfTheOpenedFolderAppliesWhenTheFilesAreOpenedAgain(@TempDir Path dir) throws Exception {
		Path folder = ProfosTestData.datFolder(dir, "D1", 3, false);
		float before = open(folder).second().getGrid().getValues().valueAt(0, 10);
		// The folder that File > Edit calibration edits
		Path calibrated = model.getMapData().getPings().getFirst().getPath().getParent();
		ProfosTestData.calibration(calibrated,
				"<type name=\"omni\"><entry start=\"2000-01-01T00:00:00Z\"><channel><gain>10</gain></channel></entry></type>");
		// The calibration is read when the folder is opened again. A gain of 10 then lowers the
		// value by 10 dB.
		assertEquals(before - 10, open(folder).second().getGrid().getValues().valueAt(0, 10), 1e-3);
	}

	@Test
	void eachChannelHasItsOwnPreprocessingWithItsParameters(@TempDir Path dir) throws Exception {
		model.getCache().blindZone.setFloatValue(0);
		model.getCache().blindSector.setFloatValue(0);
		assertEquals(30, spike(showSpike(dir)), 1e-3);
		// This chooses entry 2 of the omni chain, while the vertical chain keeps its first entry.
		BeamPreprocessorManager omni = choose(BeamMode.OMNI, 2);
		assertEquals(0, spike(next()), 1.5);
		assertEquals(model.getLayers().cacheFor(BeamMode.VERTICAL).getPreprocessors().getFirst(),
				model.getLayers().cacheFor(BeamMode.VERTICAL).getCurrent());

		// Edit preprocessing parameters: a radius of 0 pings filters nothing
		((MedianPingToPingPreprocessor) omni.getCurrent()).radius.setIntValue(0);
		omni.refresh();
		model.reloadSelection();
		assertEquals(30, spike(next()), 1e-3);
	}

	@Test
	void fixBowUpAndEchoTypeChangeTheViewAndTheSettingsKeep(@TempDir Path dir) throws Exception {
		var view = model.getSettingsPanel();
		PingSelection first = open(ProfosTestData.datFolder(dir, "D1", 3));
		view.bowUpEnabled.setValue(true);
		// With bow-up on, this value equals the heading of the first ping; with it off, it is 0.
		assertEquals(first.second().getPosition().getHeading(), view.getMapScale(), 1e-9);
		view.bowUpEnabled.setValue(false);
		assertEquals(0, view.getMapScale());

		// Fixed at the first ping, the vessel of the third is drawn where it has moved to
		view.fixEnabled.setValue(true);
		model.selectSample(model.getMapData().getPings().get(2));
		PingSelection third = next();
		// This is the offset of the third ping's position from the first. The vessel at the model
		// origin must be drawn there, within 0.5.
		Point2D moved = Earth.getApproximateOffset(first.second().getPosition().getPosition(), third.second().getPosition().getPosition());
		Point2D vessel = view.modelToEyePoint(new Point2D.Double());
		assertEquals(moved.getX(), vessel.getX(), 0.5);
		assertEquals(moved.getY(), vessel.getY(), 0.5);

		float sv = third.second().getGrid().getValues().valueAt(0, 30);
		// Switching from Sv to TS shows the ping again, with a different value at the same sample.
		model.getLayers().getSampleType().setValue(EchoType.TS);
		assertNotEquals(sv, next().second().getGrid().getValues().valueAt(0, 30));

		// The transducer settings, as the window keeps them in its preferences
		model.getCache().depthOffset.setFloatValue(4.5f);
		var kept = new ProfosTransducerParameters();
		// This is a round trip through the compact XML string that the preferences keep.
		kept.fromXml(XmlUtils.readDocument(XmlUtils.toCompactString(model.getCache().toXml())).getRootElement());
		assertEquals(4.5f, kept.depthOffset.getFloatValue());
	}
}
