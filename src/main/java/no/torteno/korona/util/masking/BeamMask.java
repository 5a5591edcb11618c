package no.torteno.korona.util.masking;

import java.util.Arrays;

import no.torteno.tools.range.IntRange;
import no.torteno.tools.range.IntRangeSet;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.jspecify.annotations.Nullable;

/**
 * The masked samples of one beam (channel): sorted, disjoint runs of sample indexes, from start
 * (inclusive) to end (exclusive), with an expanded per-sample form for growing.
 */
public final class BeamMask {
	/** An empty mask of no samples. */
	public static final BeamMask EMPTY = new BeamMask(0);

	private static final String ELEMENT = "beam";
	private static final String CHANNEL = "channel";
	private static final String SAMPLE_COUNT = "sampleCount";

	private final int size;
	private IntRangeSet runs = new IntRangeSet();
	private @Nullable FullBeamMask full;

	/** An empty mask of a beam of the given number of samples. */
	public BeamMask(int size) {
		this.size = size;
	}

	/** Reads a mask written by {@link #toXml(int, boolean)} with its sample count. */
	public BeamMask(Element element) {
		this(element, Integer.parseInt(element.attributeValue(SAMPLE_COUNT, "0")));
	}

	/** Reads a mask written by {@link #toXml(int, boolean)}, of a beam of the given number of samples. */
	public BeamMask(Element element, int size) {
		this(size);
		String text = element.getTextTrim();
		int[] indexes = text.isEmpty() ? new int[0] : Arrays.stream(text.split("\\s+")).mapToInt(Integer::parseInt).toArray();
		for (int i = 0; i + 1 < indexes.length; i += 2) {
			runs.add(indexes[i], indexes[i + 1]);
		}
	}

	/** The number of samples of the beam. */
	public int size() {
		return size;
	}

	public boolean isEmpty() {
		return runs.isEmpty();
	}

	public boolean contains(int sample) {
		return runs.contains(sample);
	}

	/** The runs, whose indexes are start/end pairs. */
	public IntRangeSet getCompactBeamMask() {
		return runs;
	}

	public void add(int sample) {
		add(sample, sample + 1);
	}

	/** Adds the samples from start (inclusive) to end (exclusive). */
	public void add(int start, int end) {
		full = null;
		runs.add(start, end);
	}

	public void add(BeamMask other) {
		for (IntRange r : other.runs) {
			add(r.begin(), r.end());
		}
	}

	/** Removes the samples from start (inclusive) to end (exclusive). */
	public void remove(int start, int end) {
		full = null;
		runs.remove(start, end);
	}

	/** Removes the samples of the other mask, and tells whether any were removed. */
	public boolean remove(BeamMask other) {
		full = null;
		int[] before = runs.getIndexes().clone();
		runs.remove(other.runs);
		return !Arrays.equals(before, runs.getIndexes());
	}

	public boolean intersects(BeamMask other) {
		return runs.intersects(other.runs);
	}

	public void clear() {
		full = null;
		runs = new IntRangeSet();
	}

	public BeamMask createCopy() {
		var copy = new BeamMask(size);
		copy.add(this);
		return copy;
	}

	/** The per-sample form, made from the runs on first use and kept until {@link #applyFullBeamMask()}. */
	public FullBeamMask getFullBeamMask() {
		var f = full;
		if (f == null) {
			int[] indexes = runs.getIndexes();
			f = new FullBeamMask(Math.max(size, indexes.length > 0 ? indexes[indexes.length - 1] : 0));
			for (IntRange r : runs) {
				for (int s = r.begin(); s < r.end(); s++) {
					f.setInside(s);
				}
			}
			full = f;
		}
		return f;
	}

	/** Makes the samples that the per-sample form holds inside the runs of this mask, and drops that form. */
	public void applyFullBeamMask() {
		var f = full;
		if (f != null) {
			runs = f.insideRuns();
			full = null;
		}
	}

	/** The mask as a "beam" element with the channel, the runs as text and, if asked for, the sample count. */
	public Element toXml(int channel, boolean withSize) {
		Element element = DocumentHelper.createElement(ELEMENT).addAttribute(CHANNEL, Integer.toString(channel));
		if (withSize) {
			element.addAttribute(SAMPLE_COUNT, Integer.toString(size));
		}
		var text = new StringBuilder();
		for (int i : runs.getIndexes()) {
			text.append(text.isEmpty() ? "" : " ").append(i);
		}
		element.setText(text.toString());
		return element;
	}
}
