package no.torteno.tools;

/**
 * The result of an operation: a value, or an error message.
 */
public sealed interface ValueOrError<T> {

	record Value<T>(T value) implements ValueOrError<T> {
	}

	record Error<T>(String message) implements ValueOrError<T> {
	}
}
