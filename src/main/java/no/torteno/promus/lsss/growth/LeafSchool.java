/*
 * Represents a school without children whose time and indices are read from its grow parameters
 * and whose identity is its school ID. The parent link is the only graph state it keeps, and
 * CompositeSchool sets it when adopting the leaf.
 */
package no.torteno.promus.lsss.growth;

import java.util.List;

import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.lsss.LSSS;
import no.torteno.promus.lsss.engine.database.SchoolDatabase;
import no.torteno.promus.lsss.criteria.GrowParameters;
import no.torteno.promus.lsss.school.aspects.SchoolAspects;

import org.dom4j.Element;
import org.jspecify.annotations.Nullable;

/**
 * A school without children. It may belong to a composite school.
 */
public final class LeafSchool extends School {
  /**
   * Null until a composite adopts this leaf through setParent.
   */
  private @Nullable CompositeSchool parent;

  public LeafSchool(LSSS lsss, SchoolAspects schoolAspects, DataFileSet set, SchoolDatabase database, GrowParameters config, PingIndex pingIndex) {
    super(lsss, schoolAspects, set, database, config, pingIndex);
  }

  /**
   * Construct a new instance for reading from file.
   */
  public LeafSchool(LSSS lsss, SchoolAspects schoolAspects, DataFileSet set, SchoolDatabase database, Element schoolElem, GrowParameters config, PingIndex pingIndex) {
    super(lsss, schoolAspects, set, database, schoolElem, config, pingIndex);
  }

  //###########################################################################
  //getters
  //***************************************************************************
  @Override
  public long getTime() {
    return getConfig().ntDate.getLongValue();
  }

  @Override
  public int getStartIndex() {
    // The start index is the configured channelNo value and the end index is the sampleIndex
    // value, both read from the grow parameters on every call.
    return getConfig().channelNo.getIntValue();
  }

  @Override
  public int getEndIndex() {
    return getConfig().sampleIndex.getIntValue();
  }

  //###########################################################################
  //graph integration
  //***************************************************************************
  @Override
  public List<School> getChildren() {
    // Always an immutable empty list, so no children can be added to a leaf through it.
    return List.of();
  }

  @Override
  public void setParent(@Nullable CompositeSchool parent) {
    this.parent = parent;
  }

  @Override
  public @Nullable School getParent() {
    return parent;
  }

  //###########################################################################
  //overrides
  //***************************************************************************

  @Override
  public String toString() {
    return "Ping time " + getTime();
  }

  @Override
  public boolean equals(@Nullable Object obj) {
    if (this == obj) {
      return true;
    }
    // Equality rests on the school ID alone, so two leaves with the same ID are equal even if
    // their ping sets differ.
    return obj instanceof LeafSchool other ? getSchoolId() == other.getSchoolId() : false;
  }

  @Override
  public int hashCode() {
    // Hashes the same ID that equals compares, which keeps the two consistent.
    return Long.hashCode(getSchoolId());
  }
}
