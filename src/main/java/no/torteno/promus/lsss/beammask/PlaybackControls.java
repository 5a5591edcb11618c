/*
 * Builds the Swing playback bar for the ping display module: single-ping steps, jumps past the
 * selected schools, play buttons in both directions at two quality levels, a speed spinner and a
 * range-mode combo. Step and jump buttons move module.cursor directly. Playback runs on a Swing
 * Timer whose listener is PlaybackTimer, which advances the cursor on each tick. The spinner and
 * combo write into module parameters, while syncSpeed and syncRange push parameter values back
 * into the widgets. updateControls sets the label and enabled states from the current ping.
 */
package no.torteno.promus.lsss.beammask;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JToggleButton;
import javax.swing.SpinnerListModel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.PingRange;
import no.torteno.tools.swing.ComboBoxListModel;
import no.torteno.tools.swing.GuiUtils;
import no.torteno.tools.swing.icons.MiscIcons;
import no.torteno.tools.swing.svg.SvgIcon;

import org.jspecify.annotations.Nullable;

import no.torteno.promus.lsss.growth.School;

final class PlaybackControls {

    private final JLabel pingLabel = new JLabel();
    private final JButton prevButton = MiscIcons.NARROW_LEFT.on(new JButton());
    private final JButton nextButton = MiscIcons.NARROW_RIGHT.on(new JButton());
    private final JButton lastInSchoolButton = MiscIcons.NARROW_RIGHT_RIGHT.on(new JButton());
    private final JButton firstInSchoolButton = MiscIcons.NARROW_LEFT_LEFT.on(new JButton());
    private final JToggleButton stopButton = new JToggleButton();
    private final JToggleButton playBackwardGoodButton = MiscIcons.PLAY_BACKWARD.on(new JToggleButton());
    private final JToggleButton playBackwardFastButton = SvgIcon.of(
            "no/torteno/promus/lsss/resources/images/icons/PlayBackwardGreen.svg").on(new JToggleButton());
    final JToggleButton playGoodButton = MiscIcons.PLAY.on(new JToggleButton());
    final JToggleButton playFastButton = SvgIcon.of(
            "no/torteno/promus/lsss/resources/images/icons/PlayGreen.svg").on(new JToggleButton());
    private final JSpinner speedSpinner = new JSpinner(new SpinnerListModel(PromusPingDisplayModule.SPEEDS));
    private final JComboBox<RangeMode> rangeCombo = new JComboBox<>();
    /**
     * ticker must be declared before timer because the Timer is built from it. It runs while
     * module is still unassigned, so PlaybackTimer's constructor may only store this reference.
     * The timer's delay starts at 0 and is set later by PlaybackTimer.
     */
    final PlaybackTimer ticker = new PlaybackTimer(this);
    final Timer timer = new Timer(0, ticker);
    private final ComboBoxListModel<RangeMode> rangeModel;
    final PromusPingDisplayModule module;

    PlaybackControls(PromusPingDisplayModule module) {
        this.module = module;
        Insets noPad = new Insets(0, 0, 0, 0);

        prevButton.setMargin(noPad);
        prevButton.addActionListener(stepListener(-1));
        prevButton.setToolTipText("Go to previous ping");
        nextButton.setMargin(noPad);
        nextButton.addActionListener(stepListener(1));
        nextButton.setToolTipText("Go to next ping");
        lastInSchoolButton.setMargin(noPad);
        lastInSchoolButton.addActionListener(skipListener(true));
        lastInSchoolButton.setToolTipText("Go to last ping of selected schools");
        firstInSchoolButton.setMargin(noPad);
        firstInSchoolButton.addActionListener(skipListener(false));
        firstInSchoolButton.setToolTipText("Go to first ping of selected schools");
        // Each wheel notch steps the cursor by one ping, in the direction of the wheel's sign.
        pingLabel.addMouseWheelListener(ev -> module.cursor.step(ev.getWheelRotation()));

        // The two quality levels each share one listener: the fast forward/backward pair uses the
        // one built with true, the good pair the one built with false.
        var goodListener = new ReportConfig(this, false);
        var fastListener = new ReportConfig(this, true);

        playBackwardFastButton.setMargin(noPad);
        playBackwardFastButton.addActionListener(fastListener);
        playBackwardFastButton.setToolTipText("Play pings in reverse with reduced quality (fast)");
        playBackwardGoodButton.setMargin(noPad);
        playBackwardGoodButton.addActionListener(goodListener);
        playBackwardGoodButton.setToolTipText("Play pings in reverse with good quality (slow)");
        playGoodButton.setMargin(noPad);
        playGoodButton.addActionListener(goodListener);
        playGoodButton.setToolTipText("Play pings with good quality (slow)");
        playFastButton.setMargin(noPad);
        playFastButton.addActionListener(fastListener);
        playFastButton.setToolTipText("Play pings with reduced quality (fast)");
        // The group makes the five toggles mutually exclusive. stopButton is never added to the
        // panel; it exists so that selecting it in stopPlayback clears whichever play button was
        // on.
        GuiUtils.createButtonGroup(new AbstractButton[]{stopButton,
                playBackwardFastButton, playBackwardGoodButton,
                playGoodButton, playFastButton});

        // The model starts on the parameter's current value and offers only its allowed values.
        rangeModel = new ComboBoxListModel<>(module.rangeMode.getValue(), module.rangeMode.getAllowedValues());
        rangeCombo.setModel(rangeModel);
        rangeCombo.addActionListener(ev -> {
            RangeMode which = (RangeMode) rangeCombo.getSelectedItem();
            // If nothing is selected, the parameter is left unchanged.
            if (which == null) {
                return;
            }
            module.rangeMode.setValue(which);
        });
        rangeCombo.setToolTipText("The range for the playback of pings");

        // This runs before the change listener is added, so loading the initial value does not
        // write module.speed back. refreshDelay does nothing here because the timer is not running
        // yet.
        syncSpeed();
        speedSpinner.setToolTipText("Realtime to animation speed");
        speedSpinner.setPreferredSize(new Dimension(42, 24));
        speedSpinner.addChangeListener(ch -> {
            module.speed.setValue((Number) speedSpinner.getValue());
            // The delay is recomputed right away so a running playback switches to the new speed
            // without waiting for the next tick.
            ticker.refreshDelay();
        });
    }

