package no.torteno.prombe.lsss.engine.export.pings;

import java.util.List;

import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.korona.data.ping.Ping;
import no.torteno.prombe.datagram.SteeringPingItem;
import no.torteno.prombe.lsss.engine.output.BeamMaskSet;
import no.torteno.prombe.lsss.engine.output.School;
import no.torteno.prombe.lsss.engine.export.ParameterGroup;
import no.torteno.prombe.lsss.engine.export.RangeValues;
import no.torteno.tools.parameter.Name;

/**
 * An object that provides {@link ParameterDescriptor}s for a parameter
 * file.
 *
 */
public abstract class ParameterCalculator extends ParameterGroup<RangeValues> {

    /**
     * The package-private constructor limits subclasses to this package.
     */
    ParameterCalculator(Name key) {
        super(key);
    }

    /**
     * Redeclared abstract, so every calculator must list its own descriptors.
     */
    @Override
    public abstract List<ParameterDescriptor> getColumns();

    /**
     * Calculates the values of a single ping in a school.
     *
     * @param school  the current school
     * @param beamMasks the masks of the school in the ping
     * @param set the data containing the ping
     * @param bas angles to interpret the ping
     * @param ping  the current ping
     * @param result the values to write to
     */
    public abstract void calculate(School school, BeamMaskSet beamMasks,
            DataFileSet set, SteeringPingItem bas, Ping ping, RangeValues result);
}
