/*
 * Scene node for a beam sector mask. update hands each ping and its world-from-view matrix to a
 * SectorCollector and a SectorRenderer, and draw renders the collector first, then the renderer's
 * clipped surfaces. init must run before draw so the shaders exist, and the node starts hidden.
 */
package no.torteno.promus.lsss.beammask;

import com.jogamp.opengl.GL2;

import java.util.List;

import no.torteno.korona.data.ping.Ping;
import no.torteno.promus.lsss.phantomconf.GridConf;
import no.torteno.tools.jogl.JoglDisposable;
import no.torteno.tools.jogl.node.JoglDisplayNode;
import no.torteno.tools.math.linalg.Matrix4;

final class BeamMaskNode extends JoglDisplayNode {

    private final GridConf view;
    private final SectorCollector finder = new SectorCollector();
    private final SectorRenderer renderer = new SectorRenderer();

    BeamMaskNode(GridConf view) {
        this.view = view;
        setVisible(false);
    }

    @Override
    public void init(GL2 gl, List<JoglDisposable> resultValues) {
        renderer.initShaders(gl, resultValues);
    }

    @Override
    protected void draw(GL2 gl) {
        finder.render(gl);
        renderer.drawAll(gl);
    }

    void update(Ping ping, Matrix4 worldFromView) {
        finder.collectSectors(ping, worldFromView, view);
        renderer.update(ping, view, worldFromView);
    }
}
