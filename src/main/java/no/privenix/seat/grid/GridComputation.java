package no.privenix.seat.grid;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.SetMultimap;

import no.torteno.korona.computation.ComputationContext;
import no.torteno.korona.computation.GeneralPingModuleComputation;
import no.torteno.korona.computation.ModuleConfigurationException;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingSource;
import no.torteno.korona.data.ping.items.channel.PowerData;

import org.jspecify.annotations.Nullable;

/**
 * The computation of the categorization gridding: from the first categorized ping (CAT0) on, it sums the sa of the
 * categorized samples of that ping's channel into a grid of time columns and depth rows, and writes each column to
 * a JSON file when a ping falls beyond it, the last after the last ping. A cell gives for each category the mean sa
 * over the pings that reach its depth; the categories of the first categorized ping name the sums.
 */
final class GridComputation extends GeneralPingModuleComputation {
	/** sa (m^2/nmi^2) of a linear Sv over a thickness of one metre. */
	private static final double SA_PER_SV_METRE = 4 * Math.PI * 1852 * 1852;

	/**
	 * The output directory parameter wins. Otherwise the context's directory is used, and with
	 * neither the constructor throws.
	 */
	final GriddingModule module;
	final Path outputDirectory;
	/** Cells holding samples of a ping still to be categorized, by ping number; the samples added here have their category. */
	final SetMultimap<Integer, GridCell> cellsByPing = HashMultimap.create();
	/**
	 * Set once, from the first ping that has a CAT0. Its channel and highest category number then
	 * hold for the whole input.
	 */
	@Nullable CategoryDatagram categoryDatagram;
	int maxCategoryNumber;
	int transducerNumber;
	private @Nullable GridRecord record;
	private long recordColumn;

	GridComputation(final GriddingModule module, final ComputationContext context, final PingSource source) {
		super(module, context, source);
		this.module = module;
		final Path directory = module.outputDirectory.getFile() != null ? module.outputDirectory.getFile()
				: context.getAssociatedKoronaDirectory();
		if (directory == null) {
			throw new ModuleConfigurationException(module, "No output directory");
		}
		this.outputDirectory = directory;
	}

	@Override
	protected @Nullable Ping generateOutput() {
		// A null ping ends the input; the column still open is written here.
		final Ping ping = inputPing();
		if (ping == null) {
			if (record != null) {
				record.writeJson();
				record = null;
			}
			return null;
		}
		addPing(ping);
		return ping;
	}

	private void addPing(final Ping ping) {
		// Pings before the first categorized ping pass through without being gridded.
		if (categoryDatagram == null) {
			categoryDatagram = ping.getPingItem(CategoryDatagram.class);
			if (categoryDatagram == null) {
				return;
			}
			transducerNumber = categoryDatagram.getChannel();
			// The highest category number, or 0 when there are no categories. Sample categories
			// above it are dropped.
			maxCategoryNumber = categoryDatagram.getCategories().stream()
					.mapToInt(CategoryDatagram.Category::getNumber).max().orElse(0);
		}
		// Column = time in ms floor-divided by the column width in ms; for example 125000 ms with
		// a 60 s grid falls in column 2. A width below 0.5 ms rounds to 0, and floorDiv then
		// throws.
		final long column = Math.floorDiv(ping.getTimeInMillis(),
				Math.round(module.horizontalGridSize.getFloatValue() * 1000.0));
		// Any column change, including one back in time, writes the current record and starts a
		// new one. The new record takes its first ping from the constructor.
		if (record == null || column != recordColumn) {
			if (record != null) {
				record.writeJson();
			}
			record = new GridRecord(this, ping);
			recordColumn = column;
		} else {
			record.addPing(ping.getPingIndex());
		}
		// Pings without categories or power data on that channel still extend the column's ping
		// span but add no sa.
		final CategoryDatagram categories = ping.getPerChannelDatagram(CategoryDatagram.class, transducerNumber);
		final PowerData powerData = ping.getPowerData(transducerNumber);
		if (categories != null && powerData != null) {
			addSamples(record, categories, powerData);
		}
	}

	/**
	 * Adds the sa of each categorized sample to the cell of its depth; each cell within the depths of the ping's
	 * samples weighs one ping more.
	 */
	private void addSamples(final GridRecord record, final CategoryDatagram categories, final PowerData powerData) {
		// Ignorable categories are configured by name and matched to samples by number.
		final Set<Integer> ignorable = new HashSet<>();
		categories.getCategories().stream()
				.filter(category -> module.ignorableCategories.getValue().contains(category.getName()))
				.forEach(category -> ignorable.add(category.getNumber()));
		final float[] sv = powerData.getSv();
		if (sv.length == 0) {
			return;
		}
		// Every row spanned by the ping's samples gains one ping of weight, including rows with no
		// categorized sample.
		for (int row = row(powerData, 0); row <= row(powerData, sv.length - 1); row++) {
			cell(record, row).totalWeight++;
		}
		final short[] sampleCategories = categories.getSampleCategories();
		for (int i = 0; i < Math.min(sv.length, sampleCategories.length); i++) {
			final int category = sampleCategories[i];
			if (category >= 0 && category <= maxCategoryNumber && !ignorable.contains(category)) {
				// sa = 4π·1852²·Sv·sample distance; for example Sv 1e-6 over 0.2 m gives about
				// 4.31e7·1e-6·0.2 ≈ 8.6.
				cell(record, row(powerData, i)).addSample(null, category,
						SA_PER_SV_METRE * sv[i] * powerData.getSampleDistance());
			}
		}
	}

	/** The depth row of a sample: a sample at a row's upper border belongs to that row. */
	private int row(final PowerData powerData, final int sample) {
		// For example, with a 5 m grid, 9.99 m falls in row 1 and 10.0 m in row 2.
		return (int) Math.floor(powerData.getSampleDepth(sample) / module.verticalGridSize.getFloatValue());
	}

	private GridCell cell(final GridRecord record, final int row) {
		// A cell's depth is the upper border of its row: row × grid size.
		return record.cells.computeIfAbsent(row,
				r -> new GridCell(this, r * module.verticalGridSize.getFloatValue()));
	}
}
