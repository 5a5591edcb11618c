package no.torteno.korona.viewer;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.WindowConstants;

import no.torteno.korona.computation.display.VisualizerModule;
import no.torteno.korona.viewer.coloring.ColorConverterContainer;

/**
 * The window that shows processing as it runs: the components of the module setup's visualizer modules, in
 * tabs, over the Sv colour bar that colours them.
 */
public final class KoronaPlaybox {
	private final ColorConverterContainer colorConverterContainer = new ColorConverterContainer();

	/** The colours that the visualizers use. */
	public ColorConverterContainer getColorConverterContainer() {
		return colorConverterContainer;
	}

	/** Shows the visualizers' components in a window; closing it takes them out of the playbox. */
	public JFrame show(String title, List<VisualizerModule> visualizers) {
		var tabs = new JTabbedPane();
		visualizers.forEach(v -> tabs.addTab(v.getDisplayName(), v.getComponent()));
		var frame = new JFrame(title);
		frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		frame.add(tabs, BorderLayout.CENTER);
		frame.add(new SvColorPanel(colorConverterContainer).getComponent(), BorderLayout.SOUTH);
		frame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosed(WindowEvent e) {
				visualizers.forEach(VisualizerModule::close);
			}
		});
		frame.setSize(900, 700);
		frame.setVisible(true);
		return frame;
	}
}
