package no.torteno.prombe.lsss.overlay;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import no.torteno.prombe.lsss.PrombeFixture;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The 2D view of the selected ping. */
class PingViewModuleTest {

	@TempDir
	Path survey;

	@Test
	void showsTheFanOfTheSelectedPingAndStepsThroughThePings() throws Exception {
		var f = new PrombeFixture(survey);
		f.engine.getIndexTracker().setCurrentPingIndex(f.ping(150));
		var view = f.lsss.getModuleManager().getModule(PingViewModule.class);
		f.lsss.getModuleManager().setEnabled(view, true);
		// The state is filled in after enabling, so the test waits for a ping before reading it.
		PrombeFixture.waitFor(() -> view.getState().ping != null);
		assertEquals(150, view.getState().ping.getPingNumber());
		assertEquals(32, view.getState().metrics.channelCount());
		assertEquals(500, view.getState().metrics.sampleCount());
		// Steps one ping on from the one shown, so ping 150 becomes 151.
		view.selectPing(1);
		PrombeFixture.waitFor(() -> view.getState().ping.getPingNumber() == 151);
		assertEquals(151, view.getState().ping.getPingNumber());
	}
}
