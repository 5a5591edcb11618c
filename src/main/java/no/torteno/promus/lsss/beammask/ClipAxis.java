package no.torteno.promus.lsss.beammask;

/**
 * The axes along which the fragment shaders in {@code SectorRenderer} can clip.
 * {@link #DEPTH} is carried in {@code gl_Vertex.w}, the others are derived from the vertex xyz.
 */
enum ClipAxis {DEPTH, RANGE, THETA, PHI}
