package no.torteno.korona.util.masking;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class BeamMaskTest {

	@Test
	void runsUnionInsideAndGrowing() {
		var mask = new BeamMask(20);
		// Runs are half-open [start, end): after merging [2,5) with [4,6), 2 is inside and 6 is
		// not.
		mask.add(2, 5);
		mask.add(8, 10);
		mask.add(4, 6);
		// Overlapping runs merge
		assertArrayEquals(new int[] { 2, 6, 8, 10 }, mask.getCompactBeamMask().getIndexes());
		assertTrue(mask.contains(2));
		assertFalse(mask.contains(6));

		var other = new BeamMask(20);
		// A single sample 6 touches [2,6), so the run grows to [2,7).
		other.add(6);
		other.add(12, 14);
		mask.add(other);
		assertArrayEquals(new int[] { 2, 7, 8, 10, 12, 14 }, mask.getCompactBeamMask().getIndexes());
		assertTrue(mask.intersects(other));
		// remove returns true only if some sample was taken out.
		assertTrue(mask.remove(other));
		assertFalse(mask.remove(other));
		assertFalse(mask.intersects(other));

		// Written with its size and read back
		var read = new BeamMask(mask.toXml(3, true));
		assertArrayEquals(mask.getCompactBeamMask().getIndexes(), read.getCompactBeamMask().getIndexes());

		// Only samples marked inside stay after growing
		mask.getFullBeamMask().setOutside(3);
		mask.getFullBeamMask().setInside(15);
		mask.applyFullBeamMask();
		assertArrayEquals(new int[] { 2, 3, 4, 6, 8, 10, 15, 16 }, mask.getCompactBeamMask().getIndexes());
	}

	@Test
	void erodeThenDilateRemovesSmallRuns() {
		var mask = new BeamMask(20);
		mask.add(2, 10);
		mask.add(14);
		// Opening by 1: the lone sample 14 disappears on erosion, while [2,10) shrinks to [3,9)
		// and grows back.
		FullBeamMask opened = BeamMaskErodeDilate.dilate(BeamMaskErodeDilate.erode(mask.getFullBeamMask(), 1), 1);
		mask.getFullBeamMask().replaceValues(opened);
		mask.applyFullBeamMask();
		assertArrayEquals(new int[] { 2, 10 }, mask.getCompactBeamMask().getIndexes());
	}
}
