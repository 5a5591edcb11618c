package no.torteno.korona.data;

/**
 * Data that cannot be read or used: a file in an unknown format, a broken datagram, a missing item.
 */
public class DataException extends RuntimeException {

	public DataException(String message) {
		super(message);
	}

	public DataException(String message, Throwable cause) {
		super(message, cause);
	}
}
