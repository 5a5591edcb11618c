/*
 * Previews what Delete would remove: on hover it highlights the stored range entry for the current
 * closest ping range in grid-line overlays, and clears both highlights on exit.
 */
package no.torteno.promus.lsss.school.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class DeleteButtonHoverListener extends MouseAdapter {

    final IntervalStoreManager m;

    DeleteButtonHoverListener(final IntervalStoreManager m) {
        this.m = m;
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        m.applyHighlight(null, m.databaseStore.getRangeEntry(
            m.closestPingRange()));
    }

    @Override
    public void mouseExited(MouseEvent evt) {
        m.applyHighlight(null, null);
    }
}
