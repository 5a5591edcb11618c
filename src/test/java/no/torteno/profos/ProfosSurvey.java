package no.torteno.profos;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComponent;

import no.torteno.korona.Korona;
import no.torteno.lsss.LSSS;
import no.torteno.profos2.ProfosModule;

/**
 * An LSSS survey with PROFOS data, opened by LSSS with the PROFOS plugin as the LSSS start would create it once
 * licensed: echosounder pings and a folder of twelve omni .dat pings, 400 samples of 0.15 m, the vessel creeping north-east; on pings 2 to 9
 * two patches 30 dB above the background (beams 10-15 and 40-45, samples 330-389, about 50 to 58 m away).
 */
public final class ProfosSurvey {

	public static final int PINGS = 12;
	public static final int SAMPLES = 400;

	public final LSSS lsss;
	public final ProfosPlugin plugin;
	public final ProfosModule profos;
	public final Path dir;

	public ProfosSurvey(Path dir) throws IOException {
		this.dir = dir;
		// The index is written beside this folder as Profos/D1.idx.
		Path folder = Files.createDirectories(dir.resolve("survey/Profos/D1"));
		for (int n = 0; n < PINGS; n++) {
			float[][] levels = new float[SAMPLES][64];
			for (float[] row : levels) {
				Arrays.fill(row, 1f);
			}
			// Beams 10-15 and 40-45 (fill ends are exclusive), samples 330-389, which is 49.5 to
			// 58.4 m at 0.15 m a sample; only pings 2 to 9 get the patches.
			for (int s = 330; s < 390 && n >= 2 && n <= 9; s++) {
				Arrays.fill(levels[s], 10, 16, 1000f);
				Arrays.fill(levels[s], 40, 46, 1000f);
			}
			// The position moves 0.00002 degree north and east a ping.
			Files.write(folder.resolve(String.format("ping%03d.dat", n)), ProfosTestData.datPing(n, 0.00002 * n, levels, List.of()));
		}
		// The echosounder data of the survey: pings of the same seconds as the PROFOS pings
		ProfosTestData.raw1File(Files.createDirectories(dir.resolve("survey/ACOUSTIC_DATA")).resolve("echo.raw"), PINGS, 100f);
		lsss = new LSSS(new Korona(), dir.resolve("user"));
		plugin = new ProfosPlugin(new ProfosService(), lsss);
		profos = plugin.getService();
		lsss.addPlugin(plugin);
		lsss.setup();
	}

	/** Presses the "Missing index files..." button of the PROFOS data configuration, as a user who sees the files listed. */
	public void createIndexFiles() {
		button(profos.getConverterSource().createEditor(), "Missing index files...").doClick();
	}

	/** Opens the survey: LSSS loads its configuration, lists and opens the data of its folders and loads the work files. */
	public void open() throws IOException {
		lsss.getSurveyManager().open(dir.resolve("survey"));
	}

	/**
	 * Same depth-first search as ProfosPluginTest.find: the first match in component order, with
	 * IllegalArgumentException as "not found".
	 */
	static AbstractButton button(JComponent parent, String text) {
		for (var c : parent.getComponents()) {
			if (c instanceof AbstractButton b && text.equals(b.getText())) {
				return b;
			}
			if (c instanceof JComponent j) {
				try {
					return button(j, text);
				} catch (IllegalArgumentException ex) {
					// not in this one
				}
			}
		}
		throw new IllegalArgumentException(text);
	}
}
