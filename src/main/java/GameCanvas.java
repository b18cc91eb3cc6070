/*
 * Hosts the game on a MIDP canvas. run loads resources while showing progress, then loops about
 * every 80 ms: tick reads input and updates the current state, repaint draws it, and input is
 * cleared. state routes both tick and paint to the title menus, the field or a battle, and
 * GameMenu is always drawn on top. Its static fields hold the load progress, save flag, shop id
 * and task lists that Game, Battle and the menus share.
 */
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends Canvas implements Runnable {
   public static boolean exitPending;
   public static boolean running = true;
   public static boolean hasSave;
   public static int loadProgress;
   public static byte shopId;
   public static Vector taskList = new Vector();
   public static byte[] taskStates;
   public static String[] taskTexts;
   public static String[] taskAltTexts;
   // 0 the menus (loading, title), 1 the field, 2 a battle
   public static int state;
   private MIDlet midlet;

   public GameCanvas(MIDlet midlet) {
      this.midlet = midlet;
   }

   public void run() {
      load();

      while(running) {
         long start = System.currentTimeMillis();
         tick();
         repaint();
         serviceRepaints();
         // Clearing after the frame has run means a press is seen for exactly one tick.
         Input.clear();
         // A frame budget of 80 ms. A tick that runs longer gets no sleep rather than a shorter
         // next frame.
         long wait = 80 - (System.currentTimeMillis() - start);
         if (wait > 0) {
            try {
               Thread.sleep(wait);
            } catch (InterruptedException e) {
            }
         }
      }

      midlet.notifyDestroyed();
   }

   public void load() {
      GameMenu.loadResources();
      GameMenu.loadProgressImages();
      GameMenu.pushScreen(3);
      // load runs on the game thread before the loop starts, so each step's progress is painted at
      // once through serviceRepaints.
      showProgress(10);
      GameMenu.loadAllImages();
      showProgress(60);
      GameData.loadRoleData();
      Game.loadData();
      showProgress(80);
      SoundManager.loadEffects();
      showProgress(100);
      GameMenu.unloadProgressImages();
      showTitle();
   }

   private void showProgress(int progress) {
      loadProgress = progress;
      repaint();
      serviceRepaints();
   }

   public static void showTitle() {
      GameMenu.clearScreens();
      GameMenu.loadTitleImages();
      GameMenu.pushScreen(1);
      SoundManager.playMusic(3, true);
      state = 0;
   }

   // one frame of the game: the keys, then the current state
   public void tick() {
      Input.update();
      switch(state) {
      case 0:
         int result = GameMenu.update();
         // Title menu results: 6 starts a new game and 8 continues the save.
         if (result == 6) {
            Game.newGame();
         } else if (result == 8) {
            Game.continueGame();
         }
         break;
      case 1:
         Game.update();
         break;
      case 2:
         Battle.update();
      }
   }

   protected void paint(Graphics graphics) {
      graphics.setFont(Fonts.font);
      if (state == 1) {
         Game.draw(graphics);
      } else if (state == 2) {
         Battle.draw(graphics);
      }

      GameMenu.render(graphics);
   }

   protected void keyPressed(int keyCode) {
      Input.press(keyMask(keyCode));
   }

   protected void keyReleased(int keyCode) {
      Input.release(keyMask(keyCode));
   }

   /**
    * Converts a key to the bit Input uses. Number keys and the three negative codes are checked
    * first, and only other keys fall back to game actions. Key 5 (16384) and FIRE (128) therefore
    * stay separate bits, and an unmapped key gives 0.
    */
   private int keyMask(int keyCode) {
      switch(keyCode) {
      case KEY_NUM2:
         return 1;
      case KEY_NUM8:
         return 2;
      case KEY_NUM4:
         return 4;
      case KEY_NUM6:
         return 8;
      case KEY_NUM5:
         return 16384;
      case -6:
         return 4096;
      case -7:
         return 8192;
      case -8:
         return 32768;
      }

      switch(getGameAction(keyCode)) {
      case UP:
         return 1;
      case DOWN:
         return 2;
      case LEFT:
         return 4;
      case RIGHT:
         return 8;
      case FIRE:
         return 128;
      default:
         return 0;
      }
   }

   protected void hideNotify() {
      SoundManager.pauseMusic();
   }

   protected void showNotify() {
      // Music is prepared again only if a player exists.
      if (SoundManager.bgmPlayer != null) {
         SoundManager.prepareMusic();
      }
   }

   public static DataInputStream openStream(String name) {
      return new DataInputStream(GameCanvas.class.getResourceAsStream(new StringBuffer().append("/").append(name).toString()));
   }

   public static void drawRegion(Graphics graphics, Image image, int x, int y, int width, int height, int destX, int destY, int anchor, int transform) {
      if (image != null) {
         graphics.drawRegion(image, x, y, width, height, transform, destX, destY, anchor);
      }
   }

   public static void fillScreen(Graphics graphics, int color) {
      graphics.setColor(color);
      // Fills 240 by 320, the screen size Camera also assumes.
      graphics.fillRect(0, 0, 240, 320);
   }
}
