/*
 * Static Swing helpers for the school-growing workflow. One opens the main setup's config file in
 * an editor and then reloads transducer settings. The other runs a school grower in a worker
 * dialog over every non-excluded ping in the interpretation range. While that runs, live "New" and
 * "Rejected" counters are shown, along with a per-reason rejection tooltip. Listener callbacks
 * only bump atomic counters; label text is always changed inside SwingDelayer.invokeLater.
 */
package no.torteno.prombe.lsss.gui;

import java.awt.Point;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.PingRange;
import no.torteno.lsss.LSSS;
import no.torteno.lsss.framework.config.survey.preprocessing.PreprocessingConf;
import no.torteno.prombe.lsss.engine.PrombeEngine;
import no.torteno.prombe.lsss.engine.grow.SchoolGrower;
import no.torteno.prombe.lsss.engine.school.filter.criterion.Criterion;
import no.torteno.prombe.lsss.engine.school.filter.criterion.CriterionType;
import no.torteno.tools.listening.Listener;
import no.torteno.tools.swing.GridBag;
import no.torteno.tools.swing.GuiUtils;
import no.torteno.tools.swing.ProgressView;
import no.torteno.tools.swing.SwingDelayer;
import no.torteno.tools.swing.TableToolTipBuilder;
import no.torteno.tools.swing.ToolTipManagerState;
import no.torteno.tools.swing.WorkerDialog;

public final class SchoolGrowingDialog {

    private SchoolGrowingDialog() {
    }

    public static void editConfigFile(PrombeEngine engine) {
        PreprocessingConf conf = engine.getPreprocessing();
        LSSS lsss = engine.getLsss();
        // Editing is queued on the Swing event thread, so it does not run inline and starts after
        // the configuration dialog call below has been made. Settings are reloaded only after the
        // editor call returns; without an existing config file, only an error is shown.
        SwingUtilities.invokeLater(
                () -> {
                    if (conf.getMainSetup().cfsFile.exists()) {
                        conf.getMainSetup().cfsFile.getEditor().edit(lsss.getReferenceComponent(), true);
                        engine.loadTransducerSettings();
                    } else {
                        lsss.showError("No config file settings.");
                    }
                });
        conf.showInConfigurationDialog();
    }

    /**
     * The list of pings is fixed before the worker starts, and its size sets the progress maximum.
     */
    public static void showGrowingSchools(JPanel parent, PrombeEngine engine) {
        JLabel newLabel = new JLabel("New: 0");
        AtomicInteger newCounter = new AtomicInteger();
        Listener newListener = () -> {
            newCounter.incrementAndGet();
            // The counter is read when the delayed update runs, not when it is queued, so the
            // label always shows the latest total.
            SwingDelayer.invokeLater(newLabel, () -> newLabel.setText("New: " + newCounter.get()));
        };

        JLabel rejectedLabel = new JLabel("Rejected: 0");
        AtomicInteger rejectedCounter = new AtomicInteger();

        // Tooltip with the rejection count per reason, kept on and refreshed while the mouse is over the label.
        AtomicBoolean hovering = new AtomicBoolean();
        // Every CriterionType gets a counter up front, so the lookup by kind in the rejection
        // listener never finds a missing entry. EnumMap iterates in enum declaration order, so the
        // tooltip rows follow that order.
        Map<CriterionType, AtomicInteger> rejectionCounters = new EnumMap<>(CriterionType.class);
        for (CriterionType ct : CriterionType.values()) { rejectionCounters.put(ct, new AtomicInteger()); }
        // Rebuilds the tooltip from the current per-reason counts and pushes it to the visible
        // tooltip at the label's origin, Point(0, 0).
        Runnable onHover = () -> {
            TableToolTipBuilder b = new TableToolTipBuilder().addLine("Rejection reasons:");
            rejectionCounters.forEach(
                    (ct, at) -> b.addRow(ct.toString(), at.toString()));
            rejectedLabel.setToolTipText(b.build());
            ToolTipManagerState.updateToolTip(rejectedLabel, new Point());
        };

        // Each rejection increments both the total and the counter for its criterion kind.
        Consumer<Criterion> rejectedListener = c -> {
            rejectedCounter.incrementAndGet();
            rejectionCounters.get(c.getKind()).incrementAndGet();
            SwingDelayer.invokeLater(rejectedLabel, () -> {
                rejectedLabel.setText("Rejected: " + rejectedCounter.get());
                // The tooltip is rebuilt only while the pointer is over the label, so it updates
                // live during growing but costs nothing otherwise.
                if (hovering.get()) { onHover.run(); }
            });
        };
        rejectedLabel.addMouseListener(new RejectionTooltipListener(hovering, onHover));

        GridBag dialog = new GridBag();
        dialog.activateHorizontalFill();
        dialog.addWithLineBreak(new JLabel("Growing schools..."));
        var panel = GuiUtils.add(Box.createHorizontalBox(), newLabel, new JLabel(", "), rejectedLabel);
        dialog.addWithLineBreak(panel);
        dialog.addWithLineBreak(Box.createVerticalStrut(5));

        PingRange range = engine.getLsss().getInterpretationSettings().getPingRange();
        // The interpretation range is converted to the closest matching range in the ping data's
        // own indexing before pings are listed.
        PingRange optimized = engine.getPingData().getIndexConverter().lsssToClosestOther(range);
        // Excluded pings are dropped, so the progress maximum counts only pings that are grown;
        // for example, 100 pings in range with 3 excluded gives a maximum of 97.
        List<PingIndex> list = engine.getPingData().getDataFileSet().getPingIndexStream(optimized).filter(
                Predicate.not(engine.getPingData().getPingExclusion()::isExcluded)).toList();
        ProgressView view;
        view = new ProgressView(dialog.getPanel(), list.size()).showRemainingTime().
                mainProgressToolTip().
                mainProgressAsPercentage();
        // The handle supplied by the worker dialog is passed straight through to grow, together
        // with the progress handler.
        new WorkerDialog(parent, view.getComponent()).start(
                h -> new SchoolGrower(engine).listener(newListener).onRejected(rejectedListener).grow(
                        list,
                        view.getMainProgressHandler(),
                        h));
    }

}
