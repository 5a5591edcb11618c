/*
 * Owns the live set of schools and tells listeners whenever the set changes. Adding or merging
 * schools passes any school whose settings are not complete to the ParameterExporter, which is
 * built with a reference back to this manager. Schools are written to XML filtered by ping range
 * and sorted by ntDate then id, and are read back lazily as a stream without being added to the
 * set.
 */
package no.torteno.prombe.lsss.engine.output;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import no.torteno.korona.data.datamanager.DataManager;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.PingRange;
import no.torteno.prombe.lsss.engine.SchoolIdCounter;
import no.torteno.prombe.lsss.engine.core.EngineContext;
import no.torteno.prombe.lsss.engine.export.ParameterExporter;
import no.torteno.prombe.lsss.engine.export.ParameterResult;
import no.torteno.prombe.lsss.engine.grow.ChannelSample;
import no.torteno.tools.listening.ArgChangeManager;
import no.torteno.tools.listening.ChangeManager;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.jspecify.annotations.Nullable;

public final class SchoolManager {

  private final Set<School> schools;
  private final DataManager dataManager;
  private final ParameterExporter context;
  private final ChangeManager changeManager = new ChangeManager();
  private final ArgChangeManager<School> argChangeManager = new ArgChangeManager<>();

  public SchoolManager(EngineContext engineContext) {
    // A concurrent set, so schools can be added or removed while other threads iterate over it.
    schools = ConcurrentHashMap.newKeySet();
    dataManager = engineContext.getDataManager2();
    // This manager's change manager is registered as a listener on the engine's change manager.
    engineContext.getChangeManager().addListener(changeManager);
    context = new ParameterExporter(engineContext, this);
  }

  public ChangeManager getChangeManager() {
    return changeManager;
  }

  public ArgChangeManager<School> getArgChangeManager() {
    return argChangeManager;
  }

  public Set<School> getSchools() {
    return schools;
  }

  @Nullable
  public School findSchool(PingIndex pingIndex, ChannelSample channelSample) {
    return schools.stream()
      .filter(school -> school.getMask().hasMaskAt(pingIndex, channelSample))
      .findFirst()
      .orElse(null);
  }

  public ParameterExporter getContext() {
    return context;
  }

  public void addSchool(School school) {
    schools.add(school);
    changeManager.notifyListeners();
    // Listeners are notified before the school is scheduled.
    persistSchool(school);
  }

  public void addSchools(Collection<School> schools) {
    this.schools.addAll(schools);
    changeManager.notifyListeners();
    schools.forEach(this::persistSchool);
  }

  public void removeSchool(School school) {
    // Removal does not schedule anything; it only notifies.
    schools.remove(school);
    changeManager.notifyListeners();
  }

  public void removeSchools(Collection<School> ss) {
    // Iterates over a copy, so passing a view of this same set (such as getSchools()) does not
    // change it while it is being iterated.
    new ArrayList<>(ss).forEach(schools::remove);
    changeManager.notifyListeners();
  }

  public void mergeSchools(Set<School> ss) {
    if (ss.size() < 2) {
      return;
    }
    List<School> schools = new ArrayList<>(ss);
    // The kept school is whichever comes first in the set's iteration order; every other school's
    // masks are merged into it, and those schools are removed.
    School first = schools.getFirst();
    for (int i = 1; i < schools.size(); i++) {
      School s = schools.get(i);
      first.getMask().mergeFrom(s.getMask());
      this.schools.remove(s);
    }
    // Merged masks make the old settings invalid. The settings are replaced with a fresh result
    // and the ping range is recomputed before persistSchool decides whether to schedule the
    // school.
    first.setSettings(new ParameterResult());
    first.updatePingRange(dataManager.getDataFileSet());
    persistSchool(first);
    changeManager.notifyListeners();
  }

  public void clearSchools() {
    schools.clear();
    changeManager.notifyListeners();
  }

  private void persistSchool(School school) {
    // Schools whose settings are already complete are not scheduled again.
    if (school.getSettings().complete) {
      return;
    }
    this.context.schedule(school);
  }

  public static Comparator<School> schoolOrder() {
    return Comparator.<School>comparingLong(School::getNtDate).
      thenComparingLong(School::getId);
  }

  /**
   * Only schools whose ntDate lies in the given range are written, in schoolOrder.
   */
  public Element toXml(PingRange pingRange) {
    Element element = DocumentHelper.createElement("schools");
    schools.stream().
      filter(s -> pingRange.containsNTDate(s.getNtDate())).
      sorted(schoolOrder()).
      map(s -> s.toXml(dataManager, context)).
      forEach(element::add);
    return element;
  }

  @SuppressWarnings("unchecked")
  public Stream<School> streamFromXml(Element element, SchoolIdCounter idCounter) {
    // Lazy: each child element is parsed only when the stream is consumed, and the schools are not
    // added to this manager.
    return element.elements().stream().
      map(e -> School.fromXml(e, dataManager, context, idCounter));
  }

}
