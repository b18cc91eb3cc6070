/*
 * Drives the party menu and the store through Play key presses from a new game, then checks game
 * state: the weapon slot and attack, healing and item counts, money after buying and selling, and
 * the task list's order. Each test begins with Play.newGame, which deletes the save, clears menu
 * screens and reloads, so tests do not depend on each other. The task-list test reads GameMenu's
 * private static arrays by reflection.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Field;

import org.junit.Test;

public class PartyMenuTest {
   // the party menu's screen at the icon, opened for the first member
   private static void openScreen(int icon) {
      Play.press(8192);
      Play.press(8, icon);
      Play.press(128);
      Play.press(128);
   }

   @Test
   public void equippingAndTakingOffMovePiecesAndChangeAttack() throws Exception {
      Play.newGame();
      Role hero = GameData.getRole(0);
      int attack = hero.getAttack();
      openScreen(1);
      Play.press(128);
      Play.press(128);
      assertNull(hero.getEquipped((byte)0));
      // Taking the piece off empties slot 0, lowers attack by 8 and returns the piece to the
      // inventory, where it counts once.
      assertEquals(attack - 8, hero.getAttack());
      assertEquals(1, GameData.countEquipment(0));
      Play.press(2);
      Play.press(128);
      assertEquals(0, hero.getEquipped((byte)0).id);
      assertEquals(attack, hero.getAttack());
      assertEquals(0, GameData.countEquipment(0));
   }

   @Test
   public void anItemHealsUpToTheMaximumAndIsUsedUp() throws Exception {
      Play.newGame();
      Role hero = GameData.getRole(0);
      GameData.addItem(Item.create(0));
      GameData.addItem(Item.create(0));
      // Stat 3 is set 30 below stat 2, so one item must bring it exactly to the maximum and no
      // higher.
      hero.stats[3] = hero.stats[2] - 30;
      openScreen(2);
      Play.press(128);
      assertEquals(hero.stats[2], hero.stats[3]);
      // Of the two items added, only the one used is gone.
      assertEquals(1, GameData.countItem(0));
   }

   // in the store: down to the row, open its quantity box, ask for count more, confirm
   private static void trade(int row, int count) {
      Play.press(2, row);
      Play.press(128);
      Play.press(8, count);
      Play.press(128);
   }

   @Test
   public void buyingIsCappedByMoneyAndSellingPaysHalf() throws Exception {
      Play.newGame();
      Play.press(1, 16);
      Play.press(4, 13);
      Play.press(1, 4);
      Play.press(4, 12);
      Play.press(2);
      Play.press(128);
      trade(0, 3);
      assertEquals(440, GameData.getMoney());
      assertEquals(3, GameData.countItem(0));
      // Three are asked for, but at 300 each only one fits in 440, leaving 140.
      trade(5, 3);
      assertEquals(140, GameData.getMoney());
      assertEquals(1, GameData.countEquipment(5));
      Play.press(8192);
      Play.press(8, 8);
      Play.press(2);
      Play.press(128);
      trade(1, 2);
      // Selling pays half of 300, so 140 + 150 = 290.
      assertEquals(290, GameData.getMoney());
      assertEquals(0, GameData.countEquipment(5));
   }

   @Test
   public void theTaskListPutsOpenTasksBeforeFinishedOnes() throws Exception {
      Play.newGame();
      GameCanvas.taskTexts = new String[]{"甲", "甲说明", "乙", "乙说明"};
      // Task 0 has state 1 and task 1 has state 0, so task 1 is listed first; names and
      // descriptions sit in pairs at 2i and 2i+1.
      GameCanvas.taskStates = new byte[]{1, 0};
      GameCanvas.taskAltTexts = new String[]{null, "甲完成", null, null};
      GameCanvas.taskList.addElement(new int[]{0});
      GameCanvas.taskList.addElement(new int[]{1});
      openScreen(4);
      assertArrayEquals(new String[]{"乙", "甲"}, (String[])field("taskNames"));
      // The finished task shows its alternate text in place of its description.
      assertArrayEquals(new String[]{"乙说明", "甲完成"}, (String[])field("taskDescs"));
   }

   private static Object field(String name) throws Exception {
      Field field = GameMenu.class.getDeclaredField(name);
      field.setAccessible(true);
      return field.get(null);
   }
}
