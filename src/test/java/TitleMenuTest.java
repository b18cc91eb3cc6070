/*
 * Walks the title menu from a fresh start with no save: one entry shows a notice, backing out
 * returns to state 0, and the exit key first only sets exitPending and then stops the game.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TitleMenuTest {
   @Test
   public void entriesNoSaveNoticeAndExit() throws Exception {
      Play.start();
      assertEquals(0, GameCanvas.state);
      assertFalse(GameCanvas.hasSave);
      Play.press(8);
      Play.press(128);
      assertEquals(9076836, Play.pixel(10, 100));
      Play.press(8192);
      assertEquals(0, GameCanvas.state);
      Play.press(4);
      Play.press(4);
      Play.press(4096);
      assertEquals(0, Play.pixel(10, 100));
      Play.press(4096);
      assertTrue(GameCanvas.exitPending);
      assertTrue(GameCanvas.running);
      Play.press(4096);
      assertFalse(GameCanvas.running);
   }
}
