/*
 * Height parameter for the per-school mean; it differs from HeightParameter only by exporting as
 * Height.mean.
 */
package no.torteno.school.sizemean;

class HeightMeanParameter extends HeightParameter {

    @SuppressWarnings("PMD.UnusedFormalParameter")
    HeightMeanParameter(final MeanSizeStep meanSizeStep) {
        super();
    }

    @Override
    public String getExportName() {
        return "Height.mean";
    }
}
