/*
 * Holds the rows produced in one build, grouped by table: observations in a HashSet and the other
 * five kinds in ArrayLists. The accessors return the live collections, so callers fill the batch
 * by adding to them directly, and each list keeps insertion order.
 */
package no.torteno.promus.lsss.engine.database;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import no.torteno.lsss.database.tables.hibernate.Observation;
import no.torteno.promus.lsss.engine.database.tables.hibernate.Preprocess3D;
import no.torteno.promus.lsss.engine.database.tables.hibernate.ScatterObject3D;
import no.torteno.promus.lsss.engine.database.tables.hibernate.SchoolDetect3D;
import no.torteno.promus.lsss.engine.database.tables.hibernate.SchoolGrow3D;
import no.torteno.promus.lsss.engine.database.tables.hibernate.SchoolMorphology3D;

public final class StoreBatch {

  /**
   * A set rather than a list, so an observation equal to one already present is not added twice;
   * its iteration order is unspecified.
   */
  private final Set<Observation> observations;
  private final List<ScatterObject3D> scatterObjects;
  private final List<SchoolMorphology3D> morphologies;
  private final List<SchoolDetect3D> detections;
  private final List<SchoolGrow3D> growths;
  private final List<Preprocess3D> preprocesses;

  public StoreBatch() {
    observations = new HashSet<>();
    scatterObjects = new ArrayList<>();
    morphologies = new ArrayList<>();
    detections = new ArrayList<>();
    growths = new ArrayList<>();
    preprocesses = new ArrayList<>();
  }

  public Set<Observation> observations() {
    return observations;
  }

  public List<ScatterObject3D> scatterObjects() {
    return scatterObjects;
  }

  public List<SchoolMorphology3D> morphologies() {
    return morphologies;
  }

  public List<SchoolDetect3D> detections() {
    return detections;
  }

  public List<SchoolGrow3D> growths() {
    return growths;
  }

  public List<Preprocess3D> preprocesses() {
    return preprocesses;
  }
}
