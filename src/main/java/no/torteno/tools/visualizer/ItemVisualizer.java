/*
 * Plots each item of the container as a point whose x and y come from the two features chosen in
 * the combo boxes. update splits the items into series 0 (not selected, gray) and series 1
 * (selected, red), keeps those lists in seriesItems, and builds a new dataset from them. A click
 * looks the point up in those same lists by series and item index, changes the container's
 * selection and plots again. Choosing a feature stores its name under X_KEY or Y_KEY and replots.
 */
package no.torteno.tools.visualizer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Window;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.prefs.Preferences;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartMouseListener;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.entity.XYItemEntity;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.data.xy.DefaultXYDataset;

import no.torteno.tools.plot.PlotUtils;
import no.torteno.tools.swing.GuiUtils;

/**
 * A scatter plot of items by two features chosen from a list; the selected items are highlighted, and clicking a
 * point selects its item (with Ctrl, adds or removes it). The chosen features are kept in the preferences.
 *
 * @param <T> the item type
 */
public final class ItemVisualizer<T> {

	private static final String X_KEY = "xFeature";
	private static final String Y_KEY = "yFeature";

	private final List<ItemFeature<T>> features;
	private final ItemContainer<T> container;
	private final Preferences preferences;
	private final JComboBox<ItemFeature<T>> xBox = new JComboBox<>();
	private final JComboBox<ItemFeature<T>> yBox = new JComboBox<>();
	private final XYPlot plot = PlotUtils.newXYPlot("", "");
	private final JPanel panel = new JPanel(new BorderLayout());
	// The items of the plotted series: 0 the others, 1 the selected ones.
	private final List<List<T>> seriesItems = List.of(new ArrayList<>(), new ArrayList<>());

	/**
	 * The features must not be empty: find reads an element of the list for its fallback, and with
	 * no features that read throws.
	 */
	public ItemVisualizer(List<? extends ItemFeature<T>> features, ItemContainer<T> container, Preferences preferences) {
		this.features = List.copyOf(features);
		this.container = container;
		this.preferences = preferences;
		for (ItemFeature<T> f : this.features) {
			xBox.addItem(f);
			yBox.addItem(f);
		}
		// The boxes are set before their listeners are added, so the stored names are not written
		// back here; the first plot comes from update at the end.
		xBox.setSelectedItem(find(preferences.get(X_KEY, ""), 0));
		yBox.setSelectedItem(find(preferences.get(Y_KEY, ""), 1));
		xBox.addActionListener(_ -> featuresChanged());
		yBox.addActionListener(_ -> featuresChanged());

		StandardXYItemRenderer renderer = PlotUtils.newStandardXYItemRenderer(StandardXYItemRenderer.SHAPES);
		renderer.setSeriesPaint(0, Color.GRAY);
		renderer.setSeriesPaint(1, Color.RED);
		plot.setRenderer(renderer);
		ChartPanel chartPanel = new ChartPanel(new JFreeChart(null, JFreeChart.DEFAULT_TITLE_FONT, plot, false));
		chartPanel.addChartMouseListener(new ChartMouseListener() {
			@Override
			public void chartMouseClicked(ChartMouseEvent event) {
				clicked(event);
			}

			@Override
			public void chartMouseMoved(ChartMouseEvent event) {
			}
		});

		JPanel choices = new JPanel(new FlowLayout(FlowLayout.LEFT));
		GuiUtils.add(choices, new JLabel("x:"), xBox, new JLabel("y:"), yBox);
		panel.add(choices, BorderLayout.NORTH);
		panel.add(chartPanel, BorderLayout.CENTER);
		update();
	}

	/**
	 * Returns the first feature with that name, otherwise the one at index fallback, limited to
	 * the last index. With a single feature and fallback 1, min(1, 0) gives 0, so both axes show
	 * the same feature.
	 */
	private ItemFeature<T> find(String name, int fallback) {
		return features.stream().filter(f -> f.name.equals(name)).findFirst()
				.orElse(features.get(Math.min(fallback, features.size() - 1)));
	}

	public JComponent getComponent() {
		return panel;
	}

	/** Plots the features against each other. */
	public void selectFeatures(ItemFeature<T> x, ItemFeature<T> y) {
		// Each setting fires the box's listener, so the plot is drawn once with the new x and the
		// old y, then again with both new.
		xBox.setSelectedItem(x);
		yBox.setSelectedItem(y);
	}

	private void featuresChanged() {
		ItemFeature<?> x = (ItemFeature<?>) xBox.getSelectedItem();
		ItemFeature<?> y = (ItemFeature<?>) yBox.getSelectedItem();
		if (x != null && y != null) {
			preferences.put(X_KEY, x.name);
			preferences.put(Y_KEY, y.name);
		}
		update();
	}

	/** Plots the container's items again. */
	@SuppressWarnings("unchecked")
	public void update() {
		ItemFeature<T> x = (ItemFeature<T>) xBox.getSelectedItem();
		ItemFeature<T> y = (ItemFeature<T>) yBox.getSelectedItem();
		if (x == null || y == null) {
			return;
		}
		// The selection is read from the container, so when it changes from outside, update must
		// be called again for the colours to follow.
		Set<T> selected = container.getSelectedItems();
		// The lists are cleared and refilled in the same order as the dataset, because clicked
		// finds items by their index in them.
		seriesItems.forEach(List::clear);
		for (T item : container.getAllItems()) {
			seriesItems.get(selected.contains(item) ? 1 : 0).add(item);
		}
		DefaultXYDataset dataset = new DefaultXYDataset();
		// Both series are added even when empty, so series 1 always holds the selected items and
		// takes the red paint set in the constructor.
		for (int s = 0; s < 2; s++) {
			List<T> items = seriesItems.get(s);
			double[][] data = new double[2][items.size()];
			for (int i = 0; i < items.size(); i++) {
				data[0][i] = x.itemToDouble.applyAsDouble(items.get(i));
				data[1][i] = y.itemToDouble.applyAsDouble(items.get(i));
			}
			dataset.addSeries(s == 0 ? "Items" : "Selected", data);
		}
		plot.getDomainAxis().setLabel(x.getNameAndUnit());
		plot.getRangeAxis().setLabel(y.getNameAndUnit());
		plot.setDataset(dataset);
	}

	private void clicked(ChartMouseEvent event) {
		Set<T> selection = new HashSet<>();
		// Without Ctrl the new selection starts empty, so a click beside every point clears the
		// selection; with Ctrl it starts from the current one and only the clicked item flips.
		boolean toggle = event.getTrigger().isControlDown();
		if (toggle) {
			selection.addAll(container.getSelectedItems());
		}
		if (event.getEntity() instanceof XYItemEntity entity) {
			T item = seriesItems.get(entity.getSeriesIndex()).get(entity.getItem());
			if (toggle && selection.contains(item)) {
				selection.remove(item);
			} else {
				selection.add(item);
			}
		}
		container.setSelectedItems(selection);
		// The new selection is plotted here, without waiting for the container to report it.
		update();
	}

	/** Shows the plot in a window of its own over the parent. */
	public void show(Component parent, String title) {
		Window owner = GuiUtils.windowForComponent(parent);
		JDialog dialog = new JDialog(owner, title);
		dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		// The panel is added to this dialog, which takes it out of any earlier parent, so a second
		// call moves the plot into the new window.
		dialog.getContentPane().add(panel);
		dialog.setSize(600, 500);
		dialog.setLocationRelativeTo(parent);
		dialog.setVisible(true);
	}
}
