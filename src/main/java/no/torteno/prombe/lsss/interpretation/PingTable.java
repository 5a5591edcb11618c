/*
 * JTable for the feature table model whose header is a TooltipTableHeader, so hovering a header
 * shows the feature's full name and unit.
 */
package no.torteno.prombe.lsss.interpretation;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;

final class PingTable extends JTable {
    PingTable(FeatureTableModel model) {
        super(model);
    }

    @Override
    protected JTableHeader createDefaultTableHeader() {
        return new TooltipTableHeader(this, getColumnModel());
    }
}
