/*
 * Defines the parameters of the noise-based echo line extractor and creates its computation. The
 * two factors multiply the per-channel noise level to give the detection threshold and the lower
 * stop level that bounds each line. The four file flags choose which noise history files the
 * computation may try, in the order file, day, survey, survey low. A listener keeps those four
 * flags enabled only while useNoiseFile is on.
 */
package no.torteno.promus.plugin.modules.processing;

import static no.torteno.tools.parameter.Unit.COUNT;
import static no.torteno.tools.parameter.Unit.DIMENSIONLESS;

import java.util.List;

import no.torteno.korona.computation.ComputationContext;
import no.torteno.korona.computation.SimplePingModule;
import no.torteno.korona.computation.SimplePingModuleComputation;
import no.torteno.korona.data.ping.PingSource;
import no.torteno.tools.parameter.BaseParameter;
import no.torteno.tools.parameter.BooleanParameter;
import no.torteno.tools.parameter.FloatParameter;
import no.torteno.tools.parameter.IntParameter;
import no.torteno.tools.parameter.Name;

public final class EchoLineExtractorModule
extends SimplePingModule {
	/**
	 * By default this sits above backstepLevelFactor, so a line is triggered at the higher level
	 * and then extended out to the lower one.
	 */
	public final FloatParameter detectionThresholdFactor = new FloatParameter(
		new Name("DetectionThresholdFactor", "Detection threshold factor"),
		1.15f, DIMENSIONLESS,
		"Detection threshold factor");
	
	public final FloatParameter backstepLevelFactor = new FloatParameter(
		new Name("BackstepLevelFactor", "Backstep level factor"),
		1.1f, DIMENSIONLESS,
		"Backstep level factor");
	
	/**
	 * A line with fewer samples than this between its stop points is dropped.
	 */
	public final IntParameter minLineLength = new IntParameter(
		new Name("MinLineLength", "Min line length"), 20, COUNT,
		"Line length in samples");
	
	/**
	 * When this is off, noise levels come from the NQP0 datagrams in each ping.
	 */
	public final BooleanParameter useNoiseFile = new BooleanParameter(
		new Name("UseNoiseFile", "Use noise file"), false,
		"Read noise levels from a file");
	
	public final BooleanParameter useFileNoiseFile = new BooleanParameter(
		new Name("UseFileNoiseFile", "Use file noise file"), true,
		"Check the noise against file noise file, if available");
	
	public final BooleanParameter useDayNoiseFile = new BooleanParameter(
		new Name("UseDayNoiseFile", "Use day noise file"), true,
		"Check the noise against day noise file, if available");
	
	public final BooleanParameter useSurveyNoiseFile = new BooleanParameter(
		new Name("UseSurveyNoiseFile", "Use survey noise file"), true,
		"Check the noise against survey noise file, if available");
	
	public final BooleanParameter useSurveyLowNoiseFile = new BooleanParameter(
		new Name("UseSurveyLowNoiseFile", "Use survey low noise file"), true,
		"Check the noise against survey low noise file, if available");
	
	public EchoLineExtractorModule() {
		// Registering with notify applies the current value immediately, so at construction the
		// four flags start disabled to match the false default.
		useNoiseFile.addListenerAndNotify(bool -> {
			useFileNoiseFile.setEnabled(bool);
			useDayNoiseFile.setEnabled(bool);
			useSurveyNoiseFile.setEnabled(bool);
			useSurveyLowNoiseFile.setEnabled(bool);
		});
	}
	
	@Override
	public List<? extends BaseParameter<?>> getParameters() {
		return List.of(active, comment,
			detectionThresholdFactor, backstepLevelFactor, minLineLength,
			useNoiseFile, useFileNoiseFile, useDayNoiseFile,
			useSurveyNoiseFile, useSurveyLowNoiseFile);
	}
	
	@Override
	public SimplePingModuleComputation createComputation(
	ComputationContext context, PingSource pingSource) {
		return new EchoLineExtractorComputation(this, context, pingSource);
	}
}
