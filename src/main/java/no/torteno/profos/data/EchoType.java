package no.torteno.profos.data;

/**
 * PROFOS echo data type.
 */
public enum EchoType {
    /**
     * Volume backscattering strength.
     */
    Sv,
    /**
     * Target strength.
     */
    TS;
}
