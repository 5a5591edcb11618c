package no.torteno.promus.lsss.engine.state;

import no.torteno.korona.data.datagrams.Cds0Datagram;
import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.korona.data.datamanager.DataManager;
import no.torteno.lsss.LSSS;
import no.torteno.lsss.util.PingIndexConverter;
import no.torteno.promus.lsss.engine.candidates.CandidateSource;
import no.torteno.promus.lsss.engine.options.EngineOptions;
import no.torteno.promus.lsss.phantomconf.PromusDataConf;
import no.torteno.tools.listening.ChangeManager;

import org.dom4j.Element;
import org.jspecify.annotations.Nullable;

/**
 * The PROMUS data that the engine works on: the data files of the data configuration and the mapping of LSSS's pings
 * to theirs; its change manager tells when the files or the time offset between them change.
 */
public final class GeometrySettings {
	private final PromusDataConf dataConf;
	private final ChangeManager changeManager = new ChangeManager();
	private final EngineOptions fileData = new EngineOptions();
	private final CandidateSource candidateSource = new CandidateSource();

	public GeometrySettings(LSSS lsss, PromusDataConf dataConf) {
		this.dataConf = dataConf;
		dataConf.ms70TimeOffset.subscribe(changeManager);
		getDataManager().getDataFileSetChangeManager().addListener(files -> {
			changeManager.notifyListeners();
			candidateSource.load(files);
			lsss.getInterpretationSettings().getMapSettings().setBoundingBox(this, files);
		});
	}

	public PromusDataConf getDataConf() {
		return dataConf;
	}

	public DataManager getDataManager() {
		return dataConf.getDataSetManager().getDataManager();
	}

	/** The PROMUS data files in use. */
	public DataFileSet getDataFileSet() {
		return getDataManager().getDataFileSet();
	}

	/** Maps LSSS's pings to the PROMUS pings of about the same time. */
	public PingIndexConverter getPingMapping() {
		return dataConf.getPingIndexConverter();
	}

	/** The data of the work files that growing uses: the per-ping depth limits. */
	public EngineOptions getFileData() {
		return fileData;
	}

	/** The school candidates that the preprocessing found in the data files. */
	public CandidateSource getCandidateSource() {
		return candidateSource;
	}

	/** The module setup (.cds) that preprocessed the data files, if they are preprocessed. */
	public @Nullable Element getModuleSetup() {
		Cds0Datagram setup = getDataFileSet().getPingConfiguration().getConfigurationItem(Cds0Datagram.class);
		return setup == null ? null : setup.getDocument().getRootElement();
	}

	public ChangeManager getChangeManager() {
		return changeManager;
	}
}
