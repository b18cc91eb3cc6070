/*
 * Plays battles through Play's key presses and frame steps and checks their results: victory
 * rewards, skill MP cost, item use, flee rules and defeat.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BattleTest {
   // the command grid's button that opens a list, then the list's first entry once it has slid in
   private static void chooseFromList(int button) {
      Play.press(button);
      Play.press(128);
      // Four frames let the list slide in before the second FIRE picks its first entry.
      Play.frames(4);
      Play.press(128);
   }

   @Test
   public void aBattleWonByAttacksGivesExperienceMoneyAndALevel() throws Exception {
      Play.startBattle();
      assertEquals(2, GameCanvas.state);
      assertEquals(4, Battle.actors().length);
      Role hero = GameData.getRole(0);
      // Attack 200 makes each of the hero's hits fatal, so pressing FIRE wins.
      hero.stats[0] = 200;
      // Capped at 400 presses so that a battle which never ends fails the asserts instead of
      // hanging.
      for(int i = 0; i < 400 && GameCanvas.state == 2; ++i) {
         Play.press(128);
      }

      assertEquals(1, GameCanvas.state);
      // 85 is the group's total experience, added to the running total in vars[86].
      assertEquals(85, Game.vars[86]);
      assertEquals(640, GameData.getMoney());
      assertEquals(2, hero.stats[8]);
      assertEquals(55, hero.stats[10]);
      assertEquals(2, hero.getSkills().length);
      // Actor 7 is this battle's enemy. After victory it is flagged 256, its task is complete and
      // the task's alternate text is set.
      assertTrue(Game.getActor((short)7).hasFlag(256));
      assertEquals(1, GameCanvas.taskStates[0]);
      assertEquals("山贼已被打败，城中恢复了平静。", GameCanvas.taskAltTexts[1]);
   }

   @Test
   public void aSkillSpendsMpAndIsRefusedWhenMpIsShort() throws Exception {
      Play.startBattle();
      Role hero = Play.untilMemberTurn();
      // With 5 MP the skill is refused: MP stays the same and the hero still holds the turn.
      hero.stats[5] = 5;
      chooseFromList(2);
      Play.frames(14);
      assertEquals(5, hero.stats[5]);
      assertSame(hero, Battle.actors()[Battle.turnOrder()[0]]);
      hero.stats[5] = 20;
      Play.press(128);
      Play.frames(20);
      // 20 MP dropping to 14 shows a cost of 6. Both enemies, actors 2 and 3, are hurt because a
      // damaging skill hits every living enemy.
      assertEquals(14, hero.stats[5]);
      assertTrue(Battle.actors()[2].stats[3] < Battle.actors()[2].stats[2]);
      assertTrue(Battle.actors()[3].stats[3] < Battle.actors()[3].stats[2]);
   }

   @Test
   public void anItemUsedInBattleHealsAndIsUsedUp() throws Exception {
      Play.startBattle();
      GameData.addItem(Item.create(0));
      Role hero = Play.untilMemberTurn();
      hero.stats[3] = 40;
      chooseFromList(4);
      Play.frames(12);
      // HP going from 40 to 90 shows the item restored 50, and the item is used up.
      assertEquals(90, hero.stats[3]);
      assertEquals(0, GameData.countItem(0));
   }

   @Test
   public void fleeingWorksOnlyForOneAsFastAsEveryEnemy() throws Exception {
      Play.startBattle();
      Role hero = Play.untilMemberTurn();
      // Speed 1 is slower than the enemies, so fleeing fails and the battle goes on. Speed 12 then
      // succeeds, and the enemy is not marked beaten.
      hero.stats[1] = 1;
      Play.press(8);
      Play.press(128);
      Play.frames(14);
      assertEquals(2, GameCanvas.state);
      hero = Play.untilMemberTurn();
      hero.stats[1] = 12;
      Play.press(8);
      Play.press(128);
      Play.frames(14);
      assertEquals(1, GameCanvas.state);
      assertTrue(!Game.getActor((short)7).hasFlag(256));
   }

   @Test
   public void aLostBattleReturnsToTheTitle() throws Exception {
      Play.startBattle();
      // With 1 HP the hero falls to the first enemy attack, and defeat returns to the title after
      // its delay.
      GameData.getRole(0).stats[3] = 1;
      Play.frames(30);
      assertEquals(0, GameData.getRole(0).stats[3]);
      assertEquals(2, GameCanvas.state);
      Play.frames(30);
      assertEquals(0, GameCanvas.state);
      Play.frames(8);
      Play.press(128);
      assertEquals(1, GameCanvas.state);
   }
}
