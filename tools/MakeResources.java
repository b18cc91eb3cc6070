/*
 * Runs once at build time, writing into the directory given as its first argument: the
 * parts-and-frames file ud, the PNG pack ur, three data tables, five MIDI files and one WAV. Each
 * sprite builder appends PNGs to images, parts pointing at them or bare rectangles to parts, and
 * placements keyed by group, row and frame to frames. writeSprites must come after every builder,
 * since it derives group, row and frame counts from the keys present. The tables use the layout
 * DataReader reads.
 */
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.imageio.ImageIO;

// Builds the game's resources into the class output at build time: the sprite sheet ud with its
// images ur, the data tables and the silent sound placeholders. The art is missing: every image
// is a plain placeholder of one flat colour, carrying at most a word or a digit.
public class MakeResources {
   /**
    * Each entry is a part: {image, 0, 0, width, height} for an image or {-1, 0, 0, 0, width,
    * height} for a bare rectangle; its index is the id placements use.
    */
   private static Vector parts = new Vector();
   private static Vector images = new Vector();
   /**
    * Key "group.row.frame" to a Vector of {part, dx, dy} placements, kept in the order placed.
    */
   private static Hashtable frames = new Hashtable();
   /**
    * Set by main before any file is written.
    */
   private static File out;

   public static void main(String[] args) throws IOException {
      out = new File(args[0]);
      out.mkdirs();
      titleSprites();
      partySprites();
      boxSprites();
      battleSprites();
      digitSprites();
      int[] colors = new int[]{0xd04060, 0x4060d0, 0x40a060, 0xc08020, 0x806040, 0x9050b0, 0x30c0c0, 0x602020, 0x401010};
      for(int i = 0; i < colors.length; ++i) {
         // The first eight colours build groups 7 to 14 and the ninth group 17, the sprite groups
         // the map_actors and enemy_data tables name.
         character(i < 8 ? 7 + i : 17, colors[i]);
      }

      mapSprites();
      writeSprites();
      writeTables();
      for(int i = 2; i <= 6; ++i) {
         // Only indices 2 to 6 are taken, giving the five named MIDI files.
         write(new String[]{"", "", "city.mid", "piantou.mid", "zhandou.mid", "win.mid", "fail.mid"}[i], silentMidi());
      }

      write("jian.wav", silentWav());
   }

   // an image holding one flat colour and, for entries, icons and buttons, its word
   private static int image(int w, int h, int color, String word) {
      BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
      Graphics2D g = img.createGraphics();
      g.setColor(new java.awt.Color(color));
      g.fillRect(0, 0, w, h);
      if (word != null) {
         // Font size is h - 4 held between 9 and 14: a 30-high image gets 14, a 12-high one 9.
         g.setFont(new Font("Dialog", Font.PLAIN, Math.max(9, Math.min(h - 4, 14))));
         // Weights 3, 6 and 1 sum to 10, so luma runs 0 to 2550 and 1280 is about half. Example:
         // 0xe0c060 gives 672 + 1152 + 96 = 1920, so its word is black; 0x5a4a30 gives 762, so
         // white.
         int luma = (color >> 16 & 255) * 3 + (color >> 8 & 255) * 6 + (color & 255);
         g.setColor(luma > 1280 ? java.awt.Color.black : java.awt.Color.white);
         // Centres the word: equal space either side, and the baseline set so the span from ascent
         // to descent sits mid-height.
         g.drawString(word, (w - g.getFontMetrics().stringWidth(word)) / 2, (h + g.getFontMetrics().getAscent() - g.getFontMetrics().getDescent()) / 2);
      }

      return addImage(img);
   }

   private static int addImage(BufferedImage img) {
      try {
         ByteArrayOutputStream png = new ByteArrayOutputStream();
         // A failed encode aborts the whole build through an unchecked exception.
         ImageIO.write(img, "png", png);
         images.addElement(png.toByteArray());
      } catch (IOException e) {
         throw new RuntimeException(e);
      }

      // The new image is the last in images, so its index is size - 1; the part covers the whole
      // image from its top-left.
      parts.addElement(new short[]{(short)(images.size() - 1), 0, 0, (short)img.getWidth(), (short)img.getHeight()});
      return parts.size() - 1;
   }

   private static int rectPart(int w, int h) {
      // The -1 marks a part without an image, which moves width and height to indices 4 and 5.
      parts.addElement(new short[]{-1, 0, 0, 0, (short)w, (short)h});
      return parts.size() - 1;
   }

   private static void place(int group, int row, int frame, int part, int dx, int dy) {
      // Dotted keys let count read each level back by prefix.
      String key = group + "." + row + "." + frame;
      Vector triples = (Vector)frames.get(key);
      if (triples == null) {
         frames.put(key, triples = new Vector());
      }

      triples.addElement(new short[]{(short)part, (short)dx, (short)dy});
   }

   // places a part so that its top-left is at (x, y) when the frame is drawn centred at (cx, cy)
   private static void at(int[] id, int part, int cx, int cy, int x, int y) {
      short[] p = (short[])parts.elementAt(part);
      // Image parts keep width and height at 3 and 4, bare rectangles at 4 and 5.
      int size = p[0] < 0 ? 4 : 3;
      // Offsets run from the frame centre to the part centre. Example: a 240x24 part at (0, 0)
      // with centre (120, 160) gives dx 0 + 120 - 120 = 0 and dy 0 + 12 - 160 = -148; odd sizes
      // round half down.
      place(id[0], id[1], id[2], part, x + (p[size] >> 1) - cx, y + (p[size + 1] >> 1) - cy);
   }

   private static void rect(int[] id, int cx, int cy, int x, int y, int w, int h) {
      at(id, rectPart(w, h), cx, cy, x, y);
   }

   private static void img(int[] id, int cx, int cy, int x, int y, int w, int h, int color, String word) {
      at(id, image(w, h, color, word), cx, cy, x, y);
   }

   private static int[] id(int group, int row, int frame) {
      return new int[]{group, row, frame};
   }

