/*
 * Creates and wires the plugin's configuration, geometry, ping exclusion, school store, loaders
 * and actions, and exposes each through a getter. Construction only builds the objects. start()
 * must follow to hook the echogram and map selection listeners, set up ping exclusion, schedule
 * the database loader and register the actions. stop() disposes the school store and the volume
 * texture manager. The selection handlers turn an echogram or map rectangle into the list of
 * schools whose extent intersects it, and pass that list with the selection's action to the school
 * store.
 */
package no.torteno.promus.lsss.engine;

import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.util.List;
import java.util.function.Consumer;

import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.korona.data.util.geometry.BoundingBox;
import no.torteno.korona.data.util.geometry.EchogramRectangle;
import no.torteno.korona.region.EchogramSelection;
import no.torteno.korona.viewer.TransferFunction;
import no.torteno.lsss.LSSS;
import no.torteno.lsss.framework.MapSelection;
import no.torteno.lsss.framework.config.survey.preprocessing.PreprocessingConf;
import no.torteno.lsss.util.PingExclusion;
import no.torteno.promus.common.preprocessing.PreprocessingDefaults;
import no.torteno.promus.lsss.help.HelpResources;
import no.torteno.promus.lsss.PromusPlugin;
import no.torteno.promus.lsss.engine.state.GeometrySettings;
import no.torteno.promus.lsss.engine.state.GridState;
import no.torteno.promus.lsss.engine.state.MapState;
import no.torteno.promus.lsss.engine.state.PingSource;
import no.torteno.promus.lsss.engine.database.ScatterImportJob;
import no.torteno.promus.lsss.engine.database.tables.PromusDatabaseContent;
import no.torteno.promus.lsss.engine.volume.LazyVolumeSource;
import no.torteno.promus.lsss.engine.volume.VolumeTextureManager;
import no.torteno.promus.lsss.growth.GrowthContext;
import no.torteno.promus.lsss.growth.School;
import no.torteno.promus.lsss.morphology.SchoolCache;
import no.torteno.promus.lsss.phantomconf.GridConf;
import no.torteno.promus.lsss.phantomconf.MiscConf;
import no.torteno.promus.lsss.phantomconf.PromusDataConf;
import no.torteno.tools.parameter.Name;
import no.torteno.tools.swing.GuiUtils;

public final class EngineContext {

  private final PromusPlugin promusPackage;

  private final LSSS lsss;

  private final PromusDataConf workCache;

  private final GridConf stateManager;

  private final MiscConf dataManager;

  private final PreprocessingConf preprocessingConf;

  private final GridSettings gridSettings;

  private final GeometrySettings echogramState;

  private final MapState mapState;

  private final PingSource echogramInfo;

  private final GridState gridState;

  private final PingExclusion pingExclusion;

  private final GrowthContext schoolStore;

  private final ScatterImportJob databaseLoader;

  private final PromusWorkFileManager workFileManager;

  /**
   * Shared with the volume texture manager, which receives this same instance in the constructor.
   */
  private final TransferFunction transferFunction = new TransferFunction();

  private final VolumeTextureManager analysisController;

  private final LazyVolumeSource exportController;

  private final ActionRegistry actions;

  private final PromusDatabaseContent tableSet = new PromusDatabaseContent();

  /**
   * The order follows the dependencies: each object is built after every object passed to it. The
   * ActionRegistry comes last because its constructor reads the school store back through
   * getSchoolStore(); if it were built earlier, it would see a null field.
   */
  public EngineContext(PromusPlugin promusPackage) {
    this.promusPackage = promusPackage;
    lsss = promusPackage.getLSSS();
    workCache = new PromusDataConf(promusPackage);
    stateManager = new GridConf(promusPackage);
    dataManager = new MiscConf(promusPackage);
    preprocessingConf = new PreprocessingConf(promusPackage, new Name("PreprocessingPromus", "PROMUS"), workCache, PreprocessingDefaults.defaults, HelpResources.helpSet.topId());
    gridSettings = new GridSettings(dataManager);
    echogramState = new GeometrySettings(lsss, workCache);
    mapState = new MapState();
    echogramInfo = new PingSource(echogramState);
    gridState = new GridState(echogramInfo);
    pingExclusion = new PingExclusion(echogramState.getPingMapping());
    schoolStore = new GrowthContext(lsss, gridSettings, echogramState, pingExclusion);
    databaseLoader = new ScatterImportJob(promusPackage, echogramState, schoolStore);
    workFileManager = new PromusWorkFileManager(lsss, echogramState, schoolStore, pingExclusion);
    analysisController = new VolumeTextureManager(lsss, echogramInfo, schoolStore, pingExclusion, transferFunction);
    exportController = new LazyVolumeSource(analysisController, dataManager);
    actions = new ActionRegistry(this);
  }

