/*
 * Keeps one sample mask per beam of a ping, created lazily, where a null slot means no samples are
 * marked for that beam. Callers build it up with maskAt, merge and remove, query it by beam and
 * sample or by Cell, walk the marked cells with forEachCell, and save or restore it as XML. Empty
 * masks are turned back into null slots before emptiness checks and XML output.
 */
package no.torteno.sonar.data.mask;

import java.util.Collection;

import no.torteno.korona.util.masking.BeamMask;
import no.torteno.profos.sonar.data.Cell;
import no.torteno.profos.data.Ping;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.jspecify.annotations.Nullable;

public final class BeamMaskSet {

	public static final String PING_ELEMENT = "ping";
	public static final String BEAMS_ELEMENT = "beams";
	public static final String SAMPLES_ELEMENT = "samples";

	private final @Nullable BeamMask[] masks;
	private final int sampleCount;

	/**
	 * The beam count comes from the grid's column count and the sample count from its row count.
	 */
	public BeamMaskSet(Ping ping) {
		this(
				ping.getGrid().getColumnCount(),
				ping.getGrid().getRowCount()
		);
	}

	public BeamMaskSet(int beamCount, int sampleCount) {
		masks = new BeamMask[beamCount];
		this.sampleCount = sampleCount;
	}

	/**
	 * Deep copy in which each non-null mask is duplicated with createCopy and null slots stay
	 * null.
	 */
	public BeamMaskSet copy() {
		BeamMaskSet copy = new BeamMaskSet(getBeamCount(), sampleCount);
		for (int i = 0; i < masks.length; i++) {
			BeamMask mask = masks[i];
			if (mask != null) {
				copy.masks[i] = mask.createCopy();
			}
		}
		return copy;
	}

	/**
	 * Creates and stores a mask sized to sampleCount on first access, so later calls return that
	 * same mask.
	 */
	public BeamMask maskAt(int beam) {
		BeamMask mask = masks[beam];
		if (mask == null) {
			mask = new BeamMask(sampleCount);
			masks[beam] = mask;
		}
		return mask;
	}

	public @Nullable BeamMask[] getMasks() {
		return masks;
	}

	public int getSampleCount() {
		return sampleCount;
	}

	public int getBeamCount() {
		return masks.length;
	}

	public @Nullable BeamMask getMaskOrNull(int beam) {
		return masks[beam];
	}
	/**
	 * Unlike maskAt, this never creates a mask and throws when the slot is null.
	 */
	public BeamMask getMask(int beam) {
		BeamMask mask = getMaskOrNull(beam);
		if (mask == null) {
			throw new IllegalStateException("Mask is null for beam index " + beam);
		}
		return mask;
	}

	public boolean contains(int beam, int sample) {
		BeamMask mask = getMaskOrNull(beam);
		return mask != null && mask.contains(sample);
	}

	public boolean containsPoint(Cell point) {
		return contains(point.sector(), point.range());
	}

	public boolean containsCell(Cell cell) {
		return contains(cell.sector(), cell.range());
	}

	/** Makes the per-sample forms that growing marked the masks' samples ({@link #applyFullBeams}). */
	public void reset() {
		applyFullBeams();
	}

	/**
	 * Drops empty masks first, so this also nulls out any mask whose samples were all removed.
	 */
	public boolean isEmpty() {
		dropEmptyMasks();
		for (BeamMask mask : masks) {
			if (mask != null) {
				return false;
			}
		}
		return true;
	}

	private void dropEmptyMasks() {
		for (int i = 0; i < masks.length; i++) {
			BeamMask mask = masks[i];
			if (mask != null && mask.isEmpty()) {
				masks[i] = null;
			}
		}
	}

	public void applyFullBeams() {
		for (BeamMask mask : masks) {
			if (mask != null) {
				mask.applyFullBeamMask();
			}
		}
	}

	/**
	 * Loops over the other set's beams, so the other set must not have more beams than this one,
	 * or maskAt throws an index error.
	 */
	public void merge(BeamMaskSet other) {
		for (int i = 0; i < other.getBeamCount(); i++) {
			BeamMask mask = other.getMaskOrNull(i);
			if (mask != null) {
				maskAt(i).add(mask);
			}
		}
	}

	public void mergeAll(Collection<BeamMaskSet> collection) {
		collection.forEach(this::merge);
	}

	/**
	 * Only beams with a mask in both sets change, and the result is true if any of those removals
	 * reported a change.
	 */
	public boolean remove(BeamMaskSet other) {
		boolean changed = false;
		for (int i = 0; i < other.getBeamCount(); i++) {
			BeamMask mask = getMaskOrNull(i);
			BeamMask mask1 = other.getMaskOrNull(i);
			if (mask != null && mask1 != null) {
				changed |= mask.remove(mask1);
			}
		}
		return changed;
	}

	/**
	 * Stops at the first beam whose masks in both sets share a sample.
	 */
	public boolean intersects(BeamMaskSet other) {
		for (int i = 0; i < other.getBeamCount(); i++) {
			BeamMask mask = getMaskOrNull(i);
			BeamMask mask1 = other.getMaskOrNull(i);
			if (mask != null && mask1 != null && mask.intersects(mask1)) {
				return true;
			}
		}
		return false;
	}

	public void forEachCell(CellConsumer consumer) {
		for (int i = 0; i < getBeamCount(); i++) {
			BeamMask mask = getMaskOrNull(i);
			if (mask != null) {
				// Compact indexes hold start/end pairs of sample runs
				int[] indexes = mask.getCompactBeamMask().getIndexes();
				//noinspection ForLoopReplaceableByForEach
				for (int j = 0; j < indexes.length; ) {
					int start = indexes[j++];
					int end = indexes[j++];
					for (int k = start; k < end; k++) {
						consumer.apply(i, k);
					}
				}
			}
		}
	}

	public Element toXml() {
		dropEmptyMasks();
		Element element = DocumentHelper.createElement(PING_ELEMENT);
		for (int i = 0; i < masks.length; i++) {
			BeamMask mask = masks[i];
			if (mask != null) {
				// Beams are written with 1-based numbers.
				element.add(mask.toXml(i + 1, false));
			}
		}
		return element;
	}

	/**
	 * Reads a 1-based beam number from each child's channel attribute and replaces only those
	 * beams' masks, leaving the others as they were.
	 */
	public void fromXml(Element element) {
		for (Element beam : element.elements()) {
			int i = Integer.parseInt(beam.attributeValue("channel")) - 1;
			BeamMask mask = new BeamMask(beam, sampleCount);
			masks[i] = mask;
		}
	}
}