   private static void titleSprites() {
      int[] menu = id(0, 0, 0);
      // Screen layouts use centre (120, 160), the middle of a 240x320 screen, so their x and y
      // read as screen positions.
      img(menu, 120, 160, 0, 236, 240, 84, 0x203050, null);
      rect(menu, 120, 160, 70, 250, 100, 30);
      rect(menu, 120, 160, 38, 255, 20, 20);
      rect(menu, 120, 160, 182, 255, 20, 20);
      int[] options = id(0, 1, 0);
      img(options, 120, 160, 40, 80, 160, 160, 0xc8b890, null);
      for(int i = 0; i < 4; ++i) {
         rect(options, 120, 160, 50, 92 + i * 36, 140, 30);
      }

      String[] entries = new String[]{"新游戏", "继续游戏", "更多游戏", "声音 开", "声音 关", "帮助", "关于", "退出"};
      for(int i = 0; i < entries.length; ++i) {
         // One frame per entry word, the frame number matching the word's index.
         place(0, 2, i, image(100, 30, 0xe0c060, entries[i]), 0, 0);
      }

      // The two 20x320 strips sit 10 pixels right and left of the centre.
      place(0, 3, 0, image(20, 320, 0x303030, null), 10, 160);
      place(0, 3, 1, image(20, 320, 0x606060, null), -10, 160);
      int left = image(12, 16, 0xf0f0f0, null);
      int right = image(12, 16, 0xf0f0f0, null);
      for(int i = 0; i < 4; ++i) {
         // Each frame moves the arrows 2 pixels further out: frame 3 puts the left one at -6 and
         // the right at 6.
         place(0, 4, i, left, -i * 2, 0);
         place(0, 5, i, right, i * 2, 0);
      }

      int sky = image(240, 320, 0x101830, null);
      int banner = image(200, 60, 0x8a3030, null);
      for(int i = 0; i < 6; ++i) {
         place(0, 6, i, sky, 0, 0);
         // Each frame places the sky, then the banner, which starts 200 pixels above the centre
         // and drops 24 a frame, to -80 in frame 5.
         place(0, 6, i, banner, 0, -200 + i * 24);
      }

      int[] help = id(0, 7, 0);
      img(help, 120, 160, 0, 0, 240, 24, 0xc8b890, null);
      rect(help, 120, 160, 0, 4, 240, 20);
      rect(help, 120, 160, 8, 28, 224, 262);
      rect(help, 120, 160, 12, 32, 216, 254);
      rect(help, 120, 160, 96, 292, 16, 12);
      rect(help, 120, 160, 128, 292, 16, 12);
      place(0, 7, 1, image(16, 12, 0x404040, null), 0, 0);
      place(0, 7, 2, image(16, 12, 0x404040, null), 0, 0);
      // Row 9: frame 0 the loading layout, frames 1 and 2 two 240x12 bars, frames 3 to 5 three
      // 16x16 squares.
      int[] loading = id(0, 9, 0);
      img(loading, 120, 160, 0, 0, 240, 320, 0x000000, null);
      rect(loading, 120, 160, 0, 0, 240, 20);
      rect(loading, 120, 160, 0, 250, 240, 12);
      rect(loading, 120, 160, 110, 200, 20, 20);
      place(0, 9, 1, image(240, 12, 0x505050, null), 0, 0);
      place(0, 9, 2, image(240, 12, 0xe09020, null), 0, 0);
      for(int i = 0; i < 3; ++i) {
         place(0, 9, 3 + i, image(16, 16, 0xe09020 + i * 0x202000, null), 0, 0);
      }
   }