  /**
   * Listeners are hooked first and the actions are registered last. Ping exclusion is set up with
   * the same ping mapping it was given in the constructor.
   */
  public void start() {
    // -- echogram selection

    lsss.getRegionManager().getEchogramSelectionChangeManager().addListener((Consumer<EchogramSelection>) this::onEchogramSelection);

    // -- map selection

    lsss.getInterpretationSettings().getMapSettings().getMapSelectionChangeManager().addListener((Consumer<MapSelection>) this::selectSchoolsByMap);

    //

    pingExclusion.setup(lsss, echogramState.getPingMapping());

    databaseLoader.schedule();

    actions.register();
  }

  /**
   * Releases the school store and then the volume texture manager.
   */
  public void stop() {
    schoolStore.dispose();

    analysisController.dispose();
  }

  //----------

  public PromusPlugin getPromusPackage() {
    return promusPackage;
  }

  //

  public LSSS getLsss() {
    return lsss;
  }

  public PromusDataConf getWorkCache() {
    return workCache;
  }

  public GridConf getStateManager() {
    return stateManager;
  }

  public MiscConf getDataManager() {
    return dataManager;
  }

  public PreprocessingConf getPreprocessingConf() {
    return preprocessingConf;
  }

  public PromusDatabaseContent getTableSet() {
    return tableSet;
  }

  //

  public GridSettings getGridSettings() {
    return gridSettings;
  }

  public GeometrySettings getEchogramState() {
    return echogramState;
  }

  public MapState getMapState() {
    return mapState;
  }

  public PingSource getEchogramInfo() {
    return echogramInfo;
  }

  public GridState getGridState() {
    return gridState;
  }

  public PingExclusion getPingExclusion() {
    return pingExclusion;
  }

  public GrowthContext getSchoolStore() {
    return schoolStore;
  }

  public ScatterImportJob getDatabaseLoader() {
    return databaseLoader;
  }

  public PromusWorkFileManager getWorkFileManager() {
    return workFileManager;
  }

  public TransferFunction getTransferFunction() {
    return transferFunction;
  }

  public VolumeTextureManager getAnalysisController() {
    return analysisController;
  }

  public LazyVolumeSource getExportController() {
    return exportController;
  }

  public ActionRegistry getActions() {
    return actions;
  }

  // --- selection updates ---

  private void onEchogramSelection(EchogramSelection selection) {
    EchogramRectangle echogramRectangle = selection.echogramRectangle();
    DataFileSet dataFiles = lsss.getInterpretationSettings().getDataFileSet();

    List<School> schools = schoolStore.getSchools().stream()
        .filter(school -> {
          BoundingBox boundingBox = schoolStore.getBoundingBox(school);
          return boundingBox != null && echogramRectangle.intersectsBoundingBox(boundingBox, dataFiles);
        })
        .toList();

    // Hands the selection's action and the matching schools to the store. An empty list is passed
    // on as well; for example, a rectangle covering no school still reaches select().
    schoolStore.select(selection.action(), schools);
  }

  /**
   * Unlike the listener above, this builds each school's box on the fly from its ping range and
   * depth range. It tests the box against the data file set of the echogram geometry state.
   */
  public void selectSchoolsByEchogram(EchogramSelection selection) {
    EchogramRectangle echogramRectangle = selection.echogramRectangle();

    List<School> schools = schoolStore.getSchools().stream()
        .filter(
            school -> echogramRectangle.intersectsBoundingBox(
                new BoundingBox(school.getPingRange(), school.getDepthRange()),
                echogramState.getDataFileSet()
            )
        )
        .toList();

    schoolStore.select(selection.action(), schools);
  }

  /**
   * Each school's geographic corners, taken from its SchoolCache drawable, are joined into a
   * polygon and tested against the selected geographic rectangle. The filter runs in parallel.
   */
  private void selectSchoolsByMap(MapSelection selection) {
    Rectangle2D geoRect = selection.geoRect();

    List<School> schools = schoolStore.getSchools().parallelStream()
        .filter(school -> {
          SchoolCache cache = school.getDataSet().getFirst(SchoolCache.class);

          // Uses the non-zero winding rule; 5 is only the initial coordinate capacity, which the
          // path grows as needed.
          Path2D.Double polygon = new Path2D.Double(Path2D.WIND_NON_ZERO, 5);
          GuiUtils.appendPolygon(polygon, cache.getDrawable().getGeoCorners());
          return polygon.intersects(geoRect);
        })
        .toList();

    schoolStore.select(selection.action(), schools);
  }

  // --- selection updates ---

}
