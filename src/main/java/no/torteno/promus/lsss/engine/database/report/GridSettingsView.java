/*
 * Builds a Swing settings panel for grid reports from a ReportConfig, stacking six flow rows
 * vertically. When the configuration reports PROMUS data, the rows hold a top-frequency check box,
 * a table of min/max inputs for depth, athwartship distance and theta, and one check box per
 * report section, filed into three grid rows by report number. Otherwise only a red warning
 * appears. Everything is built once in the constructor, and getComponent hands out the finished
 * panel.
 */
package no.torteno.promus.lsss.engine.database.report;

import java.awt.Color;
import java.awt.FlowLayout;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import no.torteno.tools.parameter.BaseParameter;
import no.torteno.tools.parameter.gui.ParameterEditorData;
import no.torteno.tools.parameter.gui.input.GUIConfig;
import no.torteno.tools.swing.GridBag;
import no.torteno.tools.swing.GuiUtils;
import no.torteno.tools.swing.ViewHolder;

final class GridSettingsView implements ViewHolder.View {

    /**
     * Created with a null layout because BoxLayout needs a reference to the panel itself, so the
     * real layout is set in the constructor.
     */
    private final JPanel panel = new JPanel(null);

    GridSettingsView(ReportConfig c) {
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));


        JPanel firstPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        JPanel limitPanel1 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        JPanel limitPanel2 = new JPanel(new FlowLayout(FlowLayout.LEFT));

        JPanel gridPanel1 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        JPanel gridPanel2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        JPanel gridPanel3 = new JPanel(new FlowLayout(FlowLayout.LEFT));

        // The editor data owns the six limit parameters and is placed in limitPanel2; input
        // components are fetched from it below, so any parameter fetched must be in this list.
        ParameterEditorData ped = new ParameterEditorData(limitPanel2, new GUIConfig(),
                List.of(c.minDepth, c.maxDepth, c.minAthwartship, c.maxAthwartship, c.minTheta, c.maxTheta));

        panel.add(Box.createVerticalStrut(5));

        // Without PROMUS data the five other rows are still added at the end, but they stay empty,
        // so only the warning shows.
        if (!c.hasPromusData()) {
            JLabel l = new JLabel("*** No PROMUS data in database ***", SwingConstants.LEFT);
            l.setForeground(Color.RED);
            gridPanel1.add(l);
        } else {

            JCheckBox chb1 = new JCheckBox("Highest frequencies at top closest to surface");
            // GuiUtils.connect ties the check box to the highestFrequencyAtTop setting of the
            // configuration.
            GuiUtils.connect(chb1, c.highestFrequencyAtTop);
            firstPanel.add(chb1);

            limitPanel1.setBorder(BorderFactory.createEmptyBorder(10, 5, 0, 5));
            limitPanel1.add(new JLabel("PRINT LIMITATIONS OF CELL-CENTRES (affect cartesian and 20):    "));

            GridBag G1 = new GridBag();
            JPanel limitInputPanel = G1.getPanel();
            limitInputPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 10, 5));

            // The header row is a blank corner cell followed by three column titles, matching the
            // label-plus-three-inputs layout of the two rows below.
            G1.getConstraints().gridwidth = 4;
            G1.add(new JLabel(""));
            G1.activateHorizontalFill();
            G1.add(new JLabel("  Depth [m]  ", SwingConstants.CENTER));
            G1.add(new JLabel("  Athwartship distance [m]  ", SwingConstants.CENTER));
            G1.addWithLineBreak(new JLabel("  Horizontal angle (theta) [deg]  ", SwingConstants.CENTER));
            G1.deactivateFill();
            JLabel lbl = new JLabel("Upper/inner/min:");
            lbl.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 10));
            G1.add(lbl);
            G1.activateHorizontalFill();
            G1.add(ped.getInputComponent((BaseParameter) c.minDepth));
            G1.add(ped.getInputComponent((BaseParameter) c.minAthwartship));
            G1.addWithLineBreak(ped.getInputComponent((BaseParameter) c.minTheta));
            G1.deactivateFill();
            G1.activateHorizontalFill();
            // A zero weight keeps the row label narrow so extra width goes to the inputs; weight
            // returns to 1.0 before the fields are added.
            G1.getConstraints().weightx = 0.0;
            G1.add(new JLabel("Lower/outer/max:"));
            G1.getConstraints().weightx = 1.0;
            G1.add(ped.getInputComponent((BaseParameter) c.maxDepth));
            G1.add(ped.getInputComponent((BaseParameter) c.maxAthwartship));
            G1.addWithLineBreak(ped.getInputComponent((BaseParameter) c.maxTheta));
            G1.deactivateFill();
            // This is the same panel as limitInputPanel, placed inside the row the editor data was
            // created with.
            limitPanel2.add(G1.getPanel());
            gridPanel1.add(new JLabel("SPHERICAL GRID (as stored):    "));
            gridPanel2.add(new JLabel("SPHERICAL GRID (survey tot):   "));
            gridPanel3.add(new JLabel("CARTESIAN GRID (converted):    "));
            // One check box per grid type, sorted into the row of its grid kind
            c.getReportTasks().stream().flatMap(ReportTask::sections).forEach(cell -> {
                // Each box starts from the section's active state, and only its action listener
                // writes the choice back through setSelected. Report 21 lands in the cartesian
                // row, report 10 in the survey-total row, and any unlisted number such as 5 in the
                // stored row.
                JCheckBox chb = new JCheckBox(Integer.toString(cell.getReportNumber()), cell.isActive());
                chb.addActionListener(e -> cell.setSelected(chb.isSelected()));
                if (cell.getReportNumber() == 21 || cell.getReportNumber() == 23) {
                    gridPanel3.add(chb);
                } else if (cell.getReportNumber() == 10 || cell.getReportNumber() == 11 || cell.getReportNumber() == 22) {
                    gridPanel2.add(chb);
                } else {
                    gridPanel1.add(chb);
                }
            });
        }
        // The rows are added in this fixed order, giving the vertical order on screen.
        panel.add(firstPanel);
        panel.add(limitPanel1);
        panel.add(limitPanel2);
        panel.add(gridPanel1);
        panel.add(gridPanel2);
        panel.add(gridPanel3);
    }

    /**
     * Returns the single panel built by the constructor.
     */
    @Override
    public JComponent getComponent() {
        return panel;
    }

}
