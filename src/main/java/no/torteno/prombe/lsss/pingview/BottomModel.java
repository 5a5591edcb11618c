package no.torteno.prombe.lsss.pingview;

import java.util.Arrays;

import no.torteno.korona.data.datagrams.subdatagrams.range.BottomRangesSubDatagram;
import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.PingRange;
import no.torteno.korona.data.ping.items.channel.PowerData;
import no.torteno.korona.util.masking.BeamMask;
import no.torteno.korona.util.transform.PingTransform;
import no.torteno.prombe.datagram.SteeringPingItem;
import no.torteno.prombe.lsss.engine.PrombeEngine;
import no.torteno.prombe.lsss.engine.core.PingGeometry;
import no.torteno.prombe.lsss.engine.output.BeamMaskSet;
import no.torteno.prombe.lsss.engine.output.School;
import no.torteno.prombe.lsss.overlay.PingMetrics;
import no.torteno.tools.jogl.texture.Texture3DByte;
import no.torteno.tools.jogl.texture.Texture3DFloat;
import no.torteno.tools.listening.ChangeManager;
import no.torteno.tools.math.linalg.TRS;
import no.torteno.tools.range.FloatRange;

/**
 * The pings around the selected ping that the 3D view shows: where each lies, its metrics and bottom ranges, its Sv
 * (as fractions of the colour scale) in a volume texture of [ping][beam][sample], and the school masks beside it.
 */
final class BottomModel {

	/**
	 * The fallback series: one entry at the identity transform with default metrics and no bottom
	 * ranges.
	 */
	private static final PingSeries EMPTY = new PingSeries(new PingEntry(TRS.IDENTITY, PingMetrics.defaultMetrics(), new float[0]));

	private final PrombeEngine engine;
	private final ChangeManager changeManager = new ChangeManager();
	private final Texture3DFloat volumeTexture = new Texture3DFloat();
	private final Texture3DByte maskTexture = new Texture3DByte();
	/**
	 * Volatile, so a reader on another thread sees the latest series that update() published.
	 */
	private volatile PingSeries pingSeries = EMPTY;

	BottomModel(PrombeEngine engine) {
		this.engine = engine;
	}

	/** Reads the pings within {@code radius} pings of the selected ping again. */
	void update(int radius) {
		Ping current = engine.getIndexTracker().getCurrentPing();
		SteeringPingItem angles = current == null ? null
				: current.getPingConfiguration().getConfigurationItem(SteeringPingItem.class);
		// Without usable data, the textures become 1×1×1 zeros rather than empty arrays.
		if (current == null || angles == null || current.getNonNullPowerData() == null) {
			pingSeries = EMPTY;
			volumeTexture.setData(new float[1], 1, 1, 1, 0);
			maskTexture.setData(new byte[1], 1, 1, 1, 0);
			changeManager.notifyListeners();
			return;
		}
		DataFileSet fileSet = engine.getPingData().getDataFileSet();
		PingTransform transform = new PingGeometry(engine.getPingData(), current.getPingIndex().getGeographicalPosition())
				.getTransform();
		PingSeries series = new PingSeries(entry(current, angles, transform));
		long number = current.getPingNumber();
		// The window ends one past number + radius and is clamped to the file set. For example,
		// radius 20 at ping 100 gives 80 up to 121.
		PingRange range = PingRange.of(fileSet.getPingIndexClamped(number - radius), fileSet.getPingIndexClamped(number + radius + 1));
		fileSet.getPingIndexStream(range).forEach(index -> {
			Ping ping = fileSet.getPing(index);
			// Pings without power data are left out of the series and so out of the textures.
			if (ping.getNonNullPowerData() != null)
				series.put(index, entry(ping, angles, transform));
		});
		int beams = angles.getBeamCount();
		// Every beam gets the longest track's sample count, or 1 if there are none. Shorter beams
		// leave the rest of their slot at 0.
		int samples = series.getEntries().stream().mapToInt(e -> e.track().sampleCount()).max().orElse(1);
		float[] volume = new float[series.size() * beams * samples];
		byte[] masks = new byte[volume.length];
		FloatRange svRange = engine.getTransferFunction().getColorConverterContainer().getSV().getSettings().getMaxRange();
		int p = 0;
		// p counts the pings in key order, so texture slice p is the p-th ping entry.
		for (PingIndex index : series.pingEntries.keySet()) {
			Ping ping = fileSet.getPing(index);
			for (int beam = 1; beam <= beams; beam++) {
				PowerData data = ping.getPowerData(beam);
				// Layout is [ping][beam][sample]. For example, 64 beams with 500 samples, p = 2
				// and beam 3 gives (128 + 2) × 500 = 65000.
				int offset = (p * beams + beam - 1) * samples;
				if (data != null) {
					float[] logSv = data.getLogSv();
					// Samples are shifted by the data offset, and writing stops at the slot end so
					// a beam never spills into the next one.
					for (int s = 0; s < logSv.length && s + data.getOffset() < samples; s++)
						volume[offset + s + data.getOffset()] = Math.clamp(svRange.valueToFraction(logSv[s]), 0, 1);
				}
				for (School school : engine.getTransducerRegistry().getSchools()) {
					BeamMaskSet set = school.getMask().getMasks().get(index);
					// A beam beyond the set's masks has no mask.
					BeamMask mask = set == null || beam > set.getMasks().length ? null : set.getMask(beam);
					int[] bounds = mask == null ? new int[0] : mask.getCompactBeamMask().getIndexes();
					// Bounds are start/end sample pairs, each clamped to the slot and filled with
					// 255. A trailing odd value is ignored.
					for (int i = 0; i + 1 < bounds.length; i += 2)
						Arrays.fill(masks, offset + Math.min(bounds[i], samples), offset + Math.min(bounds[i + 1], samples), (byte) 255);
				}
			}
			p++;
		}
		volumeTexture.setData(volume, series.size(), beams, samples, 0);
		maskTexture.setData(masks, series.size(), beams, samples, 0);
		// The series is published only after both textures hold the matching data.
		pingSeries = series;
		changeManager.notifyListeners();
	}

	/** A ping placed in the world: from its fan plane (x across, y up from the transducer) to the world frame. */
	private static PingEntry entry(Ping ping, SteeringPingItem angles, PingTransform transform) {
		// Ping-to-world transform times the transducer transform of its power data.
		TRS place = transform.getTransform(ping).multiply(PingGeometry.createTransducerTransform(ping.getNonNullPowerData()));
		BottomRangesSubDatagram bottom = ping.getPingItem(BottomRangesSubDatagram.class);
		return new PingEntry(place, PingMetrics.computeMetrics(angles, ping), bottom != null ? bottom.getChannelRanges() : new float[0]);
	}

	PingSeries getPingSeries() {
		return pingSeries;
	}

	ChangeManager getChangeSource() {
		return changeManager;
	}

	Texture3DFloat getVolumeTexture() {
		return volumeTexture;
	}

	Texture3DByte getMaskTexture() {
		return maskTexture;
	}
}
