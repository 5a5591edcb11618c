package no.torteno.korona.util.masking;

import no.torteno.tools.range.IntRangeSet;

/**
 * The per-sample form of a {@link BeamMask} for growing: each sample is unseen, pending (queued for a
 * decision), inside or outside.
 */
public final class FullBeamMask {
	private static final byte UNSEEN = 0;
	private static final byte INSIDE = 1;
	private static final byte OUTSIDE = 2;
	private static final byte PENDING = 3;

	private final byte[] states;

	FullBeamMask(int size) {
		states = new byte[size];
	}

	public int size() {
		return states.length;
	}

	public boolean isUnseen(int sample) {
		return states[sample] == UNSEEN;
	}

	boolean isInside(int sample) {
		return states[sample] == INSIDE;
	}

	public void setInside(int sample) {
		states[sample] = INSIDE;
	}

	public void setOutside(int sample) {
		states[sample] = OUTSIDE;
	}

	public void setPending(int sample) {
		states[sample] = PENDING;
	}

	/** Takes the states of the other mask, of the same size. */
	public void replaceValues(FullBeamMask other) {
		System.arraycopy(other.states, 0, states, 0, Math.min(states.length, other.states.length));
	}

	/** The runs of inside samples. */
	IntRangeSet insideRuns() {
		var runs = new IntRangeSet();
		for (int s = 0; s < states.length; s++) {
			if (states[s] == INSIDE) {
				int start = s;
				while (s < states.length && states[s] == INSIDE) {
					s++;
				}
				runs.add(start, s);
			}
		}
		return runs;
	}
}
