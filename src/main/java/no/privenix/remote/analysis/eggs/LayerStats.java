/*
 * Statistics of one depth layer for one window: Sv mean and sigma, plus spectral mean, spread and
 * slope.
 */
package no.privenix.remote.analysis.eggs;

record LayerStats(float mean, float sigma, float spectreMean, float spectreSigma, float slope)
{
}
