/*
 * Turns each listen call into a percentage of total, stored as the school's second count; the
 * atomic counter counts each concurrent call once.
 */
package no.torteno.promus.lsss.growth;

import java.util.concurrent.atomic.AtomicInteger;

import no.torteno.tools.listening.Listener;

class ProgressListener implements Listener {
  private final AtomicInteger counter;
  final int total;
  final School school;

  ProgressListener(int total, School school) {
    this.total = total;
    this.school = school;
    this.counter = new AtomicInteger();
  }

  @Override
  public void listen() {
    // Example: with total 4, the third call gives 0.75, which is stored as 75.
    double progress = (double) counter.incrementAndGet() / total;
    school.getStateManager().setSecondCount((int) (progress * 100));
  }
}
