package no.torteno.a.d.a.file;

import org.jspecify.annotations.NullMarked;

@NullMarked
interface FileScope
{
}
