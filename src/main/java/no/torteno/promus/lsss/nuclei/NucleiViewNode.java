/*
 * A nuclei volume view that shows or hides its inherited group according to the NucleiSettings
 * display toggle whenever the selected node is requested.
 */
package no.torteno.promus.lsss.nuclei;

import no.torteno.promus.lsss.school.aspects.MaskConfigurable;
import no.torteno.promus.lsss.school.aspects.VolumeView;
import no.torteno.tools.jogl.node.JoglNode;

public final class NucleiViewNode extends VolumeView {
    
    public NucleiViewNode(MaskConfigurable processor) {
        super(processor);
    }
    
    @Override
    public JoglNode createSelectedNode() {
        // The cast requires the processor's container to be a NucleiSettings, as it is for a
        // NucleiDetector created by NucleiSettings.
        NucleiSettings module = (NucleiSettings) getConfigurable().getContainer();
        group.setVisible(module.displayNucleiSurface.getBooleanValue());
        return group;
    }
}
