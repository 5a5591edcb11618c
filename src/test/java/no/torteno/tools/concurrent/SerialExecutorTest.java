package no.torteno.tools.concurrent;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

class SerialExecutorTest {

	@Test
	void runsTasksOneAtATimeInOrder() throws InterruptedException {
		var executor = new SerialExecutor(Exec.CACHED_THREAD_POOL);
		List<Integer> order = new ArrayList<>();
		// The counter goes down once per task; the ArrayList is not synchronised and stays whole
		// only while tasks never overlap.
		var done = new CountDownLatch(100);
		for (int i = 0; i < 100; i++) {
			int n = i;
			executor.execute(() -> {
				order.add(n);
				done.countDown();
			});
		}
		// After a timeout the list is short, and the assertion fails.
		done.await(10, TimeUnit.SECONDS);
		assertEquals(IntStream.range(0, 100).boxed().toList(), order);
	}
}
