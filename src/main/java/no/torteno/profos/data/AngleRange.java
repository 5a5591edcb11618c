/*
 * Immutable start/end angle pair; getSpan is the absolute difference, so AngleRange(350, 10) gives
 * 340, not 20.
 */
package no.torteno.profos.data;

/**
 * Angle visibility range.
 */
public record AngleRange(double start, double end) {

    public static final AngleRange FULL_CIRCLE = new AngleRange(0, 360);

    public double getStart() {
        return start;
    }

    public double getEnd() {
        return end;
    }

    public double getSpan() {
        return Math.abs(end - start);
    }

}
