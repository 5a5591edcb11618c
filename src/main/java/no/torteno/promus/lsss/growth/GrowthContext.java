package no.torteno.promus.lsss.growth;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.PingMapping;
import no.torteno.korona.data.ping.PingRange;
import no.torteno.korona.data.util.geometry.BoundingBox;
import no.torteno.korona.util.transform.PingTransformWithTangent;
import no.torteno.lsss.LSSS;
import no.torteno.lsss.util.PingExclusion;
import no.torteno.promus.display.PingBeamMask;
import no.torteno.promus.display.TransducerPose;
import no.torteno.promus.lsss.PromusPlugin;
import no.torteno.promus.lsss.school.aspects.SchoolAspects;
import no.torteno.promus.lsss.criteria.GrowParameters;
import no.torteno.promus.lsss.criteria.GrowReport;
import no.torteno.promus.lsss.criteria.NtDateKey;
import no.torteno.promus.lsss.criteria.PingRangeFloodFill;
import no.torteno.promus.lsss.criteria.SchoolCriterion;
import no.torteno.promus.lsss.criteria.SchoolMask;
import no.torteno.promus.lsss.engine.EngineContext;
import no.torteno.promus.lsss.engine.GridSettings;
import no.torteno.promus.lsss.engine.state.GeometrySettings;
import no.torteno.promus.ping.BeamGridPingItem;
import no.torteno.tools.concurrent.AsyncHandle;
import no.torteno.tools.listening.ArgChangeManager;
import no.torteno.tools.listening.ChangeManager;
import no.torteno.tools.misc.SelectionAction;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.jspecify.annotations.Nullable;

/**
 * The PROMUS school store: the schools of the open data, the selected ones, and the growing of a school from its seed
 * by flood fill over the pings followed by the computation of its aspects.
 */
public final class GrowthContext {

	private static final String SCHOOLS_TAG = "schools";

	/** LSSS, for its interpretation settings and the parent of dialogs. */
	final LSSS interpretation;
	private final GridSettings gridSettings;
	private final GeometrySettings geometry;
	private final PingExclusion exclusion;
	private final SchoolAspects schoolAspects;
	private final GrowthManager growthManager = new GrowthManager(this);
	/**
	 * Insertion ordered and guarded by this; read it through getSchools for a copy.
	 */
	private final Set<School> schools = new LinkedHashSet<>();
	/**
	 * Always an immutable set that is replaced as a whole, so getSelectedSchools can hand it out
	 * directly.
	 */
	private Set<School> selected = Set.of();
	private final ChangeManager schoolsChangeManager = new ChangeManager();
	private final ArgChangeManager<Set<School>> selectionChangeManager = new ArgChangeManager<>();
	private final ArgChangeManager<SchoolChange> schoolChanges = new ArgChangeManager<>();
	private final ChangeManager maskChanges = new ChangeManager();
	private final ChangeManager parametersChanged = new ChangeManager();

	public GrowthContext(LSSS lsss, GridSettings gridSettings, GeometrySettings geometry, PingExclusion exclusion) {
		this.interpretation = lsss;
		this.gridSettings = gridSettings;
		this.geometry = geometry;
		this.exclusion = exclusion;
		this.schoolAspects = new SchoolAspects(geometry);
		// A change to any school or ping aspect fires parametersChanged.
		schoolAspects.getSchoolAspects().forEach(aspect -> aspect.getChangeManager().addListener(parametersChanged));
		schoolAspects.getPingAspects().forEach(aspect -> aspect.getChangeManager().addListener(parametersChanged));
	}

	public SchoolAspects getSchoolAspects() {
		return schoolAspects;
	}

	public GrowthManager getGrowthManager() {
		return growthManager;
	}

	// --- schools ---

	/** A copy of the schools, in the order they were added. */
	public synchronized Set<School> getSchools() {
		// A copy, so callers iterate without holding the lock.
		return new LinkedHashSet<>(schools);
	}

