package no.torteno.prombe.lsss.engine.database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import no.torteno.lsss.database.tables.hibernate.Observation;
import no.torteno.prombe.lsss.engine.database.tables.hibernate.Scatter2D;
import no.torteno.prombe.lsss.engine.database.tables.hibernate.ScatterData2D;
import no.torteno.prombe.lsss.engine.database.tables.hibernate.ScatterObject2D;

/**
 * A set of temporary buffers used during the storing process.
 */
public final class ScatterBuffers {

    /**
     * All the observations active in an upload.
     */
    public final List<Observation> observations = new ArrayList<>();
    /**
     * The observation objects that are stored, keyed by number.
     */
    public final Map<Integer, ScatterObject2D> objectsById = new HashMap<>();
    /**
     * Entries to write to the <code>Scatter2D</code> table.
     */
    public final List<Scatter2D> scatters = new ArrayList<>();
    /**
     * Entries to write to the <code>ScatterData2D</code> table.
     */
    public final List<ScatterData2D> scatterData = new ArrayList<>();
}
