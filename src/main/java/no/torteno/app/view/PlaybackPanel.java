/*
 * Builds the playback window around a MapViewModel: the map view and color bar on top, with a
 * slider and a control bar below. Steps from buttons, keys or the wheel call selectSample on the
 * model directly. Playing hands a PingDispatcher to a serial executor, and stop resets that task.
 * The current PlaybackMode decides the button icons. Each new navigator from the model stops
 * playback and sizes the slider to the ping count.
 */
package no.torteno.app.view;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JToggleButton;
import javax.swing.SpinnerListModel;

import no.torteno.profos.data.SonarFile;
import no.torteno.profos.data.Direction;
import no.torteno.vertical.nodes.VerticalChartNode;
import no.torteno.app.view.display.viewer.ViewerSettings;
import no.torteno.korona.color.Colormap;
import no.torteno.korona.viewer.SvColorPanel;
import no.torteno.tools.concurrent.Exec;
import no.torteno.tools.concurrent.SerialExecutor;
import no.torteno.tools.swing.FocusableComponentMouseListener;
import no.torteno.tools.swing.GuiListeners;
import no.torteno.tools.swing.GuiUtils;
import no.torteno.tools.swing.MouseAndKeyAdapter;
import no.torteno.tools.swing.icons.MiscIcons;

import org.jspecify.annotations.Nullable;

public final class PlaybackPanel {

    private final MapViewModel model;
    private final JPanel panel = new JPanel(new BorderLayout());
    private final SvColorPanel colorPanel;
    private final ViewerSettings settings;
    private final VerticalChartNode inspector;

    private final SliderPanel slider;

    /**
     * Stays STOP unless playback was started. setMode keeps the button icons in step with it.
     */
    private PlaybackMode mode = PlaybackMode.STOP;

    /**
     * The dispatcher last started, kept so that stop can reset it. It is null after stop.
     */
    private @Nullable PingDispatcher task;
    private final Executor executor = new SerialExecutor(Exec.CACHED_THREAD_POOL);
    private final JToggleButton fixToggle = new JToggleButton("Fix");
    private final JToggleButton bowUpToggle = new JToggleButton("Bow up");
    private final JButton playBackwardButton = MiscIcons.PLAY_BACKWARD.on(new JButton());
    private final JButton playForwardButton = MiscIcons.PLAY.on(new JButton());

    /**
     * The list mixes Float and Integer values, so getSpeed reads any element through Number.
     */
    private final JSpinner speedSpinner = new JSpinner(new SpinnerListModel(new Number[]{0.01f, 0.02f, 0.03f, 0.06f, 0.12f, 0.25f, 0.33f, 0.5f, 0.67f, 1, 1.5f, 2, 3, 4, 6, 10, 20, 50, 100, 200, 500, 999}));

    private final JButton stepBackButton = MiscIcons.STEP_BACK.on(new JButton());
    private final JButton stepForwardButton = MiscIcons.STEP_FORWARD.on(new JButton());

    public PlaybackPanel(MapViewModel model) {
        this.model = model;
        colorPanel = new SvColorPanel(model.getColorConverters());
        settings = model.getSettingsPanel();
        inspector = model.getInspectorPanel();

        slider = new SliderPanel(this);

        fixToggle.setToolTipText("Geographical fix mode");
        GuiUtils.connect(fixToggle, settings.fixEnabled);

        bowUpToggle.setToolTipText("<html>Bow up if selected<br>North up if not selected");
        GuiUtils.connect(bowUpToggle, settings.bowUpEnabled);

        // SpinnerListModel accepts only an element of its list. The boxed Integer 10 equals the
        // list's 10, so the call is accepted.
        speedSpinner.setValue(10);
        speedSpinner.setPreferredSize(new Dimension(42, 24));
        speedSpinner.setToolTipText("Play speed");

        playBackwardButton.setToolTipText("Play backward");
        playBackwardButton.addActionListener(e -> onPlayRequest(PlaybackMode.PLAY_BACKWARD));

        playForwardButton.setToolTipText("Play forward");
        playForwardButton.addActionListener(e -> onPlayRequest(PlaybackMode.PLAY_FORWARD));

        stepBackButton.setToolTipText("Step backward");
        stepBackButton.addActionListener(e -> step(Direction.BACKWARD));

        stepForwardButton.setToolTipText("Step forward");
        stepForwardButton.addActionListener(e -> step(Direction.FORWARD));

        // The controls stay disabled until onDataChanged sees a sequence with pings.
        setControlsEnabled(false);

        {
            // SH80 and jet go ahead of the colormaps the panel already offers.
            List<Colormap> list = new ArrayList<>();
            list.add(MapViewModel.SH80_COLORMAP);
            list.add(MapViewModel.JET_COLORMAP);
            list.addAll(colorPanel.getColormaps());
            colorPanel.setColormaps(list);
        }

        // Register input controller
        attachInputAdapter(settings.getComponent(), new PlaybackInputAdapter(this, settings));
        attachInputAdapter(inspector.getComponent(), new PlotInputHandler(this, inspector));

        panel.add(buildMapPanel());
        panel.add(buildBottomPanel(), BorderLayout.SOUTH);

        // Runs, through GuiListeners.later, for each navigator that setMapData publishes.
        model.getModelChanges().addListener(GuiListeners.later(this::onDataChanged));
    }

    public JComponent getComponent() {
        return panel;
    }

    public MapViewModel getModel() {
        return model;
    }

    public ViewerSettings getSettings() {
        return settings;
    }

    public VerticalChartNode getInspector() {
        return inspector;
    }

    float getSpeed() {
        return ((Number) speedSpinner.getValue()).floatValue();
    }

