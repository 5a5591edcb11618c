/*
 * Builds the window's menu bar once, at construction: File, View and Preprocessing menus, plus a
 * debug menu when test features are on. Items call back into MainWindow to open files or shut
 * down, or they change properties held by the map view model. The window must therefore have its
 * workspace created before the menu is built. The toggle and choice helpers bind an item to a
 * ListenableProperty and pick its check icon from the property value when the item is made.
 */
package no.torteno.survey.ui;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

import no.torteno.korona.data.formats.ek60.calibration.CalibrationGui;
import no.torteno.profos.data.BeamMode;
import no.torteno.profos.data.SonarFile;
import no.torteno.profos.data.EchoType;
import no.torteno.app.view.MapViewModel;
import no.torteno.app.view.PlaybackPanel;
import no.torteno.app.view.PreprocessingMenus;
import no.torteno.tools.Utils;
import no.torteno.tools.listening.ListenableProperty;
import no.torteno.tools.misc.test.TestUtils;
import no.torteno.tools.swing.GuiUtils;
import no.torteno.tools.swing.icons.MiscIcons;

final class MainMenu {

   private final MainWindow window;
   private final JMenuBar menuBar = new JMenuBar();
   private final PlaybackPanel session;
   private final MapViewModel data;

   /**
    * The workspace and model are read from the window here, so MainWindow must already have
    * assigned its workspace. The order of the add calls is the left-to-right order on the bar.
    */
   MainMenu(MainWindow menu) {
      this.window = menu;
      this.session = window.getWorkspace();
      this.data = session.getModel();
      menuBar.add(createFileMenu());
      menuBar.add(createViewMenu());
      menuBar.add(createPreprocessingMenu());
      if (Utils.useTestFeatures()) {
         // add returns the added menu, so the D mnemonic lands on the debug menu itself.
         menuBar.add(TestUtils.createDebugMenu(MainWindow.logging)).setMnemonic(KeyEvent.VK_D);
      }
   }

   JMenuBar getMenuBar() {
      return menuBar;
   }

   private JMenu createFileMenu() {
      final JMenu menu = new JMenu("File");
      menu.setMnemonic(KeyEvent.VK_F);

      JMenuItem item = MiscIcons.OPEN.on(menu.add("Open Files..."));
      item.setMnemonic(KeyEvent.VK_O);
      item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.CTRL_DOWN_MASK));
      // Playback is stopped inside chooseFiles before the dialog opens.
      item.addActionListener(event -> window.chooseFiles());
      menu.addSeparator();

      item = MiscIcons.SETTINGS.on(menu.add("Edit PROFOS transducer..."));
      item.setMnemonic(KeyEvent.VK_E);
      item.addActionListener(event -> PreprocessingMenus.editTransducer(data, window.getFrame()));

      item = menu.add("Edit calibration...");
      item.setMnemonic(KeyEvent.VK_C);
      // The calibration editor works on the folder of the first file in the current map data. For
      // example, a first file at /survey/day1/a.raw gives /survey/day1. With no files loaded, a
      // message is shown instead.
      item.addActionListener(event -> {
         List<SonarFile> list = data.getMapData().getPings();
         if (list.isEmpty()) {
            JOptionPane.showMessageDialog(session.getComponent(), "No data selected.");
         } else {
            CalibrationGui.createEmptyOrEdit(list.getFirst().getPath().getParent(),
                    session.getComponent());
         }
      });
      menu.addSeparator();

      item = MiscIcons.POWER.on(menu.add("Exit"));
      item.setMnemonic(KeyEvent.VK_X);
      // Runs the same cleanup as closing the window.
      item.addActionListener(event -> window.shutdown());
      return menu;
   }

   private JMenu createViewMenu() {
      final JMenu menu = new JMenu("View");
      menu.setMnemonic(KeyEvent.VK_V);

      // The items are added inside the callback given to GuiUtils.autoCreateContentMenu, so their
      // check icons are computed whenever that callback runs.
      GuiUtils.autoCreateContentMenu(menu, () -> {
         menu.add(createToggleItem("Fix", KeyEvent.VK_X,
                 data.getSettingsPanel().fixEnabled));
         menu.add(createToggleItem("Bow up", KeyEvent.VK_B,
                 data.getSettingsPanel().bowUpEnabled));
         menu.addSeparator();
         menu.add(createChoiceItem("Sv", KeyEvent.VK_S, data.getLayers().getSampleType(),
                 EchoType.Sv));
         menu.add(createChoiceItem("TS", KeyEvent.VK_T, data.getLayers().getSampleType(),
                 EchoType.TS));
         menu.addSeparator();
         menu.add(createToggleItem("Vertical", KeyEvent.VK_V,
                 window.rightPanelVisible));
      });
      return menu;
   }

   /**
    * Clicking flips the boolean. The check icon comes from the value at build time, and the
    * listener does not change it.
    */
   private static JMenuItem createToggleItem(
           String title, int key, ListenableProperty<Boolean> value) {
      final JMenuItem item = MiscIcons.check(value.getValue()).on(new JMenuItem(title));
      item.setMnemonic(key);
      item.addActionListener(event -> {
         value.setValue(!value.getValue());
      });
      return item;
   }

   /**
    * Clicking sets the property to choice. The item is checked when the current value equals
    * choice: for example, the Sv item is checked when the sample type is EchoType.Sv. The current
    * value must be non-null, since equals is called on it.
    */
   private static <T> JMenuItem createChoiceItem(
           String title, int key, ListenableProperty<T> value, T choice) {
      final JMenuItem item = MiscIcons.check(value.getValue().equals(choice)).on(new JMenuItem(title));
      item.setMnemonic(key);
      item.addActionListener(event -> {
         value.setValue(choice);
      });
      return item;
   }

   /**
    * One item per beam mode, each built by PreprocessingMenus with the same model and parent
    * component.
    */
   private JMenu createPreprocessingMenu() {
      final JMenu menu = new JMenu("Preprocessing");
      menu.setMnemonic(KeyEvent.VK_P);

      menu.add(PreprocessingMenus.createMenuItem(
              "Omni", KeyEvent.VK_O, data, BeamMode.OMNI, session.getComponent()));
      menu.add(PreprocessingMenus.createMenuItem(
              "Vertical", KeyEvent.VK_V, data, BeamMode.VERTICAL, session.getComponent()));
      return menu;
   }

}
