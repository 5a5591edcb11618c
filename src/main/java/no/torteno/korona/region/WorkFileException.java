package no.torteno.korona.region;

/** A work file that cannot be read as it should. */
public final class WorkFileException extends RuntimeException {

	public WorkFileException(String message) {
		super(message);
	}
}
