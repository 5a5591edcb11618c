/*
 * While the pointer is over Delete, overlay modules show the stored area found for the closest
 * ping range; leaving the button clears the overlay.
 */
package no.torteno.promus.lsss.school.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

import no.torteno.promus.lsss.engine.database.StoredArea;

class DeleteButtonListener extends MouseAdapter {
    final StorageModule owner;
    
    DeleteButtonListener(StorageModule owner) {
        this.owner = Objects.requireNonNull(owner);
    }
    @Override
    public void mouseEntered(MouseEvent e) {
        // The lookup runs on each entry, so it reflects the footprint as it is at that moment.
        StoredArea overlay = owner.databaseSession.getFootprint().findStoredArea(owner.getClosestPingRange());
        owner.notifyModules(null, overlay);
    }
    
    @Override
    public void mouseExited(MouseEvent e) {
        owner.notifyModules(null, null);
    }
    
}
