package no.torteno.promus.lsss.growth;

import no.torteno.promus.lsss.criteria.SchoolMask;

import org.jspecify.annotations.Nullable;

@FunctionalInterface
public interface RejectionRule {

  /**
   * Returns a rejection reason if the mask should be rejected, otherwise {@code null}.
   *
   * @param mask the new mask
   * @return a rejection reason or {@code null}
   */
  @Nullable String getRejection(SchoolMask mask);

  /**
   * Accepts every mask: always returns null, so nothing is ever rejected.
   */
  static RejectionRule noRejection() {
    return mask -> null;
  }
}