   // the member card 1.0.1, the icons and the screens of the party menu and the store
   private static void partySprites() {
      int[] panel = id(1, 0, 0);
      img(panel, 120, 160, 0, 0, 240, 320, 0x5a4a30, null);
      rect(panel, 120, 160, 0, 40, 240, 250);
      // Five 40x32 tabs 46 apart from x 8, then three 232x78 card slots 82 apart from y 44.
      for(int i = 0; i < 5; ++i) {
         rect(panel, 120, 160, 8 + i * 46, 4, 40, 32);
      }

      for(int i = 0; i < 3; ++i) {
         rect(panel, 120, 160, 4, 44 + i * 82, 232, 78);
      }

      img(panel, 120, 160, 4, 296, 40, 20, 0x5a4a30, "金钱");
      rect(panel, 120, 160, 46, 296, 76, 20);
      img(panel, 120, 160, 124, 296, 40, 20, 0x5a4a30, "经验");
      rect(panel, 120, 160, 166, 296, 70, 20);
      int[] card = id(1, 0, 1);
      // Each card rect is {x, y, width, height} within the card, whose centre (116, 39) is half of
      // its 232x78 size.
      int[][] cardRects = new int[][]{{0, 0, 232, 78}, {4, 7, 64, 64}, {94, 4, 80, 12}, {94, 20, 80, 12}, {206, 4, 22, 12}, {86, 38, 30, 12}, {144, 38, 30, 12}, {202, 38, 24, 12}, {102, 58, 126, 12}};
      String[] cardLabels = new String[]{null, null, "HP", "MP", "级", "攻", "防", "速", "经验"};
      for(int i = 0; i < cardRects.length; ++i) {
         rect(card, 116, 39, cardRects[i][0], cardRects[i][1], cardRects[i][2], cardRects[i][3]);
         if (cardLabels[i] != null) {
            // Two-character labels get 22 pixels, others 14, and end one pixel left of their rect:
            // the label for the rect at x 94 starts at 94 - 22 - 1 = 71.
            int w = cardLabels[i].length() == 2 ? 22 : 14;
            img(card, 116, 39, cardRects[i][0] - w - 1, cardRects[i][1], w, 12, 0xcbb870, cardLabels[i]);
         }
      }

      String[] icons = new String[]{"状态", "装备", "物品", "技能", "任务"};
      for(int i = 0; i < icons.length; ++i) {
         // Frames 2 to 6 hold the five icons in order, frame 7 a larger highlight, 8 and 9 red and
         // blue bars, and 10 to 12 the three portraits.
         place(1, 0, 2 + i, image(40, 32, 0xd0b070, icons[i]), 0, 0);
      }

      place(1, 0, 7, image(46, 38, 0xffe000, null), 0, 0);
      place(1, 0, 8, image(80, 12, 0xd02020, null), 0, 0);
      place(1, 0, 9, image(80, 12, 0x2040d0, null), 0, 0);
      int[] portraits = new int[]{0xd04060, 0x4060d0, 0x40a060};
      for(int i = 0; i < 3; ++i) {
         place(1, 0, 10 + i, image(64, 64, portraits[i], null), 0, 0);
      }

      // Rows 1 to 3; only row 1 gets the equip layout.
      listScreen(id(1, 1, 0), true);
      listScreen(id(1, 2, 0), false);
      listScreen(id(1, 3, 0), false);
      // Row 4, like rows 1 to 3, is centred at (120, 165) rather than the screen middle.
      int[] tasks = id(1, 4, 0);
      img(tasks, 120, 165, 4, 138, 232, 150, 0xcbb870, null);
      rect(tasks, 120, 165, 0, 40, 240, 250);
      rect(tasks, 120, 165, 8, 140, 224, 146);
      // Four task rows 22 apart from y 48, with a 10x86 bar to their right.
      for(int i = 0; i < 4; ++i) {
         rect(tasks, 120, 165, 4, 48 + i * 22, 220, 20);
      }

      rect(tasks, 120, 165, 226, 48, 10, 86);
      storeSprites();
      // Row 5 is the store; row 6 the status screen, whose frames 1 to 3 are portraits and 4 to 6
      // name plates, one per party member.
      String[] names = new String[]{"柳歆瑶", "秦剑", "苏灵儿"};
      int[] status = id(1, 6, 0);
      rect(status, 120, 165, 0, 40, 240, 250);
      rect(status, 120, 165, 8, 48, 64, 24);
      rect(status, 120, 165, 8, 76, 64, 64);
      String[] labels = new String[]{"等级", "生命", "内力", "攻击", "防御", "速度", "经验"};
      // Seven label-and-value pairs, one every 24 pixels from y 50.
      for(int i = 0; i < labels.length; ++i) {
         img(status, 120, 165, 80, 50 + i * 24, 44, 18, 0xcbb870, labels[i]);
         rect(status, 120, 165, 130, 50 + i * 24, 100, 18);
      }

      for(int i = 0; i < 3; ++i) {
         place(1, 6, 1 + i, image(64, 64, portraits[i], null), 0, 0);
         place(1, 6, 4 + i, image(64, 24, 0xe0c060, names[i]), 0, 0);
      }

      place(1, 7, 0, image(8, 10, 0x20c020, null), 0, 0);
      place(1, 7, 1, image(8, 10, 0xe02020, null), 0, 0);
      int[] title = id(1, 8, 0);
      img(title, 120, 160, 20, 110, 200, 100, 0x301010, null);
      rect(title, 120, 160, 60, 124, 120, 30);
      rect(title, 120, 160, 30, 168, 180, 24);
      // The two text plates match the sizes of frame 0's rects, 120x30 and 180x24.
      place(1, 8, 1, image(120, 30, 0x801010, "战败"), 0, 0);
      place(1, 8, 2, image(180, 24, 0x301010, "胜败乃兵家常事"), 0, 0);
      // Row 9 has two frames of a 232x78 outline, the card size: 3-pixel bars centred 38 above and
      // below the middle and 3-pixel sides 115 left and right.
      for(int f = 0; f < 2; ++f) {
         int bar = image(232, 3, f == 0 ? 0xffe000 : 0xff8000, null);
         int side = image(3, 78, f == 0 ? 0xffe000 : 0xff8000, null);
         place(1, 9, f, bar, 0, -38);
         place(1, 9, f, bar, 0, 38);
         place(1, 9, f, side, -115, 0);
         place(1, 9, f, side, 115, 0);
      }

      place(1, 10, 0, image(232, 18, 0xf0e0a0, null), 0, 0);
   }

   // the equip screen (with its weapon and armour lines and 3 rows) and the item and skill screens
   // (5 rows): background, member card, then the lines, rows, scroll bar and description
   private static void listScreen(int[] screen, boolean equip) {
      // All three screens are centred at (120, 165).
      img(screen, 120, 165, 4, 124, 232, 2, 0x302010, null);
      rect(screen, 120, 165, 0, 40, 240, 250);
      rect(screen, 120, 165, 4, 44, 232, 78);
      if (equip) {
         rect(screen, 120, 165, 4, 126, 232, 18);
         rect(screen, 120, 165, 4, 146, 232, 18);
         // Three equip rows 20 apart from y 168, with a 10x58 bar beside them.
         for(int i = 0; i < 3; ++i) {
            rect(screen, 120, 165, 4, 168 + i * 20, 220, 18);
         }

         rect(screen, 120, 165, 226, 168, 10, 58);
         rect(screen, 120, 165, 4, 230, 232, 56);
         rect(screen, 120, 165, 4, 230, 232, 56);
      } else {
         rect(screen, 120, 165, 8, 230, 224, 54);
         // Five rows 20 apart from y 126; the bar beside them is 98 high.
         for(int i = 0; i < 5; ++i) {
            rect(screen, 120, 165, 4, 126 + i * 20, 220, 18);
         }

         rect(screen, 120, 165, 226, 126, 10, 98);
         rect(screen, 120, 165, 4, 228, 232, 58);
      }
   }

