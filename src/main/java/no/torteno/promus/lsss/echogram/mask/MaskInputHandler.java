/*
 * Turns pointer and key input over the volume view into a brush that erases samples from masks.
 * Moving the pointer only repositions the brush. A left press or drag casts the brush's rays from
 * the eye into model space, and applyMask then removes each masked sample of the current ping that
 * a ray hits from the active school's mask. The change manager fires only when at least one sample
 * was removed. Entering the view takes keyboard focus, so '+' and '-' can resize the brush.
 */
package no.torteno.promus.lsss.echogram.mask;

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
import no.torteno.promus.core.volume.VolumeViewer;
import no.torteno.promus.lsss.engine.ping.PingProvider;
import no.torteno.promus.lsss.gui.volume.VolumeBrush;
import no.torteno.promus.lsss.model.MaskStore;
import no.torteno.promus.lsss.model.PingKey;
import no.torteno.promus.lsss.growth.School;
import no.torteno.promus.lsss.growth.GrowthContext;
import no.torteno.tools.jogl.volumetric.VolumeDisplayer;
import no.torteno.tools.listening.ChangeManager;
import no.torteno.tools.math.linalg.Vec3;
import no.torteno.tools.range.IntRange;

public final class MaskInputHandler extends KeyAdapter implements MouseListener, MouseMotionListener {
    private final VolumeViewer viewer;
    private final VolumeBrush controller;
    private final GrowthContext session;
    private final PingProvider pingSource;
    /**
     * Notified after each press or drag that actually removed mask samples; outside code
     * subscribes through getChangeManager.
     */
    private final ChangeManager changeManager = new ChangeManager();
    
    public MaskInputHandler(VolumeBrush controller, GrowthContext session, PingProvider pingSour) {
        this.controller = controller;
        this.viewer = controller.getViewer();
        this.session = session;
        this.pingSource = pingSour;
    }
    
    /**
     * Returns false without touching anything when there is no current ping, no active school, no
     * mask for this ping index or no beam grid item. Otherwise it notifies the store even if no
     * sample was hit, and returns whether any sample was removed.
     */
    private static boolean applyMask(RayShooter shooter, GrowthContext session, PingProvider pingSour) {
        Ping ping = pingSour.getCurrentPing();
        if (ping == null)
            return false;
        
        School s = session.getActiveSchool();
        if (s == null)
            return false;
        
        MaskStore store = s.getMaskStore();
        PingBeamMask masks = store.getMasks(new PingKey(ping.getPingIndex()));
        if (masks == null)
            return false;
        BeamGridPingItem tc = (BeamGridPingItem)ping.getPingConfiguration().
                getConfigurationItem(BeamGridPingItem.class);
        if (tc == null)
            return false;
        boolean maskModified = false;
        // applay mask to all channels at this time.
        for (int channel = 1; channel <= tc.getBeamCount(); channel++) {
            // Channels are taken as 1-based, from 1 up to and including the beam count.
            BeamMask beamMask = masks.peekBeamMask(channel);
            // Hits are collected into a separate mask of the same size and removed in one call
            // after this channel's scan.
            BeamMask outCandidate = new BeamMask(beamMask.size());
            PowerData powerData = ping.getPowerData(channel);
            if (powerData == null)
                continue;
            // Mask indices are shifted by the power data offset before lookup; for example, with
            // offset 2 the masked range from 10 up to 14 (end excluded) checks power samples 8 to
            // 11.
            int offset = powerData.getOffset();
            
            if (!beamMask.isEmpty()) {
                for (IntRange r : beamMask.getCompactBeamMask()) {
                    for (int i = r.begin(); i < r.end(); i++) {
                        // Each sample's range is turned into a point of the beam grid for this
                        // channel and tested against the brush rays.
                        if (shooter.hits(
                                tc.vectorAt(powerData.getSampleRange(i-offset), channel))) {
                            outCandidate.add(i);
                            maskModified = true;
                        }
                    }
                }
                beamMask.remove(outCandidate);
            }
        }
        store.notifyChanged();
        return maskModified;
    }
        
    @Override
    public void mouseClicked(MouseEvent e) {
    }

    /**
     * Dragging moves the brush with any button but erases only with the left button; the view is
     * redrawn either way, so the brush outline follows the pointer.
     */
    @Override
    public void mouseDragged(MouseEvent me) {
        controller.setPosition(me.getPoint());
        
        if (SwingUtilities.isLeftMouseButton(me) && selectMaskAtPointer())
            changeManager.notifyListeners();
        
        viewer.redraw();
    }

    /**
     * Only a left press erases; other buttons neither erase nor redraw.
     */
    @Override
    public void mousePressed(MouseEvent me) {
        if (SwingUtilities.isLeftMouseButton(me)) {
            if (selectMaskAtPointer())
                changeManager.notifyListeners();
            
            viewer.redraw();
        }
    }

    /**
     * Returns false without erasing when no school is active or the active school is locked.
     */
    private boolean selectMaskAtPointer() {
        School school = session.getActiveSchool();
        if (school == null)
            return false;
        if (school.getLockState().isLocked())
            return false;
        List<Vec3> lines = controller.getRays();
        VolumeDisplayer vd = viewer.getVolumeDisplayer();        
        // rays in model space, relative to the eye position
        Vec3 start = vd.eyeToModel(Vec3.ZERO);
        List<Vec3> ends = new ArrayList<Vec3>();
        // Ray ends become direction vectors by subtracting the eye's model-space position, so
        // RayShooter gets one origin and one offset per ray.
        for (Vec3 end : lines)
            ends.add(vd.eyeToModel(end).minus(start));
        return applyMask(new RayShooter(start, ends),
                session,
                pingSource);
    }

    @Override
    public void mouseMoved(MouseEvent me) {
        controller.setPosition(me.getPoint());
        viewer.redraw();
    }

    @Override
    public void mouseReleased(MouseEvent me) {
    }

    /**
     * Focus is requested here because keyTyped receives keys only while the view component has
     * focus; on exit the component is made unfocusable again and the brush is hidden.
     */
    @Override
    public void mouseEntered(MouseEvent arg0) {
        controller.getViewer().getComponent().setFocusable(true);
        controller.getViewer().getComponent().requestFocusInWindow();
        controller.show();
        controller.setPosition(arg0.getPoint());
        viewer.redraw();
    }

    @Override
    public void mouseExited(MouseEvent arg0) {
        controller.getViewer().getComponent().setFocusable(false);
        controller.hide();
        viewer.redraw();
    }
    
    /**
     * Each '+' grows the brush by 2 and each '-' shrinks it by 2, followed by a redraw; other
     * characters are ignored.
     */
    @Override
    public void keyTyped(KeyEvent ke) {
        char aChar = Character.toLowerCase(ke.getKeyChar());
        switch (aChar) {
            case '+':
                controller.resize(2);
                viewer.redraw();
                break;
            case '-':
                controller.resize(-2);
                viewer.redraw();
                break;
            default:
                break;
        }
    }    
    
    public ChangeManager getChangeManager() {
        return changeManager;
    }
}
