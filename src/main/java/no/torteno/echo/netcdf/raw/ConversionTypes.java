/*
 * Values of conversion_equation_type; PingBuilder sends TYPE_1 to SvConverter and TYPE_2 to
 * SpConverter.
 */
package no.torteno.echo.netcdf.raw;

final class ConversionTypes {
    static final String TYPE_1 = "type_1";
    static final String TYPE_2 = "type_2";

    private ConversionTypes() {}
}
