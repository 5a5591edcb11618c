package no.torteno.tools.swing;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Box;
import javax.swing.JPanel;

/**
 * A panel with a grid bag layout, filled left to right with shared constraints that can be changed between adds.
 */
public final class GridBag {

	private final JPanel panel = new JPanel(new GridBagLayout());
	private final GridBagConstraints constraints = new GridBagConstraints();

	public GridBag() {
		constraints.anchor = GridBagConstraints.WEST;
		constraints.insets = new Insets(2, 2, 2, 2);
	}

	public JPanel getPanel() {
		return panel;
	}

	/** Returns the constraints that the next components are added with. */
	public GridBagConstraints getConstraints() {
		return constraints;
	}

	/** Puts each following component on a row of its own, stretched to the panel's width. */
	public GridBag configureVerticalBox() {
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.weightx = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		return this;
	}

	public GridBag activateHorizontalFill() {
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 1;
		return this;
	}

	public GridBag activateVerticalFill() {
		constraints.fill = GridBagConstraints.BOTH;
		constraints.weighty = 1;
		return this;
	}

	public GridBag deactivateFill() {
		constraints.fill = GridBagConstraints.NONE;
		constraints.weightx = 0;
		constraints.weighty = 0;
		return this;
	}

	public GridBag add(Component component) {
		panel.add(component, constraints.clone());
		return this;
	}

	/** Adds the component as the last of its row. */
	public GridBag addWithLineBreak(Component component) {
		int width = constraints.gridwidth;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		add(component);
		constraints.gridwidth = width;
		return this;
	}

	/** Adds an empty row that takes the remaining height, keeping the rows above at the top. */
	public GridBag addVerticalFiller() {
		GridBagConstraints c = (GridBagConstraints) constraints.clone();
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.weighty = 1;
		c.fill = GridBagConstraints.BOTH;
		panel.add(Box.createGlue(), c);
		return this;
	}
}
