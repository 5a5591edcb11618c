/*
 * A JTable over an interpretation model that fills its viewport's height and keeps its column
 * order fixed.
 */
package no.torteno.lsss.modules.interpretation;

import javax.swing.JTable;

/**
 * The table of an interpretation panel.
 */
public final class InterpretationTable extends JTable {

	public InterpretationTable(InterpretationTableModel model) {
		super(model);
		setFillsViewportHeight(true);
		getTableHeader().setReorderingAllowed(false);
	}
}