    final JComponent createPanel() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
        panel.add(playBackwardFastButton);
        panel.add(playBackwardGoodButton);
        panel.add(firstInSchoolButton);
        panel.add(prevButton);
        panel.add(pingLabel);
        panel.add(nextButton);
        panel.add(lastInSchoolButton);
        panel.add(playGoodButton);
        panel.add(playFastButton);
        panel.add(speedSpinner);
        panel.add(rangeCombo);
        return panel;
    }

    final void syncSpeed() {
        speedSpinner.setValue(module.speed.getValue());
        ticker.refreshDelay();
    }

    final void syncRange() {
        rangeModel.setSelectedItem(module.rangeMode.getValue());
    }

    void updateControls(@Nullable Ping evt) {
        // The widget changes are queued on the Swing event thread, so this method can be called
        // from any thread.
        SwingUtilities.invokeLater(() -> {
            pingLabel.setEnabled(evt != null);
            if (evt == null) {
                pingLabel.setText("No ping");
                prevButton.setEnabled(false);
                nextButton.setEnabled(false);
                playBackwardGoodButton.setEnabled(false);
                playGoodButton.setEnabled(false);
                playBackwardFastButton.setEnabled(false);
                playFastButton.setEnabled(false);
            } else {
                long num = evt.getPingNumber();
                pingLabel.setText("Ping " + num);
                PingRange all = module.pingData.getDataFileSet().getTotalRange();
                prevButton.setEnabled(!all.isEmpty() && num > all.begin().getPingNumber());
                // end() is treated as one past the last ping, both here and in PlaybackTimer. For
                // a total range 100–200, ping 199 disables Next and ping 100 disables Previous.
                nextButton.setEnabled(!all.isEmpty() && num < all.end().getPingNumber() - 1);
                // Play buttons depend on the module's active range (set by the range mode), not on
                // the whole data set, while step buttons use the whole set.
                boolean provideControls = !module.getPingRange().isEmpty();
                playBackwardGoodButton.setEnabled(provideControls);
                playGoodButton.setEnabled(provideControls);
                playBackwardFastButton.setEnabled(provideControls);
                playFastButton.setEnabled(provideControls);
                boolean schoolsExist = !module.schools.getSchools().isEmpty();
                lastInSchoolButton.setEnabled(schoolsExist);
                firstInSchoolButton.setEnabled(schoolsExist);
            }
        });
    }

    final void stopPlayback() {
        // Follow control is switched off and reset along with the timer. Selecting the hidden stop
        // toggle deselects the play button through the shared group.
        module.followControl.setEnabled(false);
        module.followControl.reset();
        timer.stop();
        stopButton.setSelected(true);
    }

    private ActionListener stepListener(int delta) {
        return ev -> module.cursor.step(delta);
    }

    // Jumps just past the end (or before the start) of the selected schools, including their ping margin
    private ActionListener skipListener(boolean demanding) {
        // With demanding true, the target is the latest school end plus margin plus one. With
        // false, it is the earliest begin minus margin minus one. For a school covering 100–150
        // with margin 5, the targets are 156 and 94. The cursor moves by the difference from the
        // current ping, which can be backwards if the cursor already lies past the target.
        return ev -> {
            PingIndex from = module.cursor.getCurrentIndex();
            if (module.schools.getSchools().isEmpty() || from == null) {
                return;
            }
            // 0 and Long.MAX_VALUE are the starting values for the max and min folds.
            long target = demanding ? 0 : Long.MAX_VALUE;
            for (School s : module.schools.getSchools()) {
                target = demanding
                        ? Math.max(target, s.getPingRange().end().getPingNumber() + s.getConfig().getPingMargin() + 1)
                        : Math.min(target, s.getPingRange().begin().getPingNumber() - s.getConfig().getPingMargin() - 1);
            }
            module.cursor.step(target - from.getPingNumber());
        };
    }
}
