/*
 * While the pointer is over Store, the store preview module is switched on and each overlay module
 * gets a new SurveyIndexer built from the current LSSS state. Leaving the button switches the
 * preview off and clears the overlays.
 */
package no.torteno.promus.lsss.school.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

import no.torteno.promus.lsss.engine.database.footprint.SurveyIndexer;
import no.torteno.promus.lsss.gui.volume.StorePreviewModule;

class StoreButtonListener extends MouseAdapter {
    final StorageModule owner;
    
    StoreButtonListener(StorageModule owner) {
        this.owner = Objects.requireNonNull(owner);
    }
    @Override
    public void mouseEntered(MouseEvent e) {
        StorePreviewModule module = (StorePreviewModule) owner.lsss.getModuleManager().
                getModule(StorePreviewModule.class);
        module.setPreview(true);
        owner.notifyModules(new SurveyIndexer(owner.lsss), null);
    }
    @Override
    public void mouseExited(MouseEvent e) {
        StorePreviewModule module = (StorePreviewModule) owner.lsss.getModuleManager().
                getModule(StorePreviewModule.class);
        module.setPreview(false);
        owner.notifyModules(null, null);
    }
}
