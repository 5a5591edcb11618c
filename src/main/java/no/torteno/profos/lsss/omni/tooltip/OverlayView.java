/*
 * Builds the Swing panel for OmniViewModule around a PlaybackPanel made from the module's data
 * model, and binds undo and redo to the model's undo history. It attaches the school tooltip and
 * the input adapter to the scene's component, then activates the module's active handler. Undo and
 * redo key strokes are enabled only while the pointer is over the panel, through
 * ToolbarShortcutListener.
 */
package no.torteno.profos.lsss.omni.tooltip;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JComponent;
import javax.swing.JPanel;

import no.torteno.app.view.PlaybackPanel;
import no.torteno.lsss.modules.BaseViewModule.BaseView;
import no.torteno.lsss.util.LsssToolTip;
import no.torteno.tools.swing.DeepInputListener;
import no.torteno.tools.swing.GuiUtils;

/**
 * View for {@link OmniViewModule}, built around a {@link PlaybackPanel}.
 */
final class OverlayView extends BaseView {

  final JPanel panel;
  final PlaybackPanel canvas;
  final LsssToolTip toolTip;

  OverlayView(OmniViewModule module) {
    super(module);

    panel = new JPanel(new BorderLayout());
    canvas = new PlaybackPanel(module.dataModel);
    panel.setBackground(Color.WHITE);
    panel.add(canvas.getComponent());
    panel.getActionMap().put("undo", GuiUtils.toAction(module.model.getUndoHistory()::undo));
    panel.getActionMap().put("redo", GuiUtils.toAction(module.model.getUndoHistory()::redo));

    {
      new DeepInputListener(panel, new ToolbarShortcutListener(this));
    }

    // The drop handler, tooltip and input adapter go on the scene's component, not on the canvas
    // component added to the panel.
    final JComponent component = module.scene.getComponent();
    component.setTransferHandler(module.plugin.getConverterSource().getDataSetManager().getDataManager().getDataFileTransferHandler());

    {
      final var lsss = module.getLSSS();
      var textBuilder = new SchoolTooltipTextBuilder(module);
      // The builder returns null when the scene has no coordinator.
      toolTip = new LsssToolTip(lsss, component, point -> textBuilder.buildTooltip(point));
      // The tooltip object itself is registered as the listener for map changes on the data model.
      module.dataModel.getMapChanges().addListener(toolTip);
    }

    {
      final var adapter = new OmniInputAdapter(module);
      component.addKeyListener(adapter);
      component.addMouseListener(adapter);
      component.addMouseMotionListener(adapter);
      component.addMouseWheelListener(adapter);
    }

    // Whatever handler the module holds at this point is switched on once the view exists.
    module.activeHandler.setActive(true);
  }

  @Override
  public JComponent getComponent() {
    return panel;
  }
}
