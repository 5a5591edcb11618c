/*
 * Lets a Swing component take a list of files by drag and drop or paste. canImport accepts only
 * the Java file list flavour. importData turns each File into a Path and hands the whole list to
 * the receiver in one call.
 */
package no.torteno.tools.swing;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.TransferHandler;

/**
 * Accepts files dropped on a component and passes their paths on.
 */
public final class FileListTransferHandler extends TransferHandler {

	private final Consumer<List<Path>> receiver;

	public FileListTransferHandler(Consumer<List<Path>> receiver) {
		this.receiver = receiver;
	}

	@Override
	public boolean canImport(TransferSupport support) {
		return support.isDataFlavorSupported(DataFlavor.javaFileListFlavor);
	}

	@Override
	public boolean importData(TransferSupport support) {
		// importData can be called without a prior canImport check, so the flavour is checked
		// again.
		if (!canImport(support)) {
			return false;
		}
		try {
			// getTransferData returns Object; for this flavour it is a list of File objects.
			List<?> files = (List<?>) support.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
			receiver.accept(files.stream().map(f -> ((File) f).toPath()).toList());
			return true;
		} catch (UnsupportedFlavorException | IOException ex) {
			return false;
		}
	}
}
