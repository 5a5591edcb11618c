/*
 * Supplies the scene nodes for a DistanceParameters processor. The first is a root holding one
 * ShipDistanceNode whose visibility follows showPositionParameters on each request. The second is
 * a gravity-center group rebuilt on every createNode call. Both groups are fields reused across
 * calls, and the GLU instance serves the child nodes' sphere drawing.
 */
package no.torteno.promus.lsss.position;

import com.jogamp.opengl.glu.GLU;

import no.torteno.promus.lsss.school.aspects.ParameterTable;
import no.torteno.tools.jogl.node.JoglGroupNode;
import no.torteno.tools.jogl.node.JoglNode;

public final class PositionRenderer extends ParameterTable
{
	private final JoglGroupNode rootNode = new JoglGroupNode();
	private final JoglGroupNode gravityCenterNodeGroup = new JoglGroupNode();

	final GLU glu = new GLU();

	public PositionRenderer( final DistanceParameters config )
	{
		super( config );
		rootNode.addChild( new ShipDistanceNode( this ) );
	}

	@Override
	public JoglNode createSelectedNode()
	{
		var settings = (PositionSettings) getConfigurable().getContainer();
		rootNode.setVisible( settings.showPositionParameters.getBooleanValue() );
		return rootNode;
	}

	@Override
	public JoglNode createNode()
	{
		// Clearing first stops repeated calls from stacking several gravity-center nodes in the
		// group.
		gravityCenterNodeGroup.clear();
		
		var settings = (PositionSettings) getConfigurable().getContainer();
		if ( settings.showGravityCenter.getBooleanValue() ) {
			gravityCenterNodeGroup.addChild( new GravityCenterNode( this ) );
		}
		return gravityCenterNodeGroup;
	}
}
