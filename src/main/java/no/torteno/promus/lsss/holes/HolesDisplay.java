/*
 * Volume view that renders detected hole masks. When its node is created, visibility follows the
 * owning HolesConfiguration's displayHoleSurface setting.
 */
package no.torteno.promus.lsss.holes;

import no.torteno.promus.lsss.school.aspects.MaskConfigurable;
import no.torteno.promus.lsss.school.aspects.VolumeView;
import no.torteno.tools.jogl.node.JoglNode;

public final class HolesDisplay extends VolumeView {

    public HolesDisplay(MaskConfigurable aParent) {
        super(aParent);
    }

    @Override
    public JoglNode createNode() {
        // The configurable's container must be a HolesConfiguration, or this cast throws.
        final HolesConfiguration container = (HolesConfiguration) this.getConfigurable().getContainer();
        group.setVisible(container.displayHoleSurface.getBooleanValue());
        return group;
    }

}
