/*
 * Table model backed by an immutable snapshot of the schools from a SchoolManager, with one row
 * per school and one column per chosen FeatureColumn. Every cell is returned as a raw Double from
 * the feature's extractor, so sorting compares numbers, while ValueCellRenderer supplies the
 * formatted text. The snapshot changes only when reloadItems is called.
 */
package no.torteno.prombe.lsss.interpretation;

import java.util.List;

import javax.swing.table.AbstractTableModel;

import no.torteno.prombe.lsss.engine.output.School;
import no.torteno.prombe.lsss.engine.output.SchoolManager;

final class FeatureTableModel extends AbstractTableModel {
    /**
     * Starts with time, volume and average Sv; setColumns replaces this list with whatever it is
     * given.
     */
    private List<FeatureColumn> columns = List.of(FeatureColumn.TIME, FeatureColumn.VOLUME, FeatureColumn.AVG_SV);
    private final SchoolManager source;
    private List<School> items = List.of();

    FeatureTableModel(SchoolManager source) {
        this.source = source;
        reloadItems();
    }

    void setColumns(List<FeatureColumn> columns) {
        this.columns = columns;
        // A structure change is fired because the column count and headers may differ, which makes
        // the JTable rebuild its columns.
        fireTableStructureChanged();
    }

    List<FeatureColumn> getColumns() {
        return columns;
    }

    void reloadItems() {
        // The copy keeps rows fixed between reloads even if the manager changes. getItems hands
        // out this same list, so its indexes match the model rows.
        this.items = List.copyOf(source.getSchools());
        fireTableDataChanged();
    }

    List<School> getItems() {
        return items;
    }

    @Override
    public int getRowCount() {
        return items.size();
    }

    @Override
    public int getColumnCount() {
        return columns.size();
    }

    @Override
    public String getColumnName(int columnIndex) {
        return columns.get(columnIndex).shortName;
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        return Double.class;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        final School item = items.get(rowIndex);
        return columns.get(columnIndex).feature.itemToDouble.applyAsDouble(item);
    }
}
