/*
 * Swing entry points for school processing. openConfig shows the preprocessing configuration
 * dialog and queues an edit of the configured file followed by a config refresh.
 * showGrowingSchools opens a worker dialog that runs the school rejection filter over the
 * non-excluded pings of the current range. While it runs, live labels count the new and rejected
 * schools. Listener callbacks bump atomic counters and hand label updates to SwingDelayer. The
 * rejection tooltip, a per-reason breakdown, is rebuilt only while the shared hovering flag is
 * set.
 */
package no.torteno.prombe.lsss.menu;

import java.awt.Point;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.PingRange;
import no.torteno.lsss.LSSS;
import no.torteno.lsss.framework.config.survey.preprocessing.PreprocessingConf;
import no.torteno.prombe.lsss.engine.EngineContext;
import no.torteno.prombe.lsss.engine.export.growing.SchoolRejectionFilter;
import no.torteno.prombe.lsss.engine.export.growing.filter.rejection.Rejection;
import no.torteno.prombe.lsss.engine.export.growing.filter.rejection.RejectionReason;
import no.torteno.tools.listening.Listener;
import no.torteno.tools.swing.GridBag;
import no.torteno.tools.swing.GuiUtils;
import no.torteno.tools.swing.ProgressView;
import no.torteno.tools.swing.SwingDelayer;
import no.torteno.tools.swing.TableToolTipBuilder;
import no.torteno.tools.swing.ToolTipManagerState;
import no.torteno.tools.swing.WorkerDialog;

public final class SchoolActions {

    private SchoolActions() {
    }

    public static void openConfig(EngineContext ctx) {
        PreprocessingConf config = ctx.getPreprocessingConf();
        LSSS lsss = ctx.getLsss();
        // Editing and the refresh run later on the Swing event thread, not inline here.
        // refreshConfig runs only after the editor call returns.
        SwingUtilities.invokeLater(() -> {
            if (config.getMainSetup().cfsFile.exists()) {
                config.getMainSetup().cfsFile.getEditor().edit(lsss.getReferenceComponent(), true);
                ctx.refreshConfig();
            } else {
                lsss.showError("No config file settings.");
            }
        });
        lsss.getConfigurationManager().showDialog(config);
    }

    public static void showGrowingSchools(JPanel parent, EngineContext engine) {
        JLabel newLabel = new JLabel("New: 0");
        // The counters are atomics because the filter's listeners update them. Label text is set
        // only inside SwingDelayer callbacks, which read the current count.
        AtomicInteger newSchools = new AtomicInteger();
        Listener schoolListener = () -> {
            newSchools.incrementAndGet();
            SwingDelayer.invokeLater(newLabel, () -> {
                newLabel.setText("New: " + newSchools.get());
            });
        };
        JLabel rejectedLabel = new JLabel("Rejected: 0");
        AtomicInteger rejectedSchools = new AtomicInteger();
        AtomicBoolean hovering = new AtomicBoolean();
        // Every reason is seeded with zero, so the lookup in the rejection listener always finds a
        // counter. The tooltip then lists all reasons in enum order, including those never hit.
        Map<RejectionReason, AtomicInteger> rejectionReasons = new EnumMap<>(RejectionReason.class);
        for (RejectionReason reason : RejectionReason.values()) {
            rejectionReasons.put(reason, new AtomicInteger());
        }
        Runnable updateTooltip = () -> {
            TableToolTipBuilder tooltip = new TableToolTipBuilder()
                    .addLine("Rejection reasons:");
            rejectionReasons.forEach((reason, counter) -> {
                tooltip.addRow(reason.toString(), new String[]{counter.toString()});
            });
            rejectedLabel.setToolTipText(tooltip.build());
            ToolTipManagerState.updateToolTip(rejectedLabel, new Point());
        };
        java.util.function.Consumer<Rejection> rejectionListener = rejection -> {
            rejectedSchools.incrementAndGet();
            rejectionReasons.get(rejection.getReason()).incrementAndGet();
            SwingDelayer.invokeLater(rejectedLabel, () -> {
                rejectedLabel.setText("Rejected: " + rejectedSchools.get());
                // The tooltip is rebuilt only while the hovering flag, shared with
                // RejectionHoverListener, is set; otherwise only the label text changes.
                if (hovering.get()) {
                    updateTooltip.run();
                }
            });
        };
        rejectedLabel.addMouseListener(new RejectionHoverListener(hovering, updateTooltip));
        GridBag bag = new GridBag();
        bag.activateHorizontalFill();
        bag.addWithLineBreak(new JLabel("Growing schools..."));

        bag.addWithLineBreak(GuiUtils.add(
                Box.createHorizontalBox(),
                newLabel,
                new JLabel(", "),
                rejectedLabel));

        bag.addWithLineBreak(Box.createVerticalStrut(5));
        // The LSSS range is converted to the engine's nearest range, as in the export. Excluded
        // pings are dropped.
        PingRange pingRange = engine.getLsss().getInterpretationSettings().getPingRange();
        PingRange closest = engine.getSurveyContext().getRangeConverter().lsssToClosestOther(pingRange);
        List<PingIndex> indexes = engine.getSurveyContext().getPingIndexes().getPingIndexStream(closest)
                .filter(Predicate.not(engine.getSurveyContext().getExclusions()::isExcluded))
                .toList();
        // The progress total is the size of the same index list that the filter later processes,
        // so the two stay in step.
        ProgressView progress = new ProgressView(bag.getPanel(), indexes.size())
                .showRemainingTime()
                .mainProgressToolTip()
                .mainProgressAsPercentage();
        WorkerDialog dialog = new WorkerDialog(parent, progress.getComponent());
        // The filter gets the dialog's handle and the progress view's main handler along with both
        // listeners.
        dialog.start(handle -> {
            new SchoolRejectionFilter(engine)
                    .withNewListener(schoolListener)
                    .withRejectionListener(rejectionListener)
                    .run(indexes, progress.getMainProgressHandler(), handle);
        });
    }
}
