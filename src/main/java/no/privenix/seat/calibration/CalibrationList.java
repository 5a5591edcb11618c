/*
 * Keeps an ordered list of calibration parameters, one entry per frequency, and reads it from and
 * writes it to dom4j XML. Every entry added through add has its change notifications passed on to
 * one ChangeManager that belongs to the list. Entries are looked up by frequency, and
 * importTransducers creates default entries for transducer frequencies that have no entry yet.
 */
package no.privenix.seat.calibration;

import java.util.ArrayList;
import java.util.List;

import no.torteno.korona.computation.offset.TransducerParameterManager;
import no.torteno.korona.computation.offset.TransducerParameters;
import no.torteno.tools.listening.ChangeManager;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.jspecify.annotations.Nullable;

public final class CalibrationList {
	public static final String CALIBRATIONS_TAG = "calibrations";
	public static final String CALIBRATION_TAG = "calibration";

	private final ChangeManager changes = new ChangeManager();
	private final List<CalibrationParameters> calibrations = new ArrayList<>();

	public CalibrationList() {
	}

	public CalibrationList(final Document document) {
		@SuppressWarnings("unchecked")
		final var elements = document.getRootElement().elements(CALIBRATION_TAG);
		for (final var element : elements) {
			// Each calibration element must wrap a child named parameters, which is the form
			// CalibrationParameters.toXml produces.
			add(new CalibrationParameters(element.element("parameters")));
		}
	}

	public Element toXml() {
		final Element root = DocumentHelper.createElement(CALIBRATIONS_TAG);
		for (final CalibrationParameters calibration : calibrations) {
			root.add(calibration.toXml());
		}
		return root;
	}

	public void add(final CalibrationParameters calibrationParameters) {
		calibrations.add(calibrationParameters);
		// Registers the list's manager as a listener on the entry, so changes to the entry reach
		// the listeners of the list.
		calibrationParameters.getChanges().addListener(changes);
	}

	/**
	 * Linear scan that returns the first entry with a matching frequency, or null if none matches,
	 * so a duplicate frequency later in the list is never returned.
	 */
	public @Nullable CalibrationParameters findByFrequency(final int frequency) {
		for (final CalibrationParameters calibrationParameter : calibrations) {
			if (frequency == calibrationParameter.getFrequency()) {
				return calibrationParameter;
			}
		}
		return null;
	}

	public List<CalibrationParameters> getCalibrations() {
		return calibrations;
	}

	public ChangeManager getChanges() {
		return changes;
	}

	@SuppressWarnings("unchecked")
	public void importTransducers(final TransducerParameterManager transducerManager) {
		for (final TransducerParameters transducerParameters : transducerManager
				.getTransducerParametersList()) {
			// Adds an entry only for a kHz value that has no entry yet, using the defaults of the
			// frequency-only constructor, so importing again adds no duplicates.
			if (findByFrequency(transducerParameters.getKHz()) == null) {
				calibrations.add(new CalibrationParameters(transducerParameters.getKHz()));
			}
		}
	}
}
