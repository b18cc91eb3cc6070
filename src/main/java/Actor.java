import javax.microedition.lcdui.Graphics;

// attributes: [0] kind, [1] sprite group, [2] facing, [3] step, [4] shop, task or enemy group,
// [5] task it finishes, [6] var kept when beaten, [8] x, [9] y, [16] role (RoleActor)
public class Actor {
   public short[] attributes;
   public int[] stats;
   public int flags;
   public Animation animation;

   public boolean hasFlag(int flag) {
      return (flags & flag) != 0;
   }

   public void draw(Graphics graphics, int x, int y) {
      animation.draw(graphics, attributes[2], attributes[3], x, y, false);
   }
}
