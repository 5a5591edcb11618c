/*
 * Common base for the vertical chart's layers, handing the owning chart and name to ViewLayer.
 */
package no.torteno.vertical.nodes;

import no.torteno.overlay.ViewLayer;
import no.torteno.tools.parameter.Name;

public abstract class AbstractVerticalNode extends ViewLayer {

    protected AbstractVerticalNode(VerticalChartNode root, final Name name) {
        super(root, name);
    }
}
