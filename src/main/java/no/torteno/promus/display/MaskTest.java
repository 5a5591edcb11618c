package no.torteno.promus.display;

/**
 * Interface to make it possible to test if certain beam is masked.
 */
public interface MaskTest {

    /**
     * Check if the given beam number is open.
     */
    boolean isOpen(int channel, int beam);
}
