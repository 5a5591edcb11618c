/*
 * Overlay layer for the ping outline; its only scene node is one PingShaderNode, built in the
 * constructor and returned by each createNode call.
 */
package no.torteno.prombe.lsss.overlay;

import no.torteno.tools.jogl.node.JoglDisplayNode;
import no.torteno.tools.parameter.Name;

final class PingOutlineNode extends OverlayLayer {

    private final PingShaderNode outlineNode;

    PingOutlineNode(PingViewModule view) {
        super(view, new Name("PingOutline", "Ping outline"));
        outlineNode = new PingShaderNode(this);
    }

    @Override
    JoglDisplayNode createNode() {
        return outlineNode;
    }
}
