package no.torteno.korona.viewer;

import no.torteno.korona.viewer.coloring.ColorConverter;
import no.torteno.korona.viewer.coloring.ColorConverterContainer;
import no.torteno.tools.listening.ChangeManager;

/**
 * The mapping of data values to colour and opacity in a volume display: a colour converter container and
 * an alpha function, which tells when either changes.
 */
public final class TransferFunction {
	private final ColorConverterContainer colorConverterContainer = new ColorConverterContainer();
	private final AlphaFunction alphaFunction = new AlphaFunction();
	private final ChangeManager changeManager = new ChangeManager();

	public TransferFunction() {
		colorConverterContainer.getChangeManager().addListener(changeManager);
		colorConverterContainer.getSV().getSettings().getChangeManager().addListener(changeManager);
		alphaFunction.getChangeManager().addListener(changeManager);
	}

	public ColorConverterContainer getColorConverterContainer() {
		return colorConverterContainer;
	}

	public ColorConverter getColorConverter() {
		return colorConverterContainer.getColorConverter();
	}

	public AlphaFunction getAlphaFunction() {
		return alphaFunction;
	}

	public ChangeManager getChangeManager() {
		return changeManager;
	}
}
