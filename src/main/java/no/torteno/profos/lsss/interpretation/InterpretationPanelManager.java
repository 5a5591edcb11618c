/*
 * Connects the LSSS interpretation table and acoustic category buttons to the schools selected in
 * the omni processor. The constructor puts the table in a scroll pane above the category buttons.
 * It then subscribes to selection changes, so refreshSelection resets the buttons and table rows
 * after each change. getInterpretationContainers feeds the selected schools to the table model.
 * Transducer count, channel and region sA values are fixed constants.
 */
package no.torteno.profos.lsss.interpretation;

import java.awt.BorderLayout;
import java.util.Collection;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import no.torteno.profos.schools.model.SchoolManager;
import no.torteno.profos2.ProfosModule;
import no.torteno.korona.region.ConditionalPingMask;
import no.torteno.korona.region.InterpretationContainer;
import no.torteno.lsss.LSSS;
import no.torteno.lsss.modules.interpretation.AcousticCategoryButtons;
import no.torteno.lsss.modules.interpretation.InterpretationManager;
import no.torteno.lsss.modules.interpretation.InterpretationTable;
import no.torteno.lsss.modules.interpretation.InterpretationTableModel;
import no.torteno.lsss.modules.interpretation.InterpretationTableModel.ValueType;
import no.torteno.tools.swing.GuiListeners;

final class InterpretationPanelManager extends InterpretationManager {
	private final SchoolManager sessionModel;
	private final AcousticCategoryButtons categoryButtons;
	private final InterpretationTableModel tableModel;
	private final JPanel panel;

	InterpretationPanelManager(ProfosModule profos) {
		this.panel = new JPanel(new BorderLayout());

		LSSS lsss = profos.getLsss();
		categoryButtons = new AcousticCategoryButtons(lsss, this);
		tableModel = new InterpretationTableModel(lsss, this, categoryButtons, ValueType.SV);
		InterpretationTable table = new InterpretationTable(tableModel);

		JPanel p2 = new JPanel(new BorderLayout());
		p2.add(new JScrollPane(table));

		panel.add(p2);
		panel.add(categoryButtons.getComponent(), BorderLayout.SOUTH);

		sessionModel = profos.getOmniProcessor();
		// The listener is wrapped by GuiListeners.coalescingLater and is registered only after the
		// panel and both widgets exist, because refreshSelection touches them.
		sessionModel.getSelection().getChanges().addListener(GuiListeners.coalescingLater(this::refreshSelection));
	}

	JComponent getPanel() {
		return panel;
	}

	private void refreshSelection() {
		categoryButtons.clearSelection();
		// Category buttons are enabled only while at least one school is selected; an empty
		// selection disables them.
		categoryButtons.setEnabled(!sessionModel.getSelection().getSelectedSchools().isEmpty());
		tableModel.reselectRows();
	}

	@Override
	public Collection<? extends InterpretationContainer> getInterpretationContainers() {
		return sessionModel.getSelection().getSelectedSchools();
	}

	@Override
	public int getTransducerCount() {
		// One transducer and channel 1 are reported whatever schools are selected.
		return 1;
	}

	@Override
	public int getChannel() {
		return 1;
	}

	@Override
	public float getRegionSa(boolean selectedCategoriesOnly) {
		// Both region sA overloads return 0 for every input.
		return 0;
	}

	@Override
	public float getRegionSa(ConditionalPingMask region, int species, boolean selectedCategoriesOnly) {
		return 0;
	}
}
