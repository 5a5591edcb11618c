/*
 * Returns the ping's unprocessed grid unchanged and ignores id; the manager passes it to other
 * steps as their input stage.
 */
package no.torteno.beam.preprocessing;

import no.torteno.profos.data.FloatGrid;
import no.torteno.profos.data.Ping;
import no.torteno.tools.parameter.Name;

public final class IdentityPreprocessor extends BeamPreprocessor {

    public IdentityPreprocessor() {
        super(new Name("Identity", "Do nothing"));
    }

    @Override
    public FloatGrid compute(Ping p, BeamPreprocessor id) {
        return p.getGrid().getGrid();
    }

}
