/*
 * Swing view for the ping display. It wraps the orthographic rendering component with a bar of
 * ping navigation, playback and speed controls, and wires mouse, wheel and key input onto that
 * component. Buttons forward to the host module (selectPing, stepPing, fitClippingToState) or to a
 * PingIndexAnimation that moves the engine's current ping index. A popup menu, rebuilt on each
 * open from the ping and sample under the mouse, toggles display parameters, resets zoom, and
 * grows, deletes or configures schools. refresh syncs the buttons, ping label and tooltip with the
 * host state.
 */
package no.torteno.prombe.lsss.overlay;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSpinner;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.SpinnerListModel;

import no.torteno.korona.data.datamanager.PingIndexAnimation;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.lsss.modules.BaseViewModule.BaseView;
import no.torteno.lsss.modules.echogram.EchogramModuleUtils;
import no.torteno.lsss.util.LsssToolTip;
import no.torteno.prombe.lsss.gui.SchoolGrowingDialog;
import no.torteno.prombe.lsss.engine.PrombeEngine;
import no.torteno.prombe.lsss.engine.output.School;
import no.torteno.prombe.lsss.engine.grow.ChannelSample;
import no.torteno.prombe.lsss.engine.grow.GrowParameters;
import no.torteno.prombe.lsss.engine.school.filter.RejectionLog;
import no.torteno.tools.jogl.ZoomRectangle.ZoomInputListener;
import no.torteno.tools.misc.HtmlStringBuilder;
import no.torteno.tools.parameter.BooleanParameter;
import no.torteno.tools.parameter.gui.ConfigurableGUIDialog;
import no.torteno.tools.parameter.gui.ParameterEditor;
import no.torteno.tools.swing.FocusableComponentMouseListener;
import no.torteno.tools.swing.GuiUtils;
import no.torteno.tools.swing.PopupMenuMouseListener;
import no.torteno.tools.swing.WorkerDialog;
import no.torteno.tools.swing.icons.MiscIcons;

import org.jspecify.annotations.Nullable;

final class SchoolView extends BaseView {
    /**
     * HomeKeyListener reads this field directly to reset the clipping.
     */
    final PingViewModule host;
    final PrombeEngine engine;
    private final LsssToolTip toolTip;

    private final JPanel container = new JPanel(new BorderLayout());
    private final JLabel pingLabel = new JLabel();

    private final JButton prevPingButton = MiscIcons.NARROW_LEFT.on(new JButton());
    private final JButton nextPingButton = MiscIcons.NARROW_RIGHT.on(new JButton());

    private final JButton firstPingButton = MiscIcons.NARROW_LEFT_LEFT.on(new JButton());
    private final JButton lastPingButton = MiscIcons.NARROW_RIGHT_RIGHT.on(new JButton());

    private final JToggleButton playBackwardButton = MiscIcons.PLAY_BACKWARD.on(new JToggleButton());
    private final JToggleButton playForwardButton = MiscIcons.PLAY.on(new JToggleButton());
    /**
     * The list mixes Float and Integer values (1, 2, 3 and so on autobox to Integer), which is why
     * the change listener reads the value through Number.
     */
    private final JSpinner speedSpinner = new JSpinner(new SpinnerListModel(List.of(
            0.01f, 0.02f, 0.03f, 0.06f, 0.12f, 0.25f, 0.33f, 0.5f, 0.67f, 1,
            1.5f, 2, 3, 4, 6, 10, 15, 20, 25, 50, 60, 75, 100, 150, 200, 250, 300, 400, 500, 600, 750, 999)));

    /**
     * Read by HomeKeyListener on each key press, so zoom keys are handled before Home.
     */
    final ZoomInputListener zoomListener;
    private final PingIndexAnimation animation;

