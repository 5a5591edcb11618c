/*
 * Wraps a feature table in a sortable JTable and keeps its row selection in step with a shared
 * school selection in both directions. Picking rows pushes the chosen schools into the selection
 * source, and restoreSelection copies the source's current selection back onto the rows and
 * scrolls to them.
 */
package no.torteno.prombe.lsss.interpretation;

import java.util.List;

import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.SortOrder;

import no.torteno.prombe.lsss.engine.output.SchoolSelection;
import no.torteno.tools.swing.table.TableUtils;

final class DataTableController {
    private final SchoolSelection source;
    private final FeatureTableModel model;
    private final JTable table;

    DataTableController(FeatureTableModel model, SchoolSelection source) {
        this.source = source;
        this.model = model;
        this.table = new PingTable(model);
        this.table.setDefaultRenderer(Double.class, new ValueCellRenderer());
        this.table.setAutoCreateRowSorter(true);
        // Starts sorted ascending on the first model column, which is the time column with the
        // default column set.
        this.table.getRowSorter().setSortKeys(List.of(new RowSorter.SortKey(0, SortOrder.ASCENDING)));
        this.table.getSelectionModel().addListSelectionListener(event -> {
            // Ignores intermediate events while a click or drag is still adjusting, so the source
            // is replaced once per finished selection.
            if (event.getValueIsAdjusting()) {
                return;
            }
            source.replaceSelection(TableUtils.getSelectedItems(table, model.getItems()));
        });
    }

    void restoreSelection() {
        if (TableUtils.setTableSelection(table, model.getItems(), source.getSelected())) {
            TableUtils.scrollToSelectedRows(table);
        }
    }

    FeatureTableModel getModel() {
        return model;
    }

    JTable getTable() {
        return table;
    }
}
