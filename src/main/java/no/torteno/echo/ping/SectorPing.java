/*
 * Seals the two ping header kinds, StartOfPing and ScanStart, behind one view that yields the ping
 * info and the covered angle sector.
 */
package no.torteno.echo.ping;

import no.torteno.profos.data.AngleRange;
import no.torteno.profos.data.SampleRange;

sealed abstract class SectorPing permits StartOfPing, ScanStart {
    abstract SampleRange toPingInfo();

    abstract AngleRange getSector();
}
