/*
 * Drives a pair of step buttons that move the school-candidate selection backward or forward
 * through the data source's candidate list. Each click runs selectNeighbor, which picks the
 * neighbour of the current selection, stores it and centres the highlight module's viewer on the
 * candidate's first sample. When something was already selected, it also skips candidates whose
 * first ping is excluded and moves the ping navigator. Both buttons stay disabled while the
 * candidate list is empty, and this is rechecked whenever the list reports a change.
 */
package no.torteno.promus.lsss.school.gui;

import java.util.List;

import javax.swing.JButton;

import no.torteno.korona.data.ping.PingIndex;
import no.torteno.lsss.util.PingExclusion;
import no.torteno.promus.lsss.engine.AnalysisContext;
import no.torteno.promus.lsss.engine.candidate.CandidateSelection;
import no.torteno.promus.lsss.engine.ping.PingDataSource;
import no.torteno.promus.lsss.engine.candidates.SchoolCandidate;
import no.torteno.promus.lsss.view.CandidateHighlightModule;
import no.torteno.tools.math.linalg.Vec3;
import no.torteno.tools.swing.GuiListeners;
import no.torteno.tools.swing.icons.MiscIcons;

final class CandidateNavigator
{
    private final JButton previousButton = MiscIcons.STEP_BACK.on(new JButton());
    private final JButton nextButton = MiscIcons.STEP_FORWARD.on(new JButton());

    CandidateNavigator(AnalysisContext context)
    {
        PingDataSource dataSource = context.getDataSource();
        CandidateHighlightModule module = context.getApi().getModuleManager().getModule(CandidateHighlightModule.class);
        CandidateSelection selection = context.getCandidateSelection();
        // The module and selection are looked up once here and captured by both listeners, while
        // the candidate list itself is reread on every click.
        previousButton.addActionListener(event -> selectNeighbor(context, selection, module, -1));
        previousButton.setToolTipText("Go to previous school candidate");
        nextButton.addActionListener(event -> selectNeighbor(context, selection, module, +1));
        nextButton.setToolTipText("Go to next school candidate");
        updateButtons(dataSource);
        // Change notifications are coalesced and run later, so a burst of list changes triggers
        // one button update; the direct call above sets the initial state.
        dataSource.getCandidateList().changed().addListener(GuiListeners.coalescingLater(() -> updateButtons(dataSource)));
    }

    private void updateButtons(PingDataSource dataSource)
    {
        boolean empty = dataSource.getCandidateList().getAll().isEmpty();
        previousButton.setEnabled(!empty);
        nextButton.setEnabled(!empty);
    }

    private static void selectNeighbor(AnalysisContext context, CandidateSelection selection, CandidateHighlightModule module, int direction)
    {
        List<SchoolCandidate> candidates = context.getDataSource().getCandidateList().getAll();

        if (candidates.isEmpty()) {
            return;
        }

        SchoolCandidate current = selection.getSelected();
        SchoolCandidate next;

        // With nothing selected, Previous jumps to the last candidate and Next to the first, with
        // no exclusion check and no move of the ping navigator.
        if (current == null) {
            if (direction < 0) {
                next = candidates.getLast();
            } else {
                next = candidates.getFirst();
            }
        } else { // find next non-excluded candidate, wrapping around if necessary
            int indexOfCurrent = candidates.indexOf(current);
            next = findCandidate(candidates, indexOfCurrent, direction, context.getPingExclusion());
            // The ping navigator goes to the chosen candidate's earliest ping, the first key of
            // its samples.
            PingIndex pingIndex = next.getSamples().firstKey();
            context.getPingNavigator().goTo(pingIndex);
        }

        selection.setSelected(next);
        PingIndex pingIndex = next.getSamples().firstKey();
        Vec3 focus = next.getSamples().get(pingIndex).getPosition();
        module.getViewer().setFocus(focus);
        module.getViewer().refresh();
    }

    private static SchoolCandidate findCandidate(List<SchoolCandidate> candidates, int indexOfCurrent, int direction, PingExclusion exclusion)
    {
        // One step is taken before any test. The loop then keeps stepping while the candidate's
        // first ping is excluded, and stops on coming full circle to the current index, returning
        // the current candidate. With a single candidate, wrapIndex(0, 0, +1) gives 0 at once, so
        // that candidate is returned.
        int index = wrapIndex(indexOfCurrent, candidates.size() - 1, direction);
        SchoolCandidate result = candidates.get(index);

        for (PingIndex pingIndex = result.getSamples().firstKey();
                exclusion.isExcluded(pingIndex) && (index != indexOfCurrent);
                pingIndex = result.getSamples().firstKey()) {
            index = wrapIndex(index, candidates.size() - 1, direction);
            result = candidates.get(index);
        }
        return result;
    }

    // Steps one position in the given direction, wrapping around at either end
    private static int wrapIndex(int val, int max, int direction)
    {
        int retval = val;

        if (direction < 0) {
            --retval;
        } else {
            ++retval;
        }

        // Example with five candidates (max 4): stepping forward from 4 gives 5, reset to 0;
        // stepping back from 0 gives -1, reset to 4.
        if (retval < 0) {
            retval = max;
        }

        if (retval > max) {
            retval = 0;
        }

        return retval;
    }

    JButton getPreviousButton()
    {
        return previousButton;
    }

    JButton getNextButton()
    {
        return nextButton;
    }
}