	public void addSchool(School school) {
		synchronized (this) {
			schools.add(school);
		}
		// Changes are forwarded only while the school is still in the store; a deleted school
		// keeps the listener but stays silent.
		school.getChangeListeners().addListener(change -> {
			if (getSchools().contains(change.school())) {
				schoolChanges.notifyListeners(change);
			}
		});
		// Listeners are notified outside the lock.
		schoolsChangeManager.notifyListeners();
	}

	/** Marks a school grown into the store as complete, as growing it from the views does: its aspects are final. */
	public void commitSchool(School school) {
		school.setAspectComplete(true);
	}

	/** Replaces the schools, as loading the work files does. */
	public void setSchools(List<School> newSchools) {
		// Clearing cancels all growing and empties the selection before the new schools are added.
		clear();
		newSchools.forEach(this::addSchool);
	}

	public void clear() {
		growthManager.cancelAll();
		synchronized (this) {
			schools.clear();
		}
		select(SelectionAction.REPLACE, List.of());
		schoolsChangeManager.notifyListeners();
	}

	public void deleteSchool(School school) {
		deleteSchools(List.of(school));
	}

	public void deleteSchools(Collection<School> toDelete) {
		List<School> deleted = new ArrayList<>(toDelete);
		synchronized (this) {
			schools.removeAll(deleted);
		}
		// Runs after the removal, so the handles of the deleted schools are the ones cancelled.
		growthManager.cancelRemoved();
		Set<School> remaining = new LinkedHashSet<>(selected);
		// The selection is replaced only if a deleted school was part of it.
		if (remaining.removeAll(deleted)) {
			select(SelectionAction.REPLACE, remaining);
		}
		schoolsChangeManager.notifyListeners();
	}

	/** Tells when schools are added or removed. */
	public ChangeManager getSchoolsChangeManager() {
		return schoolsChangeManager;
	}

	/** Tells when the state of a school changes, as growing it does. */
	public ArgChangeManager<SchoolChange> getSchoolChanges() {
		return schoolChanges;
	}

	public ChangeManager getSchoolsChanged() {
		return schoolsChangeManager;
	}

	/** Tells when the mask of a school changes: the samples that growing gave it. */
	public ChangeManager getGeometryChanged() {
		return maskChanges;
	}

	public ChangeManager getMaskObservable() {
		return maskChanges;
	}

	/** Tells when a parameter of the school aspects changes, as what they show does. */
	public ChangeManager getParametersChanged() {
		return parametersChanged;
	}

	/** Tells when the state of the schools changes: which of them are selected. */
	public ArgChangeManager<Set<School>> getStatesChanged() {
		return selectionChangeManager;
	}

	/** 014's name for {@link #getStatesChanged()}: the selected schools are drawn highlighted. */
	public ArgChangeManager<Set<School>> highlightChangeManager() {
		return selectionChangeManager;
	}

	/** 014's name for {@link #getParametersChanged()}: the aspect parameters decide how schools are drawn. */
	public ChangeManager styleChangeManager() {
		return parametersChanged;
	}

	/** The schools whose Sv the bubble correction changes. */
	public Set<School> getCorrectedSchools() {
		Set<School> corrected = new LinkedHashSet<>();
		for (School school : getSchools()) {
			// A correction of 1 leaves Sv unchanged.
			if (school.getBubbleCorrection() != 1) {
				corrected.add(school);
			}
		}
		return corrected;
	}

	// --- selection ---

	public synchronized Set<School> getSelectedSchools() {
		return selected;
	}

	/** The school selected alone, if one is. */
	public synchronized @Nullable School getSelectedSchool() {
		// Null when none or several are selected.
		return selected.size() == 1 ? selected.iterator().next() : null;
	}

