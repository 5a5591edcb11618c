/*
 * Builds one toggle button per category selected in the survey's acoustic category configuration,
 * labelled with the category's initials. The buttons are rebuilt on the event thread whenever that
 * configuration changes. Each click notifies the change manager, and callers then read
 * getSelectedCategories. Tool tips are worked out at hover time from the interpretation manager's
 * assignment.
 */
package no.torteno.lsss.modules.interpretation;

import java.awt.FlowLayout;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;

import no.torteno.lsss.LSSS;
import no.torteno.lsss.database.tables.hibernate.AcousticCategory;
import no.torteno.lsss.framework.config.survey.AcousticCategoryConf;
import no.torteno.tools.listening.ChangeManager;

/**
 * A toggle button for each acoustic category offered in the survey; the interpretation panels assign the
 * categories toggled on to what they edit.
 */
public final class AcousticCategoryButtons {

	private final LSSS lsss;
	private final InterpretationManager manager;
	private final JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));
	private final Map<AcousticCategory, JToggleButton> buttons = new LinkedHashMap<>();
	private final ChangeManager changes = new ChangeManager();
	/**
	 * Kept so that buttons made by a later rebuild start with the current enabled state.
	 */
	private boolean enabled = true;

	/** Each button's tool tip tells the share of its category in what {@code manager} edits. */
	public AcousticCategoryButtons(LSSS lsss, InterpretationManager manager) {
		this.lsss = lsss;
		this.manager = manager;
		AcousticCategoryConf categories = lsss.getConfigurationManager().getSurveyConfiguration()
				.getAcousticCategoryConf();
		// The configuration may change on another thread, so the rebuild is deferred to the event
		// thread.
		categories.getAcousticCategoryChangeManager().addListener(() -> SwingUtilities.invokeLater(this::rebuild));
		rebuild();
	}

	private void rebuild() {
		// Rebuilding creates new, unselected buttons, so categories toggled before are not carried
		// over.
		buttons.clear();
		panel.removeAll();
		for (AcousticCategory category : lsss.getConfigurationManager().getSurveyConfiguration()
				.getAcousticCategoryConf().getSelectedCategories()) {
			int id = category.getCompId().getAcousticCategory();
			JToggleButton button = new JToggleButton(
					lsss.getConfigurationManager().getLanguageUtils().getAcCatInitials(category)) {
				@Override
				public String getToolTipText() {
					// For example, an assignment of 0.375 rounds to "38 %".
					return "Category " + id + ": " + Math.round(100 * manager.getAssignment(id)) + " %";
				}
			};
			// Needed because the tip comes from an override rather than setToolTipText, which is
			// what would otherwise register the button with the tool tip manager.
			ToolTipManager.sharedInstance().registerComponent(button);
			button.setEnabled(enabled);
			// Fires on every click, whether it turns the category on or off.
			button.addActionListener(e -> changes.notifyListeners());
			buttons.put(category, button);
			panel.add(button);
		}
		panel.revalidate();
		panel.repaint();
	}

	public JComponent getComponent() {
		return panel;
	}

	/** The buttons by category. */
	public Map<AcousticCategory, JToggleButton> getMap() {
		return buttons;
	}

	public List<AcousticCategory> getSelectedCategories() {
		// Ordered as the buttons, which the LinkedHashMap keeps in configuration order.
		return buttons.entrySet().stream().filter(e -> e.getValue().isSelected()).map(Map.Entry::getKey).toList();
	}

	public void clearSelection() {
		// setSelected fires no action event, so clearing sends no change notification.
		buttons.values().forEach(b -> b.setSelected(false));
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		buttons.values().forEach(b -> b.setEnabled(enabled));
	}

	/** Tells when a category is toggled. */
	public ChangeManager getChangeManager() {
		return changes;
	}
}
