package no.torteno.korona.data.datamanager;

import java.awt.datatransfer.DataFlavor;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javax.swing.TransferHandler;

import no.torteno.korona.data.DataException;
import no.torteno.korona.data.DataFormatManager;
import no.torteno.korona.data.formats.missing.MissingSegmentData;
import no.torteno.korona.data.track.SegmentData;
import no.torteno.korona.data.track.SegmentHandle;
import no.torteno.korona.data.util.NoticeHandler;
import no.torteno.tools.listening.ArgChangeManager;
import no.torteno.tools.logging.Log;

/**
 * Opens segments in the background and keeps them as the current data file set, telling listeners when it
 * changes. A segment that cannot be opened is kept as missing data where its index tells its pings.
 */
public final class DataManager {

	private final DataConfiguration dataConfiguration;
	private final ArgChangeManager<DataFileSet> dataFileSetChangeManager = new ArgChangeManager<>();
	private volatile DataFileSet dataFileSet = DataFileSet.EMPTY;

	public DataManager(DataConfiguration dataConfiguration) {
		this.dataConfiguration = dataConfiguration;
	}

	public DataConfiguration getDataConfiguration() {
		return dataConfiguration;
	}

	public DataFileSet getDataFileSet() {
		return dataFileSet;
	}

	/** Tells of each new data file set. */
	public ArgChangeManager<DataFileSet> getDataFileSetChangeManager() {
		return dataFileSetChangeManager;
	}

	/** Opens the segments of the request in a background thread; its handle waits for the end or cancels. */
	public void asyncOpenFiles(FileOpenRequest request) {
		Runnable task = request.getAsyncHandle().createManagedRunnable(() -> openFiles(request));
		Thread.ofPlatform().daemon().name("Open data files").start(task);
	}

	/** Opens the segments of the request, then makes them the current data file set. */
	public void openFiles(FileOpenRequest request) {
		List<SegmentHandle> handles = new ArrayList<>();
		List<SegmentData> data = new ArrayList<>();
		NoticeHandler notices = notice -> Log.global.warning(notice);
		for (SegmentHandle segment : request.getSegments()) {
			if (request.getAsyncHandle().isCancelled()) {
				data.forEach(SegmentData::close);
				return;
			}
			try {
				data.add(segment.createSegmentData(notices, request.getAsyncHandle()));
				handles.add(segment);
			} catch (DataException ex) {
				Log.global.log(Level.WARNING, "Cannot open " + segment.getDisplayName(), ex);
				try {
					data.add(new MissingSegmentData(segment.createSegmentInfo()));
					handles.add(segment);
				} catch (IOException | DataException noInfo) {
					notices.addNotice("No index for " + segment.getDisplayName() + "; it is left out");
				}
			}
		}
		DataFileSet old = dataFileSet;
		dataFileSet = new DataFileSet(handles, data);
		old.getDataFiles().forEach(f -> f.getSegmentData().close());
		dataFileSetChangeManager.notifyListeners(dataFileSet);
	}

	/** A handler that opens the data files dropped on a component. */
	public TransferHandler getDataFileTransferHandler() {
		return new TransferHandler() {
			@Override
			public boolean canImport(TransferSupport support) {
				return support.isDataFlavorSupported(DataFlavor.javaFileListFlavor);
			}

			@Override
			public boolean importData(TransferSupport support) {
				try {
					@SuppressWarnings("unchecked")
					List<File> files = (List<File>) support.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
					var request = new FileOpenRequest(new DataFormatManager().createSegmentHandles(
							files.stream().map(File::toPath).toList(), new no.torteno.tools.concurrent.AsyncHandle()));
					asyncOpenFiles(request);
					return true;
				} catch (java.awt.datatransfer.UnsupportedFlavorException | IOException ex) {
					Log.global.log(Level.WARNING, "Cannot open dropped files", ex);
					return false;
				}
			}
		};
	}
}
