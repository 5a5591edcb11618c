package no.torteno.app.view;

import no.torteno.app.data.model.PlaybackDirection;

enum PlaybackMode {
    STOP(PlaybackDirection.FORWARD),
    PLAY_FORWARD(PlaybackDirection.FORWARD),
    PLAY_BACKWARD(PlaybackDirection.BACKWARD);

    private final PlaybackDirection direction;

    PlaybackMode(PlaybackDirection direction) {
        this.direction = direction;
    }

    PlaybackDirection getDirection() {
        return direction;
    }
}
