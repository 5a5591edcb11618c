package no.torteno.tools.swing;

import java.time.Duration;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import no.torteno.tools.ProgressHandler;

/**
 * A panel that shows the progress of a job of a known number of steps: a title, the current step's label, a main
 * progress bar, optionally a bar for the progress within the step and the estimated time left. Its setters may be
 * called from any thread.
 */
public final class ProgressView {

	private final JPanel panel = new JPanel();
	private final JLabel mainLabel = new JLabel(" ");
	private final JProgressBar mainBar;
	private final JProgressBar secondaryBar = new JProgressBar(0, 1000);
	private final JLabel remainingLabel = new JLabel(" ");
	private final int max;
	private final long startTime = System.nanoTime();
	private boolean asPercentage;
	private boolean toolTip;
	private boolean remainingTime;

	public ProgressView(String title, int max) {
		this(new JLabel(title), max);
	}

	/** Creates a view under a header component of the caller's. */
	public ProgressView(JComponent header, int max) {
		this.max = Math.max(1, max);
		this.mainBar = new JProgressBar(0, this.max);
		mainBar.setStringPainted(true);
		mainBar.setString("0 / " + max);
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		for (JComponent c : new JComponent[] {header, mainLabel, mainBar, secondaryBar, remainingLabel}) {
			c.setAlignmentX(0);
			panel.add(c);
		}
		secondaryBar.setVisible(false);
		remainingLabel.setVisible(false);
	}

	public JComponent getComponent() {
		return panel;
	}

	public ProgressView hideMainProgressLabel() {
		mainLabel.setVisible(false);
		return this;
	}

	/** Shows the main progress as a percentage rather than as steps done of all. */
	public ProgressView mainProgressAsPercentage() {
		asPercentage = true;
		mainBar.setString("0 %");
		return this;
	}

	/** Shows the steps done of all as the main bar's tool tip. */
	public ProgressView mainProgressToolTip() {
		toolTip = true;
		return this;
	}

	/** Shows a second bar for the progress within the current step. */
	public ProgressView useSecondaryProgress() {
		secondaryBar.setVisible(true);
		return this;
	}

	/** Shows an estimate of the time left, from the time spent so far. */
	public ProgressView showRemainingTime() {
		remainingTime = true;
		remainingLabel.setVisible(true);
		return this;
	}

	/** Sets the number of steps done and the label of the current step. */
	public void setMainProgress(int done, String label) {
		SwingUtilities.invokeLater(() -> {
			mainBar.setValue(done);
			mainBar.setString(asPercentage ? (100L * done / max) + " %" : done + " / " + max);
			if (toolTip) {
				mainBar.setToolTipText(done + " of " + max);
			}
			mainLabel.setText(label.isEmpty() ? " " : label);
			if (remainingTime) {
				remainingLabel.setText(remainingText((double) done / max));
			}
		});
	}

	private String remainingText(double fraction) {
		if (fraction <= 0) {
			return " ";
		}
		long elapsed = System.nanoTime() - startTime;
		Duration left = Duration.ofNanos((long) (elapsed * (1 - fraction) / fraction));
		return String.format("Time left: %d:%02d:%02d", left.toHours(), left.toMinutesPart(), left.toSecondsPart());
	}

	/** Returns a handler that sets the main progress from the fraction done. */
	public ProgressHandler getMainProgressHandler() {
		return fraction -> setMainProgress((int) Math.round(fraction * max), "");
	}

	/** Returns a handler that sets the progress within the current step from the fraction done. */
	public ProgressHandler getSecondaryProgressHandler() {
		return fraction -> SwingUtilities.invokeLater(() -> secondaryBar.setValue((int) Math.round(fraction * 1000)));
	}
}
