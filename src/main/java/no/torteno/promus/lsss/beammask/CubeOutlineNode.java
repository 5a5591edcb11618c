/*
 * Draws every box of a CubeGrid as a one-pixel wireframe in one fixed colour, and asks the grid
 * for its boxes again each frame.
 */
package no.torteno.promus.lsss.beammask;

import com.jogamp.opengl.GL2;

import java.awt.Color;

import no.torteno.tools.Pair;
import no.torteno.tools.jogl.JoglUtils;
import no.torteno.tools.jogl.node.JoglDisplayNode;
import no.torteno.tools.math.linalg.Vec3;

public final class CubeOutlineNode extends JoglDisplayNode {
    
    private final Color color;
    
    private final CubeGrid cubes;
    
    public CubeOutlineNode(Color color, CubeGrid cubeGrid) {
        this.color = color;
        this.cubes = cubeGrid;
    }
    
    @Override
    protected void draw(GL2 gl) {
        float[] compo = color.getColorComponents(null);
        // Saving line and polygon state lets glPopAttrib undo the line mode and width, so later
        // nodes still fill their polygons.
        gl.glPushAttrib(GL2.GL_LINE_BIT | GL2.GL_POLYGON_BIT);
        gl.glColor3f(compo[0], compo[1], compo[2]);
        gl.glPolygonMode(GL2.GL_FRONT_AND_BACK, GL2.GL_LINE);
        gl.glLineWidth(1.0f);
        for (Pair<Vec3,Vec3> cube : cubes.getCubes()) {
            JoglUtils.renderCube(gl, cube.first(), cube.second());
        }
        gl.glPopAttrib();
    }
}
