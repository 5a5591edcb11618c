package no.torteno.tools.parameter;

import java.awt.Component;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Optional;

import javax.swing.JFileChooser;

import no.torteno.tools.swing.GuiUtils;
import no.torteno.tools.xml.XmlUtils;

import org.dom4j.Element;
import org.jspecify.annotations.Nullable;

/**
 * A parameter holding a file or directory, or nothing.
 */
public class FileParameter extends ValueParameter<Optional<Path>> {

	/** Whether the parameter names a file or a directory. */
	public enum Mode {
		FILE, DIRECTORY
	}

	/** Edits or creates the file that a file parameter names. */
	public interface Editor {

		/** @return true if the file was saved */
		boolean edit(@Nullable Component parent, boolean editable);

		/** @return true if a new file was saved */
		boolean createNew(@Nullable Component parent);
	}

	private final Mode mode;

	public FileParameter(Name name, @Nullable Path file, Mode mode, @Nullable String description) {
		super(name, Optional.ofNullable(file), Unit.NONE,
				ValueConverters.optional(ValueConverters.of(Path::toString, Path::of)), description);
		this.mode = mode;
	}

	public Mode getMode() {
		return mode;
	}

	public @Nullable Path getFile() {
		return getValue().orElse(null);
	}

	/**
	 * Asks where to save {@code root}, starting at the current file, writes it there and makes that file the
	 * value; an error is shown to the user.
	 */
	public void saveXml(@Nullable Component parent, Element root) {
		var chooser = new JFileChooser();
		Path current = getFile();
		if (current != null)
			chooser.setSelectedFile(current.toFile());
		if (chooser.showSaveDialog(parent) != JFileChooser.APPROVE_OPTION)
			return;
		Path file = chooser.getSelectedFile().toPath();
		try {
			XmlUtils.writeDocument(root, file);
			setValue(Optional.of(file));
		} catch (IOException ex) {
			GuiUtils.showErrorDialog(parent, "Error writing " + file, ex);
		}
	}
}
