package no.torteno.prombe.lsss.engine.database;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import no.torteno.korona.data.datamanager.DataManager;
import no.torteno.korona.data.ping.PingRange;
import no.torteno.lsss.LSSS;
import no.torteno.lsss.database.LsssQuery;
import no.torteno.lsss.database.tables.hibernate.Survey;
import no.torteno.lsss.database.util.DatabaseTime;
import no.torteno.prombe.lsss.engine.database.tables.hibernate.Scatter2D;
import no.torteno.prombe.lsss.engine.database.tables.hibernate.Scatter2DPK;
import no.torteno.prombe.lsss.engine.database.tables.hibernate.ScatterObject2D;
import no.torteno.tools.database.DatabaseConnection;
import no.torteno.tools.database.queries.DatabaseQuery;
import no.torteno.tools.database.queries.StatelessDatabaseQuery;
import no.torteno.tools.listening.ChangeManager;
import no.torteno.tools.range.ArrayRangeSet;
import no.torteno.tools.range.DefaultRange;
import no.torteno.tools.range.Range;
import no.torteno.tools.range.RangeSet;

/**
 * The scatter intervals of the open survey that are stored in the database, grouped by the object that each store
 * made, with the queries that add and delete them. A query that adds intervals adds them here when it is made.
 */
public final class RangeDatabase {

	/** Orders intervals by their start time. */
	public static final Comparator<Scatter2D> SCATTER_ORDER = Comparator
			.comparingInt((Scatter2D s) -> s.getCompId().getObservationDate())
			.thenComparingInt(s -> s.getCompId().getObservationTime())
			.thenComparingInt(s -> s.getCompId().getScatterType2D());

	private final LSSS lsss;
	private final DataManager dataManager;
	private final ChangeManager changeManager = new ChangeManager();
	private final Map<Integer, ScatterGroup> groups = new HashMap<>();
	private ScatterIndex index = new ScatterIndex();
	private RangeSet<Long> ranges = new ArrayRangeSet<>();

	RangeDatabase(LSSS lsss, DataManager dataManager) {
		this.lsss = lsss;
		this.dataManager = dataManager;
	}

	/** Loads the stored intervals now and whenever another survey is selected or other data opened. */
	void initialize() {
		// This is meant to be called once. Each call adds another pair of listeners.
		lsss.getConfigurationManager().getSurveyConf().mSurvey.subscribe(_ -> refresh());
		dataManager.getDataFileSetChangeManager().addListener(this::refresh);
		refresh();
	}

	/** Loads the stored intervals of the open survey again. */
	public void refresh() {
		Survey survey = lsss.getConfigurationManager().getSurveyConf().getSurvey();
		Map<Integer, ScatterGroup> loaded = new HashMap<>();
		ScatterIndex all = new ScatterIndex();
		// With no open survey, everything is cleared.
		if (survey != null) {
			DatabaseConnection connection = lsss.getDatabaseManager().getDatabaseConnection();
			connection.executeFetchQuery(LsssQuery.fetch(ScatterObject2D.class, survey))
					.forEach(o -> loaded.put(o.getCompId().getObject2D(), new ScatterGroup(o)));
			for (Scatter2D scatter : connection.executeFetchQuery(LsssQuery.fetch(Scatter2D.class, survey))) {
				all.add(scatter);
				// Intervals whose object row was not loaded still enter the index and ranges, but
				// no group.
				ScatterGroup group = loaded.get(scatter.getCompId().getObject2D());
				if (group != null)
					group.scatters.add(scatter);
			}
		}
		// The database is read outside the lock and the result is swapped in under it, so readers
		// are never blocked by queries. Listeners are notified after the lock is released.
		synchronized (this) {
			groups.clear();
			groups.putAll(loaded);
			index = all;
			// The ranges are built from the index, so intervals with an unknown habitat code are
			// left out of them.
			ranges = toRangeSet(all.getScattersByHabitat().values().stream().flatMap(List::stream).toList());
		}
		changeManager.notifyListeners();
	}

	public ChangeManager getChangeManager() {
		return changeManager;
	}

	/** The stored groups by object number. */
	public synchronized Map<Integer, ScatterGroup> getGroups() {
		// The map is copied, but the groups in it are shared and change with later inserts and
		// deletes.
		return Map.copyOf(groups);
	}

	/** All stored intervals of the survey. */
	public synchronized ScatterIndex getIndex() {
		// This is the live index, which createInsertQuery adds to later.
		return index;
	}

	/** The stored time ranges, in milliseconds. */
	public synchronized RangeSet<Long> getRanges() {
		return ranges;
	}

	/** Whether nothing is stored in the time of {@code range}. */
	public synchronized boolean isUnstored(PingRange range) {
		return !ranges.containsAny(range.toMillisRange());
	}

