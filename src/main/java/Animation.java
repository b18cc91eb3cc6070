import javax.microedition.lcdui.Graphics;

// a character's sprite group: rows 0-3 walking down, left, up, right, 4 the turn icon, 5 the battle pose
public final class Animation {
   private int group;

   public Animation(int group) {
      this.group = group;
   }

   public void draw(Graphics graphics, int action, int frame, int x, int y, boolean flip) {
      // The sprite key packs the group into bits 16 and up and the action into bits 8 to 15.
      int row = group << 16 | action << 8;
      // The frame counter wraps at the row's frame count, so any frame value is safe.
      GameMenu.drawSpriteAt(graphics, row + frame % GameMenu.getFrameCount(row), new int[]{0, x, y, 0, 0});
   }
}
