/*
 * Draws a black GLU sphere of radius 3, with 20 slices and stacks, at the absolute gravity center;
 * the push and pop keep the translation from affecting later drawing.
 */
package no.torteno.promus.lsss.position;

import com.jogamp.opengl.GL2;

import no.torteno.tools.jogl.node.JoglDisplayNode;

class GravityCenterNode extends JoglDisplayNode
{
	final PositionRenderer owner;
	
	GravityCenterNode( final PositionRenderer owner )
	{
		this.owner = owner;
	}
	
	@Override
	protected void draw( final GL2 gl )
	{
		var config = (DistanceParameters) owner.getConfigurable();
		gl.glColor3f( 0F, 0F, 0F );
		var pos = config.getGravityCenterAbsolute();
		gl.glPushMatrix();
		gl.glTranslatef( pos.x(), pos.y(), pos.z() );
		owner.glu.gluSphere( owner.glu.gluNewQuadric(), 3, 20, 20 );
		gl.glPopMatrix();
	}
}
