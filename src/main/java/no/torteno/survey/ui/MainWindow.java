/*
 * Runs the standalone viewer: main initialises utilities and logging, then builds the window on
 * the Swing event thread and can reopen the last file set. The constructor wires the map view
 * model to a GeoPointCache and both tracks through the data-change listeners. It also restores the
 * transducer settings from preferences and saves them back on each change. Loading closes the
 * previous DataFileCollection, scans the new paths in a worker dialog, hands the file index to the
 * model and remembers the paths and folder. Shutdown stops playback, releases files, disposes the
 * frame and stops logging.
 */
package no.torteno.survey.ui;

import java.awt.Cursor;
import java.awt.Dimension;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.prefs.Preferences;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import no.torteno.korona.Korona;
import no.torteno.korona.data.DataFormatManager;
import no.torteno.profos.config.ProfosTransducerParameters;
import no.torteno.profos.data.FileSequence;
import no.torteno.profos.data.DataFileCollection;
import no.torteno.profos.resources.ProfosResources;
import no.torteno.profos.settings.ProfosPreferences;
import no.torteno.app.view.MapViewModel;
import no.torteno.app.view.PlaybackPanel;
import no.torteno.overlay.AbstractView2D;
import no.torteno.overlay.PanDragListener;
import no.torteno.tools.Utils;
import no.torteno.tools.adm.ApplicationInfo;
import no.torteno.tools.io.FileUtils;
import no.torteno.tools.listening.ListenableProperty;
import no.torteno.tools.logging.Log;
import no.torteno.tools.logging.LoggingManager;
import no.torteno.tools.misc.JsonUtils;
import no.torteno.tools.swing.FileListTransferHandler;
import no.torteno.tools.swing.GeometryListener;
import no.torteno.tools.swing.GuiListeners;
import no.torteno.tools.swing.SplitPaneContainer;
import no.torteno.tools.swing.WorkerDialog;
import no.torteno.tools.xml.XmlUtils;
import no.privenix.privenix.LocalRegistry;

final class MainWindow {

   private static final ApplicationInfo appInfo = new ApplicationInfo(
           "LSSS", "Large Scale Survey System", "PROFOS", Korona.VERSION,
           ProfosResources.image64, ProfosResources.APP_ICONS, "korona", "lsss");

   static final LoggingManager logging = new LoggingManager(appInfo);

   /**
    * Keys in the standalone preferences node. FILES_KEY holds a JSON array of paths, DIR_KEY the
    * last folder, and TRANSDUCER_KEY compact XML.
    */
   private static final String FILES_KEY = "files";
   private static final String DIR_KEY = "dir";
   private static final String TRANSDUCER_KEY = "transducer";

   private final MapViewModel core;
   private final PlaybackPanel workspace;
   private final JFrame frame = new JFrame("PROFOS");
   private final SplitPaneContainer splitPane;
   /**
    * Toggled by the View menu's Vertical item; it controls whether the inspector side of the split
    * pane is shown.
    */
   final ListenableProperty<Boolean> rightPanelVisible
           = new ListenableProperty<>(true);

   /**
    * Closed in clearFiles before being replaced, on each load and on shutdown.
    */
   private DataFileCollection dataFiles = new DataFileCollection();

   private MainWindow() {
      // The same cache is the model's point source and, through the listener below, receives the
      // selection changes that fill it.
      final GeoPointCache geoCache = new GeoPointCache();
      core = new MapViewModel(geoCache);
      core.getDataChanges().addListener(geoCache);
      core.getDataChanges().addListener(core.getFirstTrack());
      core.getDataChanges().addListener(core.getSecondTrack());
      // Loaded before the change listener is added, so restoring the stored transducer is not
      // written straight back to preferences.
      loadTransducer(core.getCache());
      core.getCache().getChanges().addListener(() -> saveTransducer(core.getCache()));

      workspace = new PlaybackPanel(core);
      configurePanel(workspace.getSettings());
      configurePanel(workspace.getInspector());
      splitPane = new SplitPaneContainer(JSplitPane.HORIZONTAL_SPLIT,
              workspace.getComponent(), workspace.getInspector().getComponent());
      // Extra width is shared evenly between the two sides.
      splitPane.getSplitPane().setResizeWeight(0.5);
      // Ties the split pane layout to rightPanelVisible, including its starting value of true.
      GuiListeners.coalescingLater(this::updateSplitPane).addToAndNotify(rightPanelVisible);

      final MainMenu menu = new MainMenu(this);
      // The frame does nothing on close by itself; the listener calls shutdown, so the close
      // button and Exit share one cleanup path.
      frame.addWindowListener(new WindowCloseListener(this));
      frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
      frame.setIconImage(ProfosResources.image64);
      frame.getContentPane().add(splitPane.getComponent());
      frame.setJMenuBar(menu.getMenuBar());
      // Size and position are kept under windowGeometry, with 900 by 700 as the given default.
      GeometryListener.startPreferenceSyncing(
              frame, new Dimension(900, 700), null, getPreferences(), "windowGeometry");
      frame.setVisible(true);
   }

   private static Preferences getPreferences() {
      return ProfosPreferences.node("standalone");
   }

