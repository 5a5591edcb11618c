package no.torteno.korona.region;

/** Something that carries an interpretation, such as a school. */
public interface InterpretationContainer {

	Interpretation getInterpretation();
}
