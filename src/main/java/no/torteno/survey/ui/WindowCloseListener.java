/*
 * Sends the frame's close request to MainWindow.shutdown, so the close button runs the same
 * cleanup as File > Exit.
 */
package no.torteno.survey.ui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Objects;

class WindowCloseListener extends WindowAdapter {

   final MainWindow window;

   WindowCloseListener(MainWindow window) {
      this.window = Objects.requireNonNull(window);
   }

   @Override
   public void windowClosing(WindowEvent e) {
      window.shutdown();
   }

}
