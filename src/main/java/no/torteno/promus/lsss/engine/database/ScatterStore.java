/*
 * Groups four mutable collections into one holder: observations, scatter objects keyed by an
 * integer, scatter rows and scatter data rows. The getters return the live collections, not
 * copies, so callers fill and read them in place and every holder of this object sees the same
 * contents.
 */
package no.torteno.promus.lsss.engine.database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import no.torteno.lsss.database.tables.hibernate.Observation;
import no.torteno.promus.lsss.engine.database.tables.hibernate.Scatter3D;
import no.torteno.promus.lsss.engine.database.tables.hibernate.ScatterData3D;
import no.torteno.promus.lsss.engine.database.tables.hibernate.ScatterObject3D;

/**
 * Holds observations and scatter tables.
 */
public final class ScatterStore
{
    private final List<Observation>          observations = new ArrayList<>();
    /**
     * The integer key is chosen by whoever fills the map, and putting an existing key replaces the
     * earlier object.
     */
    private final Map<Integer, ScatterObject3D> scatterObjects = new HashMap<>();
    private final List<Scatter3D>            scatters = new ArrayList<>();
    private final List<ScatterData3D>        scatterData = new ArrayList<>();

    public List<Observation> getObservations()
    {
        return observations;
    }

    public Map<Integer, ScatterObject3D> getScatterObjects()
    {
        return scatterObjects;
    }

    public List<Scatter3D> getScatters()
    {
        return scatters;
    }

    public List<ScatterData3D> getScatterData()
    {
        return scatterData;
    }
}
