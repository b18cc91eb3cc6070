/*
 * Holds one map's tile grid and its objects, each with its own Animation, and turns what is in
 * view into DrawQueue entries, tiles on layer 0 and objects on layer 1. Positions are map pixels;
 * drawObject subtracts the camera to draw at screen positions.
 */
import javax.microedition.lcdui.Graphics;

public final class GameMap {
   public int tileSize;
   public int width;
   public int height;
   private int tileGroup;
   private short[][] tiles;
   // each object: DrawQueue type, sprite group, sprite row (the tile for type 1), x, y
   private short[][] objects;
   private Animation[] animations;

   public GameMap(short[] info, short[][] tiles, short[][][] objectTable) {
      tileSize = info[0];
      tileGroup = info[1];
      this.tiles = tiles;
      // Sizes are in pixels: a 20x20 grid of 32-pixel tiles gives 640 by 640.
      width = tiles[0].length * tileSize;
      height = tiles.length * tileSize;
      objects = new short[objectTable.length][];
      animations = new Animation[objects.length];
      for(int i = 0; i < objects.length; ++i) {
         objects[i] = objectTable[i][0];
         animations[i] = new Animation(objects[i][1]);
      }
   }

   public void drawTile(Graphics graphics, int x, int y, int tile) {
      GameMenu.drawSpriteAt(graphics, tileGroup << 16 | tile, new int[]{0, x, y, tileSize, tileSize});
   }

   // queues the tiles and the objects in view
   public void queue(int left, int top) {
      // Covers a 240x320 view; with 32-pixel tiles and top 16, rows 0 to 10 are queued. There is
      // no bounds check, so left and top must keep the view inside the map, as the camera's clamp
      // does.
      for(int row = top / tileSize; row <= (top + 319) / tileSize; ++row) {
         for(int column = left / tileSize; column <= (left + 239) / tileSize; ++column) {
            DrawQueue.enqueue(tiles[row][column], (byte)1, (short)(column * tileSize), (short)(row * tileSize), (short)0);
         }
      }

      for(short i = 0; i < objects.length; ++i) {
         short[] object = objects[i];
         if (inView(object[3], object[4], left, top)) {
            // Type 1 objects queue their tile number, all other types their object index.
            DrawQueue.enqueue(object[0] == 1 ? object[2] : i, (byte)object[0], object[3], object[4], (short)1);
         }
      }
   }

   public boolean inView(int x, int y, int left, int top) {
      // Two tiles of margin: with 32-pixel tiles, x must lie strictly between left - 64 and left +
      // 304.
      return x > left - 2 * tileSize && x < left + 240 + 2 * tileSize && y > top - 2 * tileSize && y < top + 320 + 2 * tileSize;
   }

   public void drawObject(Graphics graphics, int id, int frame, int x, int y) {
      animations[id].draw(graphics, objects[id][2], frame, x - Camera.getX(), y - Camera.getY(), false);
   }

   public short[] getObject(int id) {
      return objects[id];
   }
}
