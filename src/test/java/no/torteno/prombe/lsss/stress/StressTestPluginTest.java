package no.torteno.prombe.lsss.stress;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import no.torteno.lsss.modules.test.DebugModule;
import no.torteno.lsss.modules.test.StressModule;
import no.torteno.prombe.lsss.PrombeFixture;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The PROMBE stress plugin runs its random actions, with the database checked after each store. */
class StressTestPluginTest {

	@TempDir
	Path survey;

	@Test
	void randomActionsRunWithoutFailing() throws Exception {
		Files.createDirectories(survey.resolve("PrombeProcessed"));
		Files.writeString(survey.resolve("PrombeProcessed/fan.synthetic"), PrombeFixture.FAN);
		var f = new PrombeFixture(survey);
		// The service cannot be used without a licence, so the plugin is built here around it and
		// added by hand.
		assertFalse(new PromBeTestService().canBeUsed());
		var plugin = new StressTestPlugin(new PromBeTestService(), f.lsss);
		f.lsss.addPlugin(plugin);
		plugin.setup();
		assertSame(f.plugin, plugin.getPromBeFeaturePlugin());
		var tools = f.lsss.getModuleManager().getModule(DebugModule.class).getViewHolder().getComponent();
		// The button is clicked on the event thread, as Swing requires.
		SwingUtilities.invokeAndWait(() -> integrate(tools));
		var stress = f.lsss.getModuleManager().getModule(StressModule.class);
		stress.setRunning(true);
		// The actions run for ten seconds. A module that is still running afterwards is taken to
		// mean that no action failed.
		Thread.sleep(10000);
		assertTrue(stress.isRunning(), "no action failed");
		stress.setRunning(false);
	}

	/**
	 * Clicks every toggle button with this text anywhere in the tree, not only the first.
	 */
	private static void integrate(Container c) {
		for (var child : c.getComponents()) {
			if (child instanceof JToggleButton b && b.getText().equals("Integrate PROMBE stress"))
				b.doClick();
			else if (child instanceof Container container)
				integrate(container);
		}
	}
}
