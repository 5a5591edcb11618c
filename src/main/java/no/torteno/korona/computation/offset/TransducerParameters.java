package no.torteno.korona.computation.offset;

/** The ranges of a transducer, by its frequency, that a transducer ranges file gives. */
public record TransducerParameters(int kHz, float blindZone) {

	/** The kind of mounting that the parameters are for. */
	public enum ParameterType {
		/** Transducers looking down (echosounders). */
		VERTICAL,
		/** Transducers looking sideways (sonars). */
		HORIZONTAL
	}

	/** The frequency in kHz. */
	public int getKHz() {
		return kHz;
	}
}