	public void select(SelectionAction action, Collection<School> chosen) {
		Set<School> next;
		synchronized (this) {
			// REPLACE starts empty, the other actions start from the current selection. TOGGLE
			// removes a chosen school that is already selected; every other case adds it. Example:
			// with {A, B} selected, TOGGLE [B, C] gives {A, C}.
			next = action == SelectionAction.REPLACE ? new LinkedHashSet<>() : new LinkedHashSet<>(selected);
			for (School school : chosen) {
				if (action == SelectionAction.TOGGLE && next.contains(school)) {
					next.remove(school);
				} else {
					next.add(school);
				}
			}
			// Schools not in the store are never selected.
			next.retainAll(schools);
			// No notification when the selection is unchanged.
			if (next.equals(selected)) {
				return;
			}
			selected = Set.copyOf(next);
		}
		// Listeners get the mutable working set and run outside the lock.
		selectionChangeManager.notifyListeners(next);
	}

	public ArgChangeManager<Set<School>> getSelectionChangeManager() {
		return selectionChangeManager;
	}

	// --- masks ---

	/** The masks of all schools at the ping, in one new mask. */
	public PingBeamMask getBeamMasks(Ping ping) {
		PingBeamMask masks = new PingBeamMask(ping);
		for (School school : getSchools()) {
			// Masks are matched to the ping by NT date.
			PingBeamMask mask = school.getPingSet().getMask(new NtDateKey(ping.getNTDate()));
			if (mask != null) {
				masks.mergeFrom(mask);
			}
		}
		return masks;
	}

	/** The other schools whose masks share a sample with the masks of the school. */
	public List<School> findOverlapping(School school) {
		List<School> overlapping = new ArrayList<>();
		for (School other : getSchools()) {
			if (other != school && overlaps(school.getPingSet(), other.getPingSet())) {
				overlapping.add(other);
			}
		}
		return overlapping;
	}

	private static boolean overlaps(SchoolMask a, SchoolMask b) {
		for (PingBeamMask mask : a.getMasks()) {
			PingBeamMask other = b.getMask(new NtDateKey(mask.getNtDate()));
			// True at the first ping date where both schools have intersecting masks.
			if (other != null && mask.intersects2(other)) {
				return true;
			}
		}
		return false;
	}

	/** The pings and depths of a grown school; null while it has no aspects. */
	public @Nullable BoundingBox getBoundingBox(School school) {
		// Null for an empty mask or a school that is not valid.
		if (school.getPingSet().isEmpty() || !school.isValid()) {
			return null;
		}
		return new BoundingBox(school.getPingRange(), school.getDepthRange());
	}

	// --- growing ---

	/**
	 * Grows the school from its seed: fills the samples of the pings around it that meet the grow parameters,
	 * smooths the result, computes the aspects of the school and checks it against the acceptance criteria. The
	 * status of the school tells the outcome.
	 *
	 * @param context the store whose schools the school may not grow into
	 * @param scheduler runs the saving of the aspects
	 * @param rejection may reject the mask before the aspects are computed
	 */
	public void growSchool(School school, AsyncHandle handle, Optional<GrowthContext> context,
			SaveJobScheduler scheduler, RejectionRule rejection) {
		GrowParameters parameters = school.getConfig();
		DataFileSet dataFileSet = school.getDataFileSet();
		PingIndex seed = school.getPingIndex();
		BeamGridPingItem beams = dataFileSet.getPingConfiguration().getConfigurationItem(BeamGridPingItem.class);
		// Without a beam grid the load failure is reported and the school's mask is left as it
		// was.
		if (beams == null) {
			GrowReport report = GrowReport.create();
			report.markLoadFailed();
			school.setStatus(report);
			return;
		}
		// The school grows anew from its seed: a mask it had before (as one loaded from the work files has) holds no sample back
		school.setPingSet(new SchoolMask(dataFileSet));
		TransducerPose pose = getPose(school);
		PingRangeFloodFill fill = new PingRangeFloodFill(dataFileSet, parameters, pose, exclusion, geometry.getFileData(),
				context, Optional.of(school));
		GrowReport report = fill.growFrom(handle, seed, parameters.channelNo.getIntValue(), parameters.sampleIndex.getIntValue());
		// On messages or cancellation the school keeps the empty mask set above, and mask
		// listeners are told.
		if (report.hasMessages() || handle.isCancelled()) {
			school.setStatus(report);
			maskChanges.notifyListeners();
			return;
		}
		// checkFill may return a different report, and the later steps use that one.
		report = fill.checkFill(report);
		fill.markAllGrids();
		SchoolMask mask = fill.getGrid();
		mask.removeExpired();
		// A rejected school keeps the empty mask, and no mask change is sent.
		String rejected = rejection.getRejection(mask);
		if (rejected != null) {
			report.addNote(rejected);
			school.setStatus(report);
			return;
		}
		school.setPingSet(mask);
		maskChanges.notifyListeners();
		// With an empty mask no aspects are computed and no criteria are checked.
		if (mask.isEmpty()) {
			school.setStatus(report);
			return;
		}
		school.applyAspects(schoolAspects, parameters.extendedParameterSet.getBooleanValue());
		SchoolGrowth.growSchool(school, handle, seed, pose, beams, scheduler);
		// Criteria run only when not cancelled, and they write their results into the report.
		if (!handle.isCancelled()) {
			for (SchoolCriterion criterion : parameters.createCriteria()) {
				criterion.isSatisfied(school, report);
			}
		}
		school.setStatus(report);
	}

