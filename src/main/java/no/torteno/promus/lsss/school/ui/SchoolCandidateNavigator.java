/*
 * Provides back and forward buttons that step through school candidates from the echogram's
 * candidate source. A step picks the neighbouring candidate in list order, wrapping at both ends
 * and skipping candidates whose first ping is excluded, records it as the map state's selected
 * candidate, scrolls the echogram to its first ping and centres the map view on that ping's
 * position. The buttons are enabled only while the candidate list is non-empty, refreshed each
 * time the candidate source reports a change.
 */
package no.torteno.promus.lsss.school.ui;

import java.util.List;

import javax.swing.JButton;

import no.torteno.korona.data.ping.PingIndex;
import no.torteno.lsss.util.PingExclusion;
import no.torteno.promus.lsss.echoview.EchogramContext;
import no.torteno.promus.lsss.engine.EngineContext;
import no.torteno.promus.lsss.engine.state.GeometrySettings;
import no.torteno.promus.lsss.engine.state.MapState;
import no.torteno.promus.lsss.engine.candidates.SchoolCandidate;
import no.torteno.tools.math.linalg.Vec3;
import no.torteno.tools.swing.GuiListeners;
import no.torteno.tools.swing.icons.MiscIcons;

/**
 * Buttons for navigating between school candidates.
 */
final class SchoolCandidateNavigator {

    private final JButton backButton = MiscIcons.STEP_BACK.on(
            new JButton());
    private final JButton forwardButton = MiscIcons.STEP_FORWARD.on(
            new JButton());

    SchoolCandidateNavigator(final EngineContext engine) {
        final GeometrySettings es = engine.getEchogramState();
        final EchogramContext ext = engine.getLsss().getModuleManager()
                .getModule(EchogramContext.class);
        final MapState handle = engine.getMapState();

        backButton.addActionListener(e -> navigate(engine, handle, ext, -1));
        backButton.setToolTipText("Go to previous school candidate");

        forwardButton.addActionListener(e -> navigate(engine, handle, ext, 1));
        forwardButton.setToolTipText("Go to next school candidate");

        // Sets the initial state before any change event arrives.
        updateEnabled(es);
        es.getCandidateSource().getChangeManager().addListener(
                GuiListeners.coalescingLater(() -> updateEnabled(es)));
    }

    private void updateEnabled(GeometrySettings es) {
        final boolean empty = es.getCandidateSource().getCandidates().isEmpty();
        backButton.setEnabled(!empty);
        forwardButton.setEnabled(!empty);
    }

    /**
     * Moves the echogram and map to the candidate one step in
     * {@code direction} from the current candidate, skipping excluded pings.
     * Without a current candidate, the first or last candidate is selected.
     *
     * @param engine handle to provide echogram range and candidate source
     * @param handle handle to hold map state
     * @param ext module showing the map
     * @param direction negative for the previous candidate, otherwise the next
     */
    private static void navigate(final EngineContext engine, final MapState handle,
            final EchogramContext ext,
            final int direction) {
        List<SchoolCandidate> candidates = engine.getEchogramState().getCandidateSource().getCandidates();
        // Guards against a click arriving after the list has become empty but before the buttons
        // were disabled.
        if (candidates.isEmpty()) {
            return;
        }

        final SchoolCandidate next;
        final SchoolCandidate current = handle.getSelectedCandidate();
        if (current == null) {
            if (direction < 0) {
                next = candidates.getLast();
            } else {
                next = candidates.getFirst();
            }
        } else {
            // If the selected candidate is no longer in the list, indexOf returns -1: stepping
            // forward then wraps to index 0 and stepping back goes to -2, which wrapIndex turns
            // into the last index.
            int idx = candidates.indexOf(current);
            next = findNextCandidate(candidates, idx, direction,
                    engine.getPingExclusion());
        }
        handle.setSelectedCandidate(next);

        // Adjust echogram range
        final PingIndex point = next.getPings().firstKey();
        engine.getEchogramInfo().scrollTo(point);

        // Make map find the correct point
        final Vec3 world = next.getPings().get(point).getPosition();
        ext.getMapView().centerOn(world);
        ext.getMapView().refresh();

    }

    /**
     * Steps once, then keeps stepping while the candidate's first ping is excluded, taking at most
     * as many steps as there are candidates. If every candidate is excluded the result is the last
     * one visited; for example with three candidates, current index 2 and direction +1, it visits
     * 0, 1 and 2 and returns the candidate at 2.
     */
    private static SchoolCandidate findNextCandidate(final List<SchoolCandidate> candidates,
            final int currentIdx, final int direction,
            final PingExclusion exclusion) {
        int idx = wrapIndex(currentIdx, candidates.size() - 1, direction);
        SchoolCandidate next = candidates.get(idx);
        PingIndex point = next.getPings().firstKey();
        int steps = 1;
        while (exclusion.isExcluded(point) && steps < candidates.size()) {
            steps++;
            idx = wrapIndex(idx, candidates.size() - 1, direction);
            next = candidates.get(idx);
            point = next.getPings().firstKey();
        }
        return next;
    }

    /**
     * Moves one step and wraps around the range 0 to max; any direction that is not negative
     * counts as forward. For example with max 4, index 0 stepping back becomes 4, and index 4
     * stepping forward becomes 0.
     */
    private static int wrapIndex(final int index, final int max,
            final int direction) {
        int idx = index;
        if (direction < 0) {
            idx--;
        } else {
            idx++;
        }

        if (idx < 0) {
            idx = max;
        }
        if (idx > max) {
            idx = 0;
        }
        return idx;
    }

    JButton getBackButton() {
        return backButton;
    }

    JButton getForwardButton() {
        return forwardButton;
    }
}
