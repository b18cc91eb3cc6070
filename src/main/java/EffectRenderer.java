import javax.microedition.lcdui.Graphics;

// a map effect: its frames step once a frame, every effect in step
public final class EffectRenderer {
   private EffectRenderer() {
   }

   public static void draw(Graphics graphics, short id) {
      short[] object = Game.map.getObject(id);
      Game.map.drawObject(graphics, id, Game.ticks, object[3], object[4]);
   }
}
