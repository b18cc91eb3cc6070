import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.app.Common;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.util.MemoryRecordStoreManager;

// Runs the game headless on a MicroEmulator device, a frame at a time as its loop does.
public final class Play {
   private static GameCanvas canvas;
   private static Image screen;

   // the game loaded and at its title, with no saved game
   public static void start() throws Exception {
      // The emulator and canvas are built once and shared by every test; later calls only reset
      // the game state.
      if (canvas == null) {
         final J2SEFontManager fonts = new J2SEFontManager();
         final J2SEInputMethod input = new J2SEInputMethod();
         // This is an array so that the context, made first, can return the display built from it
         // afterwards.
         final DeviceDisplay[] display = new DeviceDisplay[1];
         EmulatorContext context = new EmulatorContext() {
            public DisplayComponent getDisplayComponent() {
               return null;
            }

            public InputMethod getDeviceInputMethod() {
               return input;
            }

            public DeviceDisplay getDeviceDisplay() {
               return display[0];
            }

            public FontManager getDeviceFontManager() {
               return fonts;
            }

            public InputStream getResourceAsStream(String name) {
               return Play.class.getResourceAsStream(name);
            }

            public boolean platformRequest(String url) {
               return false;
            }
         };
         display[0] = new J2SEDeviceDisplay(context);
         Vector args = new Vector();
         args.addElement("--resizableDevice");
         args.addElement("240");
         args.addElement("320");
         Common common = new Common(context);
         // Record stores are held in memory, so each run starts without stores from earlier runs.
         common.setRecordStoreManager(new MemoryRecordStoreManager());
         common.initParams(args, null, J2SEDevice.class);
         screen = Image.createImage(240, 320);
         canvas = new GameCanvas(null);
      }

      // Under MIDP, listRecordStores gives null when no store exists, and deleting one that is
      // absent throws.
      if (RecordStore.listRecordStores() != null) {
         RecordStore.deleteRecordStore("save");
      }

      // An earlier test may have stopped the game or left an exit pending.
      GameCanvas.running = true;
      GameCanvas.exitPending = false;
      GameMenu.clearScreens();
      canvas.load();
      frames(10);
   }

   public static void frame() {
      canvas.tick();
      canvas.paint(screen.getGraphics());
      Input.clear();
   }

   public static void frames(int count) {
      for(int i = 0; i < count; ++i) {
         frame();
      }
   }

   // a key pressed and let go within one frame
   public static void press(int key) {
      // The key is down for exactly one tick and released before the next frame.
      Input.press(key);
      frame();
      Input.release(key);
   }

   public static void press(int key, int times) {
      for(int i = 0; i < times; ++i) {
         press(key);
      }
   }

   // a new game from the title, the hero in the field
   public static Actor newGame() throws Exception {
      start();
      press(128);
      return Game.getActor((short)0);
   }

   // a new game, the hero walked to the enemy south of the town and talking to it
   public static Actor startBattle() throws Exception {
      Actor hero = newGame();
      press(8, 5);
      press(2, 36);
      press(4, 5);
      press(1);
      press(128);
      return hero;
   }

   // frames until it is a party member's turn and its command grid takes keys
   public static Role untilMemberTurn() {
      // This gives up after 300 frames and returns null. The first nine frames are never taken as
      // a member's turn.
      for(int i = 0; i < 300; ++i) {
         frame();
         Role current = Battle.actors()[Battle.turnOrder()[0]];
         // Positions below 3 are the party's side. The four extra frames let its command grid
         // start taking keys.
         if (current.position < 3 && i > 8) {
            frames(4);
            return current;
         }
      }

      return null;
   }

   public static int pixel(int x, int y) {
      int[] rgb = new int[1];
      screen.getRGB(rgb, 0, 1, x, y, 1, 1);
      // The mask 16777215 (0xFFFFFF) drops the alpha byte, so the result compares as plain RGB.
      return rgb[0] & 16777215;
   }
}
