/*
 * Right-aligned renderer for the feature table's Double cells. It ignores the numeric value it is
 * given and shows the feature's own formatted text instead. View row and column indexes are first
 * converted to model indexes, so the right school and feature are used after sorting or column
 * reordering.
 */
package no.torteno.prombe.lsss.interpretation;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import no.torteno.prombe.lsss.engine.output.School;

final class ValueCellRenderer extends DefaultTableCellRenderer {
    ValueCellRenderer() {
        setHorizontalAlignment(RIGHT);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        final FeatureTableModel model = (FeatureTableModel) table.getModel();
        final int modelColumn = table.convertColumnIndexToModel(column);

        final FeatureColumn featureColumn = model.getColumns().get(modelColumn);

        final int modelRow = table.convertRowIndexToModel(row);

        final School item = model.getItems().get(modelRow);
        // The raw Double still drives sorting; only the displayed text is replaced.
        value = featureColumn.feature.itemToString.apply(item);
        return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    }
}
