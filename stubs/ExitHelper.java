import javax.microedition.lcdui.Graphics;

// Stand-in for the publisher's exit SDK ("more games", the game channel): it visits nothing,
// draws a plain exit page and ends the game.
public final class ExitHelper {
   private ExitHelper() {
   }

   public static void paint(Graphics graphics, int width, int height) {
      graphics.setColor(0);
      graphics.fillRect(0, 0, width, height);
      graphics.setColor(16777215);
      graphics.drawString("感谢游玩", width / 2, height / 2, 33);
      graphics.drawString("退出", 0, height, 36);
      graphics.drawString("退出", width, height, 40);
   }

   public static void quit(boolean visit) {
      GameCanvas.running = false;
   }
}