   private static void storeSprites() {
      int[] store = id(1, 5, 0);
      img(store, 120, 160, 0, 0, 240, 320, 0xd8c8a0, null);
      img(store, 120, 160, 4, 178, 232, 114, 0xf0e8d0, null);
      img(store, 120, 160, 4, 154, 50, 20, 0xd8c8a0, "金钱");
      rect(store, 120, 160, 0, 4, 240, 24);
      rect(store, 120, 160, 4, 30, 110, 20);
      rect(store, 120, 160, 118, 30, 60, 20);
      rect(store, 120, 160, 180, 30, 46, 20);
      // Pairs of x and width for three columns, matching the header rects above; each column gets
      // four 22-high rows 24 apart from y 54, so column 1, row 2 is at (118, 102), 60 wide.
      int[] columns = new int[]{4, 110, 118, 60, 180, 46};
      for(int c = 0; c < 3; ++c) {
         for(int i = 0; i < 4; ++i) {
            rect(store, 120, 160, columns[c * 2], 54 + i * 24, columns[c * 2 + 1], 22);
         }
      }

      rect(store, 120, 160, 228, 54, 8, 94);
      rect(store, 120, 160, 60, 154, 176, 20);
      rect(store, 120, 160, 8, 182, 224, 106);
      for(int f = 1; f < 4; ++f) {
         // Frames 1 to 3 each hold a single 1x1 rect.
         place(1, 5, f, rectPart(1, 1), 0, 0);
      }

      // Frame 4 is a 160x60 box with one wide rect and three small ones beneath it.
      int[] box = id(1, 5, 4);
      img(box, 120, 160, 40, 110, 160, 60, 0x302010, null);
      rect(box, 120, 160, 44, 114, 152, 22);
      rect(box, 120, 160, 44, 140, 50, 22);
      rect(box, 120, 160, 98, 140, 60, 22);
      rect(box, 120, 160, 160, 140, 32, 22);
   }

   // group 3: the dialog box pieces
   private static void boxSprites() {
      int[] outer = id(3, 0, 0);
      // Frame 0 is a 220x90 box near the bottom holding a 208x20 line, a 208x56 area and a 40x20
      // rect at the left; frame 1 is a 212x82 fill.
      img(outer, 120, 160, 10, 220, 220, 90, 0x203050, null);
      rect(outer, 120, 160, 16, 226, 208, 20);
      rect(outer, 120, 160, 16, 248, 208, 56);
      rect(outer, 120, 160, 16, 226, 40, 20);
      place(3, 0, 1, image(212, 82, 0x304870, null), 0, 0);
      place(3, 1, 0, image(208, 20, 0x405890, null), 0, 0);
      place(3, 2, 0, image(220, 4, 0xc0c0c0, null), 0, 0);
      int[] core = id(3, 3, 0);
      img(core, 120, 160, 30, 120, 180, 80, 0x203050, null);
      rect(core, 120, 160, 30, 120, 180, 80);
      rect(core, 120, 160, 36, 126, 168, 20);
      rect(core, 120, 160, 36, 150, 168, 20);
      rect(core, 120, 160, 36, 174, 168, 20);
      place(3, 3, 1, image(168, 20, 0x405890, null), 0, 0);
      place(3, 4, 0, image(12, 8, 0xc0c0c0, null), 0, 0);
   }

