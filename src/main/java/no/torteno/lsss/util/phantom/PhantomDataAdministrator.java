package no.torteno.lsss.util.phantom;

import java.awt.Component;
import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.NavigableMap;
import java.util.TreeMap;

import javax.swing.JOptionPane;

import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.korona.data.datamanager.DataManager;
import no.torteno.korona.data.datamanager.FileOpenRequest;
import no.torteno.korona.data.ping.PingRange;
import no.torteno.korona.data.track.SegmentHandle;
import no.torteno.lsss.plugins.FeaturePlugin;
import no.torteno.tools.listening.ChangeManager;
import no.torteno.tools.logging.Log;
import no.torteno.tools.range.Range;

import org.jspecify.annotations.Nullable;

/**
 * The phantom echogram data of a plugin: which phantom file belongs to each raw file, which of them the
 * selected time range takes, and the data manager that holds those that are open.
 */
public final class PhantomDataAdministrator {

	private final FeaturePlugin plugin;
	private final DataManager dataManager;
	private final ChangeManager changes = new ChangeManager();
	private volatile @Nullable Path directory;
	private volatile NavigableMap<SegmentHandle, SegmentHandle> rawToPhantom = new TreeMap<>();
	private volatile List<SegmentHandle> selected = List.of();
	private volatile List<SegmentHandle> opened = List.of();
	private volatile @Nullable Range<Long> range;

	public PhantomDataAdministrator(FeaturePlugin plugin, PhantomDataConfiguration configuration) {
		this.plugin = plugin;
		this.dataManager = new DataManager(configuration);
	}

	public DataManager getDataManager() {
		return dataManager;
	}

	public DataFileSet getDataFileSet() {
		return dataManager.getDataFileSet();
	}

	/** Tells when the phantom data or its time offset changes. */
	public ChangeManager getChangedManager() {
		return changes;
	}

	public void setDirectory(@Nullable Path directory) {
		this.directory = directory;
	}

	public NavigableMap<SegmentHandle, SegmentHandle> getRawToPhantom() {
		return rawToPhantom;
	}

	public void setRawToPhantom(NavigableMap<SegmentHandle, SegmentHandle> rawToPhantom) {
		this.rawToPhantom = new TreeMap<>(rawToPhantom);
		updateSelectedSegmentHandles(range);
	}

	/** Selects the phantom files whose pings overlap {@code range} [NT date]; null selects every file. */
	public void updateSelectedSegmentHandles(@Nullable Range<Long> range) {
		this.range = range;
		selected = rawToPhantom.values().stream().filter(p -> range == null || overlaps(p, range)).toList();
	}

	private static boolean overlaps(SegmentHandle handle, Range<Long> range) {
		try {
			PingRange pings = handle.createSegmentInfo().pingRange();
			return pings.begin().getNTDate() <= range.end() && range.begin() <= pings.end().getNTDate();
		} catch (IOException ex) {
			Log.global.warning("Could not read " + handle + ": " + ex);
			return false;
		}
	}

	/** Whether the selected phantom files differ from those open. */
	public boolean isDataChanged() {
		return !selected.equals(opened);
	}

	/** Warns of selected raw files without phantom files; false if the user then cancels. */
	public boolean prepareApply(@Nullable Component parent) {
		if (directory == null || !selected.isEmpty() || rawToPhantom.isEmpty())
			return true;
		return JOptionPane.showConfirmDialog(parent, "No " + plugin.getFeatureService().getName().displayName()
				+ " phantom echogram files match the selected files. Continue?",
				"Phantom echograms", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION;
	}

	/** Opens the selected phantom files, if they changed. */
	public void activateSelectionChanged() {
		if (!isDataChanged())
			return;
		List<SegmentHandle> open = selected;
		FileOpenRequest request = new FileOpenRequest(open);
		dataManager.asyncOpenFiles(request);
		request.getAsyncHandle().waitUntilFinished();
		opened = open;
		changes.notifyListeners();
	}

	/**
	 * Tells that preprocessing may have written phantom files; with {@code mustHaveUpdate}, says so if none are
	 * there.
	 */
	public void checkForUpdatesFromKoronaRelay(boolean mustHaveUpdate, @Nullable Component parent) {
		if (mustHaveUpdate && rawToPhantom.isEmpty() && directory != null)
			JOptionPane.showMessageDialog(parent, "No " + plugin.getFeatureService().getName().displayName()
					+ " phantom echogram files in " + directory);
		update();
	}

	/** Tells the listeners that the phantom data may have changed. */
	public void update() {
		changes.notifyListeners();
	}
}
