/*
 * Holds four mutable collections that callers fill and read directly: observations, scatter
 * objects keyed by an Integer, and two lists of scatter rows. Each getter returns the live field
 * rather than a copy, so anything added through a getter is seen by every holder of the same
 * instance.
 */
package no.torteno.prombe.lsss.engine.database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import no.torteno.lsss.database.tables.hibernate.Observation;
import no.torteno.prombe.lsss.engine.database.tables.hibernate.Scatter2D;
import no.torteno.prombe.lsss.engine.database.tables.hibernate.ScatterData2D;
import no.torteno.prombe.lsss.engine.database.tables.hibernate.ScatterObject2D;

public final class ScatterBuffers
{

    private final List<Observation> observations = new ArrayList<>();
    /**
     * HashMap semantics apply: putting an existing key replaces the earlier object, so each key
     * maps to one ScatterObject2D.
     */
    private final Map<Integer, ScatterObject2D> scatterObjects = new HashMap<>();
    private final List<Scatter2D> scatter2Ds = new ArrayList<>();
    private final List<ScatterData2D> scatterData2Ds = new ArrayList<>();

    public List<Observation> getObservations()
    {
        return observations;
    }

    public Map<Integer, ScatterObject2D> getScatterObjects()
    {
        return scatterObjects;
    }

    public List<Scatter2D> getScatter2Ds()
    {
        return scatter2Ds;
    }

    public List<ScatterData2D> getScatterData2Ds()
    {
        return scatterData2Ds;
    }
}
