/*
 * Runs the game canvas full screen on its own thread, pausing music on pause and clearing the
 * running flag on destroy.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class GameMIDlet extends MIDlet {
   private GameCanvas canvas;

   protected void startApp() {
      // startApp runs again after a pause, so the canvas and its thread are made only the first
      // time.
      if (canvas == null) {
         canvas = new GameCanvas(this);
         canvas.setFullScreenMode(true);
         new Thread(canvas).start();
      }

      Display.getDisplay(this).setCurrent(canvas);
   }

   protected void pauseApp() {
      SoundManager.pauseMusic();
   }

   protected void destroyApp(boolean unconditional) {
      GameCanvas.running = false;
   }
}
