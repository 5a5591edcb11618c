package no.torteno.korona.data.datagrams;

import no.torteno.korona.data.DataException;

/**
 * A datagram whose content does not follow its format.
 */
public final class DatagramFormatException extends DataException {

	public DatagramFormatException(String message) {
		super(message);
	}

	public DatagramFormatException(String message, Throwable cause) {
		super(message, cause);
	}
}