   private static void battleSprites() {
      int[] hud = id(5, 0, 0);
      img(hud, 120, 160, 0, 0, 240, 320, 0x284028, null);
      // Six 36x26 rects along the top, 39 apart from x 4.
      for(int i = 0; i < 6; ++i) {
         rect(hud, 120, 160, 4 + i * 39, 4, 36, 26);
      }

      rect(hud, 120, 160, 0, 0, 1, 1);
      for(int s = 0; s < 6; ++s) {
         // Slot s sits in column s % 3 at x 4, 83 or 162; slots 0 to 2 at y 130, 3 to 5 at y 32,
         // so slot 4 is at (83, 32). Each gets a 74x60 rect and 74x6 bars at y + 62 and y + 78.
         int x = 4 + s % 3 * 79;
         int y = s < 3 ? 130 : 32;
         rect(hud, 120, 160, x, y, 74, 60);
         rect(hud, 120, 160, x, y + 62, 74, 6);
         rect(hud, 120, 160, x, y + 78, 74, 6);
      }

      rect(hud, 120, 160, 2, 226, 236, 92);
      rect(hud, 120, 160, 2, 226, 236, 92);
      for(int s = 0; s < 6; ++s) {
         int x = 4 + s % 3 * 79;
         int y = s < 3 ? 130 : 32;
         // Two 8-high rects per slot at y + 69 and y + 85, each just below one of the slot's bars.
         rect(hud, 120, 160, x, y + 69, 74, 8);
         rect(hud, 120, 160, x, y + 85, 74, 8);
      }

      place(5, 0, 1, image(74, 60, 0x406040, null), 0, 0);
      place(5, 0, 2, image(74, 6, 0x202020, null), 0, 0);
      place(5, 0, 3, image(74, 6, 0x202020, null), 0, 0);
      place(5, 0, 4, image(74, 6, 0xd02020, null), 0, 0);
      place(5, 0, 5, image(74, 6, 0x2040d0, null), 0, 0);
      place(5, 1, 0, image(200, 60, 0x203050, null), 0, 0);
      place(5, 2, 0, image(236, 92, 0x203050, null), 0, 0);
      for(int f = 0; f < 4; ++f) {
         int[] grid = id(5, 2, f);
         int[][] buttons = new int[][]{{0, -1}, {-1, 0}, {0, 1}, {1, 0}};
         for(int b = 0; b < 4; ++b) {
            // Centre (0, 0) and the -30 and -13 offsets, half a 60x26 button, put each button's
            // centre 22 * (f + 1) left or right or 8 * (f + 1) up or down; frame 3 spreads them to
            // 88 and 32.
            rect(grid, 0, 0, buttons[b][0] * 22 * (f + 1) - 30, buttons[b][1] * 8 * (f + 1) - 13, 60, 26);
         }
      }

      int panel = image(236, 92, 0x203050, null);
      for(int f = 0; f < 4; ++f) {
         int[] list = id(5, 3, f);
         int dy = f * 24;
         at(list, panel, 120, 272, 2, 226 + dy);
         for(int i = 0; i < 4; ++i) {
            rect(list, 120, 272, 6, 228 + i * 16 + dy, 210, 15);
         }

         rect(list, 120, 272, 222, 228 + dy, 8, 64);
         rect(list, 120, 272, 6, 294 + dy, 228, 22);
      }

      int[] confirm = id(5, 5, 0);
      img(confirm, 120, 160, 30, 90, 180, 110, 0x203050, null);
      rect(confirm, 120, 160, 40, 130, 160, 60);
      rect(confirm, 120, 160, 50, 146, 60, 28);
      rect(confirm, 120, 160, 130, 146, 60, 28);
      // Row 7 holds yellow and orange 60x26 highlights and row 8 a grey one, the size of row 2's
      // buttons.
      int chosen = image(60, 26, 0xffe000, null);
      place(5, 7, 0, chosen, 0, 0);
      place(5, 7, 1, image(60, 26, 0xff9000, null), 0, 0);
      place(5, 8, 0, image(60, 26, 0x808080, null), 0, 0);
      String[] commands = new String[]{"攻击", "物品", "技能", "逃跑"};
      for(int i = 0; i < 8; ++i) {
         // Eight frames cycle the four command words: 0 to 3 on grey, 4 to 7 the same words on
         // orange.
         place(5, 9, i, image(52, 20, i < 4 ? 0x606060 : 0xc04000, commands[i % 4]), 0, 0);
      }

      // Rows 10 to 12 each have two 10x10 frames.
      for(int r = 10; r <= 12; ++r) {
         for(int f = 0; f < 2; ++f) {
            place(5, r, f, image(10, 10, 0x30a0f0 + (r - 10) * 0x400000 + f * 0x202020, null), 0, 0);
         }
      }

      int[] effects = new int[]{0xffffff, 0x60c0ff, 0xff6020};
      for(int r = 13; r <= 15; ++r) {
         for(int f = 0; f < 4; ++f) {
            // Rows 13 to 15 grow over four frames from 16 to 46 pixels square, 10 per frame, one
            // colour per row.
            place(5, r, f, image(16 + f * 10, 16 + f * 10, effects[r - 13], null), 0, 0);
         }
      }

      for(int f = 0; f < 3; ++f) {
         // Row 16 grows from 20 to 36 pixels square over three frames.
         place(5, 16, f, image(20 + f * 8, 20 + f * 8, 0xffe080, null), 0, 0);
      }

      place(5, 17, 0, image(240, 40, 0x000000, null), 0, 0);
      place(5, 18, 0, image(240, 40, 0x601010, null), 0, 0);
      for(int f = 0; f < 8; ++f) {
         // Row 19 frame f is a 240x40 band at y f * 40, so the eight frames tile the 320-high
         // screen.
         rect(id(5, 19, f), 120, 160, 0, f * 40, 240, 40);
      }

      for(int f = 0; f < 4; ++f) {
         // Row 20 moves the banners left from x 41 to 20 over its frames; row 21 moves them from
         // 20 to -1.
         banners(id(5, 20, f), 20 + (3 - f) * 7);
         banners(id(5, 21, f), 20 - f * 7);
      }

      banners(id(5, 22, 0), 20);
      int[] banner = id(5, 22, 1);
      // Row 22 frame 1 is centred at (100, 35), the middle of its 200x70 outline, with a 64x64
      // rect and two 124x20 lines.
      img(banner, 100, 35, 0, 0, 200, 4, 0x806020, null);
      rect(banner, 100, 35, 0, 0, 200, 70);
      rect(banner, 100, 35, 4, 3, 64, 64);
      rect(banner, 100, 35, 72, 6, 124, 20);
      rect(banner, 100, 35, 72, 36, 124, 20);
      for(int f = 0; f < 4; ++f) {
         // Row 23 frame f is a 240x30 rect raised 16 pixels a frame, its top going from 196 to
         // 148.
         rect(id(5, 23, f), 120, 160, 0, 196 - f * 16, 240, 30);
      }

      place(5, 24, 0, image(240, 30, 0x60ff60, null), 0, 0);
      place(5, 25, 0, image(240, 30, 0x60a0ff, null), 0, 0);
      int[] message = id(5, 26, 0);
      img(message, 120, 160, 20, 140, 200, 40, 0x000000, null);
      rect(message, 120, 160, 20, 140, 200, 40);
      place(5, 27, 0, image(210, 15, 0x3050a0, null), 0, 0);
   }

   /**
    * Three 200x70 rects at y 20, 100 and 180, their left edge at x.
    */
   private static void banners(int[] frame, int x) {
      for(int i = 0; i < 3; ++i) {
         rect(frame, 120, 160, x, 20 + i * 80, 200, 70);
      }
   }

   // 0-9 / + - drawn plainly from a 3x5 pattern, one font per size and colour
   private static void digitSprites() {
      // Each pattern is 15 characters, a 3x5 grid read row by row, with 1 for a set cell.
      String[] glyphs = new String[]{"111101101101111", "010110010010111", "111001111100111", "111001111001111", "101101111001001", "111100111001111", "111100111101111", "111001001001001", "111101111101111", "111101111001111", "001001010100100", "000010111010000", "000000111000000"};
      // Width and height per font; every font has the same glyphs in the same order, so in group 6
      // the row is the font and the frame the glyph index.
      int[][] sizes = new int[][]{{7, 7}, {5, 7}, {7, 10}, {4, 5}, {4, 5}, {10, 14}, {10, 14}};
      int[] colors = new int[]{0x000000, 0x000000, 0xffffff, 0xffffff, 0xffffff, 0xff3030, 0x40ff40};
      for(int font = 0; font < sizes.length; ++font) {
         int w = sizes[font][0];
         int h = sizes[font][1];
         // Cells become squares of side scale: 7x7 gives min(2, 1) = 1, 10x14 gives min(3, 2) = 2,
         // 4x5 gives 1.
         int scale = Math.max(1, Math.min((w - 1) / 3, h / 5));
         for(int g = 0; g < glyphs.length; ++g) {
            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            for(int p = 0; p < 15; ++p) {
               if (glyphs[g].charAt(p) == '1') {
                  for(int k = 0; k < scale * scale; ++k) {
                     // Cell p is column p % 3 and row p / 3, filled as a scale-by-scale block; the
                     // glyph starts at the left and is centred vertically, 2 pixels down for a
                     // 10x14 font at scale 2. Full alpha is added because unset pixels of a new
                     // ARGB image stay transparent.
                     img.setRGB(p % 3 * scale + k % scale, p / 3 * scale + k / scale + (h - 5 * scale) / 2, 0xff000000 | colors[font]);
                  }
               }
            }

            // Placed directly rather than through at, offset by half the width and height: 5 and 7
            // for a 10x14 font.
            place(6, font, g, addImage(img), w >> 1, h >> 1);
         }
      }
   }

