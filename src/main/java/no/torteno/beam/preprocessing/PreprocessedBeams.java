/*
 * Per-ping cache of preprocessed grids with one slot per preprocessor index. Each grid is computed
 * on first request, and all slots are cleared when the manager's generation changes.
 */
package no.torteno.beam.preprocessing;

import java.util.Arrays;

import no.torteno.profos.data.FloatGrid;
import no.torteno.profos.data.Ping;

import org.jspecify.annotations.Nullable;

public final class PreprocessedBeams {

    private final BeamPreprocessorManager manager;
    private final Ping input;
    private final @Nullable FloatGrid[] cache;
    private int generation;

    PreprocessedBeams(BeamPreprocessorManager m, Ping p) {
        this.manager = m;
        this.input = p;
        // Sized at creation, so only preprocessors added to the manager before createCache have a
        // slot.
        this.cache = new FloatGrid[m.getPreprocessors().size()];
    }

    public FloatGrid process() {
        return processWith(manager.getCurrent());

    }

    public FloatGrid processWith(BeamPreprocessor pp) {
        // Cached results are dropped whenever the manager's generation has changed
        if (generation != manager.getGeneration()) {
            Arrays.fill(cache, null);
            generation = manager.getGeneration();
        }
        // For example, the identity result is stored in slot 0 and returned without recomputation
        // until refresh is called.
        var res = cache[pp.getIndex()];
        if (res == null) {
            res = pp.process(input);
            cache[pp.getIndex()] = res;
        }
        return res;
    }

}
