/*
 * Gives each column of the channel table header a tooltip: the name and unit of the parameter
 * behind that column.
 */
package no.torteno.prombe.lsss.table;

import java.awt.event.MouseEvent;

import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

import no.torteno.tools.swing.table.TableUtils;

import org.jspecify.annotations.Nullable;

class ChannelTableHeader
    extends JTableHeader {

    final ChannelTableView owner;

    ChannelTableHeader(ChannelTableView owner, TableColumnModel cm) {
        super(cm);
        this.owner = owner;
    }

    @Override
    public @Nullable String getToolTipText(MouseEvent e) {
        // The point is mapped to a model column, which indexes the model's column list. A negative
        // result returns null, and Swing then shows no tooltip.
        int col = TableUtils.pointToModelColumn(table, e.getPoint());
        return col >= 0 ? ((ChannelTableModel) owner.getModel()).getColumns().get(col).parameter.getNameAndUnit() : null;
    }
}
