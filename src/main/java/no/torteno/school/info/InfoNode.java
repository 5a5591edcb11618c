/*
 * Per-ping aspect that records the ship's state at a ping: position, speed over ground, heading
 * and transducer tilt. Each value is held in its own parameter subclass, which fixes its export
 * name, while unit and format strings are given here. isApplicable refreshes all four values
 * together, and apply simply reuses it.
 */
package no.torteno.school.info;

import java.util.List;

import no.torteno.profos.config.ProfosTransducerParameters;
import no.torteno.profos.data.PingNavigator;
import no.torteno.profos.data.Ping;
import no.torteno.sonar.data.mask.BeamMaskSet;
import no.torteno.aspects.PerPingAspect;
import no.torteno.korona.util.schoolparameters.BaseSchoolParameter;
import no.torteno.korona.util.schoolparameters.FloatSchoolParameter;
import no.torteno.korona.util.schoolparameters.GeographicalPositionSchoolParameter;
import no.torteno.profos.schools.model.School;
import no.torteno.tools.parameter.Name;

final class InfoNode extends PerPingAspect
{
    private static final Name shipPosName = new Name("ShipPos");
    private static final Name shipSpeedName = new Name("ShipSpeed");
    private static final Name shipHeadingName = new Name("ShipHeading");
    private static final Name tiltName = new Name("Tilt");

    /**
     * Field initialisers run right after the super call, so all four parameters exist before the
     * constructor body ends.
     */
    private final GeographicalPositionSchoolParameter shipPosition = new ShipPositionParameter(this, shipPosName);
    /**
     * The format "%.2f" prints two decimals, so a speed of 3.456 is shown as 3.46 m/s.
     */
    private final FloatSchoolParameter shipSpeed = new ShipSpeedParameter(this, shipSpeedName,"m/s","%.2f");
    private final FloatSchoolParameter shipHeading = new ShipHeadingParameter(this, shipHeadingName,"°","%.1f");
    private final FloatSchoolParameter tilt = new TiltParameter(this, tiltName,"°","%.2f");

    InfoNode(InfoSection owner)
    {
        super(owner);
    }

    @Override
    public List<? extends BaseSchoolParameter> getParameters()
    {
        // This order fixes the order in which callers see the parameters: position, speed,
        // heading, tilt.
        return List.of(shipPosition,shipSpeed,shipHeading,tilt);
    }

    @Override
    public void apply(School school, BeamMaskSet filter, PingNavigator map, Ping ping, ProfosTransducerParameters configuration)
    {
        // School, masks and configuration are unused, and the boolean from isApplicable is
        // dropped.
        isApplicable(ping,map);
    }


    @Override
    public boolean isApplicable(Ping ping, PingNavigator map)
    {
        shipPosition.setValue(ping.getPosition().getPosition());
        // Speed over ground is the only value that needs the navigator and the ping id; the others
        // are read directly from the ping.
        shipSpeed.setValue(ping.getPosition().getSpeedOverGround(ping.getId(),map));
        shipHeading.setValue(ping.getPosition().getHeading());
        tilt.setValue(ping.getPositionInfo().getTilt());
        // Every ping qualifies; the call exists for its side effect of updating the four values.
        return true;
    }

}