    SchoolView(PingViewModule host) {
        super(host);
        this.host = host;
        engine = host.getEngine();
        // The animation reads the file set's ping indices and moves the engine's current ping
        // index. It is given resetPlayButtons so it can clear both toggles.
        animation = new PingIndexAnimation(
                engine.getPingData().getDataFileSet()::getPingIndices,
                engine.getIndexTracker()::getCurrentPingIndex,
                engine.getIndexTracker()::setCurrentPingIndex,
                this::resetPlayButtons);

        Insets margin = new Insets(0, 0, 0, 0);
        prevPingButton.setMargin(margin);
        prevPingButton.setToolTipText("Go to previous ping");
        prevPingButton.addActionListener(evt -> host.selectPing(-1));

        nextPingButton.setMargin(margin);
        nextPingButton.setToolTipText("Go to next ping");
        nextPingButton.addActionListener(evt -> host.selectPing(+1));

        firstPingButton.setMargin(margin);
        firstPingButton.setToolTipText("Go to first ping of selected schools");
        firstPingButton.addActionListener(evt -> host.stepPing(false));

        lastPingButton.setMargin(margin);
        lastPingButton.setToolTipText("Go to last ping of selected schools");
        lastPingButton.addActionListener(evt -> host.stepPing(true));

        // Both play toggles share one listener, which tells them apart by event source.
        ActionListener playClick = this::onPlayButtonClicked;
        playBackwardButton.setMargin(margin);
        playBackwardButton.setToolTipText("Play backward");
        playBackwardButton.addActionListener(playClick);

        playForwardButton.setMargin(margin);
        playForwardButton.setToolTipText("Play forward");
        playForwardButton.addActionListener(playClick);

        // Uses Integer 1 because SpinnerListModel accepts only a value equal to a list element,
        // and the list holds Integer 1, not 1.0f.
        speedSpinner.setValue(1);
        speedSpinner.setToolTipText("Realtime to animation speed");
        speedSpinner.setPreferredSize(new Dimension(42, 22));
        speedSpinner.addChangeListener(evt -> animation.setRealtimeFactor(((Number) speedSpinner.getValue()).floatValue()));

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        buttonPanel.setBackground(Color.WHITE);
        buttonPanel.add(playBackwardButton);
        buttonPanel.add(firstPingButton);
        buttonPanel.add(prevPingButton);
        buttonPanel.add(pingLabel);
        buttonPanel.add(nextPingButton);
        buttonPanel.add(lastPingButton);
        buttonPanel.add(playForwardButton);
        buttonPanel.add(speedSpinner);

        var orthoModule = host.getOrthoModule();
        JComponent component = orthoModule.getComponent();
        component.addMouseListener(new PopupMenuMouseListener(this::createPopupMenu));
        component.addMouseListener(new FocusableComponentMouseListener(component));
        // HomeKeyListener reads zoomListener only when a key is pressed, so it can be registered
        // before that field is assigned below.
        component.addKeyListener(new HomeKeyListener(this));

        zoomListener = new ZoomInputListener(host.getZoomRect(), orthoModule);
        component.addMouseListener(zoomListener);
        component.addMouseMotionListener(zoomListener);

        ViewInputListener viewInputListener = new ViewInputListener(this);
        component.addMouseListener(viewInputListener);
        component.addMouseWheelListener(viewInputListener);

        GuiUtils.connectToMousePosition(host.getHoverPoint(), component);

        container.setTransferHandler(engine.getPingData().getDataManager2().getDataFileTransferHandler());
        container.setBackground(Color.WHITE);
        container.add(component);
        container.add(buttonPanel, BorderLayout.SOUTH);

        PingTooltipBuilder tooltipBuilder = new PingTooltipBuilder(host);
        toolTip = new LsssToolTip(host.getLSSS(), component, tooltipBuilder::buildTooltip);

        // Syncs the buttons and label with the initial host state once every part exists.
        refresh();
    }

    public JComponent getComponent() {
        return container;
    }

