/*
 * Builds a draw order for one frame and then renders it. Callers enqueue actors, tiles, effects,
 * animations and images. Each one goes in the next free slot of fixed arrays and is linked into a
 * doubly linked list sorted by layer and then by y. draw walks that list from head and picks a
 * renderer by the stored type. clear must run before a frame's enqueues, because slots are reused
 * only by resetting count.
 */
import javax.microedition.lcdui.Graphics;

public final class DrawQueue {
   // Each entry holds: previous index, id, x, y, layer, next index.
   private static short[][] entries = new short[256][6];
   /**
    * Type code per slot, which draw uses to pick a renderer: 0 actor, 1 tile, 2 effect, 3
    * animation, 4 image.
    */
   private static byte[] types = new byte[256];
   private static int head;
   /**
    * Number of used slots and also the slot the next enqueue writes, so slots fill in arrival
    * order whatever the draw order.
    */
   private static int count;

   private DrawQueue() {
   }

   public static void reset() {
      for(int i = 0; i < entries.length; ++i) {
         types[i] = -1;

         for(int j = 0; j < entries[i].length; ++j) {
            entries[i][j] = -1;
         }
      }

      clear();
   }

   public static void clear() {
      head = -1;
      count = 0;
   }

   /**
    * Returns false when all 256 slots are taken or count is negative; otherwise links the entry in
    * and returns true. Finding the insertion point walks from head, so the cost grows with list
    * length.
    */
   public static boolean enqueue(short id, byte type, short x, short y, short layer) {
      if (count < 0) {
         return false;
      } else if (count >= entries.length) {
         return false;
      } else if (head < 0) {
         short[] entry = entries[count];
         entry[0] = -1;
         entry[1] = id;
         entry[2] = x;
         entry[3] = y;
         entry[4] = layer;
         entry[5] = -1;
         types[count] = type;
         head = count;
         ++count;
         return true;
      } else {
         int current = head;

         while(true) {
            short otherY = entries[current][3];
            short otherLayer = entries[current][4];
            // decides whether the new entry is drawn before the current one
            boolean before;
            // Layer -1 entries go after every entry with a set layer, and a lower set layer is
            // drawn first. On equal layers the smaller y is drawn first, and equal y keeps arrival
            // order. Example: existing layer 0 y 50 and new layer 0 y 30 give before = true, so
            // the new entry is drawn first.
            if (layer == -1 && otherLayer != -1) {
               before = false;
            } else if (layer != -1 && otherLayer == -1) {
               before = true;
            } else if (layer > otherLayer) {
               before = false;
            } else if (layer < otherLayer) {
               before = true;
            } else if (y < otherY) {
               before = true;
            } else {
               before = false;
            }

            int previous;
            if (before) {
               previous = entries[current][0];
               entries[count][0] = (short)previous;
               entries[count][1] = id;
               entries[count][2] = x;
               entries[count][3] = y;
               entries[count][4] = layer;
               entries[count][5] = (short)current;
               types[count] = type;
               entries[current][0] = (short)count;
               // With no predecessor the new entry leads the list, so head moves to it; otherwise
               // the old predecessor must point forward to it.
               if (entries[count][0] < 0) {
                  head = count;
               } else {
                  entries[previous][5] = (short)count;
               }

               ++count;
               return before;
            }

            // Reaching the tail means no existing entry should follow the new one, so it is
            // appended.
            if (entries[current][5] == -1) {
               entries[count][0] = (short)current;
               entries[count][1] = id;
               entries[count][2] = x;
               entries[count][3] = y;
               entries[count][4] = layer;
               entries[count][5] = -1;
               types[count] = type;
               entries[current][5] = (short)count;
               ++count;
               return true;
            }

            current = entries[current][5];
         }
      }
   }

   public static void draw(Graphics graphics) {
      if (head < 0) {
         return;
      } else {
         boolean done = false;

         for(int current = head; !done; current = entries[current][5]) {
            short id = entries[current][1];
            Actor actor;
            switch(types[current]) {
            case 0:
               // Actors are drawn at their own position from attributes 8 and 9, not at the queued
               // x and y, and only when flag 16 is set and flag 256 is clear.
               if ((actor = Game.getActor(id)) != null && actor.hasFlag(16) && !actor.hasFlag(256)) {
                  actor.draw(graphics, actor.attributes[8] - Camera.getX(), actor.attributes[9] - Camera.getY());
               }
               break;
            case 1:
               Game.map.drawTile(graphics, entries[current][2] - Camera.getX(), entries[current][3] - Camera.getY(), id);
               break;
            case 2:
               EffectRenderer.draw(graphics, id);
               break;
            case 3:
               AnimationRenderer.draw(graphics, id);
               break;
            case 4:
               // Images use the queued coordinates without subtracting the camera, unlike tiles.
               ImageRenderer.draw(graphics, id, entries[current][2], entries[current][3]);
            }

            if (entries[current][5] < 0) {
               done = true;
            }
         }

      }
   }
}
