/*
 * Builds the Swing panel for SchoolModule by wrapping the viewer component and binding undo and
 * redo actions to the school manager's undo history. It then attaches the tooltip and the input
 * router to the viewer component and finally activates the module's current mode. The action map
 * entries are reachable only while ViewShortcutListener has the key strokes in the panel's input
 * map.
 */
package no.torteno.profos.lsss.omni.mode;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JComponent;
import javax.swing.JPanel;

import no.torteno.lsss.modules.BaseViewModule.BaseView;
import no.torteno.lsss.util.LsssToolTip;
import no.torteno.tools.swing.DeepInputListener;
import no.torteno.tools.swing.GuiUtils;

/**
 * View for {@link SchoolModule}, showing its vertical chart.
 */
final class PanView extends BaseView {

  final JPanel panel;
  final LsssToolTip toolTip;

  PanView(SchoolModule module) {
    super(module);

    panel = new JPanel(new BorderLayout());
    panel.setBackground(Color.WHITE);
    panel.add(module.viewer.getComponent());
    panel.getActionMap().put("undo", GuiUtils.toAction(module.sonar.getUndoHistory()::undo));
    panel.getActionMap().put("redo", GuiUtils.toAction(module.sonar.getUndoHistory()::redo));

    {
      new DeepInputListener(panel, new ViewShortcutListener(this));
    }

    final JComponent component = module.viewer.getComponent();
    component.setTransferHandler(module.profosModule.getConverterSource().getDataSetManager().getDataManager().getDataFileTransferHandler());

    {
      final var lsss = module.getLSSS();
      var textBuilder = new TooltipTextBuilder(module);
      // Text is computed for each cursor point. The builder returns null when the viewer has no
      // coordinator.
      toolTip = new LsssToolTip(lsss, component, point -> textBuilder.buildTooltip(point));
      // The tooltip object itself is registered as the listener for map changes on the module's
      // map view model.
      module.session.getMapChanges().addListener(toolTip);
    }

    {
      final var adapter = new ModeInputListener(module);
      component.addKeyListener(adapter);
      component.addMouseListener(adapter);
      component.addMouseMotionListener(adapter);
      // The same adapter instance serves all four listener kinds, so every input path reaches the
      // active mode through one place.
      component.addMouseWheelListener(adapter);
    }

    // The module constructor assigns panMode without calling setActive(true), so the first
    // activation happens here when the view is built.
    module.activeMode.setActive(true);
  }

  @Override
  public JComponent getComponent() {
    return panel;
  }
}
