/*
 * Table model that shows a list of label/value rows in two columns, label first. setRows only
 * swaps the list reference without notifying listeners, so callers must fire a data-change event
 * afterwards, as SchoolInfoPanel does.
 */
package no.torteno.promus.lsss.school.gui;

import java.util.List;

import javax.swing.table.AbstractTableModel;

final class InfoTableModel extends AbstractTableModel
{
    private final String[] columnNames = {"School", "Value"};
    private List<InfoRow> rows = List.of();

    final void setRows(List<InfoRow> rows)
    {
        this.rows = rows;
    }

    @Override
    public int getRowCount()
    {
        return rows.size();
    }

    @Override
    public int getColumnCount()
    {
        return columnNames.length;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex)
    {
        String value;

        switch (columnIndex) {
        case 0:
            value = rows.get(rowIndex).label();
            break;

        case 1:
            value = rows.get(rowIndex).value();
            break;

        // Only the two columns named in columnNames exist; any other index is rejected.
        default:
            throw new IllegalArgumentException(Integer.toString(columnIndex));
        }
        return value;
    }

    @Override
    public String getColumnName(int column)
    {
        return columnNames[column];
    }
}
