package no.torteno.profos.data;

/**
 * Sequence direction.
 */
public enum Direction {
    /**
     * Looking at earlier items in the sequence.
     */
    BACKWARD(-1),
    /**
     * Looking at later items in the sequence.
     */
    FORWARD(1);

    private final int value;

    Direction(int value) {
        this.value = value;
    }

    /**
     * Returns the numerical direction, intended to be added to
     * {@link SonarFile#getNumber() sort key} values.
     *
     * @return sort key increment (-1 or 1)
     */
    public int getValue() {
        // Used as an index step in FileSequence.getNeighbor and PingNavigator.findNeighbor, so
        // BACKWARD moves from i to i - 1.
        return value;
    }

    /**
     * Returns the opposite direction.
     *
     * @return the opposite direction
     */
    public Direction opposite() {
        return this == BACKWARD ? FORWARD : BACKWARD;
    }
}
