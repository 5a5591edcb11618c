package no.torteno.lsss.modules;

/**
 * A module without a view: it holds data and settings that other modules use; it is always enabled.
 */
public abstract class BaseDataModule extends BaseModule {

	protected BaseDataModule(ModuleInfo<?> info) {
		super(info);
	}
}
