/*
 * Lets the user erase samples from the selected school's mask with a screen-space cursor in the
 * volume view. Mouse movement moves the RangeCursor, and a left press or left drag turns its
 * corners into a Frustum in model space. Every masked sample of the current ping that falls inside
 * that frustum is removed. Keys '+' and '-' resize the cursor, which receives keys only while the
 * pointer is over the view, since entering grants focus and leaving revokes it. Listeners on the
 * ChangeManager are told only when some sample was actually removed.
 */
package no.torteno.promus.lsss.picking.mask;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.items.channel.PowerData;
import no.torteno.korona.util.masking.BeamMask;
import no.torteno.promus.ping.BeamGridPingItem;
import no.torteno.promus.display.PingBeamMask;
import no.torteno.promus.display.VolumeView;
import no.torteno.promus.lsss.beammask.RangeCursor;
import no.torteno.promus.lsss.criteria.NtDateKey;
import no.torteno.promus.lsss.criteria.SchoolMask;
import no.torteno.promus.lsss.growth.GrowthContext;
import no.torteno.promus.lsss.growth.School;
import no.torteno.promus.lsss.engine.state.PingSource;
import no.torteno.tools.jogl.volumetric.VolumeDisplayer;
import no.torteno.tools.listening.ChangeManager;
import no.torteno.tools.math.linalg.Vec3;
import no.torteno.tools.range.IntRange;

public final class PickingInteraction
extends KeyAdapter implements MouseListener, MouseMotionListener {
    private final VolumeView view;
    private final RangeCursor controller;
    private final GrowthContext session;
    private final PingSource pingSource;
    /**
     * Notified after a press or drag has removed at least one sample; getChanges exposes it to
     * subscribers.
     */
    private final ChangeManager changes = new ChangeManager();

    public PickingInteraction(RangeCursor controller, GrowthContext session, PingSource pingSource) {
        this.controller = controller;
        // The view is taken from the cursor's viewport so both refer to the same component.
        this.view = controller.getViewport();
        this.session = session;
        this.pingSource = pingSource;
    }

    // Takes the masked samples of the current ping that lie inside the frustum out of the mask.
    private static boolean markBeamHits(Frustum frustum, GrowthContext session, PingSource pingSource) {
        Ping ping = pingSource.getCurrentPing();
        if (ping == null) {
            return false;
        }
        School school = session.getSelectedSchool();
        if (school == null) {
            return false;
        }
        SchoolMask mask = school.getPingSet();
        PingBeamMask pingMasks = mask.getMask(new NtDateKey(ping.getPingIndex()));
        if (pingMasks == null) {
            return false;
        }
        BeamGridPingItem sounderGeometry = ping.getPingConfiguration().getConfigurationItem(BeamGridPingItem.class);
        if (sounderGeometry == null) {
            return false;
        }
        boolean change = false;
        // Channels are numbered from 1 to the beam count inclusive.
        for (int channel = 1; channel <= sounderGeometry.getBeamCount(); ++channel) {
            BeamMask excluded = pingMasks.peekBeamMask(channel);
            BeamMask selection = new BeamMask(excluded.size());
            PowerData powerData = ping.getPowerData(channel);
            if (powerData == null) continue;
            // Mask indices are shifted by the power data offset before a sample range is looked
            // up; with offset 100, the end-exclusive mask range [120, 125) reads power samples 20
            // to 24.
            int offset = powerData.getOffset();
            if (excluded.isEmpty()) continue;
            for (IntRange range : excluded.getCompactBeamMask()) {
                for (int s = range.begin(); s < range.end(); ++s) {
                    Vec3 point = sounderGeometry.vectorAt(powerData.getSampleRange(s - offset), channel);
                    if (!frustum.contains(point)) continue;
                    // Hits are gathered in a separate mask and removed from the beam mask only
                    // after all of its ranges are walked.
                    selection.add(s);
                    change = true;
                }
            }
            excluded.remove(selection);
        }
        // Runs once after every channel, even when nothing was removed.
        mask.removeExpired();
        return change;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        // The cursor moves first so the frustum below uses its current corners; only left-button
        // drags edit the mask, but every drag repaints.
        this.controller.updateFromMouse(e.getPoint());
        boolean selectionChanged = SwingUtilities.isLeftMouseButton(e) && this.updateSelection();
        if (selectionChanged) {
            this.changes.notifyListeners();
        }
        this.view.getComponent().repaint();
    }

    @Override
    public void mousePressed(MouseEvent e) {
        // Other buttons neither edit nor repaint on press.
        if (SwingUtilities.isLeftMouseButton(e)) {
            boolean selectionChanged = this.updateSelection();
            if (selectionChanged) {
                this.changes.notifyListeners();
            }
            this.view.getComponent().repaint();
        }
    }

    private boolean updateSelection() {
        Frustum mask;
        School school = this.session.getSelectedSchool();
        if (school == null) {
            return false;
        }
        // Nothing is erased while the school's state manager is empty.
        if (!school.getStateManager().isEmpty()) {
            List<Vec3> points = this.controller.corners();
            VolumeDisplayer displayer = this.view.getDisplayer();
            Vec3 origin = displayer.eyeToModel(Vec3.ZERO);
            ArrayList<Vec3> normalizedRays = new ArrayList<>();
            for (Vec3 p : points) {
                // Each eye-space corner is mapped to model space and offset from the mapped eye
                // position, giving an edge direction from the frustum's apex.
                Vec3 ray = displayer.eyeToModel(p).minus(origin);
                normalizedRays.add(ray);
            }
            mask = new Frustum(origin, normalizedRays);
            return PickingInteraction.markBeamHits(mask, this.session, this.pingSource);
        }
        return false;
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        this.controller.updateFromMouse(e.getPoint());
        this.view.getComponent().repaint();
    }

    @Override
    public void mouseReleased(MouseEvent e) {
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        // Focus is requested on entry so that keyTyped receives the resize keys; the cursor is
        // shown and placed at the pointer.
        this.controller.getViewport().getComponent().setFocusable(true);
        this.controller.getViewport().getComponent().requestFocusInWindow();
        this.controller.show();
        this.controller.updateFromMouse(e.getPoint());
        this.view.getComponent().repaint();
    }

    @Override
    public void mouseExited(MouseEvent e) {
        // Making the component unfocusable gives up keyboard focus, and the cursor is hidden.
        this.controller.getViewport().getComponent().setFocusable(false);
        this.controller.hide();
        this.view.getComponent().repaint();
    }

    @Override
    public void keyTyped(KeyEvent e) {
        // Lower-casing leaves '+' and '-' unchanged; each press changes the cursor size by 2 in
        // either direction.
        switch (Character.toLowerCase(e.getKeyChar())) {
            case '-': {
                this.controller.resize(-2);
                this.view.getComponent().repaint();
                break;
            }
            case '+': {
                this.controller.resize(2);
                this.view.getComponent().repaint();
            }
        }
    }

    public ChangeManager getChanges() {
        return this.changes;
    }
}
