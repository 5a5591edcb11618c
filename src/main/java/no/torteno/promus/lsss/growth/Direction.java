/*
 * Four walk directions, positive and negative along theta and phi, used by NeighbourWalker.
 */
package no.torteno.promus.lsss.growth;

public enum Direction {
  THETA_POS,
  THETA_NEG,
  PHI_POS,
  PHI_NEG
}