	/** The stored intervals that start within {@code range}. */
	public synchronized ScatterIndex indexRange(PingRange range) {
		Range<Long> millis = range.toMillisRange();
		ScatterIndex selection = new ScatterIndex();
		index.getScattersByHabitat().values().forEach(list -> list.stream()
				.filter(s -> millis.contains(DatabaseTime.toMillis(s))).forEach(selection::add));
		return selection;
	}

	/** The time range of an interval, in milliseconds; its duration is in hundredths of a second. */
	public static Range<Long> toRange(Scatter2D scatter) {
		long start = DatabaseTime.toMillis(scatter);
		// For example, a duration of 250 ends 2500 ms after the start.
		return new DefaultRange<>(start, start + scatter.getDuration() * 10L);
	}

	public static List<Range<Long>> toRanges(Collection<Scatter2D> scatters) {
		return scatters.stream().map(RangeDatabase::toRange).toList();
	}

	public static RangeSet<Long> toRangeSet(List<Scatter2D> scatters) {
		RangeSet<Long> set = new ArrayRangeSet<>();
		scatters.forEach(s -> set.add(toRange(s)));
		return set;
	}

	/**
	 * A query storing the rows of {@code buffers}. Each object is given the time and duration of all its
	 * intervals, stored before and now.
	 */
	public synchronized DatabaseQuery createInsertQuery(ScatterBuffers buffers) {
		// Groups, index and ranges are updated when the query is made, before it runs. If it
		// fails, memory differs from the database until refresh.
		Set<ScatterObject2D> objects = new HashSet<>();
		buffers.objectsById.forEach((id, object) -> {
			// A new id gets a group holding the buffer's object. An existing group keeps its own
			// object, which updateObject then refreshes.
			ScatterGroup group = groups.computeIfAbsent(id, _ -> new ScatterGroup(object));
			buffers.scatters.stream().filter(s -> s.getCompId().getObject2D() == id).forEach(group.scatters::add);
			group.updateObject();
			objects.add(group.getObject());
		});
		buffers.scatters.forEach(s -> {
			index.add(s);
			ranges.add(toRange(s));
		});
		changeManager.notifyListeners();
		return session -> {
			// Observations are merged before the objects and intervals that refer to them.
			buffers.observations.forEach(session::merge);
			objects.forEach(session::merge);
			buffers.scatters.forEach(session::persist);
			buffers.scatterData.forEach(session::persist);
		};
	}

	/**
	 * A query deleting the intervals of {@code selection} with their cell values and observations; an object left
	 * without intervals is deleted, the others get the time span of the intervals left.
	 */
	synchronized StatelessDatabaseQuery deleteQuery(ScatterIndex selection) {
		List<Scatter2D> deleted = selection.getScattersByHabitat().values().stream().flatMap(List::stream).toList();
		List<ScatterObject2D> emptied = new ArrayList<>();
		List<ScatterObject2D> changed = new ArrayList<>();
		// The in-memory groups change now, when the query is made, not when it runs.
		deleted.forEach(s -> {
			ScatterGroup group = groups.get(s.getCompId().getObject2D());
			if (group != null)
				group.scatters.remove(s);
		});
		for (int id : deleted.stream().map(s -> s.getCompId().getObject2D()).distinct().toList()) {
			ScatterGroup group = groups.get(id);
			// A group left empty is dropped and its object deleted. A group that still has
			// intervals gets its time span recomputed.
			if (group != null && group.scatters.isEmpty()) {
				emptied.add(group.getObject());
				groups.remove(id);
			} else if (group != null) {
				group.updateObject();
				changed.add(group.getObject());
			}
		}
		return session -> {
			for (Scatter2D scatter : deleted) {
				Scatter2DPK pk = scatter.getCompId();
				// The row filter is built from the numeric key fields of the interval.
				String interval = surveyOf(pk) + timeOf(pk) + " and a.compId.type2D = " + pk.getType2D()
						+ " and a.compId.object2D = " + pk.getObject2D() + " and a.compId.scatterType2D = " + pk.getScatterType2D();
				// Cell values are deleted before their interval rows.
				session.createMutationQuery("delete from ScatterData2D a where " + interval).executeUpdate();
				session.createMutationQuery("delete from Scatter2D a where " + interval).executeUpdate();
			}
			// The objects refer to the observation of their first interval
			emptied.forEach(session::delete);
			changed.forEach(session::update);
			// Observations are deleted last, after the objects that refer to them.
			for (Scatter2D scatter : deleted) {
				session.createMutationQuery("delete from Observation a where " + surveyOf(scatter.getCompId())
						+ timeOf(scatter.getCompId()) + " and a.compId.observationType = " + scatter.getObservationType())
						.executeUpdate();
			}
		};
	}

	private static String timeOf(Scatter2DPK pk) {
		return " and a.compId.observationDate = " + pk.getObservationDate() + " and a.compId.observationTime = "
				+ pk.getObservationTime();
	}

	private static String surveyOf(Scatter2DPK pk) {
		return "a.compId.nation = " + pk.getNation() + " and a.compId.platform = " + pk.getPlatform()
				+ " and a.compId.survey = " + pk.getSurvey();
	}
}
