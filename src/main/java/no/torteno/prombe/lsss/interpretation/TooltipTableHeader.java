/*
 * Table header whose tooltip gives the full feature name and unit of the column under the pointer.
 * It maps the pointer to a model column, so the tooltip stays correct after columns are dragged.
 * Outside any column it returns null, which shows no tooltip.
 */
package no.torteno.prombe.lsss.interpretation;

import java.awt.event.MouseEvent;
import java.util.Objects;

import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

import no.torteno.tools.swing.table.TableUtils;

import org.jspecify.annotations.Nullable;

class TooltipTableHeader extends JTableHeader {
    final PingTable table;

    TooltipTableHeader(PingTable table, TableColumnModel columnModel) {
        super(columnModel);
        this.table = Objects.requireNonNull(table);
    }

    @Override
    public @Nullable String getToolTipText(MouseEvent event) {
        // super.table is JTableHeader's own field, which JTable sets when it installs the header;
        // this.table is the PingTable passed to the constructor.
        int inModel = TableUtils.pointToModelColumn(super.table, event.getPoint());
        return inModel >= 0 ? ((FeatureTableModel) this.table.getModel()).getColumns().get(inModel).feature.getNameAndUnit() : null;
    }
}
