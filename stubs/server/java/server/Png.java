/*
 * STAND-IN for the app's server (the real one can't be had): draws the Dijital Vergi Dairesi captcha
 * picture for StandInServer. Headless and without fonts: every digit is a seven-segment figure made of
 * fillRect rectangles, with a little noise and jitter.
 */
package server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Random;
import javax.imageio.ImageIO;

final class Png {
  // Bits a..g (0..6): top, top right, bottom right, bottom, bottom left, top left, middle.
  private static final int[] SEGMENTS = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};

  private Png() {}

  /** A PNG of the digits in {@code code} (only 0-9). */
  static byte[] digits(String code, Random random) {
    System.setProperty("java.awt.headless", "true");
    int w = 26, h = 44, t = 5, gap = 14, pad = 16;
    BufferedImage img = new BufferedImage(pad * 2 + code.length() * (w + gap) - gap, h + pad * 2, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = img.createGraphics();
    g.setColor(new Color(238, 243, 247));
    g.fillRect(0, 0, img.getWidth(), img.getHeight());
    for (int i = 0; i < 90; i++) {
      g.setColor(new Color(140 + random.nextInt(90), 150 + random.nextInt(80), 160 + random.nextInt(70)));
      g.fillRect(random.nextInt(img.getWidth()), random.nextInt(img.getHeight()), 2 + random.nextInt(3), 2);
    }
    for (int i = 0; i < code.length(); i++) {
      int bits = SEGMENTS[code.charAt(i) - '0'], x = pad + i * (w + gap), y = pad - 6 + random.nextInt(13);
      g.setColor(new Color(20 + random.nextInt(60), 40 + random.nextInt(60), 90 + random.nextInt(60)));
      int[][] r = {{x, y, w, t}, {x + w - t, y, t, h / 2}, {x + w - t, y + h / 2, t, h / 2}, {x, y + h - t, w, t},
          {x, y + h / 2, t, h / 2}, {x, y, t, h / 2}, {x, y + (h - t) / 2, w, t}};
      for (int s = 0; s < 7; s++) if ((bits >> s & 1) != 0) g.fillRect(r[s][0], r[s][1], r[s][2], r[s][3]);
    }
    g.dispose();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try {
      ImageIO.write(img, "png", out);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    return out.toByteArray();
  }
}
