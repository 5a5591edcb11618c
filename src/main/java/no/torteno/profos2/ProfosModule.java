/*
 * Builds and holds the plugin's shared objects: a data set manager, the map view model, the data
 * and preprocessing configurations, the data source, and one school manager per beam mode. The
 * constructor creates them in dependency order, so each object gets the ones it needs. It also
 * wires the listeners: both map tracks follow map changes, and a new cfs file reloads transducer
 * settings into the map model's cache. start must be called once construction is done, so the data
 * source can fetch its module. Both school managers share one job counter, and each is set as the
 * other's parent.
 */
package no.torteno.profos2;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicInteger;

import no.torteno.korona.data.datamanager.DataManager;
import no.torteno.korona.data.datamanager.DefaultDataConfiguration;
import no.torteno.lsss.LSSS;
import no.torteno.lsss.framework.config.survey.data.DataSetManager;
import no.torteno.lsss.framework.config.survey.preprocessing.PreprocessingConf;
import no.torteno.profos.config.ProfosTransducerParameters;
import no.torteno.profos.config.ProfosTransducerConfigFile;
import no.torteno.profos.core.config.ProfosPreprocessingDefaults;
import no.torteno.profos.data.BeamMode;
import no.torteno.app.view.MapViewModel;
import no.torteno.profos.ProfosPlugin;
import no.torteno.profos.conf.ProfosDataConf;
import no.torteno.profos.data.ProfosDataSource;
import no.torteno.school.ui.PingPositionProvider;
import no.torteno.profos.schools.model.SchoolManager;
import no.torteno.mask.filter.SchoolDetectionConfig;
import no.torteno.tools.parameter.Name;
import no.torteno.tools.xml.XmlUtils;

import org.dom4j.Element;

public final class ProfosModule {
    private final ProfosPlugin app;
    private final LSSS lsss;
    private final MapViewModel settings;
    private final ProfosDataConf converterSource;
    private final PreprocessingConf preprocessing;
    private final ProfosDataSource dataSource;
    private final SchoolDetectionConfig omniGrowParameters = new SchoolDetectionConfig(new Name("OmniGrowParameters", "Omni grow parameters"));
    private final SchoolDetectionConfig verticalGrowParameters = new SchoolDetectionConfig(new Name("VerticalGrowParameters", "Vertical grow parameters"));
    /**
     * Shared by both school managers and set back to zero when work files are loaded.
     */
    private final AtomicInteger jobCounter = new AtomicInteger();
    private final SchoolManager omniProcessor;
    private final SchoolManager verticalProcessor;

    public ProfosModule(ProfosPlugin app) {
        this.app = app;
        lsss = app.getLSSS();
        DataSetManager data = new DataSetManager(new DefaultDataConfiguration());
        DataManager dataManager = data.getDataManager();
        settings = new MapViewModel(new PingPositionProvider(dataManager));
        converterSource = new ProfosDataConf(app, data);
        preprocessing = new PreprocessingConf(app, new Name("ProfosPreprocessing", "PROFOS"), converterSource,
                                              ProfosPreprocessingDefaults.DEFAULT, no.torteno.profos.help.ProfosHelp.helpSet.topId());
        dataSource = new ProfosDataSource(lsss, dataManager, converterSource, settings);
        omniProcessor = new SchoolManager(jobCounter, BeamMode.OMNI, settings, dataManager, converterSource.getSegmentHandleFactory());
        verticalProcessor = new SchoolManager(jobCounter, BeamMode.VERTICAL, settings, dataManager, converterSource.getSegmentHandleFactory());
        // Each manager is made the other's parent, so the omni and vertical managers refer to each
        // other.
        omniProcessor.setParent(verticalProcessor);
        verticalProcessor.setParent(omniProcessor);

        // Wire up listening
        settings.getMapChanges().addListener(settings.getFirstTrack());
        settings.getMapChanges().addListener(settings.getSecondTrack());
        // Each change of the cfs file reloads the transducer settings, replacing what the map
        // cache held.
        preprocessing.getMainSetup().cfsFile.subscribe(_ -> loadSettings());
    }

    /**
     * Kept apart from the constructor so the data source looks up its module only when start is
     * called.
     */
    public void start() {
        dataSource.init();
    }

    public ProfosPlugin getApp() {
        return app;
    }

    public LSSS getLsss() {
        return lsss;
    }

    public MapViewModel getSettings() {
        return settings;
    }

    public ProfosDataConf getConverterSource() {
        return converterSource;
    }

    public PreprocessingConf getPreprocessing() {
        return preprocessing;
    }

    public ProfosDataSource getDataSource() {
        return dataSource;
    }

    public SchoolDetectionConfig getOmniGrowParameters() {
        return omniGrowParameters;
    }

    public SchoolDetectionConfig getVerticalGrowParameters() {
        return verticalGrowParameters;
    }

    public AtomicInteger getJobCounter() {
        return jobCounter;
    }

    public SchoolManager getOmniProcessor() {
        return omniProcessor;
    }

    public SchoolManager getVerticalProcessor() {
        return verticalProcessor;
    }

    /**
     * The switch covers both beam modes and returns the manager built for that mode.
     */
    public SchoolManager getProcessor(BeamMode channel) {
        return switch (channel) {
            case BeamMode.OMNI -> omniProcessor;
            case BeamMode.VERTICAL -> verticalProcessor;
        };
    }

    /**
     * Reads the transducer settings file named by the preprocessing setup into the map cache, and
     * falls back to default parameters when there is no file or it cannot be read.
     */
    public void loadSettings() {
        Element xml = null;
        try {
            Path target
                    = preprocessing.getMainSetup().createConfigFileSettings().getFile(ProfosTransducerConfigFile.NAME);
            if (target != null) {
                var document = XmlUtils.readDocument(target);
                xml = document.getRootElement();
            }
        } catch (IOException ex) {
            Path target = preprocessing.getMainSetup().cfsFile.getFile();
            // An error is shown only if the cfs file exists, so a missing file quietly leads to
            // the defaults.
            if (target != null && Files.exists(target)) {
                lsss.showError("Error reading PROFOS transducer settings from file:\n\n" + target, ex);
            }
        }
        if (xml == null) {
            xml = new ProfosTransducerParameters().toXml();
        }
        // The cache is always overwritten, either with the file's contents or with the defaults.
        settings.getCache().fromXml(xml);
    }
}