   // rows 0-3 walking down, left, up, right; 4 the turn icon (frame 1 highlighted); 5 the battle pose
   private static void character(int group, int color) {
      int body = image(22, 30, color, null);
      int mark = image(8, 8, 0x000000, null);
      // Mark offsets for rows 0 to 3: below, left of, above and right of the body's centre.
      int[][] faces = new int[][]{{0, 10}, {-8, -4}, {0, -12}, {8, -4}};
      for(int r = 0; r < 4; ++r) {
         for(int f = 0; f < 2; ++f) {
            // Frame 1 raises body and mark by 2 pixels.
            place(group, r, f, body, 0, -f * 2);
            place(group, r, f, mark, faces[r][0], faces[r][1] - f * 2);
         }
      }

      int icon = image(22, 16, color, null);
      place(group, 4, 0, icon, 0, 0);
      // Frame 1 places the larger yellow piece before the icon.
      place(group, 4, 1, image(28, 22, 0xffe000, null), 0, 0);
      place(group, 4, 1, icon, 0, 0);
      place(group, 5, 0, image(34, 46, color, null), 0, 0);
      place(group, 5, 0, mark, 0, -12);
   }

   // group 15 the ground tiles, group 16 the map objects
   private static void mapSprites() {
      int[] tiles = new int[]{0x3c8c3c, 0xc8a868, 0x909090, 0x505050};
      for(int i = 0; i < tiles.length; ++i) {
         // Group 15 row 0 frame i is tile i; map_tiles uses tiles 0 to 2 and type 1 map objects
         // tile 3.
         place(15, 0, i, image(32, 32, tiles[i], null), 0, 0);
      }

      // Tile 3 also gets a 16x12 piece, 4 left and 6 up of its centre.
      place(15, 0, 3, image(16, 12, 0x707070, null), -4, -6);
      for(int f = 0; f < 3; ++f) {
         // Row 0 moves an 8x8 piece 6 right and 6 up per frame; row 1 stretches a 6-wide piece
         // from 10 to 18 high.
         place(16, 0, f, image(8, 8, 0xfff080, null), f * 6 - 6, -f * 6);
         place(16, 1, f, image(6, 10 + f * 4, 0xff8020, null), 0, -f * 2);
      }

      // Each of row 1's three frames also gets a 4x24 piece 14 below the centre.
      place(16, 1, 0, image(4, 24, 0x604020, null), 0, 14);
      place(16, 1, 1, image(4, 24, 0x604020, null), 0, 14);
      place(16, 1, 2, image(4, 24, 0x604020, null), 0, 14);
      // Rows 2 and 3 are single frames, each two pieces stacked on the vertical axis.
      place(16, 2, 0, image(12, 20, 0x604020, null), 0, 18);
      place(16, 2, 0, image(40, 40, 0x206020, null), 0, -8);
      place(16, 3, 0, image(96, 56, 0x8a6a4a, null), 0, 8);
      place(16, 3, 0, image(104, 24, 0x7a2a2a, null), 0, -30);
   }

   private static void writeSprites() throws IOException {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream ud = new DataOutputStream(bytes);
      // ud starts with every part: its length, 5 or 6, then its values.
      ud.writeShort(parts.size());
      for(int i = 0; i < parts.size(); ++i) {
         short[] part = (short[])parts.elementAt(i);
         ud.writeShort(part.length);
         for(int j = 0; j < part.length; ++j) {
            ud.writeShort(part[j]);
         }
      }

      // Counts then nest group, row, frame: groups here run 0 to 17, so 18 are written, and groups
      // 2 and 4, with no placements, get zero rows. Each frame number below its row's highest
      // needs placements, or frames.get returns null.
      int groups = count(null);
      ud.writeShort(groups);
      for(int g = 0; g < groups; ++g) {
         int rows = count(g + ".");
         ud.writeShort(rows);
         for(int r = 0; r < rows; ++r) {
            int frameCount = count(g + "." + r + ".");
            ud.writeShort(frameCount);
            for(int f = 0; f < frameCount; ++f) {
               Vector triples = (Vector)frames.get(g + "." + r + "." + f);
               // Each frame is its value count, three per placement, then the placements in the
               // order made.
               ud.writeShort(triples.size() * 3);
               for(int t = 0; t < triples.size(); ++t) {
                  short[] triple = (short[])triples.elementAt(t);
                  ud.writeShort(triple[0]);
                  ud.writeShort(triple[1]);
                  ud.writeShort(triple[2]);
               }
            }
         }
      }

      write("ud", bytes.toByteArray());
      bytes = new ByteArrayOutputStream();
      DataOutputStream ur = new DataOutputStream(bytes);
      // ur writes the image count twice, then for each image its index, byte length and PNG bytes.
      ur.writeShort(images.size());
      ur.writeShort(images.size());
      for(int i = 0; i < images.size(); ++i) {
         byte[] png = (byte[])images.elementAt(i);
         ur.writeShort(i);
         ur.writeInt(png.length);
         ur.write(png);
      }

      write("ur", bytes.toByteArray());
   }

