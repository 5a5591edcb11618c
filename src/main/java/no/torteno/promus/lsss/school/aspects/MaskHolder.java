/*
 * Mutable wrapper around one GridMask; merge adds another holder's mask into this holder's mask.
 */
package no.torteno.promus.lsss.school.aspects;

import no.torteno.korona.util.masking.grid.GridMask;

final class MaskHolder {

    final GridMask mask;

    MaskHolder(GridMask mask) {
        this.mask = mask;
    }

    final void merge(MaskHolder other) {
        this.mask.add(other.mask);
    }

}