   /**
    * The divider is reset to the middle on each visibility change, so a position dragged by the
    * user is not kept.
    */
   private void updateSplitPane() {
      final boolean visible = rightPanelVisible.getValue();
      splitPane.setRightVisible(visible);
      splitPane.getSplitPane().setDividerLocation(0.5);
   }

   /**
    * Playback stops before the files are closed, and logging stops last so earlier steps can still
    * log.
    */
   void shutdown() {
      workspace.stop();
      clearFiles();
      frame.dispose();
      logging.shutDown();
   }

   PlaybackPanel getWorkspace() {
      return workspace;
   }

   JFrame getFrame() {
      return frame;
   }

   /**
    * Both the settings and inspector panels pan by dragging and accept dropped file lists, which
    * go to loadFiles.
    */
   private void configurePanel(AbstractView2D panel) {
      panel.getComponent().setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
      new PanDragListener(panel).setDragEnabled(true);
      panel.getComponent().setTransferHandler(new FileListTransferHandler(this::loadFiles));
   }

   void chooseFiles() {
      workspace.stop();
      // A null folder makes JFileChooser open in the platform's default directory.
      final String lastDir = getPreferences().get(DIR_KEY, null);
      final JFileChooser chooser = new JFileChooser(lastDir);
      chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
      chooser.setMultiSelectionEnabled(true);
      // The last loaded paths are preselected; files and folders may both be picked.
      chooser.setSelectedFiles(
              FileUtils.toFiles(readLastFiles()).toArray(new File[0]));
      if (chooser.showOpenDialog(frame) == JFileChooser.APPROVE_OPTION) {
         loadFiles(FileUtils.toPaths(Arrays.asList(chooser.getSelectedFiles())));
      }
   }

   /**
    * The model gets an empty FileSequence before the collection is closed. A close failure is only
    * logged, and a fresh collection is used anyway.
    */
   private void clearFiles() {
      workspace.stop();
      core.setMapData(new FileSequence());
      try {
         dataFiles.close();
      } catch (Exception ex) {
         Log.global.log(Level.WARNING, "Error closing files", ex);
      }
      dataFiles = new DataFileCollection();
   }

   private void loadFiles(List<Path> files) {
      workspace.stop();
      clearFiles();
      // If the worker returns no collection, the window stays empty, because clearFiles already
      // ran, and the stored last files stay unchanged.
      final DataFileCollection loaded = new WorkerDialog(frame, "Searching for files...")
              .startMakeValue(handle -> new DataFileCollection(
                      files, new DataFormatManager(), handle));
      if (loaded != null) {
         dataFiles = loaded;
         core.setMapData(dataFiles.getFileIndex());
         saveLastFiles(files);
      }
   }

   /**
    * A failed JSON write is only logged, and the folder is still saved. The folder is the parent
    * of the first path: for example, /survey/day1/a.raw gives /survey/day1.
    */
   private static void saveLastFiles(List<Path> files) {
      try {
         final String value = JsonUtils.JSON_MAPPER.writeValueAsString(files);
         getPreferences().put(FILES_KEY, value);
      } catch (Exception ex) {
         Log.global.log(Level.WARNING, "Could not save preferences for last files: " + files, ex);
      }

      if (!files.isEmpty()) {
         getPreferences().put(DIR_KEY, files.getFirst().getParent().toString());
      }
   }

   private void openLastFiles() {
      loadFiles(readLastFiles());
   }

   /**
    * A missing or unparsable value gives an empty list, never null.
    */
   private static List<Path> readLastFiles() {
      final String param = getPreferences().get(FILES_KEY, null);
      if (param != null) {
         try {
            return List.of(
                    JsonUtils.JSON_MAPPER.readValue(param, Path[].class));
         } catch (Exception ex) {
            Log.global.log(Level.WARNING,
                    "Could not parse preferences for last files: " + param, ex);
         }
      }
      return List.of();
   }

   /**
    * With no stored XML, the parameters are left as they are. An IOException while reading is
    * logged, not thrown.
    */
   private static void loadTransducer(ProfosTransducerParameters transducer) {
      final String param = getPreferences().get(TRANSDUCER_KEY, null);
      if (param == null) {
         return;
      }

      try {
         transducer.fromXml(XmlUtils.readDocument(param).getRootElement());
      } catch (IOException ex) {
         Log.global.log(Level.WARNING, ex.getMessage(), ex);
      }
   }

   /**
    * Runs on each cache change and replaces the stored value with the whole transducer as compact
    * XML.
    */
   private static void saveTransducer(ProfosTransducerParameters transducer) {
      final String value = XmlUtils.toCompactString(transducer.toXml());
      getPreferences().put(TRANSDUCER_KEY, value);
   }

   static void main(String[] args) {
      Utils.init(args, ProfosResources.APP_ICONS);
      // Test runs are refused before anything is registered or logged.
      if (Utils.isTestRun()) {
         throw new UnsupportedOperationException();
      }

      LocalRegistry.registerLocal(appInfo);
      logging.startLogging();

      SwingUtilities.invokeLater(() -> {
         final MainWindow win = new MainWindow();
         // --open-last anywhere in the arguments reloads the paths stored by the last successful
         // load.
         if (Arrays.asList(args).contains("--open-last")) {
            win.openLastFiles();
         }
      });
   }

}