   // how many groups, rows of a group or frames of a row ("g." or "g.r.") the sprites use
   private static int count(String prefix) {
      // Starts at -1 so an unmatched prefix gives 0. The trailing dot keeps prefix "1." from
      // matching key "15.0.0"; for prefix "5." and key "5.22.1" the number read is 22.
      int max = -1;
      Enumeration keys = frames.keys();
      while(keys.hasMoreElements()) {
         String key = (String)keys.nextElement();
         if (prefix == null || key.startsWith(prefix)) {
            String rest = prefix == null ? key : key.substring(prefix.length());
            int end = rest.indexOf('.');
            max = Math.max(max, Integer.parseInt(end < 0 ? rest : rest.substring(0, end)));
         }
      }

      return max + 1;
   }

   private static void writeTables() throws IOException {
      Vector role = new Vector();
      role.addElement("role_name");
      role.addElement(new String[][][]{{{"柳歆瑶"}}, {{"秦剑"}}, {{"苏灵儿"}}});
      role.addElement("role_property");
      role.addElement(new short[][][]{
         {{7}, {}, {}, {}, {}, {0}, {1}, {1}, {0, 3}},
         {{8}, {}, {}, {}, {}, {0}, {2}, {1}, {1, 3}},
         {{9}, {}, {}, {}, {}, {0}, {3}, {1}, {2, 3}}});
      // per level: max HP, max MP, attack, defence, speed, experience for the next level, skills learned
      int[][] growth = new int[][]{{90, 22, 30, 6, 12, 4, 5, 2, 10, 1}, {110, 28, 20, 4, 14, 4, 7, 3, 8, 1}, {70, 16, 50, 10, 8, 2, 3, 1, 11, 1}};
      int[][] learned = new int[][]{{-1, -1, 4, -1, -1, -1}, {-1, -1, -1, 5, -1, -1}, {-1, -1, 1, -1, -1, -1}};
      for(int r = 0; r < 3; ++r) {
         short[][][] levels = new short[6][7][];
         for(int l = 0; l < 6; ++l) {
            for(int p = 0; p < 5; ++p) {
               // Each of five properties is base plus step times level: role 0 at level 3 has max
               // HP 90 + 22 * 3 = 156 and speed 10 + 3 = 13.
               levels[l][p] = new short[]{(short)(growth[r][p * 2] + growth[r][p * 2 + 1] * l)};
            }

            // Experience for the next level is 30 * l * l, and 0 at level 5, the last of six:
            // level 2 needs 120.
            levels[l][5] = new short[]{(short)(l < 5 ? 30 * l * l : 0)};
            // A -1 in learned gives an empty skill list; role 0 learns skill 4 at level 2.
            levels[l][6] = learned[r][l] < 0 ? new short[0] : new short[]{(short)learned[r][l]};
         }

         // One entry per role, role_levelup_0 to role_levelup_2.
         role.addElement("role_levelup_" + r);
         role.addElement(levels);
      }

      table("role", role);
      Vector shop = new Vector();
      shop.addElement("shop_data");
      shop.addElement(new short[][][]{{{0, 1, 2}, {3, 4, 5}}});
      shop.addElement("shop_name");
      shop.addElement(new String[][][]{{{"杂货铺"}}});
      table("shop", shop);
      Vector game = new Vector();
      game.addElement("skill_name");
      game.addElement(new String[][][]{{{"攻击"}, {"以手中兵器攻击敌人。"}}, {{"瑶池剑法"}, {"瑶池剑派的入门剑法，攻击全部敌人。"}}, {{"破风掌"}, {"掌风凌厉，攻击全部敌人。"}}, {{"回春术"}, {"恢复全体队友的生命。"}}, {{"落英剑"}, {"剑光如落英缤纷，攻击全部敌人。"}}, {{"金刚掌"}, {"刚猛的掌法，攻击全部敌人。"}}});
      // MP cost, power, 1 when it heals the party
      game.addElement("skill_data");
      // Skill 0 has cost and power 0; only skill 3 heals.
      game.addElement(new short[][][]{{{0}, {0}, {0}}, {{6}, {6}, {0}}, {{8}, {8}, {0}}, {{10}, {40}, {1}}, {{12}, {14}, {0}}, {{14}, {16}, {0}}});
      game.addElement("item_name");
      game.addElement(new String[][][]{{{"金创药"}, {"恢复五十点生命。"}}, {{"回气丹"}, {"恢复三十点内力。"}}, {{"大还丹"}, {"恢复二百点生命和五十点内力。"}}});
      // HP restored, MP restored, -, -, -, price
      game.addElement("item_data");
      game.addElement(new short[][][]{{{50}, {0}, {0}, {0}, {0}, {20}}, {{0}, {30}, {0}, {0}, {0}, {30}}, {{200}, {50}, {0}, {0}, {0}, {120}}});
      game.addElement("equip_name");
      game.addElement(new String[][][]{{{"青钢剑"}, {"瑶池剑派弟子的佩剑。攻击+8"}}, {{"铁拳套"}, {"精铁打造的拳套。攻击+6 速度+1"}}, {{"桃木杖"}, {"辟邪的桃木杖。攻击+4 内力+10"}}, {{"布衣"}, {"寻常的布衣。防御+3 生命+10"}}, {{"皮甲"}, {"结实的皮甲。防御+6 生命+20 速度-1"}}, {{"寒铁剑"}, {"寒铁铸成的利剑。攻击+14"}}});
      // attack, defence, max HP, max MP, speed, price, the roles that may wear it (one bit each), slot
      game.addElement("equip_data");
      // Field 6 values: 7 lets all three roles wear a piece, 1 only role 0, 4 only role 2.
      game.addElement(new short[][][]{{{8}, {0}, {0}, {0}, {0}, {100}, {1}, {0}}, {{6}, {0}, {0}, {0}, {1}, {90}, {2}, {0}}, {{4}, {0}, {0}, {10}, {0}, {80}, {4}, {0}}, {{0}, {3}, {10}, {0}, {0}, {40}, {7}, {1}}, {{0}, {6}, {20}, {0}, {-1}, {150}, {3}, {1}}, {{14}, {0}, {0}, {0}, {0}, {300}, {1}, {0}}});
      // sprite group, max HP, attack, defence, speed, experience, money
      game.addElement("enemy_data");
      game.addElement(new short[][][]{{{14, 40, 20, 2, 7, 20, 30}}, {{17, 90, 24, 4, 12, 45, 80}}});
      game.addElement("enemy_group");
      game.addElement(new short[][][]{{{0, 1, 0}}});
      game.addElement("task_text");
      game.addElement(new String[][][]{{{"剿灭山贼"}, {"城南有山贼作乱，去城南把他们打败。"}, {"山贼已被打败，城中恢复了平静。"}}});
      // tile size, tile sprite group
      game.addElement("map_info");
      game.addElement(new short[][][]{{{32, 15}}});
      short[][] tiles = new short[20][20];
      for(int r = 0; r < 20; ++r) {
         for(int c = 0; c < 20; ++c) {
            // Row 9 and column 9 are tile 1, rows 0 to 5 by columns 0 to 8 tile 2, the rest tile
            // 0: cell (3, 4) is 2, (9, 15) is 1, (12, 3) is 0. With 32-pixel tiles the map is 640
            // pixels square.
            tiles[r][c] = (short)(r == 9 || c == 9 ? 1 : (r < 6 && c < 9 ? 2 : 0));
         }
      }

      game.addElement("map_tiles");
      game.addElement(new short[][][]{tiles});
      // DrawQueue type, sprite group, sprite row (the tile for type 1), x, y
      game.addElement("map_objects");
      // Type 1 entries name tile 3 of group 15 in their row field; the others name rows of group
      // 16.
      game.addElement(new short[][][]{{{1, 15, 3, 96, 416}}, {{1, 15, 3, 480, 544}}, {{2, 16, 0, 336, 440}}, {{3, 16, 1, 48, 208}}, {{3, 16, 1, 432, 176}}, {{4, 16, 2, 560, 112}}, {{4, 16, 2, 464, 432}}, {{4, 16, 3, 144, 64}}});
      // kind, sprite group, facing, step, shop, task or enemy group, task it finishes, var kept when beaten, role, x, y
      game.addElement("map_actors");
      game.addElement(new short[][][]{{{0, 7, 0, 0, 0, 0, 0, 0, 304, 336}}, {{1, 8, 0, 0, 0, 0, 0, 1, 240, 240}}, {{1, 9, 0, 0, 0, 0, 0, 2, 368, 240}}, {{2, 10, 0, 0, 0, 0, 0, 0, 112, 208}}, {{3, 11, 0, 0, 0, 0, 0, 0, 176, 208}}, {{5, 12, 0, 0, 0, 0, 0, 0, 496, 336}}, {{4, 13, 0, 0, 0, 0, 0, 0, 304, 464}}, {{6, 14, 0, 0, 0, 0, 1, 0, 304, 592}}});
      table("game", game);
   }

