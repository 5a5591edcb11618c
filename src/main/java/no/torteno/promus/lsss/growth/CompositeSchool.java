/*
 * Builds a school that groups leaf schools, either by flattening a list of leaves and composites
 * into their leaves or by reading it back from XML with its children. The new composite becomes
 * the parent of every gathered leaf. It takes the first leaf's interpretation and a ping set
 * merged from all the leaf ping sets. Time and index queries delegate to the first child, so a
 * composite needs at least one child before they are called. Composites report no parent and
 * ignore setParent, so they stay at the top of the tree, and they compare equal when their child
 * lists are equal.
 */
package no.torteno.promus.lsss.growth;

import java.util.ArrayList;
import java.util.List;

import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.lsss.LSSS;
import no.torteno.promus.lsss.engine.database.SchoolDatabase;
import no.torteno.promus.lsss.criteria.GrowParameters;
import no.torteno.promus.lsss.criteria.SchoolMask;
import no.torteno.promus.lsss.school.aspects.SchoolAspects;
import no.torteno.tools.logging.Log;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.jspecify.annotations.Nullable;

/**
 * Composite schools are schools that have been created by merging leaf schools,
 * i.e. they have children.
 */
public final class CompositeSchool extends School {
  /**
   * Ordered child list that getChildren returns directly; it holds only leaves when built from
   * potentialChildren.
   */
  private final List<School> children;

  /**
   * Create a new composite school from the leaf schools among the given
   * schools and their children.
   */
  public CompositeSchool(LSSS lsss, SchoolAspects schoolAspects, DataFileSet set, SchoolDatabase database, List<School> potentialChildren, GrowParameters config, PingIndex pingIndex) {
    super(lsss, schoolAspects, set, database, config, pingIndex);
    this.children = new ArrayList<>();
    final List<LeafSchool> leaves = new ArrayList<>();
    for (School child : potentialChildren) {
      // The switch covers both permitted subclasses of the sealed School, so it needs no default
      // branch, and a null entry throws NullPointerException. A composite contributes its leaf
      // children rather than itself, so nesting stays one level deep.
      switch (child) {
        case LeafSchool leaf ->
          leaves.add(leaf);
        case CompositeSchool parent -> {
          for (School parentChild : parent.getChildren()) {
            if (parentChild instanceof LeafSchool leaf) {
              leaves.add(leaf);
            } else {
              Log.global.warning("Composite school child of composite school!");
            }
          }
        }
      }
    }
    for (LeafSchool leaf : leaves) {
      // LeafSchool.setParent overwrites any earlier parent, so each gathered leaf now points to
      // this composite.
      leaf.setParent(this);
      this.children.add(leaf);
    }
    if (!children.isEmpty()) {
      // Only the first leaf's interpretation is copied; with no leaves, the interpretation keeps
      // its constructor default.
      copyInterpretationFrom(children.getFirst());
    }
    final SchoolMask mask = new SchoolMask(set);
    for (School leaf : leaves) {
      mask.mergeFrom(leaf.getPingSet());
    }
    // Going through setPingSet instead of the field also notifies listeners, with first count 100
    // for a non-empty merged mask and 0 for an empty one.
    setPingSet(mask);
  }

  /**
   * Construct a composite school read from XML, together with its children.
   */
  public CompositeSchool(LSSS lsss, SchoolAspects schoolAspects, DataFileSet set, SchoolDatabase database, Element schoolElem, GrowParameters config, PingIndex pingIndex) {
    super(lsss, schoolAspects, set, database, schoolElem, config, pingIndex);
    this.children = new ArrayList<>();
    // Children here come from the XML and may be of either School type. The interpretation and
    // ping set were read by the super constructor, not merged from the children.
    for (School child : GrowthContext.readChildren(schoolElem, lsss, schoolAspects)) {
      child.setParent(this);
      this.children.add(child);
    }
  }

  //###########################################################################
  //getters
  //***************************************************************************
  @Override
  public long getTime() {
    // Throws NoSuchElementException when there are no children, as List.getFirst does on an empty
    // list; getStartIndex and getEndIndex share this precondition.
    return children.getFirst().getTime();
  }

  @Override
  public int getStartIndex() {
    return children.getFirst().getStartIndex();
  }

  @Override
  public int getEndIndex() {
    return children.getFirst().getEndIndex();
  }

  //###########################################################################
  //graph integration
  //***************************************************************************
  @Override
  public List<School> getChildren() {
    return children;
  }

  @Override
  public @Nullable School getParent() {
    return null;
  }

  @Override
  public void setParent(@Nullable CompositeSchool parent) {
    //do not process setParent calls
  }

  //###########################################################################
  //writing
  //***************************************************************************
  @Override
  public Element toXml() {
    final Element elem = super.toXml();
    elem.add(toSchoolsElement());
    return elem;
  }

  /**
   * @return A "schools" element holding the XML of every child.
   */
  public Element toSchoolsElement() {
    final Element schools = DocumentHelper.createElement("schools");
    for (School child : children) {
      schools.add(child.toXml());
    }
    return schools;
  }

  //###########################################################################
  //overrides
  //***************************************************************************
  @Override
  public boolean equals(@Nullable Object obj) {
    if (this == obj) {
      return true;
    }
    // Two composites holding the same leaves in the same order are equal, because list equality
    // compares the children with LeafSchool.equals, which matches school IDs.
    return obj instanceof CompositeSchool other ? children.equals(other.children) : false;
  }

  @Override
  public int hashCode() {
    return children.hashCode();
  }
}
