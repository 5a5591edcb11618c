/*
 * Groups the position settings: two switches, both true by default, that PositionRenderer reads to
 * show the position lines and the gravity-center sphere. It also acts as the factory for
 * DistanceParameters processors bound to these settings.
 */
package no.torteno.promus.lsss.position;

import java.util.List;

import no.torteno.promus.lsss.school.aspects.MaskConfigurable;
import no.torteno.promus.lsss.school.aspects.PingProcessor;
import no.torteno.promus.lsss.school.aspects.PingProcessorGroup;
import no.torteno.tools.listening.Listener;
import no.torteno.tools.parameter.BaseParameter;
import no.torteno.tools.parameter.BooleanParameter;
import no.torteno.tools.parameter.Configurable;
import no.torteno.tools.parameter.Name;

public final class PositionSettings extends PingProcessorGroup
{
	public final BooleanParameter showPositionParameters
			= new BooleanParameter( new Name( "ShowPositionPars", "Show position parameters" ),
									true );
	public final BooleanParameter showGravityCenter
			= new BooleanParameter( new Name( "ShowGravityCenter", "Show gravity center" ),
									true );
	
	public PositionSettings()
	{
		super( new Name( "Position" ) );
		
		// Hooks the group's change manager to both switches, so toggling either one is reported
		// through this group.
		Listener.of( getChangeManager() ).addTo( showPositionParameters, showGravityCenter );
	}
	
	@Override
	public List<? extends BaseParameter<?>> getParameters()
	{
		return List.of( showPositionParameters, showGravityCenter );
	}
	
	/**
	 * Returns the same two switches that getParameters lists; what exclusion does with them is
	 * decided by the base group.
	 */
	@Override
	protected List<? extends Configurable> getExcludedConfigurables()
	{
		return List.of( showPositionParameters, showGravityCenter );
	}
	
	/**
	 * Each call builds a new processor; createProcessor delegates here, so both routes yield a
	 * DistanceParameters.
	 */
	public PingProcessor createDistanceParameters()
	{
		return new DistanceParameters( this );
	}

	@Override
	public MaskConfigurable createProcessor()
	{
		return createDistanceParameters();
	}
}
