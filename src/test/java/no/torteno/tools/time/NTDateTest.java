package no.torteno.tools.time;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.Instant;

import org.junit.jupiter.api.Test;

/**
 * Windows NT time (100 ns ticks since 1601) of the EK60 datagrams.
 */
class NTDateTest {

	@Test
	void conversions() {
		// 1601 lies 11,644,473,600 s before the Unix epoch, which is this value in 100 ns ticks.
		assertEquals(116_444_736_000_000_000L, NTDate.timeInMillisToNTDate(0));
		long millis = Instant.parse("2019-06-01T12:30:00.123Z").toEpochMilli();
		// 9,999 ticks is under 1 ms, so converting back drops it.
		assertEquals(millis, NTDate.ntDateToTimeInMillis(NTDate.timeInMillisToNTDate(millis) + 9_999));
	}
}
