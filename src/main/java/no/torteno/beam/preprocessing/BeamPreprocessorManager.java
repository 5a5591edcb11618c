/*
 * Holds the ordered list of preprocessors, which one is current, and a generation counter that
 * PreprocessedBeams caches compare to decide when to drop their results. The identity step is
 * added in the constructor, so it always gets index 0. Each later add gets the next index, and
 * that index is also its cache slot.
 */
package no.torteno.beam.preprocessing;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import no.torteno.profos.data.Ping;
import no.torteno.tools.parameter.Configurable;
import no.torteno.tools.parameter.Name;

public final class BeamPreprocessorManager extends Configurable {

    private final List<BeamPreprocessor> preprocessors = new ArrayList<>();
    private final BeamPreprocessor identity = new IdentityPreprocessor();
    /**
     * Starts as the identity step, so process works before any setCurrent call.
     */
    private BeamPreprocessor current = identity;

    private int generation;

    public BeamPreprocessorManager() {
        super(new Name("BeamPreprocessorManager"));
        add(identity);
    }

    public void add(BeamPreprocessor p) {
        // Attaching before the insert makes the index equal the old list size, so the first add
        // after construction gets 1. Caches created earlier have no slot for it.
        p.attach(this, preprocessors.size());
        preprocessors.add(p);
    }

    @Override
    public Collection<? extends Configurable> getSubConfigurables() {
        return getPreprocessors();
    }

    public PreprocessedBeams createCache(Ping p) {
        return new PreprocessedBeams(this, p);
    }

    public List<BeamPreprocessor> getPreprocessors() {
        return Collections.unmodifiableList(preprocessors);
    }

    public BeamPreprocessor getCurrent() {
        return current;
    }

    public void setCurrent(BeamPreprocessor current) {
        this.current = current;
    }

    public BeamPreprocessor getIdentity() {
        return identity;
    }

    // Invalidates the results cached by PreprocessedBeams
    public void refresh() {
        generation += 1;
    }

    int getGeneration() {
        return generation;
    }

}