    /**
     * Built anew on each popup, so the enabled items and the captured ping, sample and school
     * reflect the mouse position and current ping at opening time.
     */
    private JPopupMenu createPopupMenu(MouseEvent evt) {
        JPopupMenu menu = new JPopupMenu();

        for (BooleanParameter parameter : host.getNodeParameters()) {
            MiscIcons.check(parameter.getBooleanValue())
                    .on(menu.add("Show " + parameter.getDisplayName()))
                    .addActionListener(x -> parameter.toggle());
        }
        menu.addSeparator();

        JMenuItem homePingItem = MiscIcons.HOME.on(menu.add("Reset zoom"));
        // The Home accelerator matches the Home shortcut in HomeKeyListener, and both call
        // fitClippingToState.
        homePingItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_HOME, 0));
        homePingItem.addActionListener(x -> host.fitClippingToState());
        menu.addSeparator();

        Ping ping = engine.getIndexTracker().getCurrentPing();
        // Captures pingIndex now, so Grow school uses the ping that was current when the menu
        // opened, even if playback moves on.
        PingIndex pingIndex = ping != null ? ping.getPingIndex() : null;

        MiscIcons.SETTINGS.on(menu.add("Edit grow parameters..."))
                .addActionListener(x -> {
                    GrowParameters resultFactory = engine.getResultFactory();

                    // Edits are staged in the editor and committed only through commitEdits when
                    // the dialog closes with OK.
                    ParameterEditor resultEditor = new ParameterEditor(List.copyOf(resultFactory.getSubConfigurables()));
                    new ConfigurableGUIDialog(container, "Grow parameters", resultFactory)
                            .setCloseOnOk(resultEditor::commitEdits)
                            .setGUI(resultEditor.getEditorComponent())
                            .show();
                });

        ChannelSample seedSample = host.findSample(evt.getPoint());
        JMenuItem growSchoolItem = MiscIcons.ADD.on(menu.add("Grow school"));
        // Growing needs a current ping, a sample under the click and a ping that is not excluded.
        // Otherwise the item stays visible but disabled.
        if (pingIndex == null || seedSample == null || engine.getPingData().getPingExclusion().isExcluded(pingIndex)) {
            growSchoolItem.setEnabled(false);
        } else {
            growSchoolItem.addActionListener(x -> {
                RejectionLog rejectionLog = new RejectionLog();
                School school = new WorkerDialog(container, "Growing school...")
                        .startMakeValue(handle -> engine.createTarget(pingIndex, seedSample, rejectionLog, handle));

                // A null result means growing failed; each message from the rejection log goes on
                // its own line in the dialog.
                if (school == null) {
                    String message = new HtmlStringBuilder()
                            .text("Could not grow school: ")
                            .withBuilder(builder -> rejectionLog.getMessages().forEach(msg -> builder.html("<br>").text(msg)))
                            .build();
                    JOptionPane.showMessageDialog(container, message);
                }
            });
        }
        menu.add("Grow all schools")
                .addActionListener(x -> SchoolGrowingDialog.showGrowingSchools(container, engine));
        menu.addSeparator();

        // Fixes the school under the click now, so Delete school later removes that exact school.
        School school = findSchoolAt(evt.getPoint());
        JMenuItem deleteSchoolItem = MiscIcons.DELETE.on(menu.add("Delete school"));
        if (school == null) {
            deleteSchoolItem.setEnabled(false);
        } else {
            deleteSchoolItem.addActionListener(x -> engine.getTransducerRegistry().removeSchool(school));
        }

        menu.add("Delete all schools")
                .addActionListener(x -> {
                    // Option 0 is the Delete button; any other choice leaves the schools intact.
                    if (GuiUtils.showOptionDialog(container, "Question", "Delete all schools?", new String[]{"Delete", "Cancel"}) == 0) {
                        engine.getTransducerRegistry().clearSchools();
                    }
                });
        menu.addSeparator();

        JMenuItem editItem = menu.add("Edit PROMBE transducer...");
        editItem.setMnemonic(KeyEvent.VK_T);
        editItem.addActionListener(x -> SchoolGrowingDialog.editConfigFile(engine));

        // The preprocessing item is built for the current ping, which can be null here.
        EchogramModuleUtils.addViewPreprocessingMenuItem(menu, ping, engine.getPreprocessing());
        return menu;
    }

    void refresh() {
        PingState state = host.getState();
        host.getOrthoModule().repaint();

        // Backward and forward playback follow the same availability as single stepping in each
        // direction.
        prevPingButton.setEnabled(state.hasPrevious);
        nextPingButton.setEnabled(state.hasNext);
        playBackwardButton.setEnabled(state.hasPrevious);
        playForwardButton.setEnabled(state.hasNext);

        var selected = engine.getSelectionHandler().getSelected();
        // First and last ping jump between the selected schools, so these buttons need at least
        // one selection.
        firstPingButton.setEnabled(!selected.isEmpty());
        lastPingButton.setEnabled(!selected.isEmpty());

        Ping ping = state.ping;
        // Shows the ping number, or "No ping" when the state has none.
        pingLabel.setText(ping != null ? "Ping " + ping.getPingNumber() : "No ping");
        updateToolTip();
    }

    void updateToolTip() {
        toolTip.update();
    }

    void stopAnimation() {
        animation.stop();
    }

    private void resetPlayButtons() {
        playBackwardButton.setSelected(false);
        playForwardButton.setSelected(false);
    }

    private void onPlayButtonClicked(ActionEvent evt) {
        JToggleButton source = (JToggleButton) evt.getSource();
        // Keeps the two play toggles mutually exclusive by deselecting whichever one was not
        // clicked.
        for (JToggleButton button : new JToggleButton[]{playBackwardButton, playForwardButton}) {
            if (button != source) {
                button.setSelected(false);
            }
        }

        // Selecting a toggle starts playback in its direction; deselecting the active one stops
        // it.
        if (source.isSelected()) {
            animation.setForward(source == playForwardButton);
            animation.start();
        } else {
            animation.stop();
        }
    }

    /**
     * Returns null when there is no current ping or no sample under the point. Otherwise it asks
     * the transducer registry for the school at that ping and sample.
     */
    private @Nullable School findSchoolAt(Point point) {
        PingIndex pingIndex = engine.getIndexTracker().getCurrentPingIndex();
        if (pingIndex == null) {
            return null;
        }

        ChannelSample sample = host.findSample(point);
        if (sample == null) {
            return null;
        }

        return engine.getTransducerRegistry().findSchool(pingIndex, sample);
    }


}
