/*
 * Two drawing helpers: text with a one-pixel outline, and loading a PNG from the resource root.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DrawUtil {
   private DrawUtil() {
   }

   /**
    * Draws the text four times, shifted one pixel left, right, up and down, in the outline colour,
    * then once on top in the main colour, which stays set afterwards.
    */
   public static void drawOutlinedText(Graphics graphics, String text, int x, int y, int anchor, int color, int outline) {
      graphics.setColor(outline);
      graphics.drawString(text, x - 1, y, anchor);
      graphics.drawString(text, x + 1, y, anchor);
      graphics.drawString(text, x, y - 1, anchor);
      graphics.drawString(text, x, y + 1, anchor);
      graphics.setColor(color);
      graphics.drawString(text, x, y, anchor);
   }

   public static Image loadImage(String name) {
      try {
         // A name such as "box" loads "/box.png"; any IOException yields null, so callers must
         // cope with no image.
         return Image.createImage(new StringBuffer().append("/").append(name).append(".png").toString());
      } catch (IOException e) {
         return null;
      }
   }
}
