import javax.microedition.lcdui.Graphics;

// a still map object, drawn at its place on the map
public final class ImageRenderer {
   private ImageRenderer() {
   }

   public static void draw(Graphics graphics, short id, int x, int y) {
      Game.map.drawObject(graphics, id, 0, x, y);
   }
}
