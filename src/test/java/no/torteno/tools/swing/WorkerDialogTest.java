package no.torteno.tools.swing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;

class WorkerDialogTest {

	static {
		// The headless flag is set in a static block so it is in place before the first test
		// touches AWT.
		System.setProperty("java.awt.headless", "true");
	}

	@Test
	void runsTheJobOffTheCallingThreadAndReturnsItsValue() {
		Thread caller = Thread.currentThread();
		AtomicReference<Thread> worker = new AtomicReference<>();
		// A null owner is passed, and the job is never cancelled, so the dialog must hand back the
		// job's own value.
		String value = new WorkerDialog((Component) null, "Working").startMakeValue(handle -> {
			worker.set(Thread.currentThread());
			return handle.isCancelled() ? "cancelled" : "done";
		});
		assertEquals("done", value);
		// The job has to run on a thread other than the test's.
		assertNotEquals(caller, worker.get());
	}

	@Test
	void aFailedJobReportsItsErrorAndNoSuccess() {
		IOException failure = new IOException("disk full");
		AtomicReference<Throwable> reported = new AtomicReference<>();
		WorkerDialog.Result result = new WorkerDialog((Component) null, "Working")
				.setOnError(reported::set)
				.start(_ -> {
					throw failure;
				});
		assertFalse(result.success());
		assertSame(failure, result.error());
		assertSame(failure, reported.get());
		// With an error handler set, a failing startMakeValue gives null instead of throwing.
		assertNull(new WorkerDialog((Component) null, "Working").setOnError(_ -> {
		}).startMakeValue(_ -> {
			throw failure;
		}));
		assertTrue(new WorkerDialog((Component) null, "Working").start(_ -> {
		}).success());
	}
}
