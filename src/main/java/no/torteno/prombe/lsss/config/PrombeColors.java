/*
 * Holds a single shared colour constant; the private constructor keeps the class from being
 * instantiated.
 */
package no.torteno.prombe.lsss.config;

import java.awt.Color;

public final class PrombeColors {

    public static final Color color = new Color(0xC080FF);

    private PrombeColors() {
        // Prevent instantiation
    }
}