   // a data table: short count, then each entry: name, type (0 short, 1 text), a three-level array
   private static void table(String name, Vector entries) throws IOException {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream data = new DataOutputStream(bytes);
      // Entries alternate name and value, so there are half as many entries as elements.
      data.writeShort(entries.size() / 2);
      for(int e = 0; e < entries.size(); e += 2) {
         data.writeUTF((String)entries.elementAt(e));
         Object[] value = (Object[])entries.elementAt(e + 1);
         // The type byte is 1 only for String[][][], which DataReader reads as text.
         data.writeByte(value instanceof String[][][] ? 1 : 0);
         data.writeShort(value.length);
         for(int i = 0; i < value.length; ++i) {
            Object[] level = (Object[])value[i];
            data.writeShort(level.length);
            for(int j = 0; j < level.length; ++j) {
               // Inner arrays are written by their own runtime type, text or shorts.
               if (level[j] instanceof String[]) {
                  String[] texts = (String[])level[j];
                  data.writeShort(texts.length);
                  for(int k = 0; k < texts.length; ++k) {
                     data.writeUTF(texts[k]);
                  }
               } else {
                  short[] values = (short[])level[j];
                  data.writeShort(values.length);
                  for(int k = 0; k < values.length; ++k) {
                     data.writeShort(values[k]);
                  }
               }
            }
         }
      }

      write(name, bytes.toByteArray());
   }

   // one track holding only its end, a bar after the start
   private static byte[] silentMidi() {
      return new byte[]{'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 0, 96, 'M', 'T', 'r', 'k', 0, 0, 0, 5, (byte)0x83, 0, (byte)0xff, 0x2f, 0};
   }

   private static byte[] silentWav() throws IOException {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream wav = new DataOutputStream(bytes);
      // 800 one-byte samples at 8000 a second last a tenth of a second.
      int samples = 800;
      wav.writeBytes("RIFF");
      // DataOutputStream writes big-endian while WAV fields are little-endian, so each number is
      // byte-reversed; the RIFF size is the 36 header bytes after it plus the data.
      wav.writeInt(Integer.reverseBytes(36 + samples));
      wav.writeBytes("WAVEfmt ");
      wav.writeInt(Integer.reverseBytes(16));
      // PCM, one channel, 8000 samples and 8000 bytes a second, one byte per sample frame, 8 bits.
      wav.writeShort(Short.reverseBytes((short)1));
      wav.writeShort(Short.reverseBytes((short)1));
      wav.writeInt(Integer.reverseBytes(8000));
      wav.writeInt(Integer.reverseBytes(8000));
      wav.writeShort(Short.reverseBytes((short)1));
      wav.writeShort(Short.reverseBytes((short)8));
      wav.writeBytes("data");
      wav.writeInt(Integer.reverseBytes(samples));
      for(int i = 0; i < samples; ++i) {
         // 128 is the zero level of unsigned 8-bit PCM.
         wav.writeByte(128);
      }

      return bytes.toByteArray();
   }

   private static void write(String name, byte[] bytes) throws IOException {
      // Needs out from main; an existing file is overwritten.
      FileOutputStream file = new FileOutputStream(new File(out, name));
      file.write(bytes);
      file.close();
   }
}