	/** The frame of the school's aspects: the transducer on the track through the school's seed. */
	public TransducerPose getPose(School school) {
		return new TransducerPose(new PingTransformWithTangent(school.getDataFileSet(), school.getPingIndex().getGeographicalPosition()),
				gridSettings.getGeometry());
	}

	/** Grows the schools one after the other; true if each of them has its aspects afterwards. */
	public boolean growSchools(List<School> toGrow) {
		for (School school : toGrow) {
			// Each school grows on the calling thread, with this store as context and no
			// rejection; the fresh handle cannot be cancelled from elsewhere.
			growSchool(school, new AsyncHandle(), Optional.of(this), SaveJobScheduler.createSynchronous(),
					RejectionRule.noRejection());
		}
		// True for an empty list.
		return toGrow.stream().allMatch(School::isValid);
	}

	public void dispose() {
		growthManager.cancelAll();
	}

	// --- work files ---

	/** The schools that start within the pings, as the work file of those pings holds them. */
	public Element toXml(PingRange range) {
		Element element = DocumentHelper.createElement(SCHOOLS_TAG);
		for (School school : getSchools()) {
			// Only the seed ping decides whether a school is included, not its extent.
			if (range.contains(school.getPingIndex())) {
				element.add(school.toXml());
			}
		}
		return element;
	}

	/** The schools of a work file element, on the data of the plugin's engine. */
	public static List<School> readSchools(Element workFile, LSSS lsss, SchoolAspects aspects) {
		return readChildren(workFile, lsss, aspects);
	}

	/** The schools in the "schools" child of the element: composite schools where they hold schools of their own. */
	public static List<School> readChildren(Element parent, LSSS lsss, SchoolAspects aspects) {
		Element schoolsElement = parent.element(SCHOOLS_TAG);
		if (schoolsElement == null) {
			return List.of();
		}
		// The data file set comes from the PROMUS engine's echogram state, not from the caller.
		EngineContext engine = lsss.getPluginManager().getFeaturePlugin(PromusPlugin.class).getEngine();
		DataFileSet dataFileSet = engine.getEchogramState().getDataFileSet();
		List<School> result = new ArrayList<>();
		for (Element element : schoolsElement.elements(School.SCHOOL_TAG)) {
			GrowParameters config = new GrowParameters(element.element(GrowParameters.GROW_PARAMETERS_NAME));
			// The seed is the ping closest in time to the stored NT date.
			PingIndex pingIndex = dataFileSet.getClosestPingIndex(PingMapping.ntDateToTimeValue(config.ntDate.getLongValue()),
					PingMapping.TIME);
			var database = engine.getDatabaseLoader().getTableCleaner();
			// An element with a "schools" child of its own becomes a composite.
			result.add(element.element(SCHOOLS_TAG) != null
					? new CompositeSchool(lsss, aspects, dataFileSet, database, element, config, pingIndex)
					: new LeafSchool(lsss, aspects, dataFileSet, database, element, config, pingIndex));
		}
		return result;
	}
}
