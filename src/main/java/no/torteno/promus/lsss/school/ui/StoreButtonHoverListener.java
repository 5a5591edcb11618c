/*
 * Previews a store on hover: entering the Store button turns on highlighting in the ping display
 * module and asks grid-line overlays to highlight a school range provider for the current closest
 * ping range; exiting turns both off.
 */
package no.torteno.promus.lsss.school.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import no.torteno.promus.lsss.beammask.PromusPingDisplayModule;
import no.torteno.promus.lsss.engine.database.schoolstats.SchoolRangeProvider;

class StoreButtonHoverListener extends MouseAdapter {

    final IntervalStoreManager m;

    StoreButtonHoverListener(final IntervalStoreManager m) {
        this.m = m;
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        m.lsss.getModuleManager()
            .getModule(PromusPingDisplayModule.class)
            .setHighlighted(true);
        m.applyHighlight(new SchoolRangeProvider(
            m.lsss,
            m.closestPingRange()
        ), null);
    }

    @Override
    public void mouseExited(MouseEvent evt) {
        m.lsss.getModuleManager()
            .getModule(PromusPingDisplayModule.class)
            .setHighlighted(false);
        m.applyHighlight(null, null);
    }
}
