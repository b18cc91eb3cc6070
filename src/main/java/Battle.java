/*
 * Runs a turn-based fight against one map enemy's group. start builds Roles for the party and the
 * enemies, sorts them into a speed order and switches the canvas to state 2. From then on update,
 * called each tick, advances the phase, while draw, called on paint, plays the phase's animation
 * and sets done when it ends, so most phases wait on draw. A member's turn goes through the
 * command grid and an enemy's turn strikes a random living member. Each action then runs act, the
 * effect animation, hit, the rising numbers and endAction, which picks victory, defeat or the next
 * turn.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

// A fight against the group of an enemy on the map. Phases: 0 intro, 1 a member's command,
// 2 an action's effect, 3 its numbers, 4 the flee message, 5 the victory banners, 6 defeat.
// Effects: 1 attack, 2 skill, 3 an enemy's attack, 4 healing skill, 5 item.
public final class Battle {
   /**
    * Picks which living member an enemy's turn strikes.
    */
   private static Random random = new Random();
   private static Actor enemyActor;
   private static Role[] party;
   private static Role[] enemies;
   private static Role[] all;
   /**
    * Indices into all, sorted fastest first; turn indexes this array, not all.
    */
   private static int[] order;
   private static int turn;
   private static int phase;
   /**
    * Set by draw when the current phase's animation has finished; update acts on it the next tick.
    */
   private static boolean done;
   private static int timer;
   private static Skill chosenSkill;
   private static Item chosenItem;
   private static Item usedItem;
   private static Role[] targets;
   private static int[] amounts;
   private static int effect;
   private static boolean fled;
   private static String message;
   private static int[] portraits;
   private static String[][] gains;

   private Battle() {
   }

   public static void start(Actor enemy) {
      enemyActor = enemy;
      party = GameData.getActiveRoles();
      short[] group = ((short[][][])Game.table("enemy_group"))[enemy.attributes[4]][0];
      enemies = new Role[group.length];
      all = new Role[party.length + group.length];
      for(int i = 0; i < party.length; ++i) {
         party[i].position = (byte)i;
         all[i] = party[i];
      }

      for(int i = 0; i < group.length; ++i) {
         // sprite group, max HP, attack, defence, speed, experience, money
         short[] row = ((short[][][])Game.table("enemy_data"))[group[i]][0];
         Role role = new Role();
         role.attributes = new short[16];
         // Following the row layout above, enemy stats are [0] attack, [1] speed, [2] max HP, [3]
         // HP (starting full), [6] defence, [7] money, [8] level 1 and [10] experience, with no
         // MP.
         role.stats = new int[]{row[2], row[4], row[1], row[1], 0, 0, row[3], row[6], 1, 0, row[5], 0};
         role.animation = new Animation(row[0]);
         role.setAttack(new Skill((short)0));
         // Positions 0 to 2 belong to party members and 3 upward to enemies; nextTurn tells the
         // two sides apart by this, and draw uses it to find each sprite's rectangle.
         role.position = (byte)(3 + i);
         enemies[i] = role;
         all[party.length + i] = role;
      }

      order = new int[all.length];
      // Insertion sort on speed, stats[1], fastest first; the strict < keeps ties in index order,
      // so a member goes before an equally fast enemy. For example, speeds 10, 12, 8 give order 1,
      // 0, 2.
      for(int i = 0; i < order.length; ++i) {
         int j = i;
         while(j > 0 && all[order[j - 1]].stats[1] < all[i].stats[1]) {
            order[j] = order[j - 1];
            --j;
         }

         order[j] = i;
      }

      // -1 makes the first nextTurn land on order[0].
      turn = -1;
      GameMenu.resetSpin();
      setPhase(0);
      SoundManager.playMusic(4, true);
      GameCanvas.state = 2;
   }

   private static void setPhase(int next) {
      phase = next;
      done = false;
      timer = 0;
   }

   public static Role[] actors() {
      return all;
   }

   public static int actorCount() {
      return living(all).length;
   }

   // the living actors, fastest first, from the one whose turn it is
   public static int[] turnOrder() {
      int[] result = new int[actorCount()];
      int n = 0;
      for(int i = 0; i < order.length; ++i) {
         int index = order[(Math.max(turn, 0) + i) % order.length];
         if (all[index].stats[3] > 0) {
            result[n++] = index;
         }
      }

      return result;
   }

   public static void selectSkill(Skill skill) {
      chosenSkill = skill;
   }

   public static void selectItem(Item item) {
      chosenItem = item;
   }

   public static Role[] skillTargets(Role role, Skill skill) {
      // A skill hits every living target on one side at once: the party when it heals, the enemies
      // otherwise.
      return living(skill.heals ? party : enemies);
   }

   // the living members the item can help
   public static Role[] itemTargets(Role role, Item item) {
      // living returns a new array, so it can be compacted in place.
      Role[] members = living(party);
      int n = 0;
      for(int i = 0; i < members.length; ++i) {
         // A member qualifies when the item restores HP (field 0) and their HP is below max, or
         // when it restores MP (field 1) and their MP is below max; && binds tighter than ||.
         if (item.getData(0, 0) > 0 && members[i].stats[3] < members[i].stats[2] || item.getData(1, 0) > 0 && members[i].stats[5] < members[i].stats[4]) {
            members[n++] = members[i];
         }
      }

      Role[] result = new Role[n];
      System.arraycopy(members, 0, result, 0, n);
      return result;
   }

   private static Role[] living(Role[] roles) {
      int n = 0;
      Role[] found = new Role[roles.length];
      for(int i = 0; i < roles.length; ++i) {
         if (roles[i].stats[3] > 0) {
            found[n++] = roles[i];
         }
      }

      Role[] result = new Role[n];
      System.arraycopy(found, 0, result, 0, n);
      return result;
   }

   /**
    * Phase 3 ends on its ninth tick, after the numbers have risen 18 pixels. Phase 6 waits 26
    * ticks before returning to the title.
    */
   public static void update() {
      switch(phase) {
      case 0:
         if (done) {
            nextTurn();
         }
         break;
      case 1:
         command(all[order[turn]], GameMenu.update());
         break;
      case 2:
         if (done) {
            hit();
            setPhase(3);
         }
         break;
      case 3:
         if (++timer > 8) {
            endAction();
         }
         break;
      case 4:
         if (done) {
            if (fled) {
               Game.enterField();
            } else {
               endAction();
            }
         }
         break;
      case 5:
         if (done) {
            // Flag 256 makes the field's actorAt skip this enemy.
            enemyActor.flags |= 256;
            // The var survives map reloads: loadMap sets flag 256 again for an actor whose var is
            // nonzero.
            Game.vars[enemyActor.attributes[6]] = 1;
            Game.setTaskState(enemyActor.attributes[5], (byte)1);
            Game.enterField();
         }
         break;
      case 6:
         if (++timer > 25) {
            GameCanvas.showTitle();
         }
      }
   }

   private static void command(Role member, int result) {
      // The codes are GameMenu results: 1 a list closed, 12 attack, 14 and 15 open a list screen,
      // 16 flee.
      switch(result) {
      case 1:
         GameMenu.popScreen();
         // The list screens report a choice through selectSkill or selectItem. A list closed with
         // neither set returns to the grid and the turn stays with the member.
         if (chosenSkill != null) {
            GameMenu.clearScreens();
            // The skill's MP cost is paid once, however many targets it hits.
            member.stats[5] -= chosenSkill.cost;
            Role[] hit = skillTargets(member, chosenSkill);
            int[] values = new int[hit.length];
            for(int i = 0; i < hit.length; ++i) {
               values[i] = chosenSkill.heals ? chosenSkill.power : member.damageTo(hit[i], chosenSkill);
            }

            act(hit, chosenSkill.heals ? 4 : 2, values);
         } else if (chosenItem != null) {
            GameMenu.clearScreens();
            usedItem = chosenItem;
            act(new Role[]{itemTargets(member, chosenItem)[0]}, 5, new int[1]);
         } else {
            GameMenu.skipGridIntro();
         }
         break;
      case 12:
         GameMenu.clearScreens();
         // A plain attack always strikes the first living enemy.
         Role enemy = living(enemies)[0];
         act(new Role[]{enemy}, 1, new int[]{member.damageTo(enemy, null)});
         break;
      case 14:
         GameMenu.pushScreen(6);
         break;
      case 15:
         GameMenu.pushScreen(7);
         break;
      case 16:
         GameMenu.clearScreens();
         fled = true;
         for(int i = 0; i < enemies.length; ++i) {
            // Fleeing succeeds only if every living enemy has speed at most the member's; the
            // tests show speed 1 failing and 12 succeeding against this group.
            fled &= enemies[i].stats[3] <= 0 || enemies[i].stats[1] <= member.stats[1];
         }

         message = fled ? "逃跑成功！" : "逃跑失败！";
         GameMenu.resetMessage();
         setPhase(4);
      }
   }

   private static void act(Role[] hit, int kind, int[] values) {
      // Clearing both choices here means the next member's command starts with nothing selected.
      targets = hit;
      effect = kind;
      amounts = values;
      chosenSkill = null;
      chosenItem = null;
      GameMenu.resetGlow();
      setPhase(2);
   }

   // the action lands: damage, healing or the item, with its sound
   private static void hit() {
      for(int i = 0; i < targets.length; ++i) {
         Role target = targets[i];
         // before sums HP and MP so that one amount covers an item restoring either or both.
         int before = target.stats[3] + target.stats[5];
         if (effect == 5) {
            target.useItem(usedItem);
         } else if (effect == 4) {
            // Healing is capped at max HP and damage floors at 0.
            target.stats[3] = Math.min(target.stats[2], target.stats[3] + amounts[i]);
         } else {
            target.stats[3] = Math.max(0, target.stats[3] - amounts[i]);
         }

         // The amount shown is the change actually made. Damage 12 against 5 HP leaves 0 and shows
         // "-5".
         amounts[i] = Math.abs(target.stats[3] + target.stats[5] - before);
      }

      // Enemy attacks use sound 0 and every other action sound 1.
      SoundManager.playEffect(effect == 3 ? 0 : 1);
   }

   private static void endAction() {
      // Checked after every action, so nextTurn runs only while both sides have someone alive and
      // its loop always ends.
      if (living(enemies).length == 0) {
         win();
      } else if (living(party).length == 0) {
         setPhase(6);
         SoundManager.playMusic(6, false);
      } else {
         nextTurn();
      }
   }

   private static void nextTurn() {
      do {
         turn = (turn + 1) % order.length;
      } while(all[order[turn]].stats[3] <= 0);

      Role current = all[order[turn]];
      // An enemy's turn skips phase 1 and acts at once with its basic attack.
      if (current.position < 3) {
         setPhase(1);
         GameMenu.setActiveMember(current);
         GameMenu.openCommandGrid();
      } else {
         Role[] members = living(party);
         Role target = members[random.nextInt(members.length)];
         act(new Role[]{target}, 3, new int[]{current.damageTo(target, null)});
      }
   }

   // experience, level ups and money for the living members, then their banners
   private static void win() {
      // Only members still alive get experience and banners. Each of them gains the full total,
      // not a share.
      Role[] members = living(party);
      int exp = 0;
      int money = 0;
      for(int i = 0; i < enemies.length; ++i) {
         exp += enemies[i].stats[10];
         money += enemies[i].stats[7];
      }

      // vars[86] keeps a running total of experience earned in battle.
      Game.vars[86] = (short)(Game.vars[86] + exp);
      GameData.addMoney(money);
      portraits = new int[members.length];
      gains = new String[members.length][];
      for(int i = 0; i < members.length; ++i) {
         int levels = members[i].gainExp(exp);
         portraits[i] = members[i].stats[9];
         gains[i] = new String[]{"经验+" + exp, levels > 0 ? "升到" + members[i].stats[8] + "级！" : null};
      }

      GameMenu.startBanners();
      SoundManager.playMusic(5, false);
      setPhase(5);
   }

   public static void draw(Graphics graphics) {
      // The struck targets go to the HUD only while damage numbers show (effects 1 to 3).
      GameMenu.drawBattleHud(graphics, party, living(enemies), phase == 3 && effect <= 3 ? targets : null);
      switch(phase) {
      case 0:
         done = GameMenu.drawSpin(graphics, true);
         break;
      case 2:
         if (effect == 1) {
            done = GameMenu.playFirstEffect(graphics, 0, 0);
         } else if (effect == 2) {
            done = GameMenu.playSecondEffect(graphics, 0, 0);
         } else if (effect == 3) {
            done = GameMenu.playThirdEffect(graphics, 0, 0);
         } else {
            // Healing skills and items share the glow; the flag marks an item.
            done = GameMenu.drawGlow(graphics, effect == 5);
         }
         break;
      case 3:
         for(int i = 0; i < targets.length; ++i) {
            // Each number is centred on its target's sprite rectangle from group 5, index 7 +
            // position * 3, then rises 2 pixels per tick. The x offset allows 5 pixels per half of
            // each character, so "-12" starts 15 pixels left of centre.
            int[] rect = GameMenu.getSpriteRects(5 << 16)[7 + targets[i].position * 3];
            String number = (effect >= 4 ? "+" : "-") + amounts[i];
            GameMenu.drawDigits(graphics, number, rect[1] + rect[3] / 2 - number.length() * 5, rect[2] + rect[4] / 2 - timer * 2, effect >= 4 ? 6 : 5);
         }
         break;
      case 4:
         done = GameMenu.drawMessage(graphics, message, 10);
         break;
      case 5:
         graphics.setColor(0);
         done = GameMenu.drawRoleBanners(graphics, portraits, gains);
         break;
      case 6:
         GameMenu.drawTitle(graphics);
      }
   }
}
