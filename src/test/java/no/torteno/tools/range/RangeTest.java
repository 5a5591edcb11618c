package no.torteno.tools.range;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Containment, intersection and union of ranges, and the sets and maps built of them.
 */
class RangeTest {

	@Test
	void floatRangeRules() {
		// Half-open: the start is inside and the end is not.
		FloatRange r = FloatRange.of(1, 3);
		assertTrue(r.contains(1));
		assertFalse(r.contains(3));
		assertTrue(r.containsIncludingEnd(3));
		// Joining with the empty range gives the other range unchanged.
		assertEquals(r, FloatRange.EMPTY_RANGE.union(r));
		assertFalse(FloatRange.EMPTY_RANGE.intersects(r));
		assertEquals(FloatRange.of(0, 3), r.union(FloatRange.of(0, 2)));
		assertTrue(r.intersection(FloatRange.of(4, 5)).isEmpty());
	}

	@Test
	void intRangeSetMergesAndCuts() {
		IntRangeSet s = new IntRangeSet(0, 10);
		// Touching ranges merge, so [0, 10) and [10, 12) become [0, 12).
		s.add(10, 12);
		s.add(20, 25);
		// Begin and end pairs, flattened.
		assertArrayEquals(new int[] {0, 12, 20, 25}, s.getIndexes());
		// Removing [5, 22) cuts both ranges.
		s.remove(new IntRangeSet(5, 22));
		assertArrayEquals(new int[] {0, 5, 22, 25}, s.getIndexes());
		assertTrue(s.contains(4));
		assertFalse(s.contains(5));
		assertTrue(s.intersects(new IntRangeSet(24, 30)));
		s.clampRange(2, 23);
		assertArrayEquals(new int[] {2, 5, 22, 23}, s.getIndexes());
	}

	@Test
	void rangeSetMergesAndSubtracts() {
		RangeSet<Long> s = new ArrayRangeSet<>();
		s.add(0L, 10L);
		// Overlaps merge into [0, 15), which removing [3, 4) then splits.
		s.add(5L, 15L);
		s.remove(3L, 4L);
		assertEquals("[DefaultRange[begin=0, end=3], DefaultRange[begin=4, end=15]]", s.toString());
		assertTrue(s.containsAny(new DefaultRange<>(14L, 20L)));
		assertFalse(s.contains(3L));
	}

	@Test
	void rangeMapPutOverridesOverlaps() {
		RangeMap<Long, String> m = new ArrayRangeMap<>();
		m.put(0L, Long.MAX_VALUE, "a");
		// A later put overrides the overlapping part of an earlier one.
		m.put(10L, Long.MAX_VALUE, "b");
		// "c" splits "a" into [0, 3) and [5, 10).
		m.put(3L, 5L, "c");
		assertEquals("a", m.get(2L));
		assertEquals("c", m.get(4L));
		assertEquals("a", m.get(7L));
		assertEquals("b", m.get(100L));
		// Below every range there is no value.
		assertNull(m.get(-1L));
		// [4, 6) meets "c" in [3, 5) and "a" in [5, 10).
		assertEquals(2, m.stream(new DefaultRange<>(4L, 6L)).count());
	}
}
