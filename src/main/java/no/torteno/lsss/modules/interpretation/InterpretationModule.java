package no.torteno.lsss.modules.interpretation;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import no.torteno.korona.data.ping.PingRange;
import no.torteno.lsss.database.tables.QualityEnum;
import no.torteno.lsss.modules.BaseViewModule;
import no.torteno.lsss.modules.ModuleInfo;
import no.torteno.tools.listening.ChangeManager;
import no.torteno.tools.swing.ViewHolder;

/**
 * Stores the interpretation of the pings shown to the database: its store button runs the store tasks that
 * plugins add, with the quality chosen, and its delete button their delete work.
 */
public final class InterpretationModule extends BaseViewModule {

	private final List<StoreTask> storeTasks = new CopyOnWriteArrayList<>();
	private final List<PingRange> storedRanges = new CopyOnWriteArrayList<>();
	private final ChangeManager storeTaskChanges = new ChangeManager();
	private final ChangeManager storedChanges = new ChangeManager();
	private final ViewHolder<InterpretationModuleView> viewHolder = new ViewHolder<>(
			() -> new InterpretationModuleView(this));
	private volatile QualityEnum quality = QualityEnum.GOOD;

	public InterpretationModule(ModuleInfo<?> info) {
		super(info);
	}

	@Override
	public ViewHolder<InterpretationModuleView> getViewHolder() {
		return viewHolder;
	}

	public void addStoreTask(StoreTask task) {
		storeTasks.add(task);
		storeTaskChanges.notifyListeners();
	}

	public List<StoreTask> getStoreTasks() {
		return List.copyOf(storeTasks);
	}

	/** Tells when a store task is added. */
	public ChangeManager getStoreTaskChanges() {
		return storeTaskChanges;
	}

	/** The quality that stored data gets. */
	public QualityEnum getQuality() {
		return quality;
	}

	public void setQuality(QualityEnum quality) {
		this.quality = quality;
	}

	/** Runs every store task; records the pings shown as stored if all succeeded. */
	public boolean store() {
		boolean success = true;
		for (StoreTask task : storeTasks)
			success &= task.store();
		if (success) {
			storedRanges.add(getInterpretationSettings().getPingRange());
			storedChanges.notifyListeners();
		}
		return success;
	}

	/** Runs the delete work of every store task. */
	public void delete() {
		storeTasks.forEach(StoreTask::delete);
		PingRange shown = getInterpretationSettings().getPingRange();
		storedRanges.removeIf(r -> r.intersects(shown));
		storedChanges.notifyListeners();
	}

	/** The ping ranges stored in this session. */
	public List<PingRange> getStoredRanges() {
		return List.copyOf(storedRanges);
	}

	public ChangeManager getStoredChanges() {
		return storedChanges;
	}
}
