package no.torteno.promus.lsss.school.aspects;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.util.schoolparameters.ListSchoolParameter;
import no.torteno.promus.lsss.morphology.SurfaceMesh;
import no.torteno.promus.lsss.morphology.SurfaceNode;
import no.torteno.promus.display.PingBeamMask;
import no.torteno.tools.concurrent.AsyncHandle;
import no.torteno.tools.jogl.node.JoglGroupNode;
import no.torteno.tools.math.linalg.Vec3;

public class VolumeView extends ParameterTable {

    private Vec3 color = new Vec3(0.9f, 0.8f, 0.0f);

    protected final JoglGroupNode group = new JoglGroupNode();

    public VolumeView(MaskConfigurable configurable) {
        super(configurable);
    }

    /**
     * Affects only meshes built by later calls to updateVolumes.
     */
    public void setColor(Vec3 color) {
        this.color = color;
    }
    /**
     * Rebuilds the group from scratch, one mesh per mask. Entries without a mask are skipped. Each
     * mesh takes the color set at the time of this call.
     */
    public void updateVolumes(ListSchoolParameter<PingMaskParameter> parameter, Ping ping, int resolution) {
        // Clearing first keeps meshes from an earlier call from staying in the group.
        group.clear();

        for (PingMaskParameter c : parameter.getList()) {
            PingBeamMask pr = c.getMask();
            if (pr == null) {
                continue;
            }
            
            SurfaceMesh mesh = VolumeCalculator.buildMesh(pr, ping, resolution, new AsyncHandle());
            var node = new SurfaceNode(mesh);
            node.setDiffuse(color.x(), color.y(), color.z()); 
            group.addChild(node);
        }
    }
}
