/*
 * Draws a Grid into an off-screen image and shows it in a Swing panel, colouring each pixel
 * through the playbox single-value colour converter and marking stored crossings in black. paint
 * allocates a fresh white image of width × height, and redraw fills it in parallel horizontal
 * stripes before asking the component to repaint. drawImage copies the filled image to the screen.
 * A redraw happens when a grid is set through setGrid, which the visualizer wires to grid change
 * notifications, and when the colour settings change. Flip and transpose flags choose how pixel
 * coordinates map onto grid fractions.
 */
package no.torteno.promus.beamgrid;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

import javax.swing.BorderFactory;
import javax.swing.JComponent;

import no.torteno.korona.viewer.coloring.ColorConverterContainer;
import no.torteno.korona.viewer.coloring.SingleValueColorConverter;
import no.torteno.tools.Utils;
import no.torteno.tools.concurrent.Exec;
import no.torteno.tools.listening.Listener;
import no.privenix.lsss.api.util.observing.Subscription;

import org.jspecify.annotations.Nullable;

final class GridRenderer {

  private @Nullable ImageBuffer image;
  private @Nullable JComponent component;
  /**
   * Image size used by allocateImage; both start at 1 until other code sets them.
   */
  int height = 1;
  int width = 1;
  private boolean flipX = false;
  private boolean flipY = false;
  private boolean transposed = false;
  private ColorConverterContainer colorConverterContainer = new ColorConverterContainer();
  private final Listener redrawListener;
  private List<Subscription> subscriptions = List.of();
  private @Nullable Grid grid;

  GridRenderer() {
    // Colour setting changes redraw the last grid given to setGrid, and do nothing before one has
    // been set.
    this.redrawListener = () -> {
      if (this.grid != null) {
        redraw(this.grid);
      }
    };
  }

  void setFlipX(boolean flipX) {
    this.flipX = flipX;
  }

  void setFlipY(boolean flipY) {
    this.flipY = flipY;
  }

  void setTransposed(boolean transposed) {

    this.transposed = transposed;
  }

  void unsubscribeAll() {
    this.subscriptions.forEach(Subscription::unsubscribe);
    this.subscriptions = List.of();
  }

  void setColorConverterContainer(ColorConverterContainer c) {
    // Drops subscriptions to any previous container so only the current one triggers redraws.
    unsubscribeAll();
    this.colorConverterContainer = c;
    this.subscriptions = List.of(
            c.getSV().getSettings().getChangeManager().subscribe(this.redrawListener)
    );
  }

  JComponent createComponent(Grid grid) {
    // Created once and then reused, so the grid argument only matters on the first call.
    if (this.component == null) {
      this.component = new GridPanel(this, new BorderLayout(), grid);
    }

    this.component.setBorder(BorderFactory.createEtchedBorder());

    return this.component;
  }

  void paint(Graphics2D g) {
    // Every paint replaces the buffer with a blank image; its contents are filled only by the next
    // redraw.
    allocateImage(g);
  }

  private void allocateImage(Graphics2D g) {
    BufferedImage img = g.getDeviceConfiguration().createCompatibleImage(this.width, this.height);
    this.image = new ImageBuffer(img, new int[this.width * this.height]);
    clearImage(this.image.image());
  }

  private static void clearImage(BufferedImage img) {
    Graphics2D g = img.createGraphics();

    g.setColor(Color.WHITE);
    g.fillRect(0, 0, img.getWidth(), img.getHeight());
    g.dispose();
  }

  void repaint() {
    if (this.image != null) {
      clearImage(this.image.image());
    }
    if (this.component != null) {
      this.component.repaint();
    }
  }

  void drawImage(Graphics2D g2d) {
    if (this.image != null) {
      g2d.drawImage(this.image.image(), null, 0, 0);
    }
  }

  private void redraw(Grid grid) {
    // Without a component there is nowhere to show the result, so nothing is rendered.
    if (this.component != null) {
      // Paint grid into image buffer
      renderGrid(grid);
      this.component.repaint();
    }
  }

  private void renderGrid(Grid grid) {
    if (this.image == null) {
      return;
    }
    final BufferedImage img = this.image.image();
    final int[] pixels = this.image.pixels();
    final int w = img.getWidth();
    final int h = img.getHeight();

    // Work is split into stripes of 25 pixel rows, e.g. height 60 gives stripes 0-25, 25-50 and
    // 50-60, each filled by its own task.
    final int unitSizeY = 25;
    final List<Future<?>> futures = new ArrayList<>();

    for (int y = 0; y < h; y += unitSizeY) {
      final int yy = y;
      final int yyy = Math.min(h, yy + unitSizeY);
      // Starting index of the stripe in the row-major pixel array.
      final int i = w * yy;

      futures.add(Exec.FORK_JOIN_POOL
              .submit(() -> fillPixels(0, w, yy, yyy, w, h, i, grid, pixels)));
    }

    futures.forEach(Utils::awaitFuture);

    // Copies the whole pixel array into the image only after every stripe task has finished.
    img.setRGB(0, 0, w, h, pixels, 0, w);
  }

  private int toRgb(float v) {
    if (this.colorConverterContainer.getColorConverter() instanceof SingleValueColorConverter cc) {
      return cc.getRGB(v);
    }
    // Without a single-value converter every pixel gets the value 1.
    return 1;
  }

  void setGrid(Grid grid) {
    this.grid = grid;
    redraw(this.grid);
  }

  private void fillPixels(int xS, int xE, int yS, int yE, int w, int h, int i, Grid grid, int[] pixels) {
    if (!this.transposed) {

      for (int y = yS; y < yE; y++) {
        // Pixel row 0 maps to grid fraction 1, so the highest grid row appears at the top of the
        // image.
        final List<Integer> crossingsAy = grid.crossingsAt(1f - ((float) y) / (h - 1)).stream()
                .map(x -> (int) (x / grid.getColumns() * w))
                .toList();

        for (int x = xS; x < xE; x++) {
          final float v = this.transposed
                  ? grid.sampleAt(1f - ((float) y) / (h - 1), (((float) x) / (w - 1)), this.flipX, this.flipY)
                  : grid.sampleAt((((float) x) / (w - 1)), 1f - ((float) y) / (h - 1), this.flipX, this.flipY);
          // draw crossings
          if (crossingsAy.contains(x)) {
            pixels[i] = Color.BLACK.getRGB();
          } else {
            pixels[i] = toRgb(v);
          }
          // i walks the stripe row by row because the stripe occupies consecutive rows of the
          // array.
          i += 1;
        }
      }
    } else {
      for (int x = xS; x < xE; x++) {
          final List<Integer> crossingsAx = grid.crossingsAt((((float) x) / (w - 1))).stream()
                .map(x2 -> (int) (x2 / grid.getColumns() * h))
                .toList();
        // In transposed mode each stripe is walked column by column, so the index starts at the
        // pixel (x, yS) and steps by the row width.
        int ii = w * yS + x;
        for (int y = yS; y < yE; y++) {
          final float v = grid.sampleAt(1f - ((float) y) / (h - 1), (((float) x) / (w - 1)), this.flipX, this.flipY);
          // draw crossings
          if (crossingsAx.contains(y)) {
            pixels[ii] = Color.BLACK.getRGB();
          } else {
            pixels[ii] = toRgb(v);
          }
          ii += w;
        }
      }
    }
  }
}
