/*
 * Base for steps that turn a ping into a float grid. attach gives each step the slot index its
 * manager and caches use. process runs compute with the manager's identity step as the input
 * stage, so attach must come before process.
 */
package no.torteno.beam.preprocessing;

import no.torteno.profos.data.FloatGrid;
import no.torteno.profos.data.Ping;
import no.torteno.profos.data.PingGrid;
import no.torteno.tools.LateInit;
import no.torteno.tools.parameter.Configurable;
import no.torteno.tools.parameter.Name;

public abstract class BeamPreprocessor extends Configurable {

    private final LateInit<BeamPreprocessorManager> manager = new LateInit<>();
    private int index;

    protected BeamPreprocessor(Name name) {
        super(name);
    }

    void attach(BeamPreprocessorManager m, int index) {
        this.manager.init(m);
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Goes through the grid's owning ping rather than calling m directly, so every request passes
     * through that ping's processWith.
     */
    public static FloatGrid evaluate(PingGrid grid, BeamPreprocessor m) {
        final var ping = grid.getOwner();
        return ping.processWith(m);

    }

    public FloatGrid process(Ping p) {
        return compute(p, manager.get().getIdentity());
    }

    public abstract FloatGrid compute(Ping p, BeamPreprocessor id);

}
