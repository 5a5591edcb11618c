package no.torteno.tools.swing.table;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Helpers for tables whose rows show the items of a list.
 */
public final class TableUtils {

	private TableUtils() {
	}

	/** A renderer like the default one with the given horizontal alignment, e.g. {@code SwingConstants.RIGHT}. */
	public static DefaultTableCellRenderer defaultTableCellRenderer(int alignment) {
		DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
		renderer.setHorizontalAlignment(alignment);
		return renderer;
	}

	/** Returns the model column under a point of the table or its header, or -1. */
	public static int pointToModelColumn(JTable table, Point point) {
		int column = table.columnAtPoint(point);
		return column >= 0 ? table.convertColumnIndexToModel(column) : -1;
	}

	/** Tells the table that the values of all rows may have changed. */
	public static void updateAllRows(AbstractTableModel model) {
		if (model.getRowCount() > 0) {
			model.fireTableRowsUpdated(0, model.getRowCount() - 1);
		}
	}

	/** Returns the items of the selected rows, the model's rows being the items in order. */
	public static <T> List<T> getSelectedItems(JTable table, List<T> items) {
		List<T> selected = new ArrayList<>();
		for (int row : table.getSelectedRows()) {
			int index = table.convertRowIndexToModel(row);
			if (index >= 0 && index < items.size()) {
				selected.add(items.get(index));
			}
		}
		return selected;
	}

	/**
	 * Selects the rows of the given items.
	 *
	 * @return whether any row is selected
	 */
	public static <T> boolean setTableSelection(JTable table, List<T> items, Collection<? extends T> selected) {
		ListSelectionModel selection = table.getSelectionModel();
		selection.setValueIsAdjusting(true);
		selection.clearSelection();
		boolean any = false;
		for (int i = 0; i < items.size(); i++) {
			if (selected.contains(items.get(i))) {
				int row = table.convertRowIndexToView(i);
				if (row >= 0) {
					selection.addSelectionInterval(row, row);
					any = true;
				}
			}
		}
		selection.setValueIsAdjusting(false);
		return any;
	}

	/** Scrolls the table to show its first selected row. */
	public static void scrollToSelectedRows(JTable table) {
		int row = table.getSelectedRow();
		if (row >= 0) {
			Rectangle cell = table.getCellRect(row, 0, true);
			table.scrollRectToVisible(cell);
		}
	}
}
