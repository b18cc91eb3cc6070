/*
 * Drives the field through key presses from a new game: starting money and party, walking limits,
 * draw order, a companion joining and leaving, and a save followed by continue.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import javax.microedition.media.Player;

import org.junit.Test;

public class FieldTest {
   @Test
   public void newGamePutsTheHeroInTheFieldWith500Money() throws Exception {
      Play.start();
      Player titleMusic = SoundManager.bgmPlayer;
      Play.press(128);
      // Starting a new game closes the title music's player.
      assertEquals(Player.CLOSED, titleMusic.getState());
      Actor hero = Game.getActor((short)0);
      assertEquals(1, GameCanvas.state);
      assertEquals(500, GameData.getMoney());
      assertEquals(1, GameData.getActiveRoles().length);
      assertEquals(0, GameData.getRole(0).stats[9]);
      // Three ticks down move the hero 24 pixels, from 336 to 360, facing down.
      Play.press(2, 3);
      assertEquals(360, hero.attributes[9]);
      assertEquals(0, hero.attributes[2]);
   }

   @Test
   public void theHeroStopsAtPeopleAndAtTheMapsEdge() throws Exception {
      Actor hero = Play.newGame();
      Play.press(2, 20);
      // Twenty ticks down stop at 432, where the hero is blocked.
      assertEquals(432, hero.attributes[9]);
      Play.press(8, 50);
      // The right edge keeps the hero's centre half a tile, 16 pixels, inside the 640-pixel map.
      assertEquals(640 - 16, hero.attributes[8]);
      Play.press(1, 60);
      assertEquals(16, hero.attributes[9]);
   }

   @Test
   public void drawOrderIsLayerThenY() throws Exception {
      Actor hero = Play.newGame();
      hero.attributes[8] = 464;
      hero.attributes[9] = 440;
      Play.frame();
      // At y 440 the hero's colour shows, and at 424 a map object covers him: the queue sorts by
      // layer, then y.
      assertEquals(0xd04060, Play.pixel(464 - Camera.getX(), 440 - Camera.getY()));
      hero.attributes[9] = 424;
      Play.frame();
      assertEquals(0x206020, Play.pixel(464 - Camera.getX(), 424 - Camera.getY()));
   }

   @Test
   public void aCompanionJoinsLeavesAndRejoinsWithItsLevel() throws Exception {
      Play.newGame();
      joinCompanion();
      Role companion = GameData.getRole(1);
      assertNotNull(companion);
      companion.gainExp(30);
      assertEquals(2, companion.stats[8]);
      // Key 5 talks to the companion again, which makes it leave. Rejoining keeps level 2, while a
      // new game from the title resets it to 1.
      Play.press(16384);
      assertNull(GameData.getRole(1));
      assertEquals(1, GameData.getActiveRoles().length);
      Play.press(16384);
      assertEquals(2, GameData.getRole(1).stats[8]);
      Play.press(16384);
      backToTitle();
      Play.frames(8);
      Play.press(128);
      joinCompanion();
      assertEquals(1, GameData.getRole(1).stats[8]);
   }

   @Test
   public void savingThenContinuingRestoresTheGame() throws Exception {
      Actor hero = Play.newGame();
      joinCompanion();
      Play.press(2, 8);
      Play.press(8, 40);
      assertEquals(464, hero.attributes[8]);
      Play.press(128);
      assertEquals(1, GameCanvas.taskList.size());
      GameData.addItem(Item.create(1));
      // Money goes from 500 to 380, which the continued game must restore.
      GameData.addMoney(-120);
      GameData.getRole(0).stats[3] = 1;
      Play.press(2, 12);
      Play.press(4, 20);
      Play.press(2);
      assertEquals(432, hero.attributes[9]);
      // Talking to the save point refills HP. The next press confirms the save.
      Play.press(128);
      assertEquals(GameData.getRole(0).stats[2], GameData.getRole(0).stats[3]);
      Play.press(128);
      short x = hero.attributes[8];
      backToTitle();
      assertEquals(0, GameCanvas.state);
      Play.frames(8);
      Play.press(8);
      Play.press(128);
      assertEquals(1, GameCanvas.state);
      hero = Game.getActor((short)0);
      assertEquals(x, hero.attributes[8]);
      assertEquals(432, hero.attributes[9]);
      assertEquals(380, GameData.getMoney());
      assertEquals(1, GameData.countItem(1));
      assertEquals(2, GameData.getActiveRoles().length);
      assertEquals(1, GameCanvas.taskList.size());
   }

   // from a new game's start, the hero walked to 秦剑 and talking to him
   private static void joinCompanion() {
      Play.press(4, 8);
      Play.press(1, 10);
      Play.press(128);
   }

   // the system menu's 返回主菜单, confirmed
   private static void backToTitle() {
      Play.press(4096);
      Play.press(2, 3);
      Play.press(128);
      Play.press(4096);
   }
}
