package no.torteno.promus.lsss.beammask;

import no.torteno.promus.core.model.PointTransform;
import no.torteno.promus.lsss.growth.School;

public record ConfigPair(School session, PointTransform store) {
}
