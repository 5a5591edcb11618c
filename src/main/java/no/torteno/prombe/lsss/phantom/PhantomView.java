/*
 * Builds the right-click menu of the PROMBE phantom echogram view. The menu holds, in order, a
 * configure item, overlay-disable items for the clicked point, a channel menu, zoom items, and a
 * preprocessing item for the ping under the cursor.
 */
package no.torteno.prombe.lsss.phantom;

import java.awt.Point;

import javax.swing.JPopupMenu;

import no.torteno.lsss.modules.echogram.EchogramModuleUtils;
import no.torteno.lsss.util.phantom.echogram.BasePhantomEchogramView;

final class PhantomView extends BasePhantomEchogramView {
    private final PhantomModule module;

    PhantomView(PhantomModule module) {
        super(module);
        this.module = module;
    }

    @Override
    protected JPopupMenu getDefaultPopupMenu(Point p) {
        JPopupMenu m = new JPopupMenu();
        m.add(module.createConfigureMenuItem());
        // The disable items depend on p, so they can refer to what lies at the clicked point.
        addDisableOverlaysItems(p, m);
        m.add(createChannelMenu());
        m.addSeparator();
        EchogramModuleUtils.addZoomItems(m,
                module.getLSSS(),
                module.getZSettings());
        m.addSeparator();

        // Support processing of a non-current ping
        EchogramModuleUtils.addViewPreprocessingMenuItem(m,
                module.getPhantomEchogramSettings().xToAvailablePing(p.getX()),
                module.getEngine().getPreprocessing());
        return m;
    }

}
