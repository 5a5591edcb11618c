/*
 * Read-only two-column table model. The first column holds fixed row labels, and the second holds
 * values computed from one ping sample of a sample set. Values are recomputed on every getValueAt
 * call and are blank unless the set holds exactly one sample.
 */
package no.torteno.prombe.lsss.table;

import java.text.DecimalFormat;
import java.time.format.DateTimeFormatter;

import javax.swing.table.AbstractTableModel;

import no.torteno.korona.data.ping.items.channel.PowerData;
import no.torteno.prombe.lsss.engine.export.PingSample;
import no.torteno.prombe.lsss.engine.export.SampleSet;
import no.torteno.prombe.lsss.engine.parameter.ChannelStatistics;
import no.torteno.tools.Utils;
import no.torteno.tools.math.linalg.Vec3;

final class ParameterTableModel
    extends AbstractTableModel {

    /**
     * Each constant must equal the index of its label in ROW_NAMES. Adding a row needs a constant,
     * a label and a case in getValueAt.
     */
    private static final int
        ROW_DATE = 0,
        ROW_TIME = 1,
        ROW_BOX = 2,
        ROW_ENERGY_RANGE = 3,
        ROW_VOLUME = 4,
        ROW_AVERAGE_SV = 5,
        ROW_AVERAGE_SV_DB = 6,
        ROW_SL = 7;
    private static final String[] COLUMN_NAMES = {"Parameter", "Value"};
    private static final String[] ROW_NAMES = new String[]{
        "Date",
        "Time",
        "Box-xyz [m³]",
        "<html>E<sub>min</sub>; E<sub>max</sub></html>",
        "Volume [m³]",
        "<html>Average s<sub>V</sub>",
        "<html>Average S<sub>v</sub> [dB]</html>",
        "<html>s<sub>L</sub> = s<sub>V</sub> × vol"
    };
    /**
     * Both formatters use UTC, and both format the instant at which the sample's range begins.
     */
    private static final DateTimeFormatter DATE_FORMAT = Utils.createUTCDateTimeFormatter("yyyy.MM.dd");
    private static final DateTimeFormatter TIME_FORMAT = Utils.createUTCDateTimeFormatter("HH:mm:ss");
    /**
     * Scientific notation with one integer digit and up to four fraction digits, used only for sL:
     * for example, 12345.6 shows as 1.2346E4.
     */
    private static final DecimalFormat NUMBER_FORMAT = Utils.createDecimalFormat("0.####E0");
    private final SampleSet data;

    ParameterTableModel(SampleSet data) {
        this.data = data;
    }

    @Override
    public int getRowCount() {
        return ROW_NAMES.length;
    }

    @Override
    public int getColumnCount() {
        return COLUMN_NAMES.length;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // Labels are returned before the sample check, so they show even when the value column is
        // blank.
        if (columnIndex == 0) {
            return ROW_NAMES[rowIndex];
        }
        // An empty set, or one with several samples, gives an empty string for every value, so no
        // single sample is chosen.
        if (data.samples().size() != 1) {
            return "";
        }
        PingSample sample = data.samples().iterator().next();
        switch (rowIndex) {
            case ROW_DATE -> {
                return DATE_FORMAT.format(sample.range().begin().getInstant());
            }
            case ROW_TIME -> {
                return TIME_FORMAT.format(sample.range().begin().getInstant());
            }
            case ROW_BOX -> {
                Vec3 boxXyz = sample.statistics().data.box;
                // Printed as x×y×z: for example, a box of 2, 3 and 4 shows as 2×3×4.
                return Utils.numberToString(boxXyz.x()) + '×' + Utils.numberToString(boxXyz.y()) + '×' + Utils.numberToString(boxXyz.z());
            }
            case ROW_ENERGY_RANGE -> {
                return Utils.numberToString(ChannelStatistics.energyMin(sample)) + "; " + Utils.numberToString(ChannelStatistics.energyMax(sample));
            }
            case ROW_VOLUME -> {
                return Utils.numberToString(sample.statistics().data.volume, false);
            }
            case ROW_AVERAGE_SV -> {
                return Utils.numberToString(sample.statistics().data.averageSv, false);
            }
            case ROW_AVERAGE_SV_DB -> {
                // The dB row is derived from the same linear average shown in the row above, via
                // svToLogSv.
                return Utils.numberToString(PowerData.svToLogSv(sample.statistics().data.averageSv), false);
            }
            case ROW_SL -> {
                return NUMBER_FORMAT.format(ChannelStatistics.sL(sample));
            }
            // Swing only asks for rows below getRowCount, which is 8, so this is reached only by a
            // direct call with a bad index.
            default -> throw new IllegalArgumentException(Integer.toString(rowIndex));
        }
    }

    @Override
    public String getColumnName(int column) {
        return COLUMN_NAMES[column];
    }
}
