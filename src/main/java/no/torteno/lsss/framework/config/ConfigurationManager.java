package no.torteno.lsss.framework.config;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

import no.torteno.lsss.LSSS;
import no.torteno.lsss.database.util.LanguageUtils;
import no.torteno.lsss.framework.config.application.ApplicationConfiguration;
import no.torteno.lsss.framework.config.survey.GridConf;
import no.torteno.lsss.framework.config.survey.SurveyConf;
import no.torteno.lsss.framework.config.survey.SurveyConfiguration;
import no.torteno.lsss.framework.config.survey.data.DataConfLSSS;
import no.torteno.tools.xml.XmlUtils;


/**
 * Holds the configuration of LSSS, saves and loads its parts as XML files, and edits its units in dialogs.
 */
public final class ConfigurationManager {

	private final LSSS lsss;
	private final LsssConfiguration configuration;
	private final LanguageUtils languageUtils = new LanguageUtils();

	public ConfigurationManager(LSSS lsss) {
		this.lsss = lsss;
		configuration = new LsssConfiguration(new ApplicationConfiguration(lsss), new SurveyConfiguration(lsss));
	}

	public LsssConfiguration getConfiguration() {
		return configuration;
	}

	public ApplicationConfiguration getApplicationConfiguration() {
		return configuration.getApplicationConfiguration();
	}

	public SurveyConfiguration getSurveyConfiguration() {
		return configuration.getSurveyConfiguration();
	}

	public SurveyConf getSurveyConf() {
		return getSurveyConfiguration().getSurveyConf();
	}

	public DataConfLSSS getDataConf() {
		return getSurveyConfiguration().getDataConf();
	}

	public GridConf getGridConf() {
		return getSurveyConfiguration().getGridConf();
	}

	public LanguageUtils getLanguageUtils() {
		return languageUtils;
	}

	public UserProfile getUserProfile() {
		return getApplicationConfiguration().userProfile.getValue();
	}

	/** Writes {@code unit} with its sub units to {@code file}. */
	public static void save(ConfigurationUnit unit, Path file) throws IOException {
		Files.createDirectories(file.toAbsolutePath().getParent());
		XmlUtils.writeDocument(unit.toXml(), file);
	}

	/** Reads {@code unit} from {@code file}, as {@link #save} wrote it; a missing file leaves it as it is. */
	public static void load(ConfigurationUnit unit, Path file) throws IOException {
		if (Files.exists(file))
			unit.fromXml(XmlUtils.readDocument(file).getRootElement());
	}

	/** Edits {@code unit} in a dialog; the values are applied if they pass {@link ConfigurationUnit#prepareApply()}. */
	public void showDialog(ConfigurationUnit unit) {
		var before = unit.toXml();
		while (true) {
			int answer = JOptionPane.showConfirmDialog(lsss.getFrame(), new JScrollPane(unit.createEditor()),
					unit.getDisplayName(), JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
			if (answer != JOptionPane.OK_OPTION) {
				unit.fromXml(before);
				return;
			}
			if (unit.prepareApply()) {
				unit.apply();
				return;
			}
		}
	}
}
