/*
 * Mutable holding area for one batch of database rows: observations, the scatter objects keyed by
 * an integer, and scatters with their data. All collections are public, final and start empty.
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

public final class ScatterBuffer {
    
    public final List<Observation> observations = new ArrayList<>();
    
    public final Map<Integer, ScatterObject3D> scatterObjects = new HashMap<>();
    
    public final List<Scatter3D> scatters = new ArrayList<>();
    
    public final List<ScatterData3D> scatterData = new ArrayList<>();
    
}
