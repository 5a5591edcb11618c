/*
 * Configures categorization gridding. By their descriptions, horizontalGridSize is in seconds,
 * verticalGridSize is in metres, and the listed categories are left out of the output JSON files.
 * createComputation hands this module, the context and the ping source to a GridComputation, and
 * GridRecord reads verticalGridSize and prettyPrint through that computation.
 */
package no.privenix.seat.grid;

import java.time.format.DateTimeFormatter;
import java.util.List;

import no.torteno.korona.computation.ComputationContext;
import no.torteno.korona.computation.GeneralPingModule;
import no.torteno.korona.computation.GeneralPingModuleComputation;
import no.torteno.korona.data.ping.PingSource;
import no.torteno.tools.Utils;
import no.torteno.tools.parameter.BaseParameter;
import no.torteno.tools.parameter.BooleanParameter;
import no.torteno.tools.parameter.CsvListParameter;
import no.torteno.tools.parameter.FileParameter;
import no.torteno.tools.parameter.FloatParameter;
import no.torteno.tools.parameter.Name;
import no.torteno.tools.parameter.Unit;
import no.torteno.tools.parameter.ValueConverters;

public final class GriddingModule extends GeneralPingModule {
	/**
	 * UTC formatter that GridRecord uses to put the first ping's time into output file names.
	 */
	static final DateTimeFormatter timestampFormat = Utils.createUTCDateTimeFormatter("yyyy-MM-dd_HHmmss");

	public final FloatParameter horizontalGridSize = new FloatParameter(
			new Name("HorizontalGridSize", "Horizontal grid size"), 60.0f, Unit.SECONDS,
			"Horizontal grid size in seconds");
	public final FloatParameter verticalGridSize = new FloatParameter(
			new Name("VerticalGridSize", "Vertical grid size"), 10.0f, Unit.METER,
			"Vertical grid size in meter");
	/**
	 * Empty by default, which leaves no categories marked as ignorable.
	 */
	public final CsvListParameter<String> ignorableCategories = new CsvListParameter<>(
			new Name("IgnorableCategories", "Ignorable categories"), List.of(), Unit.NONE, ValueConverters.STRING,
			"Categories not included in output");
	/**
	 * Has no default; a directory must be chosen for the JSON output.
	 */
	public final FileParameter outputDirectory = new FileParameter(new Name("OutputDirectory", "Output directory"),
			null, FileParameter.Mode.DIRECTORY, "Destination for generated JSON files");
	public final BooleanParameter prettyPrint = new BooleanParameter(new Name("PrettyPrint", "Pretty print"),
			false, "Write json with indentation and line breaks");

	@Override
	public List<? extends BaseParameter<?>> getParameters() {
		// active and comment are inherited from GeneralPingModule; the other five parameters are
		// declared above.
		return List.of(active, comment, horizontalGridSize, verticalGridSize, ignorableCategories, outputDirectory,
				prettyPrint);
	}

	@Override
	public GeneralPingModuleComputation createComputation(final ComputationContext computationContext,
			final PingSource pingSource) {
		return new GridComputation(this, computationContext, pingSource);
	}
}
