/*
 * Overlay layer that owns one BlindZoneNode and, while enabled, requests a repaint whenever the
 * blind-zone value in the transfer configuration changes; the node reads that value itself when it
 * draws.
 */
package no.torteno.prombe.lsss.overlay;

import no.torteno.tools.jogl.node.JoglDisplayNode;
import no.torteno.tools.listening.ListenerRegistry;
import no.torteno.tools.parameter.Name;

/** Shows the blind range of the transducer. */
final class BlindZoneLayer extends OverlayLayer {

    private final BlindZoneNode node;

    BlindZoneLayer(PingViewModule context) {
        super(context, new Name("BlindZone", "Blind zone"));
        this.node = new BlindZoneNode(this);
    }

    @Override
    JoglDisplayNode createNode() {
        // The same node instance is returned on every call, because OverlayLayer.updateVisibility
        // calls createNode to set its visibility.
        return this.node;
    }

    @Override
    protected void onEnable(ListenerRegistry registry) {
        registry.add(this.getContext().getEngine().getTransferConfig().blindZone, this::requestRepaint);
    }
}
