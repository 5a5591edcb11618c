/*
 * Draws three-pixel red line segments in the beam frame from the processor's values. One runs from
 * the highest school point to world z = 0 and another from the smallest-absolute-y point to world
 * y = 0. A vertical one, drawn only when a bottom exists, runs at the deepest point between the
 * bottom's z and the deepest point's own z.
 */
package no.torteno.promus.lsss.position;

import com.jogamp.opengl.GL2;

import no.torteno.tools.jogl.node.JoglDisplayNode;
import no.torteno.tools.math.linalg.Vec3;

final class ShipDistanceNode extends JoglDisplayNode
{
	final PositionRenderer owner;
	
	ShipDistanceNode( final PositionRenderer owner )
	{
		this.owner = owner;
	}
	
	@Override
	protected void draw( final GL2 gl )
	{
		var config = (DistanceParameters) owner.getConfigurable();
		gl.glLineWidth( 3F );
		gl.glColor4f( 1F, 0F, 0F, 1F );
		gl.glBegin( GL2.GL_LINES );
		{
			Vec3 min = config.getDistanceToSurface();
			Vec3 pt = config.getStartPointDistToSurface();
			gl.glVertex3f( pt.x(), pt.y(), pt.z() );
			gl.glVertex3f( pt.x() + min.x(),
						   pt.y() + min.y(),
						   pt.z() + min.z() );
			var bottom = config.getBottom();
			// GL_LINES pairs consecutive vertices, so the bottom pair is skipped as a whole when
			// process left UNSET_POINT, leaving no vertex at -Float.MAX_VALUE.
			if ( !bottom.equals( DistanceParameters.UNSET_POINT ) ) {
				var deep = config.getDeepestPoint();
				gl.glVertex3f( deep.x(), deep.y(), bottom.z() );
				gl.glVertex3f( deep.x(), deep.y(), deep.z() );
			}
			Vec3 minShip = config.getStartPointVecToShip();
			Vec3 distShip = config.getDistanceToShipVec();
			gl.glVertex3f( minShip.x(), minShip.y(), minShip.z() );
			gl.glVertex3f( minShip.x() + distShip.x(),
						   minShip.y() + distShip.y(),
						   minShip.z() + distShip.z() );
		}
		gl.glEnd();
	}
}
