/*
 * Scans a ping's beam grid for the outermost rows and columns that carry power samples and reports
 * them as 1-based indices. Each public method walks lines inward from one end. At each line it
 * asks a private helper whether any beam there has power data with a positive count. The helpers
 * look the grid up again and skip null entries. A ping without a grid configuration yields 0 from
 * all four public methods.
 */
package no.torteno.promus.display;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.items.channel.PowerData;
import no.torteno.promus.ping.BeamGridPingItem;

/**
 * Determine the first and last active beam along each axis of the grid.
 *
 */
public final class PowerExtents {

    private PowerExtents() {
        // utility class
    }

    /**
     * Returns the 1-based index of the first row with power, scanning rows 0 to getBeamsPerRow() -
     * 1. If no row has power it returns getBeamsPerRow() + 1, so an empty ping gives first > last.
     */
    public static int firstPowerRow(Ping pingData) {
        BeamGridPingItem grid = pingData.getPingConfiguration().getConfigurationItem(BeamGridPingItem.class);
        if (grid == null) {
            return 0;
        }

        for (int row = 0; row < grid.getBeamsPerRow(); ++row) {
            if (rowHasPower(pingData, row)) {
                return row + 1;
            }
        }
        return grid.getBeamsPerRow() + 1;
    }

    /**
     * Scans the same range from the top down, returning 0 when no row has power. For example,
     * power only in row 3 gives 4 both here and from firstPowerRow.
     */
    public static int lastPowerRow(Ping pingData) {
        BeamGridPingItem grid = pingData.getPingConfiguration().getConfigurationItem(BeamGridPingItem.class);
        if (grid == null) {
            return 0;
        }

        for (int row = grid.getBeamsPerRow() - 1; row >= 0; --row) {
            if (rowHasPower(pingData, row)) {
                return row + 1;
            }
        }
        return 0;
    }

    /**
     * Column counterpart of firstPowerRow: it scans columns 0 to getRowCount() - 1 and returns
     * getRowCount() + 1 when no column has power.
     */
    public static int firstPowerColumn(Ping pingData) {
        BeamGridPingItem grid = pingData.getPingConfiguration().getConfigurationItem(BeamGridPingItem.class);
        if (grid == null) {
            return 0;
        }

        for (int column = 0; column < grid.getRowCount(); ++column) {
            if (columnHasPower(pingData, column)) {
                return column + 1;
            }
        }
        return grid.getRowCount() + 1;
    }

    public static int lastPowerColumn(Ping pingData) {
        BeamGridPingItem grid = pingData.getPingConfiguration().getConfigurationItem(BeamGridPingItem.class);
        if (grid == null) {
            return 0;
        }

        for (int column = grid.getRowCount() - 1; column >= 0; --column) {
            if (columnHasPower(pingData, column)) {
                return column + 1;
            }
        }
        return 0;
    }

    /**
     * Returns true as soon as one beam in the column has non-null PowerData with at least one
     * sample. Each beam is found through grid.indexOf(row, column).
     */
    private static boolean columnHasPower(Ping pingData, int column) {
        BeamGridPingItem grid = pingData.getPingConfiguration().getConfigurationItem(BeamGridPingItem.class);
        if (grid == null) {
            return false;
        }
        for (int row = 0; row < grid.getBeamsPerRow(); ++row) {
            PowerData data = pingData.getPowerData(grid.indexOf(row, column));
            if (data == null) {
                continue;
            }
            if (data.getCount() > 0) {
                return true;
            }
        }
        return false;
    }

    private static boolean rowHasPower(Ping pingData, int row) {
        BeamGridPingItem grid = pingData.getPingConfiguration().getConfigurationItem(BeamGridPingItem.class);
        if (grid == null) {
            return false;
        }
        for (int column = 0; column < grid.getRowCount(); ++column) {
            PowerData data = pingData.getPowerData(grid.indexOf(row, column));
            if (data == null) {
                continue;
            }
            if (data.getCount() > 0) {
                return true;
            }
        }
        return false;
    }

}