    private void setControlsEnabled(boolean enable) {
        playBackwardButton.setEnabled(enable);
        playForwardButton.setEnabled(enable);
        speedSpinner.setEnabled(enable);

        stepBackButton.setEnabled(enable);
        stepForwardButton.setEnabled(enable);

        slider.getSlider().setEnabled(enable);
    }

    /**
     * Registers the adapter for key and wheel events. Swing delivers key events only to the
     * component that has keyboard focus.
     */
    private static void attachInputAdapter(JComponent component, MouseAndKeyAdapter adapter) {
        component.addKeyListener(adapter);
        component.addMouseWheelListener(adapter);
        component.addMouseListener(new FocusableComponentMouseListener(component));
        GuiUtils.disableFocusTraversalKeys(component);
    }

    private JPanel buildMapPanel() {
        JPanel panel = new JPanel(new BorderLayout());
        {
            // Left side
            panel.add(settings.getComponent());
            // Top side
            panel.add(colorPanel.getComponent(), BorderLayout.NORTH);
        }

        return panel;
    }

    private JPanel buildBottomPanel() {
        JPanel panel = new JPanel(new BorderLayout());

        {
            panel.setBorder(BorderFactory.createEtchedBorder());
            panel.add(slider.getPanel());
            panel.add(buildControlBar(), BorderLayout.SOUTH);
        }

        return panel;
    }

    private JPanel buildControlBar() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER));

        {
            panel.add(fixToggle);
            panel.add(bowUpToggle);
            panel.add(playBackwardButton);
            panel.add(playForwardButton);
            panel.add(speedSpinner);
            panel.add(stepBackButton);
            panel.add(stepForwardButton);
        }

        return panel;
    }

    private void onDataChanged() {
        // Any playback over the old data is stopped first.
        stop();

        boolean isAny = !model.getMapData().getPings().isEmpty();
        setControlsEnabled(isAny);

        if (isAny) {
            // Slider positions are ping indices, so 50 pings give 0 to 49. With no pings the old
            // maximum stays, but the slider is disabled.
            slider.getSlider().setMaximum(model.getMapData().getPings().size() - 1);
        }
    }

    private void runTask(PingDispatcher task) {
        this.task = task;
        executor.execute(task);
    }

    /**
     * Starts playback from the neighbor of the selection. At either end of the sequence, or with
     * nothing selected, it wraps to the first ping going forward or the last going backward. For
     * example, going forward from the last ping restarts at index 0.
     */
    private @Nullable SonarFile findNextItem(Direction direction) {
        SonarFile item = findNextSample(direction);

        if (item != null) {
            return item;

        } else {
            List<SonarFile> items = model.getMapData().getPings();

            if (items.isEmpty()) {
                return null;
            } else {
                return items.get(direction == Direction.FORWARD ? 0 : items.size() - 1);
            }
        }
    }

    private void setMode(PlaybackMode newValue) {
        // A repeated mode returns early and skips the icon update.
        if (mode == newValue) {
            return;
        }

        mode = newValue;
        updateButtonIcons();
    }

    private void updateButtonIcons() {
        // Both buttons are reset first, then only the active one shows pause.
        MiscIcons.PLAY_BACKWARD.on(playBackwardButton);
        MiscIcons.PLAY.on(playForwardButton);

        if (isPlaying()) {
            JButton button = mode == PlaybackMode.PLAY_FORWARD ? playForwardButton : playBackwardButton;
            MiscIcons.PAUSE.on(button);
        }
    }

    private boolean isPlaying() {
        return mode != PlaybackMode.STOP;
    }

    /**
     * Makes each play control a toggle: asking for the current mode stops playback, and asking for
     * the other direction switches to it.
     */
    void onPlayRequest(PlaybackMode newMode) {
        if (mode == newMode) { // Same mode -> stop
            stop();
        } else {
            startPlayback(newMode);
        }
    }

    private void startPlayback(PlaybackMode newMode) {
        // Stopping first resets any running dispatcher before a new one is created.
        stop();
        setMode(newMode);

        SonarFile ping = findNextItem(newMode.getDirection());

        // With no pings, no dispatcher is started.
        if (ping != null) {
            runTask(new PingDispatcher(this, newMode.getDirection(), ping));
        }
    }

    /** Repaints the views. */
    public void refresh() {
        settings.refresh();
        inspector.refresh();
    }

    public void stop() {
        // Setting STOP restores both play icons. The task is then reset and dropped, so a later
        // stop has no task to reset.
        setMode(PlaybackMode.STOP);

        if (task != null) {
            task.reset();
            task = null;
        }
    }

    void stepBy(int step) {
        Direction direction = step > 0 ? Direction.FORWARD : Direction.BACKWARD;

        // The counter moves by the direction's value until it equals step. With a step of 0 the
        // loop never runs.
        for (int i = 0; i != step; i += direction.getValue()) {
            step(direction);
        }
    }

    void step(Direction direction) {
        // Without a selection there is nothing to step from, so playback is not stopped either.
        if (model.getSelectedSample() == null) {
            return;
        }

        // A manual step always ends playback first.
        stop();
        SonarFile ping = findNextSample(direction);

        if (ping != null) {
            model.selectSample(ping);
        }
    }

    private @Nullable SonarFile findNextSample(Direction direction) {
        SonarFile selected = model.getSelectedSample();

        if (selected == null) {
            return null;
        }

        SonarFile ping = model.getMapData().getNeighbor(selected, direction);

        // A null neighbor marks an end of the sequence, which findNextItem turns into a wrap.
        if (ping == null) {
            return null;
        } else if (ping == model.getPreviousSample()) {
            SonarFile nextPing = model.getMapData().getNeighbor(ping, direction);

            if (nextPing != null) {
                ping = nextPing;
            }
        }

        return ping;
    }
}
