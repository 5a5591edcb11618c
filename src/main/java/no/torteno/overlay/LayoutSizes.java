/*
 * Pixel sizes shared by overlay layers, such as the scale label height.
 */
package no.torteno.overlay;

public final class LayoutSizes
{
    public static final int TICK_LENGTH = 8;
    public static final int LABEL_HEIGHT = 18;

    private LayoutSizes()
    {
    }
}
