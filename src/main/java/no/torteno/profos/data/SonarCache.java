/*
 * Holds one beam preprocessor manager per beam mode, plus the echo type used when loading pings.
 * Loading passes the echo type current at that moment to the sonar file, so changing the property
 * affects only later loads. The property starts at Sv.
 */
package no.torteno.profos.data;

import java.io.IOException;
import java.util.logging.Level;

import no.torteno.beam.preprocessing.BeamPreprocessorManager;
import no.torteno.tools.listening.ListenableProperty;
import no.torteno.tools.logging.Log;
import no.privenix.lsss.api.util.observing.Observable;

public final class SonarCache {

	private final BeamPreprocessorManager omniCache = new BeamPreprocessorManager();
	private final BeamPreprocessorManager verticalCache = new BeamPreprocessorManager();
	private final ListenableProperty<EchoType> valueType = new ListenableProperty(EchoType.Sv);

	public Ping load(SonarFile file)
			throws IOException {
		return file.load(this, valueType.getValue());
	}

	public Ping loadOrFallback(SonarFile file) {
		Ping folder;
		try {
			folder = load(file);
		} catch (IOException e) {
			Log.global.log(Level.WARNING, "Error loading sonar data: " + file, e);
			// On a read error the failure is logged and a placeholder ping is returned instead. It
			// has the full-circle angle range, -1, an empty sample range, a track point holding
			// two NaN doubles, and a grid of one row with no columns.
			return new Ping(AngleRange.FULL_CIRCLE, file, -1,
					SampleRange.empty(), null,
					new TrackPoint(null, Double.NaN, Double.NaN),
					new PingGrid(new float[1][0], 0),
					this);
		}
		return folder;
	}

	/**
	 * Returns the same manager as cacheFor(OMNI), just as second() matches VERTICAL.
	 */
	public BeamPreprocessorManager first() {
		return omniCache;
	}

	public BeamPreprocessorManager second() {
		return verticalCache;
	}

	public BeamPreprocessorManager cacheFor(BeamMode mode) {
		return switch (mode) {
			case OMNI -> omniCache;
			case VERTICAL -> verticalCache;
		};
	}

	public ListenableProperty<EchoType> getSampleType() {
		return valueType;
	}

	/** Tells when the pings that the cache loads change: when the sample type is set. */
	public Observable<EchoType> changes() {
		return valueType;
	}

}
