package no.torteno.promus.beamgrid;

import java.awt.image.BufferedImage;

/**
 * Pairs the displayed image with its ARGB pixel array filled before copying in.
 */
record ImageBuffer(BufferedImage image, int[] pixels) {

}
