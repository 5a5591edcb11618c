package no.torteno.korona.region;

import no.torteno.korona.data.util.geometry.EchogramRectangle;
import no.torteno.tools.misc.SelectionAction;

/** A rectangle that the user drew in an echogram, and whether it adds to, removes from or replaces the selection. */
public record EchogramSelection(SelectionAction action, EchogramRectangle echogramRectangle) {
}
