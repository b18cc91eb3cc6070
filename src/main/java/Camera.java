// the view's top-left in map pixels, centred on the hero and kept inside the map
public final class Camera {
   private Camera() {
   }

   public static int getX() {
      return clamp(Game.getActor((short)0).attributes[8] - 120, Game.map.width - 240);
   }

   public static int getY() {
      return clamp(Game.getActor((short)0).attributes[9] - 160, Game.map.height - 320);
   }

   private static int clamp(int value, int max) {
      return value > max ? max : (value < 0 ? 0 : value);
   }
}
