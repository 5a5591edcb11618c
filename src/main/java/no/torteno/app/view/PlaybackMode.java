/*
 * Playback states, each carrying the direction its playback moves in.
 */
package no.torteno.app.view;

import no.torteno.profos.data.Direction;

enum PlaybackMode {
    /**
     * STOP also carries FORWARD, since every constant must pass a direction.
     */
    STOP(Direction.FORWARD),
    PLAY_FORWARD(Direction.FORWARD),
    PLAY_BACKWARD(Direction.BACKWARD);

    private final Direction direction;

    PlaybackMode(Direction direction) {
        this.direction = direction;
    }

    Direction getDirection() {
        return direction;
    }
}
