/*
 * Runs the field: it loads the data tables, builds the map and its actors, moves the hero each
 * tick and reacts to the actor he faces, and saves progress to a record store. update either
 * drives the open menu screen or reads movement and talk keys, and draw queues map objects and
 * on-screen actors into DrawQueue. newGame and continueGame both rebuild the map with loadMap and
 * then hand control to enterField. The actors array, vars and the task fields on GameCanvas are
 * static state shared with Battle and the menus.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

// the field. Actor kinds: 0 hero, 1 companion, 2 shopkeeper, 3 pawnbroker, 4 save point,
// 5 task giver, 6 enemy
public final class Game {
   /**
    * Direction index 0 down, 1 left, 2 up, 3 right, matching the walk rows of Animation and the
    * key order in update.
    */
   private static final int[] stepX = new int[]{0, -1, 0, 1};
   private static final int[] stepY = new int[]{1, 0, -1, 0};
   /**
    * Pixels the hero moves per tick.
    */
   private static final int speed = 8;
   public static short[] vars = new short[128];
   public static GameMap map;
   public static int ticks;
   private static DataSet data;
   private static Actor[] actors;
   // the screen the field opened, 0 when none
   private static int menu;

   private Game() {
   }

   public static DataInputStream openData(String name) {
      return GameCanvas.openStream(name);
   }

   public static Object table(String name) {
      return data.get(name).getValue();
   }

   public static Actor getActor(short id) {
      return actors[id];
   }

   public static void loadData() {
      try {
         DataInputStream in = openData("game");
         data = DataReader.read(in);
         in.close();
         // Each task row holds two texts, stored in pairs at t*2 and t*2+1; its third text is read
         // later by setTaskState.
         String[][][] tasks = (String[][][])table("task_text");
         GameCanvas.taskTexts = new String[tasks.length * 2];
         for(int t = 0; t < tasks.length; ++t) {
            GameCanvas.taskTexts[t * 2] = tasks[t][0][0];
            GameCanvas.taskTexts[t * 2 + 1] = tasks[t][1][0];
         }

         // listRecordStores returns null when the suite owns no record store, so any store counts
         // as a save.
         GameCanvas.hasSave = RecordStore.listRecordStores() != null;
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   public static void newGame() {
      GameData.clear();
      vars = new short[vars.length];
      GameData.addMoney(0);
      clearTasks();
      loadMap();
      GameData.activateRole((RoleActor)actors[0]);
      enterField();
   }

   private static void clearTasks() {
      GameCanvas.taskList.removeAllElements();
      // One state per task, since taskTexts holds two strings per task.
      GameCanvas.taskStates = new byte[GameCanvas.taskTexts.length / 2];
      GameCanvas.taskAltTexts = new String[GameCanvas.taskTexts.length];
   }

   private static void loadMap() {
      map = new GameMap(((short[][][])table("map_info"))[0][0], ((short[][][])table("map_tiles"))[0], (short[][][])table("map_objects"));
      short[][][] list = (short[][][])table("map_actors");
      actors = new Actor[list.length];
      for(int i = 0; i < list.length; ++i) {
         short[] row = list[i][0];
         // Kinds 0 and 1, hero and companion, become RoleActors because GameData's party calls
         // cast them.
         Actor actor = row[0] <= 1 ? new RoleActor() : new Actor();
         actor.attributes = new short[17];
         System.arraycopy(row, 0, actor.attributes, 0, row.length);
         // The role index goes to attributes[16], where RoleActor reads it.
         actor.attributes[16] = row[7];
         // Flag 16 marks an actor as present. 256 is added when the actor's var (column 6) is
         // already set, which keeps beaten enemies hidden after a reload.
         actor.flags = row[6] > 0 && vars[row[6]] != 0 ? 16 | 256 : 16;
         actor.animation = new Animation(row[1]);
         actors[i] = actor;
      }

      DrawQueue.reset();
   }

   public static void enterField() {
      GameMenu.clearScreens();
      GameMenu.unloadTitleImages();
      SoundManager.playMusic(2, true);
      GameCanvas.state = 1;
      menu = 0;
   }

   public static void update() {
      ++ticks;
      if (menu != 0) {
         int result = GameMenu.update();
         // Result 10 resumes the music and 5 returns to the title. 1, 3, 12 and 13 close the menu,
         // and 12 also saves.
         if (result == 10) {
            SoundManager.resumeMusic();
         } else if (result == 5) {
            GameCanvas.showTitle();
         } else if (result == 1 || result == 3 || result == 12 || result == 13) {
            if (result == 12) {
               save();
            }

            GameMenu.clearScreens();
            menu = 0;
         }
      } else if (Input.isPressed(4096)) {
         open(10);
      } else if (Input.isPressed(8192)) {
         open(2);
      } else {
         Actor hero = actors[0];
         // One direction per tick, tried in order down, left, up, right; a key pressed this frame
         // counts as well as a held one.
         int direction = hold(2) ? 0 : (hold(4) ? 1 : (hold(1) ? 2 : (hold(8) ? 3 : -1)));
         // 16512 is 16384 (key 5) or 128 (FIRE): either talks to whatever stands one tile ahead.
         if (Input.isPressed(16512)) {
            Actor faced = actorAt(hero.attributes[8] + stepX[hero.attributes[2]] * map.tileSize, hero.attributes[9] + stepY[hero.attributes[2]] * map.tileSize);
            if (faced != null) {
               talk(faced);
            }
         } else if (direction >= 0) {
            // Facing turns even when the step is blocked. The walk frame alternates every two
            // ticks.
            hero.attributes[2] = (short)direction;
            hero.attributes[3] = (short)(ticks / 2 % 2);
            int x = hero.attributes[8] + stepX[direction] * speed;
            int y = hero.attributes[9] + stepY[direction] * speed;
            int half = map.tileSize / 2;
            // The hero's centre stays half a tile inside the map. With 32-pixel tiles and a
            // 640-pixel width, x stays between 16 and 624.
            if (x >= half && y >= half && x <= map.width - half && y <= map.height - half && actorAt(x, y) == null) {
               hero.attributes[8] = (short)x;
               hero.attributes[9] = (short)y;
            }
         }
      }
   }

   private static boolean hold(int key) {
      return Input.isHeld(key) || Input.isPressed(key);
   }

   private static void open(int screen) {
      GameMenu.pushScreen(screen);
      menu = screen;
   }

   // the shown actor other than the hero standing within a tile of the point
   private static Actor actorAt(int x, int y) {
      // Starts at 1 to skip the hero. Actors flagged 256 are passed over, so beaten enemies
      // neither block nor talk.
      for(int i = 1; i < actors.length; ++i) {
         Actor actor = actors[i];
         if (actor.hasFlag(16) && !actor.hasFlag(256) && Math.abs(actor.attributes[8] - x) < map.tileSize && Math.abs(actor.attributes[9] - y) < map.tileSize) {
            return actor;
         }
      }

      return null;
   }

   private static void talk(Actor actor) {
      switch(actor.attributes[0]) {
      case 1:
         // A companion toggles: it joins if its role is not in the party, and leaves otherwise.
         if (GameData.getRole(actor.attributes[16]) == null) {
            GameData.activateRole((RoleActor)actor);
         } else {
            GameData.deactivateRole((RoleActor)actor);
         }
         break;
      case 2:
         GameCanvas.shopId = (byte)actor.attributes[4];
         GameMenu.isBuying = true;
         open(18);
         break;
      case 3:
         // shopId -1 together with isBuying false opens the shop screen for selling.
         GameCanvas.shopId = -1;
         GameMenu.isBuying = false;
         open(18);
         break;
      case 4:
         GameData.restoreRoleStats(true, true);
         open(13);
         break;
      case 5:
         // A task giver adds its task once; talking again changes nothing.
         for(int i = 0; i < GameCanvas.taskList.size(); ++i) {
            if (((int[])GameCanvas.taskList.elementAt(i))[0] == actor.attributes[4]) {
               return;
            }
         }

         GameCanvas.taskList.addElement(new int[]{actor.attributes[4]});
         break;
      case 6:
         Battle.start(actor);
      }
   }

   public static void setTaskState(int task, byte state) {
      GameCanvas.taskStates[task] = state;
      // State 1 fills the task's alternate second text from its third row; any other state clears
      // it.
      GameCanvas.taskAltTexts[task * 2 + 1] = state == 1 ? ((String[][][])table("task_text"))[task][2][0] : null;
   }

   public static void draw(Graphics graphics) {
      DrawQueue.clear();
      int left = Camera.getX();
      int top = Camera.getY();
      map.queue(left, top);
      for(short i = 0; i < actors.length; ++i) {
         if (map.inView(actors[i].attributes[8], actors[i].attributes[9], left, top)) {
            DrawQueue.enqueue(i, (byte)0, actors[i].attributes[8], actors[i].attributes[9], (short)1);
         }
      }

      DrawQueue.draw(graphics);
   }

   private static void save() {
      try {
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(bytes);
         // Record layout, read back in the same order by continueGame: all vars as shorts, the
         // GameData block, the task count and ids, one byte per task state, then the hero's x, y
         // and facing.
         for(int i = 0; i < vars.length; ++i) {
            out.writeShort(vars[i]);
         }

         GameData.save(out);
         out.writeShort(GameCanvas.taskList.size());
         for(int i = 0; i < GameCanvas.taskList.size(); ++i) {
            out.writeShort(((int[])GameCanvas.taskList.elementAt(i))[0]);
         }

         out.write(GameCanvas.taskStates);
         out.writeShort(actors[0].attributes[8]);
         out.writeShort(actors[0].attributes[9]);
         out.writeShort(actors[0].attributes[2]);
         byte[] record = bytes.toByteArray();
         RecordStore store = RecordStore.openRecordStore("save", true);
         // The game only ever uses record 1: the first save adds it and later saves overwrite it.
         if (store.getNumRecords() == 0) {
            store.addRecord(record, 0, record.length);
         } else {
            store.setRecord(1, record, 0, record.length);
         }

         store.closeRecordStore();
         GameCanvas.hasSave = true;
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   public static void continueGame() {
      try {
         RecordStore store = RecordStore.openRecordStore("save", false);
         DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
         store.closeRecordStore();
         // vars are read before loadMap so that beaten enemies come back hidden.
         for(int i = 0; i < vars.length; ++i) {
            vars[i] = in.readShort();
         }

         GameData.load(in);
         // clearTasks sizes taskStates from the task texts, which sets how many state bytes are
         // read back.
         clearTasks();
         for(int i = in.readShort(); i > 0; --i) {
            GameCanvas.taskList.addElement(new int[]{in.readShort()});
         }

         for(byte t = 0; t < GameCanvas.taskStates.length; ++t) {
            setTaskState(t, in.readByte());
         }

         // loadMap replaces every actor, so the hero's position is applied only after it.
         loadMap();
         actors[0].attributes[8] = in.readShort();
         actors[0].attributes[9] = in.readShort();
         actors[0].attributes[2] = in.readShort();
         enterField();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }
}
