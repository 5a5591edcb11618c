/*
 * Builds the selection view for PROMBE reports as a vertical panel holding one left-aligned row.
 * If the database has no Scatter2D data at all, the row shows a red notice instead of choices.
 * Otherwise it holds one checkbox per report, labelled with its report number and started from the
 * report's current selection. Each click writes the new state straight back to the report, which
 * writeReports and saveSettings later read.
 */
package no.torteno.prombe.lsss.engine.database.reports;

import java.awt.Color;
import java.awt.FlowLayout;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import no.torteno.tools.swing.ViewHolder;

/**
 * Prombe specific UI for database report export.
 */
final class PrombeReportPanel implements ViewHolder.View {
    
    private final JPanel panel;

    PrombeReportPanel(PrombeReportManager reportManager) {
        panel = new JPanel(null);
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        var panel2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        if (!reportManager.hasData()) {
            var l = new JLabel("*** No PROMBE data in database ***", SwingConstants.LEFT);
            l.setForeground(Color.RED);
            panel2.add(l);
        } else {
            reportManager.getReportGroups().stream()
                    .flatMap(ReportGroup::getReports)
                    .forEach(r -> {
                        var cb = new JCheckBox(Integer.toString(r.getReportNumber()), r.isSelected());
                        // The listener sets the report's selection directly, so no separate save
                        // step is needed before export reads it.
                        cb.addActionListener(e -> r.setSelected(cb.isSelected()));
                        panel2.add(cb);
                    });
        }
        panel.add(panel2);
    }

    @Override
    public JComponent getComponent() {
        return panel;
    }

}
