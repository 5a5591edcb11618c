/*
 * Swing panel that shows the module's report in a scrolling read-only text area, with a horizontal
 * slider below and a vertical slider on the right for choosing the horizontal and vertical fan.
 * Slider positions are 1-based and are written into the shared GridState as 0-based fans. The
 * module then sees the grid-state change, rebuilds its text and calls showInfo, which resizes the
 * sliders to the beam grid and syncs their positions back from the state.
 */
package no.torteno.promus.lsss.info;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextArea;
import javax.swing.event.ChangeEvent;

import no.torteno.lsss.modules.BaseViewModule;
import no.torteno.promus.ping.BeamGridPingItem;
import no.torteno.promus.lsss.engine.state.GridState;
import no.torteno.tools.swing.GuiUtils;

import org.jspecify.annotations.Nullable;

final class PingInfoView extends BaseViewModule.BaseView {

  private final JPanel panel = new JPanel(new BorderLayout());
  private final JTextArea textArea = new JTextArea();
  /**
   * Horizontal orientation, with minimum, maximum and value all 1 until showInfo sets the maximum
   * from the beam grid.
   */
  private final JSlider horizontalSlider = new JSlider(0, 1, 1, 1);
  /**
   * Vertical orientation, with the same 1 to 1 starting range.
   */
  private final JSlider verticalSlider = new JSlider(1, 1, 1, 1);
  private final GridState fanSelection;

  PingInfoView(PingInfoModule module) {
    super(module);
    textArea.setEditable(false);
    // Fit in small space.
    textArea.setMinimumSize(new Dimension(10, 10));
    GuiUtils.neverUpdateCaret(textArea);

    JScrollPane scrollPane = new JScrollPane(textArea);
    scrollPane.setPreferredSize(new Dimension(200, 70));
    panel.add(scrollPane);
    panel.add(horizontalSlider, BorderLayout.SOUTH);
    panel.add(verticalSlider, BorderLayout.EAST);
    horizontalSlider.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 15));
    horizontalSlider.setToolTipText("Horizontal fan number");
    verticalSlider.setToolTipText("Vertical fan number");
    // Shared with the module through the engine: the sliders write into it and showInfo reads it
    // back.
    fanSelection = module.getEngine().getGridState();
    // Slider value 1 selects fan 0. Every value change, including ones made by showInfo, is
    // written to the grid state.
    horizontalSlider.addChangeListener(
        (ChangeEvent e) ->
            fanSelection.setHorizontalFan(horizontalSlider.getValue() - 1)
    );
    verticalSlider.addChangeListener(
        (ChangeEvent e) ->
            fanSelection.setVerticalFan(verticalSlider.getValue() - 1)
    );
    // Fills the new view at once from the module's cached text instead of waiting for the next
    // change.
    module.updateView();
  }

  @Override
  public JComponent getComponent() {
    return panel;
  }

  void showInfo(String text, @Nullable BeamGridPingItem beamConfig) {
    textArea.setText(text);
    if (beamConfig != null) {
      // The horizontal range follows the grid's row count and the vertical range its beams per
      // row. Lowering a maximum below the current value clamps that value, and the change listener
      // then writes the clamped fan into the grid state.
      horizontalSlider.setMaximum(beamConfig.getRowCount());
      verticalSlider.setMaximum(beamConfig.getBeamsPerRow());
    }
    // Skipped while the user drags, so a rebuild triggered mid-drag does not pull the knob back.
    if (!horizontalSlider.getValueIsAdjusting()) {
      horizontalSlider.setValue(fanSelection.getHorizontalFan() + 1);
    }
    if (!verticalSlider.getValueIsAdjusting()) {
      verticalSlider.setValue(fanSelection.getVerticalFan() + 1);
    }
  }
}
