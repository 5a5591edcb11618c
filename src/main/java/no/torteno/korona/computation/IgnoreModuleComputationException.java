package no.torteno.korona.computation;

/** Thrown while a module's computation is created when the module has nothing to do with the data: the module is passed by. */
public final class IgnoreModuleComputationException extends RuntimeException {

	public IgnoreModuleComputationException() {
		super("Module not used for this data");
	}
}
