/*
 * Width parameter for the per-school mean; it differs from WidthParameter only by exporting as
 * Width.mean.
 */
package no.torteno.school.sizemean;

class WidthMeanParameter extends WidthParameter {

    @SuppressWarnings("PMD.UnusedFormalParameter")
    WidthMeanParameter(final MeanSizeStep meanSizeStep) {
        super();
    }

    @Override
    public String getExportName() {
        return "Width.mean";
    }
}
