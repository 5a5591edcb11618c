package no.torteno.lsss.framework.config.survey.data;

import java.util.List;

import no.torteno.korona.data.datamanager.DataConfiguration;
import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.korona.data.datamanager.DataManager;
import no.torteno.korona.data.datamanager.FileOpenRequest;
import no.torteno.korona.data.track.SegmentHandle;

import org.jspecify.annotations.Nullable;

/**
 * The open data of a data configuration: its main data manager holds the files of the selected data type,
 * a second one those of the other type.
 */
public final class DataSetManager {

	private final DataManager dataManager;
	private final DataManager otherManager;
	private volatile DataType selectedType = DataType.RAW;
	private @Nullable DataSetLoader loader;

	public DataSetManager(DataConfiguration configuration) {
		dataManager = new DataManager(configuration);
		otherManager = new DataManager(configuration);
	}

	/** The data manager of the selected data type; the same object while the data changes. */
	public DataManager getDataManager() {
		return dataManager;
	}

	public DataFileSet getDataFileSet() {
		return dataManager.getDataFileSet();
	}

	public DataFileSet getDataFileSet(DataType type) {
		return (type == selectedType ? dataManager : otherManager).getDataFileSet();
	}

	public DataType getSelectedDataType() {
		return selectedType;
	}

	/** Opens the files of {@code loader}, those of {@code type} in the main data manager. */
	public synchronized void installNewDataFiles(DataSetLoader loader, DataType type) {
		this.loader = loader;
		this.selectedType = type;
		open();
	}

	/** Makes {@code type} the selected data type, reopening the files last installed. */
	public synchronized void updateSelectedDataFiles(DataType type) {
		if (type == selectedType)
			return;
		selectedType = type;
		if (loader != null)
			open();
	}

	private void open() {
		DataType other = selectedType == DataType.RAW ? DataType.PROCESSED : DataType.RAW;
		open(dataManager, loader.getSegmentHandles(selectedType));
		open(otherManager, loader.getSegmentHandles(other));
	}

	private static void open(DataManager manager, List<SegmentHandle> handles) {
		FileOpenRequest request = new FileOpenRequest(handles);
		manager.asyncOpenFiles(request);
		request.getAsyncHandle().waitUntilFinished();
	}
}
