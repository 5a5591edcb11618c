package no.torteno.lsss;

import java.awt.Container;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import no.torteno.lsss.database.tables.hibernate.AcousticCategory;
import no.torteno.lsss.database.tables.hibernate.AcousticCategoryPK;
import no.torteno.lsss.database.tables.hibernate.Nation;
import no.torteno.lsss.database.tables.hibernate.Platform;
import no.torteno.lsss.database.tables.hibernate.PlatformPK;
import no.torteno.lsss.database.tables.hibernate.Survey;
import no.torteno.lsss.database.tables.hibernate.SurveyPK;
import no.torteno.lsss.framework.config.ConfigurationManager;
import no.torteno.tools.adm.ApplicationInfo;
import no.torteno.tools.logging.LoggingManager;

/**
 * The survey set-up that the plugins' tests share: the database rows of survey 58/1019/2024001 with acoustic
 * category 1 "HER", opening a survey folder as the data dialogs do, and writing database reports from the window.
 */
public final class TestSurvey {

	private TestSurvey() {
	}

	/** Stores the nation, platform, survey and category rows, and points the survey configuration at them. */
	public static void addSurveyRows(LSSS lsss) {
		// Rows go in parent first: each key extends the previous one (nation, then nation and
		// platform, then survey).
		lsss.getDatabaseManager().getDatabaseConnection().executeStatelessQuery(s -> {
			s.insert(new Nation((short) 58, "Norway"));
			var platform = new Platform();
			platform.setCompId(new PlatformPK((short) 58, (short) 1019));
			s.insert(platform);
			var row = new Survey();
			row.setCompId(new SurveyPK((short) 58, (short) 1019, 2024001));
			s.insert(row);
			s.insert(new AcousticCategory(new AcousticCategoryPK((short) 58, (short) 1019, 1), "HER"));
		});
		// These must equal the keys inserted above for the survey to be found.
		var surveyConf = lsss.getConfigurationManager().getSurveyConf();
		surveyConf.nation.setIntValue(58);
		surveyConf.platform.setIntValue(1019);
		surveyConf.survey.setIntValue(2024001);
	}

	/**
	 * Opens the survey folder (saving its configuration first if it has none) with the files of its data folders,
	 * and selects all its pings for interpretation.
	 */
	public static void open(LSSS lsss, Path survey) throws Exception {
		// survey.xml is saved only when absent, so an existing configuration is kept.
		if (!Files.exists(survey.resolve("survey.xml")))
			ConfigurationManager.save(lsss.getConfigurationManager().getSurveyConfiguration(), survey.resolve("survey.xml"));
		lsss.getSurveyManager().open(survey);
		// Interpretation covers every ping of the opened files.
		lsss.getInterpretationSettings().setPingRange(lsss.getInterpretationSettings().getDataFileSet().getTotalRange());
	}

	/**
	 * Writes a plugin's database reports as the user does: shows the LSSS window, chooses "Database reports: {@code
	 * title}..." in its Export menu, lets {@code choose} set the settings that the dialog shows and presses OK.
	 * Returns once the reports are written.
	 */
	public static void writeReports(LSSS lsss, String title, Consumer<Container> choose) throws Exception {
		var icon = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
		// The window is built on the event thread. invokeAndWait makes the menu bar exist before
		// it is searched below.
		SwingUtilities.invokeAndWait(() -> lsss.show(new LoggingManager(
				new ApplicationInfo("LSSS", "LSSS", "LSSS", LSSS.VERSION, icon, List.of(icon), "korona", "lsss"))));
		JMenu export = Arrays.stream(lsss.getFrame().getJMenuBar().getSubElements()).map(JMenu.class::cast)
				.filter(m -> m.getText().equals("Export")).findFirst().orElseThrow();
		SwingUtilities.invokeAndWait(() -> export.setSelected(true));
		JMenuItem item = Arrays.stream(export.getMenuComponents()).map(JMenuItem.class::cast)
				.filter(i -> i.getText().equals("Database reports: " + title + "...")).findFirst().orElseThrow();
		var written = new CountDownLatch(1);
		// invokeLater, because doClick does not return while the modal settings dialog is open.
		// The latch is counted down only after it closes and the reports are written.
		SwingUtilities.invokeLater(() -> {
			item.doClick();
			written.countDown();
		});
		JDialog dialog = null;
		// Polls every 100 ms for up to 60 s and takes the first showing dialog.
		for (int waited = 0; dialog == null; waited += 100) {
			if (waited >= 60_000)
				throw new IllegalStateException("The report settings dialog did not show within 60 s");
			Thread.sleep(100);
			dialog = (JDialog) Arrays.stream(Window.getWindows()).filter(w -> w instanceof JDialog && w.isShowing())
					.findFirst().orElse(null);
		}
		JDialog settings = dialog;
		// The settings are changed and OK is pressed on the event thread, like the user's clicks.
		SwingUtilities.invokeAndWait(() -> {
			choose.accept(settings);
			button(settings, "OK").doClick();
		});
		written.await(60, TimeUnit.SECONDS);
	}

	/** The button of the text in {@code c} or in a component inside it; null if there is none. */
	public static JButton button(Container c, String text) {
		for (var child : c.getComponents()) {
			if (child instanceof JButton button && button.getText().equals(text))
				return button;
			// Searches depth-first and returns the first match.
			if (child instanceof Container container && button(container, text) instanceof JButton button)
				return button;
		}
		return null;
	}
}
