import javax.microedition.lcdui.Graphics;

// a map animation: its frames step every third frame, each object starting at its own frame
public final class AnimationRenderer {
   private AnimationRenderer() {
   }

   public static void draw(Graphics graphics, short id) {
      short[] object = Game.map.getObject(id);
      Game.map.drawObject(graphics, id, Game.ticks / 3 + id, object[3], object[4]);
   }
}
