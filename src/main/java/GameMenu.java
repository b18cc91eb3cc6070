/*
 * Runs the game's menu and HUD layer: the title menu, the in-game options, the party status,
 * equipment, skill, item and task panels, the store, the battle command grid and pickers, a
 * loading bar and several battle effects. Layouts come from the "ud" table, and loadResources
 * turns its rectangle-only parts into cached screen rectangles. Images from "ur" are loaded
 * lazily, one row at a time. Screens sit on a history stack: pushScreen sets up a screen, update
 * reads input for the top screen and returns a code to the caller, and render draws every stacked
 * screen from bottom to top. All state is static and shared, so loadResources must run before any
 * other call.
 */
import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Sprite ids used throughout are packed group/row/frame values. Adding n to an id selects frame n
 * of the same row, which is how every animation here advances.
 */
public final class GameMenu {
   /**
    * Indexed by image id, the first short of an image part. It is sized from the first short of
    * "ur" and filled lazily by loadImageSet, so an entry stays null until some preload names it.
    */
   private static Image[] sprites;
   /**
    * One record per part. A negative [0] marks a rectangle-only layout part, whose width and
    * height loadResources reads from [4] and [5]. Otherwise [0] is the image id, [1] to [4] are
    * the source region for drawRegion, and an optional [5] is an extra value passed along with it.
    */
   private static short[][] spriteParts;
   /**
    * Indexed [group][row][frame]. Each frame is a flat list of (part index, dx, dy) triples, with
    * offsets taken from the frame's centre.
    */
   private static short[][][][] spriteFrames;
   /**
    * Maps the decimal string of a packed id to the rectangles of that frame's rectangle-only
    * parts. Each rectangle is {part id, x, y, width, height}, placed as if the frame were centred
    * at (120, 160). Frames with no such parts have no entry.
    */
   private static Hashtable spriteCache;
   /**
    * The whole 240x320 screen in the shared five-int layout: x at [1], y at [2], width at [3],
    * height at [4]. Drawing a sprite at it centres the sprite on (120, 160), which matches the
    * cached rectangles.
    */
   private static int[] screenBounds = new int[]{0, 0, 0, 240, 320};
   /**
    * The screen that was current before the last push or pop. popScreen uses it to release that
    * screen's images.
    */
   private static int prevScreenId;
   /**
    * The screen whose input update handles. It is -1 when the stack is empty, and update then
    * returns -1.
    */
   private static int screenId;
   /**
    * Bottom-to-top stack of screen ids with room for 15. historyTop indexes the top entry and is
    * -1 when the stack is empty.
    */
   private static int[] screenHistory = new int[15];
   private static int historyTop = -1;
   /**
    * Scratch rectangle and table shared by all draw code. Draw steps reassign them before use.
    */
   private static int[] currentRect = new int[5];
   private static int[][] rectTable;
   /**
    * Layout and sprite ids built by packColor. For example, packColor(0, 3, 1) is 0x000301, frame
    * 1 of row 3 in group 0. Rows 2, 4, 5 and 6 of group 0 hold the menu icons, the two marks and
    * the intro, and these are the rows loadTitleImages preloads.
    */
   private static int idMainMenu = packColor(0, 0, 0);
   private static int idMenuItems = packColor(0, 2, 0);
   private static int idMenuBg = packColor(0, 3, 0);
   private static int idMenuBgAlt = packColor(0, 3, 1);
   private static int idMarkA = packColor(0, 4, 0);
   private static int idMarkB = packColor(0, 5, 0);
   private static int idTitleIntro = packColor(0, 6, 0);
   /**
    * Seven entries, so menuIndex wraps over 0 to 6. update maps each index to its action by
    * number, and render draws the matching icon frame idMenuItems + n instead of these strings.
    */
   private static String[] menuLabels = new String[]{"新游戏", "继续游戏", "更多游戏", "声音 开", "帮助", "关于", "退出"};
   /**
    * Selected title-menu entry, reset to 0 whenever screen 1 is pushed.
    */
   private static int menuIndex;
   /**
    * Overlay flags for the title and options screens. update checks them in a fixed order, and
    * while one is set only that overlay's keys are handled.
    */
   private static boolean showHelp;
   private static boolean showAbout;
   private static boolean showExitConfirm;
   private static boolean showNoSave;
   private static Image coverImage = null;
   private static Image exitImage = null;
   /**
    * Current intro frame on screen 1. Once the intro finishes it stays on the last frame, which is
    * still drawn under the menu.
    */
   private static int animFrame;
   private static boolean introActive;
   /**
    * Shared frame for the two animated marks. It advances once per render and wraps at idMarkA's
    * frame count.
    */
   private static int markFrame;
   private static final int idHelpPanel = packColor(0, 7, 0);
   private static final int idScrollUp = packColor(0, 7, 1);
   private static final int idScrollDown = packColor(0, 7, 2);
   /**
    * Vertical text offset in the help overlay. It is never positive and is reset to 0 when help
    * opens.
    */
   private static int scrollPos;
   private static int idPanelMain = packColor(1, 0, 0);
   private static int idMemberCard = packColor(1, 0, 1);
   private static int idSlotBase = packColor(1, 0, 2);
   private static int idSelectBox = packColor(1, 0, 7);
   private static int idBarFillA = packColor(1, 0, 8);
   private static int idBarFillB = packColor(1, 0, 9);
   private static int idPortrait = packColor(1, 0, 10);
   private static int idLevelMark = packColor(1, 6, 4);
   private static int idEquipPanel = packColor(1, 1, 0);
   private static int idSelectHighlight = packColor(1, 10, 0);
   private static int idItemPanel = packColor(1, 2, 0);
   private static int idSkillPanel = packColor(1, 3, 0);
   private static int idTaskPanel = packColor(1, 4, 0);
   private static int idStatPanel = packColor(1, 6, 0);
   private static int idArrowUp = packColor(1, 7, 0);
   private static int idArrowDown = packColor(1, 7, 1);
   private static int idStorePanel = packColor(1, 5, 0);
   private static int idStoreDetail = packColor(1, 5, 4);
   private static int idMemberHighlight = packColor(1, 9, 0);
   private static int idOptionsPanel = packColor(0, 1, 0);
   /**
    * Only its length is read: five command slots on the party screen. The length sets the cursor
    * count and the number of slot sprites drawn, idSlotBase + 0 to 4.
    */
   private static final int[] menuOrder = new int[]{5, 0, 1, 3, 4};
   /**
    * Cursor states in the three-byte layout of setCursorState.
    */
   private static byte[] menuCursor = new byte[3];
   /**
    * Maps the party-screen cursor to an action. Actions 0 to 3 first ask for a member, then open
    * screens 14, 15, 21 and 16. Action 4 opens screen 20 directly.
    */
   private static final byte[] menuActions = new byte[]{0, 1, 2, 3, 4};
   /**
    * Member cursor on the party screen, with one entry per active role and up/down movement.
    */
   private static byte[] memberCursor = new byte[3];
   /**
    * True while the party screen is choosing a member for the command under menuCursor.
    */
   private static boolean memberPickMode;
   /**
    * Frame of the member highlight animation. It restarts whenever the member cursor moves.
    */
   private static byte highlightFrame;
   /**
    * Selected equipment slot. Its index is also the type passed to findEquipmentsByType and
    * getEquipped.
    */
   private static byte[] equipSlotCursor = new byte[3];
   /**
    * Two entries, so two equipment slots are listed. The labels are empty, so each slot line shows
    * only the worn item's name or the empty marker.
    */
   private static final String[] slotLabels = new String[]{"", ""};
   /**
    * Scroll states from initScrollState need nine bytes; index 8 is the scroll offset.
    */
   private static byte[] equipListCursor = new byte[9];
   /**
    * Equipment list labels. Row 0 is the unequip entry, so row r shows equipList[r - 1].
    */
   private static String[] equipListNames;
   /**
    * True while the equip screen's cursor is in the candidate list rather than on the slots.
    */
   private static boolean equipListActive;
   /**
    * The equipment whose description and stat arrows the equip screen shows. It is null on the
    * unequip row.
    */
   private static Equipment selectedEquip;
   /**
    * Vertical offset of auto-scrolling description text. It drops by 2 each frame and is shared by
    * every screen that scrolls a description.
    */
   private static short labelScroll = 0;
   private static Item selectedItem;
   private static Skill selectedSkill;
   /**
    * Task list cursor with parallel name and description arrays, rebuilt by refreshTaskList.
    */
   private static byte[] taskCursor = new byte[9];
   private static String[] taskNames;
   private static String[] taskDescs;
   /**
    * Store list cursor and its three parallel label columns, rebuilt from storeGoods by
    * refreshStoreList.
    */
   private static byte[] storeCursor = new byte[9];
   private static String[] storeNames;
   private static String[] storePrices;
   private static String[] storeCounts;
   private static String storeTitle;
   private static Goods[] storeGoods;
   /**
    * Quantity dialog state. storeSelected is the goods index, storeQty the amount and storeTotal
    * its running price; all three are reset when the dialog opens.
    */
   private static boolean storeQtyActive;
   private static int storeQty;
   private static int storeTotal;
   /**
    * Set by callers before the store opens. True lists the shop's goods at full price; false lists
    * the player's items and equipment at half price.
    */
   public static boolean isBuying;
   private static int storeSelected;
   private static final int idProgressPanel = packColor(0, 9, 0);
   private static final int idProgressBack = packColor(0, 9, 1);
   private static final int idProgressFill = packColor(0, 9, 2);
   private static final int idProgressFrames = packColor(0, 9, 3);
   /**
    * Loading-screen state. progressValue copies GameCanvas.loadProgress each frame, and spinFrame
    * cycles the spinner.
    */
   private static int progressTicks;
   private static int progressValue;
   private static int spinFrame = 0;
   /**
    * Public box layout ids, read by other code through getSpriteRects and the related helpers
    * below.
    */
   public static final int idBoxOuter = packColor(3, 0, 0);
   public static final int idBoxInner = packColor(3, 0, 1);
   public static final int idBoxRow = packColor(3, 1, 0);
   public static final int idBoxFrame = packColor(3, 2, 0);
   public static final int idBoxCore = packColor(3, 3, 0);
   public static final int idBoxCoreAlt = packColor(3, 3, 1);
   public static final int idBoxTail = packColor(3, 4, 0);
   /**
    * Battle layout base. Its cached rectangles hold the actor slots, per-role status rows from
    * index 7, the command grid centre at 25, the list panel centre at 26, and number fields from
    * 27.
    */
   private static int idDetailBase = packColor(5, 0, 0);
   private static int idSlotFrame = packColor(5, 0, 1);
   private static int idBarBackA = packColor(5, 0, 2);
   private static int idBarBackB = packColor(5, 0, 3);
   private static int idBarFillC = packColor(5, 0, 4);
   private static int idBarFillD = packColor(5, 0, 5);
   /**
    * Advances once per drawBattleHud call that has hit roles, so every hit role shows the same
    * effect frame.
    */
   private static int frameCounter;
   private static int idFxA = packColor(5, 13, 0);
   private static int idFxB = packColor(5, 14, 0);
   private static int idFxC = packColor(5, 15, 0);
   /**
    * Frame shared by the three play...Effect methods. Running one right after another continues
    * from wherever the previous one stopped, unless it ended at 0.
    */
   private static int fxIndex;
   private static int idFxSeq = packColor(5, 16, 0);
   private static int idGridBase = packColor(5, 2, 0);
   public static final int idDialogA = packColor(5, 1, 0);
   private static int idListPanel = packColor(5, 3, 0);
   private static int idSpriteA = packColor(5, 7, 0);
   private static int idSpriteB = packColor(5, 8, 0);
   private static int idSpriteC = packColor(5, 9, 0);
   private static int idIconA = packColor(5, 10, 0);
   private static int idIconB = packColor(5, 11, 0);
   private static int idIconC = packColor(5, 12, 0);
   private static int idMsgPanel = packColor(5, 26, 0);
   private static int idCursorIcon = packColor(5, 27, 0);
   /**
    * Grid cursor. Direction keys set it directly; moveSelection does not move it.
    */
   private static byte[] gridCursor = new byte[3];
   /**
    * Maps grid cells 0 to 3 to action codes 0, 3, 1 and 4. update turns those into the return
    * values 12, 15, 14 and 16.
    */
   private static final byte[] gridActionMap = new byte[]{0, 3, 1, 4};
   /**
    * Frame of the grid's opening animation. update ignores keys until it reaches the last frame.
    */
   private static int gridFrame;
   /**
    * Ever-increasing counter for the selected cell's animation, taken modulo idSpriteA's frame
    * count.
    */
   private static int gridSpin = 0;
   private static final int idConfirmPanel = packColor(5, 5, 0);
   private static byte[] confirmCursor = new byte[3];
   private static String[] confirmLabels = new String[]{"是", "否"};
   /**
    * Item picker slide flags: up while the panel opens, down while it closes.
    */
   private static boolean itemScrollUp;
   private static boolean itemScrollDown;
   private static byte[] itemCursor = new byte[9];
   private static String[] itemNames;
   private static Item[] itemList;
   /**
    * Frame count of the list panel row, which is the number of slide steps for the item picker.
    */
   private static int itemCount;
   private static final String[] optionLabels = new String[]{"继续游戏", "声音", "帮助", "返回主菜单"};
   private static byte[] optionCursor = new byte[3];
   /**
    * Current frame of the skill and item pickers' slide animation. Opening counts down from the
    * last frame to 0; closing counts back up.
    */
   private static int listScroll;
   /**
    * Roles from GameData.getActiveRoles. The party screen has card rectangles for three of them,
    * at indices 6 to 8.
    */
   private static Role[] partyMembers;
   private static boolean skillScrollUp;
   private static boolean skillScrollDown;
   /**
    * The role that member-dependent screens act on. It is set by the party screen or by
    * setActiveMember, and is read by screens 6, 7, 14, 15, 16 and 21.
    */
   private static Role activeMember;
   /**
    * Candidates for the selected slot that the active member can equip, rebuilt by
    * refreshEquipList.
    */
   private static Equipment[] equipList;
   private static byte[] skillCursor = new byte[9];
   private static String[] skillNames;
   private static Skill[] skillList;
   /**
    * Frame count of the list panel row, which is the slide length for the skill picker.
    */
   private static int targetCount;
   /**
    * Picker message flags. While either is set, update ignores input; render clears the flag once
    * drawMessage reports that the message has run its time.
    */
   private static boolean noManaFlag;
   private static boolean noTargetFlag;
   /**
    * Description shown in a picker, rebuilt each frame. It is empty when the cursor is past the
    * list or on a null entry.
    */
   private static String targetDesc;
   /**
    * Counter for the status icon animation, advanced on every drawStatusIcon call.
    */
   private static int fxRound = 0;
   private static int idFxSpinA = packColor(5, 17, 0);
   private static int idFxSpinB = packColor(5, 18, 0);
   private static int idFxFrames = packColor(5, 19, 0);
   private static int idFxOpenA = packColor(5, 20, 0);
   private static int idFxOpenB = packColor(5, 21, 0);
   private static int idFxIdle = packColor(5, 22, 0);
   private static int idFxIdleB = packColor(5, 22, 1);
   /**
    * Frame of the spin and banner effects. startBanners and resetSpin both reset it, so the two
    * effects cannot run at the same time without disturbing each other.
    */
   private static int fxTick;
   /**
    * Number of frames the banners have been held fully open.
    */
   private static int idleTick;
   /**
    * Banner phases: opening, then holding (both flags false), then closing.
    */
   private static boolean openingActive;
   private static boolean closingActive;
   private static final int idFxGlowA = packColor(5, 23, 0);
   private static final int idFxGlowB = packColor(5, 24, 0);
   private static final int idFxGlowC = packColor(5, 25, 0);
   /**
    * Frame of the glow effect, wrapped at idFxGlowA's frame count.
    */
   private static int glowFrame;
   /**
    * Number of frames the current message has shown. After a reset, drawMessage reports the
    * message done on its twelfth call.
    */
   private static int msgTimer;
   private static final int idTitleA = packColor(1, 8, 0);
   private static final int idTitleB = packColor(1, 8, 1);
   private static final int idTitleC = packColor(1, 8, 2);
   /**
    * Glyph rows, one per digit font 0 to 6. Each row holds its frames in glyphChars order.
    */
   private static final int glyphBase0 = packColor(6, 0, 0);
   private static final int glyphBase1 = packColor(6, 1, 0);
   private static final int glyphBase2 = packColor(6, 2, 0);
   private static final int glyphBase3 = packColor(6, 3, 0);
   private static final int glyphBase4 = packColor(6, 4, 0);
   private static final int glyphBase5 = packColor(6, 5, 0);
   private static final int glyphBase6 = packColor(6, 6, 0);
   /**
    * Position g in this array is the glyph's frame offset within a glyph row.
    */
   private static final char[] glyphChars = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '/', '+', '-'};
   /**
    * Per font: the advance width and the height in pixels. Layout uses these even when a character
    * falls back to the system font.
    */
   private static final int[][] glyphSizes = new int[][]{{7, 7}, {5, 7}, {7, 10}, {4, 5}, {4, 5}, {10, 14}, {10, 14}};

   // state: [0] cursor in page, [1] page, [2] page count, [3] per page, [4] items on last page, [8] scroll offset
   private static void initScrollState(byte[] state, int count, int perPage, int lowLimit, int highLimit) {
      // The page count is count divided by perPage, rounded up, and [4] is the number of entries
      // on the last page. For 10 entries at 4 per page that gives 3 pages with 2 on the last. 8
      // entries give 2 pages with 4 on the last. 0 entries give 0 pages, which the other helpers
      // treat as an empty list.
      state[0] = 0;
      state[8] = 0;
      state[1] = 0;
      byte rows = (byte)(count / perPage);
      if (count % perPage != 0) {
         rows++;
      }

      state[2] = rows;
      state[3] = (byte)perPage;
      byte last = (byte)(count % perPage);
      if (count != 0 && count % perPage == 0) {
         last = state[3];
      }

      state[4] = last;
      state[5] = -1;
      state[6] = 1;
      state[7] = 1;
   }

   /**
    * Rebuilds the entry count from the pages: (pages - 1) * perPage + lastPageCount. For example,
    * 3 pages of 4 with 2 on the last give 10.
    */
   private static int totalItems(byte[] state) {
      return state[2] == 0 ? 0 : (state[2] - 1) * state[3] + state[4];
   }

   /**
    * Moves a scrolling list cursor. The visible window starts at [1] * perPage + [8], where [8] is
    * never positive. Moving past the bottom row slides the window down by one and folds the offset
    * into [1] once it would turn positive. With 4 rows and 10 entries, going down from row 3 of
    * the first window gives [0] = 3, [1] = 1, [8] = -3, so index 4 is selected and entries 1 to 4
    * are shown.
    */
   private static int updateGridInput(byte[] grid) {
      // Returns -3 for any up or down key, even on an empty list. Returns -1 for the select keys,
      // -2 for the back key and 0 otherwise.
      if (Input.isPressed(2)) {
         if (grid[2] > 0) {
            grid[0]++;
            // Moving down from the last entry wraps to the first, with the window back at the top.
            if (currentIndex(grid) > totalItems(grid) - 1) {
               grid[0] = 0;
               grid[1] = 0;
               grid[8] = 0;
            } else if (grid[0] > grid[3] - 1) {
               grid[0] = (byte)(grid[3] - 1);
               grid[8]++;
               if (grid[8] > 0) {
                  grid[1]++;
                  grid[8] = (byte)(-grid[3] + 1);
               }
            }
         }

         return -3;
      } else if (Input.isPressed(1)) {
         if (grid[2] > 0) {
            grid[0]--;
            // Moving up from the first entry wraps to the last. On a single page the cursor goes
            // to the last used row. Otherwise the window is placed so the last entry sits on the
            // bottom row: with 10 entries and 4 rows, [1] = 2, [0] = 3 and [8] = 9 - 8 - 3 = -2,
            // giving index 9 with entries 6 to 9 shown.
            if (currentIndex(grid) < 0) {
               grid[1] = (byte)(grid[2] - 1);
               if (grid[2] == 1) {
                  grid[0] = (byte)((grid[1] == grid[2] - 1 ? grid[4] : grid[3]) - 1);
                  grid[8] = 0;
               } else {
                  grid[0] = (byte)(grid[3] - 1);
                  grid[8] = (byte)(totalItems(grid) - 1 - grid[3] * grid[1] - grid[0]);
               }
            } else if (grid[0] < 0) {
               grid[0]++;
               grid[8]--;
               if (grid[8] <= -grid[3]) {
                  grid[1]--;
                  grid[8] = 0;
               }
            }
         }

         return -3;
      } else {
         // Both select masks are read each time, and select is reported in preference to back.
         return Input.isPressed(16512) | Input.isPressed(4096) ? -1 : (Input.isPressed(40960) ? -2 : 0);
      }
   }

   /**
    * Absolute entry index: the window start plus the cursor row.
    */
   private static int currentIndex(byte[] state) {
      return state[1] * state[3] + state[0] + state[8];
   }

   /**
    * Draws the labels of the visible window, one per row rectangle, centred in each row using the
    * font height; rects must hold at least perPage rectangles. The cursor row gets selectedColor
    * when selected is true, and a colour of -1 keeps the current colour. Rows past the last entry
    * are left blank.
    */
   private static void drawGridLabels(Graphics graphics, byte[] state, String[] labels, int[][] rects, int ox, int oy, int ow, int oh, int selectedColor, int normalColor, int extraA, int extraB, boolean selected) {
      if (state[2] > 0) {
         byte row = state[1];
         byte perRow = state[3];
         graphics.setFont(Fonts.font);

         for(int i = 0; i < state[3]; ++i) {
            int index = perRow * row + state[8] + i;
            if (index >= totalItems(state)) {
               break;
            }

            if (i == state[0] && selected) {
               if (selectedColor != -1) {
                  graphics.setColor(selectedColor);
               }
            } else if (normalColor != -1) {
               graphics.setColor(normalColor);
            }

            int textY = rects[i][2] + (rects[i][4] - graphics.getFont().getHeight()) / 2;
            int textX = rects[i][1] + rects[i][3] / 2;
            graphics.drawString(labels[index], textX, textY, 17);
         }

      }
   }

   /**
    * Scroll bar with a black background and a white frame and thumb.
    */
   private static final void drawDarkScrollBar(Graphics graphics, int count, int index, int[] rect) {
      drawScrollBar(graphics, count, index, rect, 0, 16777215);
   }

   // scroll bar: the thumb is the rect's height divided by count, placed at index
   private static final void drawScrollBar(Graphics graphics, int count, int index, int[] rect, int fillColor, int borderColor) {
      // The thumb is rect height / count tall and sits index * height / count below the top. With
      // count 10, index 3 and height 100, it is 10 pixels tall and 30 pixels down. A count of 1
      // fills the whole bar; a count of 0 draws only the frame.
      drawRectFilled(graphics, rect, fillColor);
      drawRectOutline(graphics, rect, borderColor);
      if (count > 0) {
         int fillX = rect[1];
         int fillY = rect[2];
         if (count != 1) {
            fillY += index * rect[4] / count;
         }

         fillRectColor(graphics, fillX, fillY, rect[3], rect[4] / count, borderColor);
      }
   }

   // state: [0] cursor, [1] count, [2] orientation (0 = left/right, 1 = up/down)
   private static void setCursorState(byte[] state, int count, int orientation) {
      // A count of 0 disables movement in moveSelection, but select and back are still reported.
      state[0] = 0;
      state[1] = (byte)count;
      state[2] = (byte)orientation;
   }

   /**
    * Moves the cursor with wrap-around, using key masks 4 and 8 for orientation 0 and masks 1 and
    * 2 for orientation 1. It returns -3 after a move. A select key in the same frame turns the
    * result into -1 and a back key into -2, with select taking precedence over back.
    */
   private static int moveSelection(byte[] state) {
      int result = 0;
      if (state[1] > 0) {
         if (state[2] == 0 && Input.isPressed(4) || state[2] == 1 && Input.isPressed(1)) {
            state[0] = --state[0] < 0 ? (byte)(state[1] - 1) : state[0];
            result = -3;
         }

         if (state[2] == 0 && Input.isPressed(8) || state[2] == 1 && Input.isPressed(2)) {
            state[0] = ++state[0] > state[1] - 1 ? 0 : state[0];
            result = -3;
         }
      }

      if (!Input.isPressed(16512) && !Input.isPressed(4096)) {
         if (Input.isPressed(40960)) {
            result = -2;
         }
      } else {
         result = -1;
      }

      return result;
   }

   /**
    * Reads the layout tables, then builds the rectangle cache. It must run first, because every
    * lookup reads spriteParts, spriteFrames or spriteCache. Read errors are swallowed, and
    * whatever was read before the error is kept.
    */
   public static void loadResources() {
      try {
         DataInputStream udStream;
         // The "ud" stream is a sequence of big-endian shorts. It starts with the part count, then
         // each part's length and values, then the nested group, row and frame counts with each
         // frame's values.
         spriteParts = new short[(udStream = GameCanvas.openStream("ud")).readShort()][];
         int i;
         int j;
         int k;
         for(i = 0; i < spriteParts.length; ++i) {
            spriteParts[i] = new short[udStream.readShort()];

            for(j = 0; j < spriteParts[i].length; ++j) {
               spriteParts[i][j] = udStream.readShort();
            }
         }

         spriteFrames = new short[udStream.readShort()][][][];

         for(i = 0; i < spriteFrames.length; ++i) {
            spriteFrames[i] = new short[udStream.readShort()][][];

            for(j = 0; j < spriteFrames[i].length; ++j) {
               spriteFrames[i][j] = new short[udStream.readShort()][];

               for(k = 0; k < spriteFrames[i][j].length; ++k) {
                  spriteFrames[i][j][k] = new short[udStream.readShort()];

                  for(int r = 0; r < spriteFrames[i][j][k].length; ++r) {
                     spriteFrames[i][j][k][r] = udStream.readShort();
                  }
               }
            }
         }

         udStream.close();
         DataInputStream urStream;
         // Only the image count is read from "ur" here; the images themselves are loaded later by
         // loadImageSet.
         sprites = new Image[(urStream = GameCanvas.openStream("ur")).readShort()];
         urStream.close();
      } catch (Exception e) {
      }

      // Starts with an empty screen stack.
      screenId = -1;
      prevScreenId = -1;

      int i;
      for(i = screenHistory.length - 1; i >= 0; --i) {
         screenHistory[i] = -1;
      }

      spriteCache = new Hashtable();
      Hashtable validIds = new Hashtable();

      // Rectangle-only parts (those with a negative image id) are collected by index, so each
      // frame's layout rectangles can be found by part index.
      for(i = 0; i < spriteParts.length; ++i) {
         if (spriteParts[i][0] < 0) {
            validIds.put(String.valueOf(i), spriteParts[i]);
         }
      }

      if (validIds.size() != 0) {
         for(i = 0; i < spriteFrames.length; ++i) {
            for(int j = 0; j < spriteFrames[i].length; ++j) {
               for(int k = 0; k < spriteFrames[i][j].length; ++k) {
                  Vector found = new Vector();
                  int pointCount;
                  int loopCount = (pointCount = spriteFrames[i][j][k].length / 3) == 0 ? 1 : pointCount;

                  for(int pt = 0; pt < loopCount; ++pt) {
                     String key = String.valueOf(spriteFrames[i][j][k][pt * 3]);
                     if (validIds.containsKey(key)) {
                        short[] data;
                        short spriteId = (data = (short[])validIds.get(key))[0];
                        short spriteW = data[4];
                        short spriteH = data[5];
                        short posX = spriteFrames[i][j][k][pt * 3 + 1];
                        short posY = spriteFrames[i][j][k][pt * 3 + 2];
                        // Converts a part centred at (posX, posY), relative to the frame centre,
                        // into a top-left rectangle on a 240x320 screen centred at (120, 160). For
                        // example, a 40x20 part at (10, -30) becomes x = 10 - 20 + 120 = 110 and y
                        // = -30 - 10 + 160 = 120.
                        found.addElement(new int[]{spriteId, posX - (spriteW >> 1) + 120, posY - (spriteH >> 1) + 160, spriteW, spriteH});
                     }
                  }

                  if (found.size() != 0) {
                     int[][] rectsOut = new int[found.size()][5];
                     int from = 0;

                     for(int to = 0; to < rectsOut.length; ++from) {
                        rectsOut[to] = (int[])found.elementAt(from);
                        ++to;
                     }

                     // The key is this frame's packed id, so getSpriteRects(packColor(i, j, k))
                     // finds it.
                     spriteCache.put(String.valueOf(i << 16 | j << 8 | k), rectsOut);
                  }
               }
            }
         }

      }
   }

   /**
    * Loads the image of every image part in every frame that is not loaded yet.
    */
   public static void loadAllImages() {
      preloadImages(-1, -1, -1);
   }

   /**
    * Skips the first short of "ur", then reads an entry count and, per entry, an image id, a byte
    * size and the encoded image bytes. Entries named in wanted, or all entries when wanted is
    * null, are decoded if still unloaded. Every other entry is skipped by its size, so the stream
    * stays aligned. An empty wanted array loads nothing. Errors are swallowed, and images decoded
    * before the error are kept.
    */
   private static void loadImageSet(String name, int[] wanted) {
      try {
         DataInputStream udStream;
         (udStream = GameCanvas.openStream(name)).readShort();
         short count = udStream.readShort();

         for(int i = 0; i < count; ++i) {
            short imgId = udStream.readShort();
            int size = udStream.readInt();
            int take = 0;
            if (wanted != null) {
               for(int w = 0; w < wanted.length; ++w) {
                  if (wanted[w] == imgId) {
                     take = 1;
                     break;
                  }
               }
            } else {
               take = 1;
            }

            if (take != 0 && sprites[imgId] == null) {
               byte[] bytes = new byte[size];
               udStream.readFully(bytes);
               sprites[imgId] = Image.createImage(bytes, 0, bytes.length);
            } else {
               udStream.skipBytes(size);
            }
         }

         udStream.close();
      } catch (Exception e) {
      }
   }

   /**
    * Collects the image ids used by the selected group and row of spriteFrames, where -1 means
    * every group or every row, and loads the ones not yet loaded. The same id may be collected
    * more than once; loadImageSet decodes it only once because it checks the slot first.
    */
   private static void preloadImages(int group, int layer, int index) {
      Vector found = new Vector();

      for(int area = 0; area < spriteFrames.length; ++area) {
         if (area == group || group == -1) {
            short[][][] layers = spriteFrames[area];

            for(int ly = 0; ly < layers.length; ++ly) {
               if (ly == layer || layer == -1) {
                  short[][] cells = layers[ly];

                  for(int cell = 0; cell < cells.length; ++cell) {
                     short[] pts = cells[cell];

                     for(int pt = 0; pt < pts.length; pt += 3) {
                        short key = pts[pt];
                        short imgId;
                        if ((imgId = spriteParts[key][0]) >= 0 && sprites[imgId] == null) {
                           found.addElement(new int[]{imgId});
                        }
                     }
                  }
               }
            }
         }
      }

      int[] ids = new int[found.size()];

      for(int i = 0; i < ids.length; ++i) {
         ids[i] = ((int[])found.elementAt(i))[0];
      }

      loadImageSet("ur", ids);
   }

   /**
    * Drops the image references used by the given rows of group 0 (layer -1 means all rows),
    * whatever group is passed. An image shared with other rows or groups is dropped too, so the
    * matching preload must run again before those sprites are drawn.
    */
   private static void unloadImageGroup(int group, int layer, int index) {
      for(int area = 0; area < spriteFrames.length; ++area) {
         if (area == 0) {
            short[][][] layers = spriteFrames[area];

            for(int ly = 0; ly < layers.length; ++ly) {
               if (ly == layer || layer == -1) {
                  short[][] cells = layers[ly];

                  for(int cell = 0; cell < cells.length; ++cell) {
                     short[] pts = cells[cell];

                     for(int pt = 0; pt < pts.length; pt += 3) {
                        short key = pts[pt];
                        short imgId;
                        if ((imgId = spriteParts[key][0]) >= 0 && sprites[imgId] != null) {
                           sprites[imgId] = null;
                        }
                     }
                  }
               }
            }
         }
      }

   }

   /**
    * Number of frames in the id's group and row. The frame byte is ignored, so any frame of a row
    * gives the same count.
    */
   public static int getFrameCount(int id) {
      return spriteFrames[id >> 16 & 255][id >> 8 & 255].length;
   }

   /**
    * Returns the cached array itself, not a copy, so callers must not change it. Returns null when
    * the frame has no rectangle-only parts.
    */
   public static int[][] getSpriteRects(int id) {
      return (int[][])spriteCache.get(String.valueOf(id));
   }

   /**
    * Copies a frame's cached rectangles and moves them from the (120, 160) centre to (offsetX,
    * offsetY). For example, a rectangle at x = 110 with offsetX = 60 moves to 50. Index 0 of each
    * copy is left at 0, and the copies may be changed freely.
    */
   private static int[][] getShiftedRects(int id, int offsetX, int offsetY) {
      int[][] source;
      int[][] shifted = new int[(source = (int[][])spriteCache.get(String.valueOf(id))).length][5];

      for(int n = 0; n < shifted.length; ++n) {
         shifted[n][1] = source[n][1] + (offsetX - 120);
         shifted[n][2] = source[n][2] + (offsetY - 160);
         shifted[n][3] = source[n][3];
         shifted[n][4] = source[n][4];
      }

      return shifted;
   }

   /**
    * Draws every image part of the frame centred at (x + dx, y + dy), converting to a top-left
    * position for drawRegion. Rectangle-only parts are skipped along with their two offsets.
    */
   private static void drawSprite(Graphics graphics, int id, int x, int y) {
      short[] data = spriteFrames[id >> 16 & 255][id >> 8 & 255][id & 255];
      int length = data.length;
      int pos = 0;

      while(pos < length) {
         short ref = data[pos++];
         short[] info;
         if ((info = spriteParts[ref])[0] < 0) {
            pos += 2;
         } else {
            short extra;
            if (info.length > 5) {
               extra = info[5];
            } else {
               extra = 0;
            }

            short dx = data[pos++];
            short dy = data[pos++];
            GameCanvas.drawRegion(graphics, sprites[info[0]], info[1], info[2], info[3], info[4], x + dx - (info[3] >> 1), y + dy - (info[4] >> 1), 20, extra);
         }
      }

   }

   /**
    * Draws the sprite centred in the rectangle, so a frame laid out around its centre fills the
    * rectangle it was designed for.
    */
   public static void drawSpriteAt(Graphics graphics, int id, int[] rect) {
      drawSprite(graphics, id, rect[1] + (rect[3] >> 1), rect[2] + (rect[4] >> 1));
   }

   private static void drawScreenSprite(Graphics graphics, int id) {
      drawSpriteAt(graphics, id, screenBounds);
   }

   /**
    * Turns a Graphics anchor into the matching point of the rectangle. For example, 17 (top,
    * horizontal centre) uses the middle of the top edge, and 40 (bottom right) uses the
    * bottom-right corner. 65 centres vertically and adds Fonts.baselineOffset for a baseline
    * anchor. Other anchor values draw at (0, 0), and null text draws nothing.
    */
   private static void drawTextAligned(Graphics graphics, String text, int[] rectIn, int align) {
      if (text != null) {
         int[] pos = new int[2];
         switch (align) {
            case 3:
               pos[0] = rectIn[1] + (rectIn[3] >> 1);
               pos[1] = rectIn[2] + (rectIn[4] >> 1);
               break;
            case 6:
               pos[0] = rectIn[1];
               pos[1] = rectIn[2] + (rectIn[4] >> 1);
               break;
            case 10:
               pos[0] = rectIn[1] + rectIn[3];
               pos[1] = rectIn[2] + (rectIn[4] >> 1);
               break;
            case 17:
               pos[0] = rectIn[1] + (rectIn[3] >> 1);
               pos[1] = rectIn[2];
               break;
            case 20:
               pos[0] = rectIn[1];
               pos[1] = rectIn[2];
               break;
            case 24:
               pos[0] = rectIn[1] + rectIn[3];
               pos[1] = rectIn[2];
               break;
            case 33:
               pos[0] = rectIn[1] + (rectIn[3] >> 1);
               pos[1] = rectIn[2] + rectIn[4];
               break;
            case 36:
               pos[0] = rectIn[1];
               pos[1] = rectIn[2] + rectIn[4];
               break;
            case 40:
               pos[0] = rectIn[1] + rectIn[3];
               pos[1] = rectIn[2] + rectIn[4];
               break;
            case 65:
               pos[0] = rectIn[1] + (rectIn[3] >> 1);
               pos[1] = rectIn[2] + (rectIn[4] >> 1) + Fonts.baselineOffset;
         }

         graphics.drawString(text, pos[0], pos[1], align);
      }
   }

   // '&' forces a line break; lines are also wrapped at the width
   private static int drawWrappedText(Graphics graphics, String text, int lineOffset, int x, int y, int width, int height, int align, int maxLength) {
      // Splits text into lines and draws each at drawY + lineOffset, clipped to the box, so a
      // negative lineOffset scrolls the text up. A line ends at '&' (which is not drawn), when the
      // accumulated width would exceed width, or at the last character. Returns the height of all
      // lines, each line being font height + 1: three lines in a 12-pixel font give 39.
      String segment = null;
      int lineWidth = 0;
      int drawX = x;
      int drawY = y;
      int lastY = 0;
      int segStart = 0;
      // A non-negative maxLength cuts the text to that many characters before wrapping.
      if (maxLength >= 0 && maxLength < text.length()) {
         text = text.substring(0, maxLength);
      }

      for(int idx = 0; idx < text.length(); ++idx) {
         lineWidth += graphics.getFont().charWidth(text.charAt(idx));
         if (text.charAt(idx) == '&') {
            segment = text.substring(segStart, idx);
            segStart = idx + 1;
            lineWidth = 0;
         } else if (lineWidth > width) {
            --idx;
            segment = text.substring(segStart, idx + 1);
            lineWidth = 0;
            segStart = idx + 1;
         } else if (idx == text.length() - 1) {
            segment = text.substring(segStart, idx + 1);
            lineWidth = 0;
         }

         if (segment != null) {
            graphics.setClip(x, y, width, height);
            // Anchor 17 centres the line in the box and 20 starts it at the box's left edge. Any
            // other anchor draws nothing but still advances the line.
            switch (align) {
               case 17:
                  drawX = x + width / 2;
               case 20:
                  graphics.drawString(segment, drawX, drawY + lineOffset, align);
                  break;
               default:
                  break;
            }

            drawY += graphics.getFont().getHeight() + 1;
            lastY = drawY;
            segment = null;
            // The clip is reset to the full screen after every line, so callers never inherit the
            // text box clip.
            graphics.setClip(0, 0, 240, 320);
         }
      }

      return lastY - y;
   }

   /**
    * Draws wrapped text with no length limit and returns its height.
    */
   public static int drawTextBlock(Graphics graphics, String text, int lineOffset, int x, int y, int width, int height, int align) {
      return drawWrappedText(graphics, text, lineOffset, x, y, width, height, align, -1);
   }

   private static int drawTextInRect(Graphics graphics, String text, int lineOffset, int[] rect, int align) {
      return drawTextBlock(graphics, text, lineOffset, rect[1], rect[2], rect[3], rect[4], align);
   }

   /**
    * Always draws left-aligned, whatever align is passed.
    */
   private static int drawTextDefault(Graphics graphics, String text, int lineOffset, int[] rect, int align, int unusedArg) {
      return drawWrappedText(graphics, text, lineOffset, rect[1], rect[2], rect[3], rect[4], 20, -1);
   }

   /**
    * Handles one frame of input for the top screen and returns a code for the caller. 0 means stay
    * on the current screen; other values are chosen per screen below.
    */
   public static int update() {
      byte next;
      switch (screenId) {
         case 0:
            next = 0;
            break;
         case 1:
            // The intro plays one frame per update and stops on its last frame. Keys are ignored
            // until then.
            if (introActive) {
               if (++animFrame >= getFrameCount(idTitleIntro)) {
                  animFrame = getFrameCount(idTitleIntro) - 1;
                  introActive = false;
               }

               next = 0;
            } else if (showExitConfirm) {
               if (menuIndex == 2) {
                  if (Input.isPressed(4096)) {
                     Input.clear();
                     ExitHelper.quit(true);
                     next = -1;
                  } else {
                     if (Input.isPressed(40960)) {
                        Input.clear();
                        showExitConfirm = false;
                     }

                     next = 0;
                  }
               } else if (Input.isPressed(4096)) {
                  Input.clear();
                  if (GameCanvas.exitPending) {
                     ExitHelper.quit(true);
                     next = -1;
                  } else {
                     GameCanvas.exitPending = true;
                     next = 9;
                  }
               } else {
                  if (Input.isPressed(40960)) {
                     Input.clear();
                     if (GameCanvas.exitPending) {
                        GameCanvas.running = false;
                        return -1;
                     }

                     showExitConfirm = false;
                  }

                  next = 0;
               }
            } else if (showAbout) {
               if (Input.isPressed(40960)) {
                  Input.clear();
                  showAbout = false;
               }

               next = 0;
            } else if (showHelp) {
               if (Input.isPressed(40960)) {
                  Input.clear();
                  showHelp = false;
               }

               next = 0;
            } else if (showNoSave) {
               if (Input.isPressed(40960)) {
                  Input.clear();
                  showNoSave = false;
               }

               next = 0;
            } else {
               // Key masks 4 and 8 step through the seven entries with wrap-around.
               if (Input.isPressed(4)) {
                  Input.clear();
                  if (--menuIndex < 0) {
                     menuIndex = menuLabels.length - 1;
                  }
               }

               if (Input.isPressed(8)) {
                  Input.clear();
                  if (++menuIndex >= menuLabels.length) {
                     menuIndex = 0;
                  }
               }

               // Either select mask triggers the highlighted entry.
               if (!Input.isPressed(4096) && !Input.isPressed(16512)) {
                  next = 0;
               } else {
                  Input.clear();
                  switch (menuIndex) {
                     case 0:
                        next = 6;
                        break;
                     case 1:
                        // Continue needs GameCanvas.hasSave; without it, the no-save notice opens
                        // instead.
                        if (GameCanvas.hasSave) {
                           next = 8;
                        } else {
                           showNoSave = true;
                           next = 0;
                        }
                        break;
                     case 2:
                        showExitConfirm = true;
                        next = 0;
                        break;
                     // Toggles sound and calls resumeMusic in both cases. Turning sound on also
                     // plays effect 1.
                     case 3:
                        if (SoundManager.isEnabled()) {
                           SoundManager.disableSound();
                           SoundManager.resumeMusic();
                        } else {
                           SoundManager.enableSound();
                           SoundManager.playEffect(1);
                           SoundManager.resumeMusic();
                        }

                        next = 0;
                        break;
                     case 4:
                        showHelp = true;
                        scrollPos = 0;
                        next = 0;
                        break;
                     case 5:
                        showAbout = true;
                        scrollPos = 0;
                        next = 0;
                        break;
                     case 6:
                        showExitConfirm = true;
                        next = 0;
                        break;
                     default:
                        next = 0;
                  }
               }
            }
            break;
         case 2:
            // Member choice. Moving restarts the highlight animation, back returns to the command
            // row, and select stores the member as activeMember before opening that command's
            // screen.
            if (memberPickMode) {
               switch(moveSelection(memberCursor)) {
                  case -3:
                     Input.clear();
                     highlightFrame = 0;
                     break;
                  case -2:
                     Input.clear();
                     memberPickMode = false;
                     break;
                  case -1:
                     Input.clear();
                     activeMember = partyMembers[memberCursor[0]];
                     switch (menuActions[menuCursor[0]]) {
                        case 0:
                           pushScreen(14);
                           break;
                        case 1:
                           pushScreen(15);
                           break;
                        case 2:
                           pushScreen(21);
                           break;
                        case 3:
                           pushScreen(16);
                     }
               }

               next = 0;
            } else {
               // Command row. Back returns 3 at once. Commands 0 to 3 switch to member choice only
               // when the party has at least one member; command 4 opens screen 20.
               switch(moveSelection(menuCursor)) {
                  case -3:
                     Input.clear();
                     break;
                  case -2:
                     Input.clear();
                     next = 3;
                     return next;
                  case -1:
                     Input.clear();
                     switch (menuActions[menuCursor[0]]) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                           if (partyMembers.length > 0) {
                              memberPickMode = true;
                           }
                           break;
                        case 4:
                           pushScreen(20);
                     }
               }

               next = 0;
            }
            break;
         case 3:
            next = 0;
            break;
         case 4:
            next = 0;
            break;
         case 5:
            // Keys are ignored until the grid's opening animation reaches its last frame;
            // finishGridIntro can jump straight there. Direction masks 1, 4, 2 and 8 select cells
            // 0 to 3 directly, and mask 16512 returns the selected cell's mapped code.
            if (gridFrame < getFrameCount(idGridBase) - 1) {
               ++gridFrame;
            } else if (Input.isPressed(1)) {
               Input.clear();
               gridCursor[0] = 0;
            } else if (Input.isPressed(4)) {
               Input.clear();
               gridCursor[0] = 1;
            } else if (Input.isPressed(2)) {
               Input.clear();
               gridCursor[0] = 2;
            } else if (Input.isPressed(8)) {
               Input.clear();
               gridCursor[0] = 3;
            } else if (Input.isPressed(16512)) {
               Input.clear();
               switch (gridActionMap[gridCursor[0]]) {
                  case 0:
                     next = 12;
                     return next;
                  case 1:
                     next = 14;
                     return next;
                  case 2:
                     next = 13;
                     return next;
                  case 3:
                     next = 15;
                     return next;
                  case 4:
                     next = 16;
                     return next;
               }
            }

            // Unlike the other screens, this one returns -1 on every frame in which nothing was
            // chosen.
            next = -1;
            break;
         case 6:
            // Input is ignored while a message is up; render clears the flag when the message
            // ends.
            if (!noTargetFlag && !noManaFlag) {
               // The opening slide counts listScroll down to 0 before any input is read.
               if (skillScrollUp) {
                  if (--listScroll < 0) {
                     listScroll = 0;
                     skillScrollUp = false;
                  }

                  next = 0;
               } else if (skillScrollDown) {
                  if (++listScroll > targetCount - 1) {
                     listScroll = targetCount - 1;
                     skillScrollDown = false;
                     next = 1;
                  } else {
                     next = 0;
                  }
               } else {
                  switch(updateGridInput(skillCursor)) {
                     case -3:
                        Input.clear();
                        // Moving resets the description scroll, so the new description starts at
                        // the top.
                        labelScroll = 0;
                        break;
                     // Back clears the battle selection, starts the closing slide and returns 11
                     // at once.
                     case -2:
                        Input.clear();
                        skillScrollDown = true;
                        listScroll = 0;
                        Battle.selectSkill(null);
                        next = 11;
                        return next;
                     // Select checks canCast first, then checks that the skill has targets. Only
                     // when both pass is the skill chosen, the closing slide started and 10
                     // returned. Either failure shows a message with its timer reset.
                     case -1:
                        Input.clear();
                        Skill target = skillList[currentIndex(skillCursor)];
                        if (!activeMember.canCast(target)) {
                           noManaFlag = true;
                           msgTimer = 0;
                        } else {
                           if (Battle.skillTargets(activeMember, target).length > 0) {
                              Battle.selectSkill(target);
                              skillScrollDown = true;
                              listScroll = 0;
                              next = 10;
                              return next;
                           }

                           noTargetFlag = true;
                           msgTimer = 0;
                        }
                  }

                  next = 0;
               }
            } else {
               next = 0;
            }
            break;
         case 7:
            // Same flow as the skill picker, but for items. Back returns 11, and an item with
            // targets returns 10; both start the closing slide. The closing slide returns 1 once
            // listScroll passes the last frame. Select on an empty list does nothing.
            if (!noTargetFlag) {
               if (itemScrollUp) {
                  if (--listScroll < 0) {
                     itemScrollUp = false;
                     listScroll = 0;
                  }

                  next = 0;
               } else if (itemScrollDown) {
                  if (++listScroll > itemCount - 1) {
                     itemScrollDown = false;
                     next = 1;
                  } else {
                     next = 0;
                  }
               } else {
                  switch(updateGridInput(itemCursor)) {
                     case -3:
                        Input.clear();
                        break;
                     case -2:
                        Input.clear();
                        Battle.selectItem(null);
                        itemScrollDown = true;
                        listScroll = 0;
                        next = 11;
                        return next;
                     case -1:
                        Input.clear();
                        if (itemList.length != 0) {
                           if (Battle.itemTargets(activeMember, itemList[currentIndex(itemCursor)]).length > 0) {
                              Battle.selectItem(itemList[currentIndex(itemCursor)]);
                              itemScrollDown = true;
                              listScroll = 0;
                              next = 10;
                              return next;
                           }

                           noTargetFlag = true;
                           msgTimer = 0;
                           next = 0;
                           return next;
                        }
                  }

                  next = 0;
               }
            } else {
               next = 0;
            }
            break;
         // Options screen. Help and the exit confirmation capture input while open, and confirming
         // the exit returns 5. In the list, entry 0 returns 3, entries 1 to 3 act and return 10,
         // and back returns 1.
         case 10:
            if (showHelp) {
               if (Input.isPressed(40960)) {
                  Input.clear();
                  showHelp = false;
               }

               next = 0;
            } else if (showExitConfirm) {
               if (Input.isPressed(4096)) {
                  Input.clear();
                  showExitConfirm = false;
                  next = 5;
               } else {
                  if (Input.isPressed(40960)) {
                     Input.clear();
                     showExitConfirm = false;
                  }

                  next = 0;
               }
            } else {
               int dir;
               if ((dir = moveSelection(optionCursor)) == -1) {
                  Input.clear();
                  switch (optionCursor[0]) {
                     case 0:
                        next = 3;
                        return next;
                     case 1:
                        if (SoundManager.isEnabled()) {
                           SoundManager.disableSound();
                        } else {
                           SoundManager.enableSound();
                           SoundManager.playEffect(1);
                        }

                        next = 10;
                        break;
                     case 2:
                        showHelp = true;
                        scrollPos = 0;
                        next = 10;
                        break;
                     case 3:
                        showExitConfirm = true;
                        next = 10;
                        break;
                     default:
                        next = 10;
                  }
               } else if (dir == -2) {
                  Input.clear();
                  next = 1;
               } else {
                  next = 0;
               }
            }
            break;
         case 11:
            next = 0;
            break;
         case 12:
            next = 0;
            break;
         case 13: {
            // Only select is handled: the first label returns 12 and the second returns 13.
            if (moveSelection(confirmCursor) == -1) {
               Input.clear();
               next = confirmCursor[0] == 0 ? (byte)12 : (byte)13;
            } else {
               next = 0;
            }
            break;
         }
         case 14:
            // Stat view. Back pops it and returns to the screen below.
            if (Input.isPressed(40960)) {
               Input.clear();
               popScreen();
            }

            next = 0;
            break;
         case 15:
            // List mode. Row 0 unequips the slot; row r equips equipList[r - 1] and removes one of
            // it from the inventory. Moving previews the highlighted candidate.
            if (equipListActive) {
               switch(updateGridInput(equipListCursor)) {
                  case -3:
                     // Row 0 previews nothing; other rows preview equipList[row - 1].
                     selectedEquip = currentIndex(equipListCursor) == 0 ? null : equipList[currentIndex(equipListCursor) - 1];
                     break;
                  case -2:
                     Input.clear();
                     equipListActive = false;
                     // Leaving list mode shows the worn item again.
                     selectedEquip = activeMember.getEquipped(equipSlotCursor[0]);
                     break;
                  case -1:
                     if (currentIndex(equipListCursor) == 0) {
                        activeMember.unequip(equipSlotCursor[0]);
                     } else {
                        Equipment chosen = equipList[currentIndex(equipListCursor) - 1];
                        activeMember.equip(chosen);
                        GameData.removeEquipment(chosen.id, 1);
                     }

                     // Rebuilding the list also resets its cursor to row 0 through
                     // initScrollState, so the preview below becomes null.
                     refreshEquipList();
                     selectedEquip = currentIndex(equipListCursor) == 0 ? null : equipList[currentIndex(equipListCursor) - 1];
               }

               next = 0;
            } else {
               // Slot mode. Moving to the other slot reloads its candidates and shows what is worn
               // there.
               switch(moveSelection(equipSlotCursor)) {
                  case -3:
                     selectedEquip = activeMember.getEquipped(equipSlotCursor[0]);
                     refreshEquipList();
                     break;
                  case -2:
                     Input.clear();
                     popScreen();
                     break;
                  case -1:
                     Input.clear();
                     // List mode is entered only if there is a candidate to equip or something
                     // worn to remove.
                     if (equipList.length <= 0 && selectedEquip == null) {
                        break;
                     }

                     equipListActive = true;
                     selectedEquip = null;
               }

               next = 0;
            }
            break;
         case 16:
            // Skill view. Moving updates the described skill, and back pops the screen.
            switch(updateGridInput(skillCursor)) {
               case -3:
                  selectedSkill = skillList.length == 0 ? null : skillList[currentIndex(skillCursor)];
                  break;
               case -2:
                  Input.clear();
                  popScreen();
            }

            next = 0;
            break;
         case 18:
            // Quantity dialog. Mask 8 adds one. When buying, this happens only if the new total
            // still fits the money: at price 30 with 100 money it stops at 3, total 90. When
            // selling, it goes only up to the owned count, at half price, and integer division
            // sells a price of 15 for 7. Mask 4 takes one back.
            if (storeQtyActive) {
               if (Input.isPressed(8)) {
                  Input.clear();
                  if (isBuying) {
                     if (storeTotal + storeGoods[storeSelected].getPrice() <= GameData.getMoney()) {
                        ++storeQty;
                        storeTotal += storeGoods[storeSelected].getPrice();
                     }
                  } else if (storeQty < storeGoods[storeSelected].count) {
                     ++storeQty;
                     storeTotal += storeGoods[storeSelected].getPrice() / 2;
                  }
               } else if (Input.isPressed(4)) {
                  Input.clear();
                  if (isBuying) {
                     if (storeQty > 0) {
                        --storeQty;
                        storeTotal -= storeGoods[storeSelected].getPrice();
                     }
                  } else if (storeQty > 0) {
                     --storeQty;
                     storeTotal -= storeGoods[storeSelected].getPrice() / 2;
                  }
               } else if (Input.isPressed(16512)) {
                  Input.clear();
                  Goods selectedGood = storeGoods[storeSelected];

                  for(int n = 0; n < storeQty; ++n) {
                     if (selectedGood instanceof Item) {
                        if (isBuying) {
                           GameData.addItem(Item.create(selectedGood.id));
                        } else {
                           GameData.removeItem(selectedGood.id, 1);
                        }
                     } else if (selectedGood instanceof Equipment) {
                        if (isBuying) {
                           GameData.addEquipment(Equipment.create(selectedGood.id));
                        } else {
                           GameData.removeEquipment(selectedGood.getId(), 1);
                        }
                     }
                  }

                  if (isBuying) {
                     GameData.addMoney(-storeTotal);
                  } else {
                     GameData.addMoney(storeTotal);
                  }

                  storeQtyActive = false;
                  refreshStoreList();
               } else if (Input.isPressed(40960)) {
                  Input.clear();
                  storeQtyActive = false;
               }

               next = 0;
            } else {
               switch(updateGridInput(storeCursor)) {
                  case -3:
                     Input.clear();
                     break;
                  case -2:
                     Input.clear();
                     next = 1;
                     return next;
                  // Select opens the quantity dialog for the entry under the cursor, and back
                  // returns 1. The list cursor is not read while the dialog is open, so
                  // storeSelected stays fixed.
                  case -1:
                     Input.clear();
                     if (storeGoods.length > 0) {
                        storeQtyActive = true;
                        storeSelected = currentIndex(storeCursor);
                        storeQty = 0;
                        storeTotal = 0;
                     }
               }

               next = 0;
            }
            break;
         case 20:
            // Task list: only back is acted on.
            switch(updateGridInput(taskCursor)) {
               case -2:
                  Input.clear();
                  popScreen();
            }

            next = 0;
            break;
         case 21:
            // Item use. Select applies the item to activeMember, then the list is rebuilt from
            // GameData, resetting the cursor to the first entry, and the described item follows
            // that entry.
            switch(updateGridInput(itemCursor)) {
               case -3:
                  selectedItem = itemList.length == 0 ? null : itemList[currentIndex(itemCursor)];
                  break;
               case -2:
                  Input.clear();
                  popScreen();
                  break;
               case -1:
                  Input.clear();
                  if (selectedItem != null) {
                     activeMember.useItem(selectedItem);
                  }

                  refreshItemList();
                  selectedItem = itemList.length == 0 ? null : itemList[currentIndex(itemCursor)];
            }

            next = 0;
            break;
         default:
            // Unknown screens and an empty stack return -1.
            next = -1;
      }

      return next;
   }

   /**
    * Draws each stacked screen from the bottom up, so dialogs appear over the screens beneath
    * them.
    */
   public static void render(Graphics graphics) {
      for(int depth = 0; depth <= historyTop; ++depth) {
         int screen = screenHistory[depth];
         switch (screen) {
            case 1: {
               GameCanvas.fillScreen(graphics, 0);
               // The intro frame stays behind the menu after it has finished.
               drawScreenSprite(graphics, idTitleIntro + animFrame);
               if (!introActive) {
                  drawScreenSprite(graphics, idMainMenu);
                  // Main menu rectangles: [0] holds the highlighted entry's icon, and [1] and [2]
                  // hold the two animated marks.
                  currentRect = (rectTable = getSpriteRects(idMainMenu))[0];
                  graphics.setColor(16777215);
                  int iconId = -1;
                  switch(menuIndex) {
                     case 0:
                        iconId = idMenuItems;
                        break;
                     case 1:
                        iconId = idMenuItems + 1;
                        break;
                     case 2:
                        iconId = idMenuItems + 2;
                        break;
                     // The sound entry's icon shows the current sound state.
                     case 3:
                        if (SoundManager.isEnabled()) {
                           iconId = idMenuItems + 3;
                        } else {
                           iconId = idMenuItems + 4;
                        }
                        break;
                     case 4:
                        iconId = idMenuItems + 5;
                        break;
                     case 5:
                        iconId = idMenuItems + 6;
                        break;
                     case 6:
                        iconId = idMenuItems + 7;
                  }

                  drawSpriteAt(graphics, iconId, currentRect);
                  currentRect = rectTable[1];
                  drawSpriteAt(graphics, idMarkA + markFrame, currentRect);
                  currentRect = rectTable[2];
                  drawSpriteAt(graphics, idMarkB + markFrame, currentRect);
                  markFrame = ++markFrame % getFrameCount(idMarkA);
                  if (showHelp) {
                     drawHelpScreen(graphics, "帮助", "\u3010\u5267\u60c5\u6897\u6982\u3011&\u7eb7\u4e71\u7684\u6b66\u4fa0\u4e16\u754c\u91cc\uff0c\u5c11\u5973\u67f3\u6b46\u7476\u4ece\u5c0f\u906d\u9047\u5bb6\u95e8\u60e8\u5267\uff0c\u5168\u5bb6\u88ab\u9b54\u95e8\u4e03\u7edd\u5b97\u5c3d\u8bdb\uff0c\u81ea\u5df1\u5219\u8eb2\u5728\u74e6\u783e\u4e4b\u4e0b\u4fa5\u5e78\u8eb2\u8fc7\u3002\u540e\u88ab\u6b63\u6d3e\u6653\u695a\u7476\u6c60\u5251\u6d3e\u79e6\u638c\u95e8\u6536\u4e3a\u5f1f\u5b50\uff0c\u7814\u4e60\u7476\u6c60\u5251\u6cd5\u3002\u4e00\u6643\u516d\u5e74\u8fc7\u53bb\uff0c\u67f3\u6b46\u7476\u5df2\u6210\u957f\u4e3a\u4ead\u4ead\u7389\u7acb\u7684\u4fa0\u5973\u3002\u4e3a\u62a5\u706d\u95e8\u4e4b\u4ec7\uff0c\u67f3\u6b46\u7476\u4ea6\u7136\u51b3\u5b9a\u53c2\u52a0\u95e8\u6d3e\u8bd5\u7ec3\uff0c\u4ee5\u83b7\u5f97\u53c2\u52a0\u6b66\u6797\u5927\u6218\u7684\u8d44\u683c\u3002&\u3010\u57fa\u672c\u64cd\u4f5c\u3011&\u79fb\u52a8&  \u5bfc\u822a\u952e\u6216\u8005\u6570\u5b57\u952e2/4/6/8\u3002&\u653b\u51fb&  \u5bfc\u822a\u4e2d\u95f4\u952e\u6216\u8005\u6570\u5b575\u952e\u3002&\u5176\u5b83&  \u5de6\u8f6f\u952e\u786e\u8ba4\uff0c\u53f3\u8f6f\u952e\u53d6\u6d88\u3002&\u6e38\u620f\u4e2d\u5de6\u8f6f\u952e\u8c03\u51fa\u7cfb\u7edf\u83dc\u5355\uff0c\u53f3\u8f6f\u952e\u8c03\u51fa\u6e38\u620f\u83dc\u5355\u3002", 20);
                  }

                  if (showAbout) {
                     drawHelpScreen(graphics, "关于", "&&&内容提供：&示例公司代理发行&客服联系人：&张三&电话:&0000000000&EMAIL：&service@publisher.example", 17);
                  }

                  if (showExitConfirm) {
                     if (menuIndex == 2) {
                        GameCanvas.fillScreen(graphics, 0);
                        graphics.setColor(16777215);
                        drawTextInRect(graphics, "你确定访问游戏频道并退出游戏吗？", 0, new int[]{-1, 5, 80, 230, 295}, 17);
                        graphics.drawString("确定", 0, 320, 36);
                        graphics.drawString("取消", 240, 320, 40);
                     } else {
                        // While exit is pending, ExitHelper paints the screen instead and this
                        // screen's remaining overlays are skipped.
                        if (GameCanvas.exitPending) {
                           ExitHelper.paint(graphics, 240, 320);
                           break;
                        }

                        GameCanvas.fillScreen(graphics, 0);
                        if (exitImage != null) {
                           graphics.drawImage(exitImage, 0, 0, 0);
                        } else {
                           graphics.setColor(16777215);
                           graphics.drawString("是否退出游戏？", 120, 160, 33);
                           graphics.drawString("确定", 0, 318, 36);
                           graphics.drawString("返回", 240, 318, 40);
                        }
                     }
                  }

                  if (showNoSave) {
                     GameCanvas.fillScreen(graphics, 9076836);
                     graphics.setColor(0);
                     graphics.drawString("没有有效的存档", 120, 160 - graphics.getFont().getHeight() / 2, 17);
                     graphics.drawString("返回", 240, 320, 40);
                  }
               }
               break;
            }
            case 2: {
               // Party panel rectangles: [0] background, [1] to [5] command slots, [6] to [8]
               // member cards, [9] money and [10] experience.
               drawScreenSprite(graphics, idPanelMain);
               currentRect = (rectTable = getSpriteRects(idPanelMain))[0];
               drawRectFilled(graphics, currentRect, 9076836);
               // The selection box is drawn before the slot icons so the icons stay on top.
               drawSpriteAt(graphics, idSelectBox, rectTable[menuCursor[0] + 1]);

               int i;
               for(i = 0; i < menuOrder.length; ++i) {
                  drawSpriteAt(graphics, idSlotBase + i, rectTable[i + 1]);
               }

               for(i = 0; i < partyMembers.length; ++i) {
                  currentRect = rectTable[i + 6];
                  drawMemberCard(graphics, partyMembers[i], currentRect[1] + currentRect[3] / 2, currentRect[2] + currentRect[4] / 2);
               }

               currentRect = rectTable[9];
               drawDigitsInRect(graphics, GameData.getMoney() + "", currentRect, 2, 1);
               currentRect = rectTable[10];
               drawDigitsInRect(graphics, GameData.getExp() + "", currentRect, 2, 1);
               // The highlight animation advances one frame per render while a member is being
               // chosen.
               if (memberPickMode) {
                  if (++highlightFrame >= getFrameCount(idMemberHighlight)) {
                     highlightFrame = 0;
                  }

                  int portraitIdx = memberCursor[0];
                  currentRect = (rectTable = getSpriteRects(idPanelMain))[portraitIdx + 6];
                  drawSpriteAt(graphics, idMemberHighlight + highlightFrame, currentRect);
               }
               break;
            }
            case 3: {
               drawScreenSprite(graphics, idProgressPanel);
               progressValue = GameCanvas.loadProgress;
               currentRect = (rectTable = getSpriteRects(idProgressPanel))[1];
               // The fill width is a share of the full 240-pixel screen width. Progress 45 gives
               // 45 * 240 / 100 = 108 pixels of the fill sprite, revealed by clipping.
               int fillWidth = progressValue * 240 / 100;
               drawSpriteAt(graphics, idProgressBack, currentRect);
               graphics.setClip(currentRect[1], currentRect[2], fillWidth, currentRect[4]);
               drawSpriteAt(graphics, idProgressFill, currentRect);
               graphics.setClip(0, 0, 240, 320);
               if (progressValue % 9 == 0) {
                  ++progressTicks;
               }

               int cx = (currentRect = rectTable[2])[1] + currentRect[3] / 2;
               int cy = currentRect[2] + currentRect[4] / 2;
               // The spinner shows frames 0, 1 and 2, then one blank frame (-1), then starts
               // again.
               if (spinFrame >= 0) {
                  drawSprite(graphics, idProgressFrames + spinFrame, cx, cy);
               }

               if (++spinFrame >= 3) {
                  spinFrame = -1;
               }
               break;
            }
            case 5:
               drawCommandGrid(graphics);
               break;
            case 6: {
               int[] rect;
               // The list panel is centred on rectangle 26 of the battle layout and drawn at slide
               // frame listScroll. Its own rectangles give rows 0 to 3, the scroll bar (4) and the
               // description box (5).
               int cx = (rect = (rectTable = getSpriteRects(idDetailBase))[26])[1] + rect[3] / 2;
               int cy = rect[2] + rect[4] / 2;
               drawSprite(graphics, idListPanel + listScroll, cx, cy);
               rectTable = getShiftedRects(idListPanel + listScroll, cx, cy);
               int[][] rects = new int[][]{rectTable[0], rectTable[1], rectTable[2], rectTable[3]};
               // The cursor icon marks the row under the cursor.
               int ix = rectTable[skillCursor[0]][1] + rectTable[skillCursor[0]][3] / 2;
               int iy = rectTable[skillCursor[0]][2] + rectTable[skillCursor[0]][4] / 2;
               drawSprite(graphics, idCursorIcon, ix, iy);
               drawGridLabels(graphics, skillCursor, skillNames, rects, -1, -1, -1, -1, 16776960, 16777215, 0, 0, true);
               int[] rectA = rectTable[4];
               drawDarkScrollBar(graphics, skillNames.length, currentIndex(skillCursor), rectA);
               int[] rectB = rectTable[5];
               targetDesc = "";
               int idx = currentIndex(skillCursor);
               Skill target;
               if (skillList != null && idx < skillList.length && (target = skillList[idx]) != null) {
                  targetDesc = target.description;
               }

               graphics.setColor(16777215);
               // Description auto-scroll: the offset drops by 2 each frame, and once the whole
               // text has moved above the box top it restarts at the box height, coming back in
               // from below. With a 40-pixel box and 26 pixels of text, the offset runs 0, -2 and
               // so on down to -28, then jumps to 40.
               int textEnd = drawTextInRect(graphics, targetDesc, labelScroll, rectB, 20);
               labelScroll = (short)(labelScroll - 2);
               if (textEnd < -labelScroll) {
                  labelScroll = (short)rectB[4];
               }

               // The flag clears once drawMessage reports the message has shown long enough, which
               // lets update read input again.
               if (noTargetFlag) {
                  noTargetFlag = !drawMessage(graphics, "没有可用目标！", 10);
               }

               if (noManaFlag) {
                  noManaFlag = !drawMessage(graphics, "气力不足！", 10);
               }
               break;
            }
            case 7: {
               int cx = (currentRect = (rectTable = getSpriteRects(idDetailBase))[26])[1] + currentRect[3] / 2;
               int cy = currentRect[2] + currentRect[4] / 2;
               drawSprite(graphics, idListPanel + listScroll, cx, cy);
               rectTable = getShiftedRects(idListPanel + listScroll, cx, cy);
               int[][] rects = new int[][]{rectTable[0], rectTable[1], rectTable[2], rectTable[3]};
               int ix = rectTable[itemCursor[0]][1] + rectTable[itemCursor[0]][3] / 2;
               int iy = rectTable[itemCursor[0]][2] + rectTable[itemCursor[0]][4] / 2;
               drawSprite(graphics, idCursorIcon, ix, iy);
               drawGridLabels(graphics, itemCursor, itemNames, rects, -1, -1, -1, -1, 16776960, 16777215, 0, 0, true);
               currentRect = rectTable[4];
               drawDarkScrollBar(graphics, itemNames.length, currentIndex(itemCursor), currentRect);
               currentRect = rectTable[5];
               int idx = currentIndex(itemCursor);
               targetDesc = "";
               Item candidate;
               if (itemList != null && idx < itemList.length && (candidate = itemList[idx]) != null) {
                  targetDesc = candidate.description;
               }

               graphics.setColor(16777215);
               int textEnd = drawTextInRect(graphics, targetDesc, labelScroll, currentRect, 20);
               labelScroll = (short)(labelScroll - 2);
               if (textEnd < -labelScroll) {
                  labelScroll = (short)currentRect[4];
               }

               if (noTargetFlag) {
                  noTargetFlag = !drawMessage(graphics, "没有可用目标！", 10);
               }
               break;
            }
            case 10:
               drawOptions(graphics);
               break;
            case 13:
               drawConfirmDialog(graphics);
               break;
            case 14: {
               // Stat panel rectangles, shifted to the centre of the party panel's background: [1]
               // and [2] marks chosen by stats[9], [3] stats[8], [4] and [5] the two
               // current/maximum pairs, [6] attack, [7] defense, [8] stats[1], and [9] stats[10]
               // over stats[11].
               int[] rect = getSpriteRects(idPanelMain)[0];
               currentRect = (rectTable = getShiftedRects(idStatPanel, rect[1] + rect[3] / 2, rect[2] + rect[4] / 2))[0];
               drawRectFilled(graphics, currentRect, 13350768);
               drawSpriteAt(graphics, idStatPanel, rect);
               currentRect = rectTable[1];
               drawSpriteAt(graphics, idLevelMark + activeMember.stats[9], currentRect);
               currentRect = rectTable[2];
               drawSpriteAt(graphics, idStatPanel + 1 + activeMember.stats[9], currentRect);
               currentRect = rectTable[3];
               drawDigitsInRect(graphics, activeMember.stats[8] + "", currentRect, 0, 1);
               currentRect = rectTable[4];
               drawDigitsInRect(graphics, activeMember.stats[3] + "/" + activeMember.stats[2], currentRect, 0, 1);
               currentRect = rectTable[5];
               drawDigitsInRect(graphics, activeMember.stats[5] + "/" + activeMember.stats[4], currentRect, 0, 1);
               currentRect = rectTable[6];
               drawDigitsInRect(graphics, activeMember.getAttack() + "", currentRect, 0, 1);
               currentRect = rectTable[7];
               drawDigitsInRect(graphics, activeMember.getDefense() + "", currentRect, 0, 1);
               currentRect = rectTable[8];
               drawDigitsInRect(graphics, activeMember.stats[1] + "", currentRect, 0, 1);
               currentRect = rectTable[9];
               drawDigitsInRect(graphics, activeMember.stats[10] + "/" + activeMember.stats[11], currentRect, 0, 1);
               break;
            }
            case 15:
               drawEquipScreen(graphics);
               break;
            case 16: {
               int[] rect;
               // Skill view rectangles: [0] and [9] backgrounds, [1] member card, [2] description,
               // [3] to [7] five rows matching the 5 per page set by refreshSkillList, and [8]
               // scroll bar.
               int cx = (rect = getSpriteRects(idPanelMain)[0])[1] + rect[3] / 2;
               int cy = rect[2] + rect[4] / 2;
               currentRect = (rectTable = getShiftedRects(idSkillPanel, cx, cy))[0];
               drawRectFilled(graphics, currentRect, 9076836);
               currentRect = rectTable[9];
               drawRectFilled(graphics, currentRect, 13350768);
               drawSpriteAt(graphics, idSkillPanel, rect);
               currentRect = rectTable[1];
               drawMemberCard(graphics, activeMember, currentRect[1] + currentRect[3] / 2, currentRect[2] + currentRect[4] / 2);
               int[][] rects = new int[][]{rectTable[3], rectTable[4], rectTable[5], rectTable[6], rectTable[7]};
               drawGridLabels(graphics, skillCursor, skillNames, rects, -1, -1, -1, -1, 16711680, 0, 0, 0, true);
               currentRect = rectTable[8];
               drawScrollBar(graphics, totalItems(skillCursor), currentIndex(skillCursor), currentRect, 16777215, 0);
               currentRect = rectTable[2];
               graphics.setColor(0);
               if (selectedSkill != null) {
                  drawTextDefault(graphics, selectedSkill.description, 0, currentRect, 20, -1);
               }
               break;
            }
            case 18: {
               // Store rectangles: [0] title, [2] and [3] column headers, [4] to [7] names, [8] to
               // [11] prices, [12] to [15] counts, [16] scroll bar, [17] money and [18]
               // description. All three columns use storeCursor, so their rows stay aligned.
               rectTable = getSpriteRects(idStorePanel);
               drawScreenSprite(graphics, idStorePanel);
               currentRect = rectTable[0];
               DrawUtil.drawOutlinedText(graphics, storeTitle, currentRect[1] + currentRect[3] / 2, currentRect[2] + currentRect[4] / 2 - graphics.getFont().getHeight() / 2, 17, 16777215, 0);
               currentRect = rectTable[2];
               DrawUtil.drawOutlinedText(graphics, "价格", currentRect[1] + currentRect[3] / 2, currentRect[2] + currentRect[4] / 2 - graphics.getFont().getHeight() / 2, 17, 16777215, 0);
               currentRect = rectTable[3];
               DrawUtil.drawOutlinedText(graphics, "持有数", currentRect[1] + currentRect[3] / 2, currentRect[2] + currentRect[4] / 2 - graphics.getFont().getHeight() / 2, 17, 16777215, 0);
               int[][] rects = new int[][]{rectTable[4], rectTable[5], rectTable[6], rectTable[7]};
               int[][] priceRects = new int[][]{rectTable[8], rectTable[9], rectTable[10], rectTable[11]};
               int[][] countRects = new int[][]{rectTable[12], rectTable[13], rectTable[14], rectTable[15]};
               drawGridLabels(graphics, storeCursor, storeNames, rects, -1, -1, -1, -1, 16711680, 0, 0, 0, true);
               drawGridLabels(graphics, storeCursor, storePrices, priceRects, -1, -1, -1, -1, 16711680, 0, 0, 0, true);
               drawGridLabels(graphics, storeCursor, storeCounts, countRects, -1, -1, -1, -1, 16711680, 0, 0, 0, true);
               currentRect = rectTable[16];
               drawScrollBar(graphics, totalItems(storeCursor), currentIndex(storeCursor), currentRect, 16777215, 0);
               currentRect = rectTable[17];
               DrawUtil.drawOutlinedText(graphics, "" + GameData.getMoney(), currentRect[1], currentRect[2] + currentRect[4] / 2 - graphics.getFont().getHeight() / 2, 20, 16777215, 0);
               if (storeGoods.length > 0) {
                  currentRect = rectTable[18];
                  graphics.setColor(0);
                  drawTextInRect(graphics, storeGoods[currentIndex(storeCursor)].getDescription(), 0, currentRect, 20);
               }

               // The quantity dialog is drawn over the list, showing the goods name, the buy or
               // sell label, the quantity and the unit.
               if (storeQtyActive) {
                  drawScreenSprite(graphics, idStoreDetail);
                  currentRect = (rectTable = getSpriteRects(idStoreDetail))[0];
                  DrawUtil.drawOutlinedText(graphics, storeGoods[storeSelected].getName(), currentRect[1] + currentRect[3] / 2, currentRect[2] + currentRect[4] / 2 - graphics.getFont().getHeight() / 2, 17, 16777215, 0);
                  currentRect = rectTable[1];
                  DrawUtil.drawOutlinedText(graphics, isBuying ? "购买" : "卖出", currentRect[1] + currentRect[3] / 2, currentRect[2] + currentRect[4] / 2 - graphics.getFont().getHeight() / 2, 17, 16777215, 0);
                  currentRect = rectTable[2];
                  DrawUtil.drawOutlinedText(graphics, storeQty + "", currentRect[1] + currentRect[3] / 2, currentRect[2] + currentRect[4] / 2 - graphics.getFont().getHeight() / 2, 17, 16777215, 0);
                  currentRect = rectTable[3];
                  DrawUtil.drawOutlinedText(graphics, "个", currentRect[1] + currentRect[3] / 2, currentRect[2] + currentRect[4] / 2 - graphics.getFont().getHeight() / 2, 17, 16777215, 0);
               }
               break;
            }
            case 20: {
               int cx = (currentRect = getSpriteRects(idPanelMain)[0])[1] + currentRect[3] / 2;
               int cy = currentRect[2] + currentRect[4] / 2;
               currentRect = rectTable[0];
               drawRectFilled(graphics, currentRect, 9076836);
               drawSpriteAt(graphics, idTaskPanel, currentRect);
               rectTable = getShiftedRects(idTaskPanel, cx, cy);
               // Task rectangles: [1] description, [2] to [5] four rows matching the 4 per page
               // from refreshTaskList, and [6] scroll bar.
               int[][] rects = new int[][]{rectTable[2], rectTable[3], rectTable[4], rectTable[5]};
               drawGridLabels(graphics, taskCursor, taskNames, rects, -1, -1, -1, -1, 16711680, 0, 0, 0, true);
               currentRect = rectTable[6];
               drawScrollBar(graphics, totalItems(taskCursor), currentIndex(taskCursor), currentRect, 0, 16777215);
               currentRect = rectTable[1];
               // The description scrolls like the picker descriptions and is skipped when there
               // are no tasks.
               if (taskDescs.length > 0) {
                  graphics.setColor(0);
                  int textEnd = drawTextDefault(graphics, taskDescs[currentIndex(taskCursor)], labelScroll, currentRect, 20, -1);
                  labelScroll = (short)(labelScroll - 2);
                  if (textEnd < -labelScroll) {
                     labelScroll = (short)currentRect[4];
                  }
               }
               break;
            }
            case 21: {
               int[] rect;
               // Item view rectangles match the skill view: [1] member card, [2] description, [3]
               // to [7] five rows for the 5 per page set by refreshItemList, and [8] scroll bar.
               int cx = (rect = getSpriteRects(idPanelMain)[0])[1] + rect[3] / 2;
               int cy = rect[2] + rect[4] / 2;
               currentRect = (rectTable = getShiftedRects(idItemPanel, cx, cy))[0];
               drawRectFilled(graphics, currentRect, 9076836);
               currentRect = rectTable[9];
               drawRectFilled(graphics, currentRect, 13350768);
               drawSpriteAt(graphics, idItemPanel, rect);
               currentRect = rectTable[1];
               drawMemberCard(graphics, activeMember, currentRect[1] + currentRect[3] / 2, currentRect[2] + currentRect[4] / 2);
               int[][] rects = new int[][]{rectTable[3], rectTable[4], rectTable[5], rectTable[6], rectTable[7]};
               drawGridLabels(graphics, itemCursor, itemNames, rects, -1, -1, -1, -1, 16711680, 0, 0, 0, true);
               currentRect = rectTable[8];
               drawScrollBar(graphics, totalItems(itemCursor), currentIndex(itemCursor), currentRect, 16777215, 0);
               currentRect = rectTable[2];
               if (selectedItem != null) {
                  graphics.setColor(0);
                  drawTextDefault(graphics, selectedItem.description, 0, currentRect, 20, -1);
               }
               break;
            }
            default:
               break;
         }
      }

   }

   /**
    * If the screen is already on the stack, everything above it is dropped and it becomes the top
    * again; popScreen does not run for the dropped screens. Otherwise the screen is pushed.
    * Pushing 2 onto [1, 2, 15] leaves [1, 2] with prevScreenId 1. Either way the screen's state is
    * reinitialised below, so its cursors restart.
    */
   public static void pushScreen(int screen) {
      int found = 0;
      int index = 0;

      while(index <= historyTop) {
         if (screenHistory[index] != screen) {
            ++index;
         } else {
            found = 1;
            historyTop = index;
            screenId = screenHistory[historyTop];
            if (historyTop > 0) {
               prevScreenId = screenHistory[historyTop - 1];
            } else {
               prevScreenId = -1;
            }
            break;
         }
      }

      if (found == 0) {
         prevScreenId = screenId;
         screenId = screen;
         ++historyTop;
         screenHistory[historyTop] = screenId;
      }

      switch(screenId) {
         case 0:
            return;
         case 1:
            menuIndex = 0;
            showAbout = false;
            showHelp = false;
            // Title images are loaded once per stay and released by popScreen when screen 1 is
            // left.
            if (exitImage == null) {
               exitImage = DrawUtil.loadImage("gplus/exit");
            }

            if (coverImage == null) {
               coverImage = DrawUtil.loadImage("fengmian");
            }

            animFrame = 0;
            introActive = true;
            return;
         case 2:
            setCursorState(menuCursor, menuOrder.length, 0);
            partyMembers = GameData.getActiveRoles();
            setCursorState(memberCursor, partyMembers.length, 1);
            highlightFrame = 0;
            memberPickMode = false;
            return;
         case 3:
            progressTicks = 0;
            spinFrame = 0;
            return;
         case 4:
            return;
         case 5:
            setCursorState(gridCursor, gridActionMap.length, 0);
            gridCursor[0] = 0;
            gridFrame = 0;
            return;
         case 6: {
            skillScrollUp = true;
            // The picker opens on the last slide frame and update counts it down. Null skill slots
            // get a dash line as their name.
            listScroll = (targetCount = getFrameCount(idListPanel)) - 1;
            skillNames = new String[(skillList = activeMember.getSkills()).length];

            for(int i = 0; i < skillNames.length; ++i) {
               if (skillList[i] == null) {
                  skillNames[i] = "------";
               } else {
                  skillNames[i] = skillList[i].name;
               }
            }

            // The skill picker shows 4 rows, matching the four row rectangles used in render.
            initScrollState(skillCursor, skillNames.length, 4, -1, 1);
            labelScroll = 0;
            return;
         }
         case 7:
            itemCount = getFrameCount(idListPanel);
            itemScrollUp = true;
            listScroll = itemCount - 1;
            itemNames = new String[(itemList = GameData.getItems()).length];

            for(int i = 0; i < itemList.length; ++i) {
               // Each item label is the name followed by "x" and the count.
               itemNames[i] = itemList[i].name + "x" + itemList[i].count;
            }

            initScrollState(itemCursor, itemList.length, 4, -1, 1);
            labelScroll = 0;
            return;
         case 10:
            setCursorState(optionCursor, optionLabels.length, 1);
            return;
         case 11:
            return;
         case 12:
            return;
         case 13:
            setCursorState(confirmCursor, 2, 0);
            return;
         case 14:
            return;
         case 15:
            // Two slots with a vertical cursor. The screen starts on slot 0 and shows the item
            // worn there.
            setCursorState(equipSlotCursor, 2, 1);
            equipListActive = false;
            refreshEquipList();
            selectedEquip = activeMember.getEquipped((byte)0);
            labelScroll = 0;
            return;
         case 16:
            refreshSkillList();
            return;
         case 18:
            // A negative GameCanvas.shopId titles the screen for selling. refreshStoreList reads
            // isBuying, which callers set beforehand.
            if (GameCanvas.shopId >= 0) {
               storeTitle = GameData.getShopName(GameCanvas.shopId);
            } else {
               storeTitle = "卖出";
            }

            refreshStoreList();
            break;
         case 20:
            refreshTaskList();
            return;
         case 21:
            itemCursor[0] = 0;
            refreshItemList();
            selectedItem = itemList.length == 0 ? null : itemList[0];
            return;
         default:
            break;
      }

   }

   /**
    * Pops the top screen and records it in prevScreenId. An empty stack leaves screenId at -1 and
    * historyTop clamped at -1. Leaving the title screen releases its cover and exit images.
    */
   public static void popScreen() {
      prevScreenId = screenId;
      if (--historyTop >= 0) {
         screenId = screenHistory[historyTop];
      } else {
         screenId = -1;
         if (historyTop < -1) {
            historyTop = -1;
         }
      }

      switch(prevScreenId) {
         case 0:
            return;
         case 1:
            coverImage = null;
            exitImage = null;
            break;
         default:
            break;
      }
   }

   /**
    * Pops one screen at a time so each screen's release step runs.
    */
   public static void clearScreens() {
      while(historyTop >= 0) {
         popScreen();
      }

   }

   private static void drawRectFilled(Graphics graphics, int[] rect, int color) {
      fillRectColor(graphics, rect[1], rect[2], rect[3], rect[4], color);
   }

   /**
    * Restores the previous colour, so callers keep the text colour they set.
    */
   private static void fillRectColor(Graphics graphics, int x, int y, int w, int h, int color) {
      int oldColor = graphics.getColor();
      graphics.setColor(color);
      graphics.fillRect(x, y, w, h);
      graphics.setColor(oldColor);
   }

   /**
    * Width and height are reduced by one because drawRect covers one pixel more than its size;
    * this keeps the outline inside the rectangle.
    */
   private static void drawRectOutline(Graphics graphics, int[] rect, int color) {
      int oldColor = graphics.getColor();
      graphics.setColor(color);
      graphics.drawRect(rect[1], rect[2], rect[3] - 1, rect[4] - 1);
      graphics.setColor(oldColor);
   }

   // packs group, row and frame into one sprite id
   private static int packColor(int group, int row, int col) {
      // For example, packColor(5, 26, 0) is 0x051A00: group in bits 16 to 23, row in bits 8 to 15
      // and frame in bits 0 to 7, which getFrameCount and drawSprite take apart again. Rows and
      // frames must stay below 256.
      return group << 16 | row << 8 | col;
   }

   /**
    * Help panel rectangles: [0] title, [1] body background, [2] text box, [3] up arrow and [4]
    * down arrow. Keys held on masks 1 and 2 are read here during drawing and scroll the body 2
    * pixels per frame, kept between (box height - text height) and 0. A 200-pixel box with 260
    * pixels of text scrolls between -60 and 0; text shorter than the box does not scroll.
    */
   private static void drawHelpScreen(Graphics graphics, String title, String body, int align) {
      GameCanvas.fillScreen(graphics, 9076836);
      drawScreenSprite(graphics, idHelpPanel);
      currentRect = (rectTable = getSpriteRects(idHelpPanel))[0];
      graphics.setColor(0);
      drawTextAligned(graphics, title, currentRect, 17);
      currentRect = rectTable[1];
      drawRectFilled(graphics, currentRect, 13350768);
      currentRect = rectTable[2];
      graphics.setColor(0);
      int textH = drawTextInRect(graphics, body, scrollPos, currentRect, align);
      if (Input.isHeld(1)) {
         if ((scrollPos += 2) > 0) {
            scrollPos = 0;
         }
      } else if (Input.isHeld(2)) {
         scrollPos -= 2;
         if (textH < currentRect[4]) {
            scrollPos = 0;
         } else if (scrollPos < currentRect[4] - textH) {
            scrollPos = currentRect[4] - textH;
         }
      }

      // The down arrow shows while text remains below the box, and the up arrow while the text is
      // scrolled.
      if (scrollPos > currentRect[4] - textH) {
         currentRect = rectTable[4];
         drawSpriteAt(graphics, idScrollDown, currentRect);
      }

      if (scrollPos < 0) {
         currentRect = rectTable[3];
         drawSpriteAt(graphics, idScrollUp, currentRect);
      }

      graphics.setColor(0);
      graphics.drawString("返回", 240, 320, 40);
   }

   /**
    * Draws one of two backdrop frames centred at (x, 0), then fills black over the 240 pixels to
    * the right of x when full is true, or over everything left of x otherwise.
    */
   public static void drawBackdrop(Graphics graphics, int x, boolean full) {
      int backdrop = idMenuBg;
      if (!full) {
         backdrop = idMenuBgAlt;
      }

      drawSprite(graphics, backdrop, x, 0);
      graphics.setColor(0);
      if (full) {
         graphics.fillRect(x, 0, 240, 320);
      } else {
         graphics.fillRect(0, 0, x, 320);
      }

   }

   /**
    * Member card rectangles, shifted to (cx, cy): [0] background, [1] portrait chosen by stats[9],
    * [2] and [3] bars filled by stats[3] / stats[2] and stats[5] / stats[4], and [4] to [8]
    * numbers. A 48-pixel bar at 30 of 120 shows 30 * 48 / 120 = 12 pixels.
    */
   private static void drawMemberCard(Graphics graphics, Role member, int cx, int cy) {
      int[][] rects;
      currentRect = (rects = getShiftedRects(idMemberCard, cx, cy))[0];
      drawRectFilled(graphics, currentRect, 13350768);
      drawSprite(graphics, idMemberCard, cx, cy);
      currentRect = rects[1];
      int portrait = member.stats[9];
      drawSpriteAt(graphics, idPortrait + portrait, currentRect);
      currentRect = rects[2];
      int fillW = member.stats[3] * currentRect[3] / member.stats[2];
      graphics.setClip(currentRect[1], currentRect[2], fillW, currentRect[4]);
      drawSpriteAt(graphics, idBarFillA, currentRect);
      graphics.setClip(0, 0, 240, 320);
      drawDigitsInRect(graphics, member.stats[3] + "/" + member.stats[2], currentRect, 1, 0);
      currentRect = rects[3];
      int fillW2 = member.stats[5] * currentRect[3] / member.stats[4];
      graphics.setClip(currentRect[1], currentRect[2], fillW2, currentRect[4]);
      drawSpriteAt(graphics, idBarFillB, currentRect);
      graphics.setClip(0, 0, 240, 320);
      drawDigitsInRect(graphics, member.stats[5] + "/" + member.stats[4], currentRect, 1, 0);
      currentRect = rects[4];
      drawDigitsInRect(graphics, member.stats[8] + "", currentRect, 0, 0);
      currentRect = rects[5];
      drawDigitsInRect(graphics, member.getAttack() + "", currentRect, 0, 0);
      currentRect = rects[6];
      drawDigitsInRect(graphics, member.getDefense() + "", currentRect, 0, 0);
      currentRect = rects[7];
      drawDigitsInRect(graphics, member.stats[1] + "", currentRect, 0, 0);
      currentRect = rects[8];
      drawDigitsInRect(graphics, member.stats[10] + "/" + member.stats[11], currentRect, 0, 1);
   }

   /**
    * Keeps only candidates of the selected slot's type that the active member can equip, then
    * builds labels with row 0 as the unequip entry, so there is always at least one row. The
    * cursor resets with 3 rows per page, matching the three row rectangles in drawEquipScreen.
    */
   private static void refreshEquipList() {
      equipList = GameData.findEquipmentsByType(equipSlotCursor[0]);
      Vector usable = new Vector();
      for(int i = 0; i < equipList.length; ++i) {
         if (activeMember.canEquip(equipList[i])) {
            usable.addElement(equipList[i]);
         }
      }

      equipList = new Equipment[usable.size()];
      int n = 0;
      Enumeration enumeration = usable.elements();
      while(enumeration.hasMoreElements()) {
         equipList[n] = (Equipment)enumeration.nextElement();
         ++n;
      }

      equipListNames = new String[equipList.length + 1];
      for(int i = 0; i < equipList.length; ++i) {
         equipListNames[i + 1] = equipList[i].name + "x" + equipList[i].count;
      }

      equipListNames[0] = "卸下";
      initScrollState(equipListCursor, equipListNames.length, 3, -1, 1);
   }

   /**
    * Equip panel rectangles: [0] and [9] backgrounds, [1] member card, [2] and [3] slots, [4] to
    * [6] list rows, [7] scroll bar and [8] description. After the list is drawn, rectTable
    * switches to the member card's rectangles so the arrows can be placed beside its numbers.
    */
   private static void drawEquipScreen(Graphics graphics) {
      int[] rect = getSpriteRects(idPanelMain)[0];
      currentRect = (rectTable = getShiftedRects(idEquipPanel, rect[1] + rect[3] / 2, rect[2] + rect[4] / 2))[0];
      drawRectFilled(graphics, currentRect, 9076836);
      currentRect = rectTable[9];
      drawRectFilled(graphics, currentRect, 13350768);
      drawSpriteAt(graphics, idEquipPanel, rect);
      int cx = (currentRect = rectTable[1])[1] + currentRect[3] / 2;
      int cy = currentRect[2] + currentRect[4] / 2;
      drawMemberCard(graphics, activeMember, cx, cy);

      for(int i = 0; i < slotLabels.length; ++i) {
         currentRect = rectTable[i + 2];
         String label = slotLabels[i];
         Equipment worn = activeMember.getEquipped((byte)i);
         String text = label + (worn == null ? " 空 " : worn.name);
         if (i == equipSlotCursor[0]) {
            graphics.setColor(16711680);
            drawSpriteAt(graphics, idSelectHighlight, currentRect);
         } else {
            graphics.setColor(0);
         }

         graphics.drawString(text, currentRect[1] + currentRect[3] / 2, currentRect[2] + currentRect[4] / 2 - graphics.getFont().getHeight() / 2, 17);
      }

      currentRect = rectTable[7];
      drawDarkScrollBar(graphics, totalItems(equipListCursor), currentIndex(equipListCursor), currentRect);
      currentRect = rectTable[8];
      if (selectedEquip != null) {
         graphics.setColor(0);
         // The description is drawn inside rectangle 8, inset by 5 pixels on each side.
         currentRect = new int[]{currentRect[0], currentRect[1] + 5, currentRect[2] + 5, currentRect[3] - 10, currentRect[4] - 10};
         int textEnd = drawTextDefault(graphics, selectedEquip.description, labelScroll, currentRect, 20, -1);
         labelScroll = (short)(labelScroll - 2);
         if (textEnd < -labelScroll) {
            labelScroll = (short)currentRect[4];
         }
      }

      int[][] rects = new int[][]{rectTable[4], rectTable[5], rectTable[6]};
      // The list cursor is highlighted only in list mode.
      drawGridLabels(graphics, equipListCursor, equipListNames, rects, -1, -1, -1, -1, 16711680, 0, 0, 0, equipListActive);
      rectTable = getShiftedRects(idMemberCard, cx, cy);
      Equipment equipped = activeMember.getEquipped(equipSlotCursor[0]);
      // arrows show whether the highlighted equipment raises or lowers each stat
      currentRect = rectTable[2];
      // Arrows sit 6 pixels right of each number: stat 0 beside card rectangle 2, stat 1 beside 3,
      // stat 2 beside 5, stat 3 beside 6 and stat 4 beside 7. No arrow is drawn when the values
      // are equal.
      byte cmp0;
      if ((cmp0 = compareEquipStat(selectedEquip, equipped, (byte)0)) == 2) {
         drawSprite(graphics, idArrowUp, currentRect[1] + currentRect[3] + 6, currentRect[2] + currentRect[4] / 2);
      } else if (cmp0 == 1) {
         drawSprite(graphics, idArrowDown, currentRect[1] + currentRect[3] + 6, currentRect[2] + currentRect[4] / 2);
      }

      currentRect = rectTable[3];
      byte cmp1;
      if ((cmp1 = compareEquipStat(selectedEquip, equipped, (byte)1)) == 2) {
         drawSprite(graphics, idArrowUp, currentRect[1] + currentRect[3] + 6, currentRect[2] + currentRect[4] / 2);
      } else if (cmp1 == 1) {
         drawSprite(graphics, idArrowDown, currentRect[1] + currentRect[3] + 6, currentRect[2] + currentRect[4] / 2);
      }

      currentRect = rectTable[5];
      byte cmp2;
      if ((cmp2 = compareEquipStat(selectedEquip, equipped, (byte)2)) == 2) {
         drawSprite(graphics, idArrowUp, currentRect[1] + currentRect[3] + 6, currentRect[2] + currentRect[4] / 2);
      } else if (cmp2 == 1) {
         drawSprite(graphics, idArrowDown, currentRect[1] + currentRect[3] + 6, currentRect[2] + currentRect[4] / 2);
      }

      currentRect = rectTable[6];
      byte cmp3;
      if ((cmp3 = compareEquipStat(selectedEquip, equipped, (byte)3)) == 2) {
         drawSprite(graphics, idArrowUp, currentRect[1] + currentRect[3] + 6, currentRect[2] + currentRect[4] / 2);
      } else if (cmp3 == 1) {
         drawSprite(graphics, idArrowDown, currentRect[1] + currentRect[3] + 6, currentRect[2] + currentRect[4] / 2);
      }

      currentRect = rectTable[7];
      byte cmp4;
      if ((cmp4 = compareEquipStat(selectedEquip, equipped, (byte)4)) == 2) {
         drawSprite(graphics, idArrowUp, currentRect[1] + currentRect[3] + 6, currentRect[2] + currentRect[4] / 2);
         return;
      }

      if (cmp4 == 1) {
         drawSprite(graphics, idArrowDown, currentRect[1] + currentRect[3] + 6, currentRect[2] + currentRect[4] / 2);
      }
   }

   // 2 = candidate is higher, 1 = candidate is lower, 0 = equal
   private static byte compareEquipStat(Equipment candidate, Equipment equipped, byte stat) {
      // Stats 0 to 4 read attributes 2, 3, 0, 1 and 4, and missing equipment counts as 0. A
      // candidate with 12 against a worn 8 returns 2. On the unequip row the candidate is null, so
      // every positive worn value returns 1.
      short mine = 0;
      short theirs = 0;
      switch (stat) {
         case 0:
            mine = candidate == null ? 0 : candidate.getAttribute(2, 0);
            theirs = equipped == null ? 0 : equipped.getAttribute(2, 0);
            break;
         case 1:
            mine = candidate == null ? 0 : candidate.getAttribute(3, 0);
            theirs = equipped == null ? 0 : equipped.getAttribute(3, 0);
            break;
         case 2:
            mine = candidate == null ? 0 : candidate.getAttribute(0, 0);
            theirs = equipped == null ? 0 : equipped.getAttribute(0, 0);
            break;
         case 3:
            mine = candidate == null ? 0 : candidate.getAttribute(1, 0);
            theirs = equipped == null ? 0 : equipped.getAttribute(1, 0);
            break;
         case 4:
            mine = candidate == null ? 0 : candidate.getAttribute(4, 0);
            theirs = equipped == null ? 0 : equipped.getAttribute(4, 0);
            break;
         default:
            break;
      }

      if (mine > theirs) {
         return 2;
      }

      if (mine < theirs) {
         return 1;
      }

      return 0;
   }

   /**
    * Builds item labels with 5 rows per page for the item view; the cursor resets to the top.
    */
   private static void refreshItemList() {
      itemNames = new String[(itemList = GameData.getItems()).length];
      for(int i = 0; i < itemNames.length; ++i) {
         itemNames[i] = itemList[i].name + "x" + itemList[i].count;
      }

      initScrollState(itemCursor, itemList.length, 5, -1, 1);
   }

   /**
    * Skill names are read directly from each skill, with 5 rows per page. The first skill becomes
    * the described one, or null when there are none.
    */
   private static void refreshSkillList() {
      skillNames = new String[(skillList = activeMember.getSkills()).length];
      for(int i = 0; i < skillNames.length; ++i) {
         skillNames[i] = skillList[i].name;
      }

      initScrollState(skillCursor, skillList.length, 5, -1, 1);
      selectedSkill = skillList.length == 0 ? null : skillList[0];
   }

   // lists open tasks (state 0) before finished ones (state 1)
   private static void refreshTaskList() {
      // Each task's name is taskTexts[2t] and its description is taskTexts[2t + 1], replaced by
      // taskAltTexts[2t + 1] when that is set.
      taskNames = new String[GameCanvas.taskList.size()];
      taskDescs = new String[GameCanvas.taskList.size()];
      int n = 0;
      Enumeration enumeration = GameCanvas.taskList.elements();
      while(enumeration.hasMoreElements()) {
         int task = ((int[])enumeration.nextElement())[0];
         if (GameCanvas.taskStates[task] == 0) {
            taskNames[n] = GameCanvas.taskTexts[task << 1];
            if (GameCanvas.taskAltTexts[(task << 1) + 1] == null) {
               taskDescs[n] = GameCanvas.taskTexts[(task << 1) + 1];
            } else {
               taskDescs[n] = GameCanvas.taskAltTexts[(task << 1) + 1];
            }

            ++n;
         }
      }

      Enumeration finished = GameCanvas.taskList.elements();
      while(finished.hasMoreElements()) {
         int task = ((int[])finished.nextElement())[0];
         if (GameCanvas.taskStates[task] == 1) {
            taskNames[n] = GameCanvas.taskTexts[task << 1];
            if (GameCanvas.taskAltTexts[(task << 1) + 1] == null) {
               taskDescs[n] = GameCanvas.taskTexts[(task << 1) + 1];
            } else {
               taskDescs[n] = GameCanvas.taskAltTexts[(task << 1) + 1];
            }

            ++n;
         }
      }

      initScrollState(taskCursor, taskNames.length, 4, -1, 1);
      labelScroll = 0;
   }

   /**
    * Buying lists the shop's goods; selling lists every owned item followed by every owned piece
    * of equipment. Prices show in full when buying and halved with integer division when selling,
    * so 25 shows as 12. Counts come from the player's inventory in both modes.
    */
   private static void refreshStoreList() {
      if (isBuying) {
         storeGoods = GameData.getShopGoods(GameCanvas.shopId);
      } else {
         Item[] items = GameData.getItems();
         Equipment[] equipment = GameData.getEquipments();
         storeGoods = new Goods[items.length + equipment.length];
         for(int i = 0; i < items.length; ++i) {
            storeGoods[i] = items[i];
         }

         for(int i = 0; i < equipment.length; ++i) {
            storeGoods[i + items.length] = equipment[i];
         }
      }

      storeNames = new String[storeGoods.length];
      storePrices = new String[storeGoods.length];
      storeCounts = new String[storeGoods.length];
      for(int i = 0; i < storeGoods.length; ++i) {
         storeNames[i] = storeGoods[i].getName();
         if (isBuying) {
            storePrices[i] = storeGoods[i].getPrice() + "";
         } else {
            storePrices[i] = storeGoods[i].getPrice() / 2 + "";
         }

         if (storeGoods[i] instanceof Item) {
            storeCounts[i] = GameData.countItem(storeGoods[i].getId()) + "";
         } else if (storeGoods[i] instanceof Equipment) {
            storeCounts[i] = GameData.countEquipment(storeGoods[i].getId()) + "";
         }
      }

      initScrollState(storeCursor, storeGoods.length, 4, -1, 1);
   }

   public static final void drawBackdropPanel(Graphics graphics, int id) {
      drawScreenSprite(graphics, id);
   }

   /**
    * Parts 0 to 2 return those rectangles of the cached layout, part 3 returns rectangle 0 again,
    * and anything else returns null. The cached arrays are returned, not copies.
    */
   public static final int[] getRectPart(int id, int part) {
      int[][] rects = getSpriteRects(id);
      switch (part) {
         case 0:
            return rects[0];
         case 1:
            return rects[1];
         case 2:
            return rects[2];
         case 3:
            return rects[0];
         default:
            return null;
      }
   }

   /**
    * Returns rectangles 1 to 3 of the core box layout in a new array; the rectangles themselves
    * are the cached ones.
    */
   public static final int[][] getCoreRects() {
      int[][] result = new int[3][];
      int[][] rects = getSpriteRects(idBoxCore);
      result[0] = rects[1];
      result[1] = rects[2];
      result[2] = rects[3];
      return result;
   }

   /**
    * Draws the battle layout, then each actor's animation on rectangles 0, 1 and so on in turn
    * order, the first with variant 1. Allies get both bars; enemies pass -1 as the second maximum,
    * so their second bar is skipped. Each role's rows are at slot * 3 + 7 to + 9; for example,
    * slot 2 uses 13, 14 and 15.
    */
   public static void drawBattleHud(Graphics graphics, Role[] allies, Role[] enemies, Role[] hitRoles) {
      drawScreenSprite(graphics, idDetailBase);
      for(int i = 0; i < Battle.actorCount(); ++i) {
         Animation anim = Battle.actors()[Battle.turnOrder()[i]].getAnimation();
         if (anim != null) {
            currentRect = (rectTable = getSpriteRects(idDetailBase))[i];
            anim.draw(graphics, 4, i == 0 ? 1 : 0, currentRect[1] + currentRect[3] / 2, currentRect[2] + currentRect[4] / 2, false);
         }
      }

      for(int i = 0; i < allies.length; ++i) {
         Role role = allies[i];
         drawRoleStatus(graphics, role.getAnimation(), 5, role.stats[2], role.stats[3], role.stats[4], role.stats[5], role.position);
      }

      for(int i = 0; i < enemies.length; ++i) {
         Role role = enemies[i];
         drawRoleStatus(graphics, role.getAnimation(), 5, role.stats[2], role.stats[3], -1, 0, role.position);
      }

      // The hit effect advances one frame per call, shared by all hit roles, and is drawn on each
      // role's slot rectangle.
      if (hitRoles != null) {
         ++frameCounter;
         for(int i = 0; i < hitRoles.length; ++i) {
            byte slot = hitRoles[i].position;
            currentRect = (rectTable = getSpriteRects(idDetailBase))[slot * 3 + 7];
            int frame = frameCounter % getFrameCount(idFxSeq);
            int cx = currentRect[1] + currentRect[3] / 2;
            int cy = currentRect[2] + currentRect[4] / 2;
            drawSprite(graphics, idFxSeq + frame, cx, cy);
         }
      }
   }

   /**
    * Bars fill hp * width / maxHp, and a maximum of 0 gives an empty bar; 45 of 90 on a 60-pixel
    * bar fills 30. Numbers go to rectangles (slot << 1) + 27 and + 28, for example 31 and 32 for
    * slot 2. A negative maximum skips that bar and its number.
    */
   private static void drawRoleStatus(Graphics graphics, Animation anim, int unusedMode, int maxHp, int hp, int maxMp, int mp, int slot) {
      if (anim == null) {
         return;
      }

      currentRect = (rectTable = getSpriteRects(idDetailBase))[slot * 3 + 7];
      drawSpriteAt(graphics, idSlotFrame, currentRect);
      anim.draw(graphics, 5, 0, currentRect[1] + currentRect[3] / 2, currentRect[2] + currentRect[4] / 2, false);
      if (maxHp >= 0) {
         currentRect = rectTable[slot * 3 + 7 + 1];
         int fillW = maxHp <= 0 ? 0 : hp * currentRect[3] / maxHp;
         drawSpriteAt(graphics, idBarBackA, currentRect);
         graphics.setClip(currentRect[1], currentRect[2], fillW, currentRect[4]);
         drawSpriteAt(graphics, idBarFillC, currentRect);
         graphics.setClip(0, 0, 240, 320);
         currentRect = rectTable[(slot << 1) + 27];
         drawDigitsInRect(graphics, hp + "/" + maxHp, currentRect, 3, 1);
      }

      if (maxMp >= 0) {
         currentRect = rectTable[slot * 3 + 7 + 2];
         drawSpriteAt(graphics, idBarBackB, currentRect);
         int fillW = maxMp <= 0 ? 0 : mp * currentRect[3] / maxMp;
         graphics.setClip(currentRect[1], currentRect[2], fillW, currentRect[4]);
         drawSpriteAt(graphics, idBarFillD, currentRect);
         graphics.setClip(0, 0, 240, 320);
         currentRect = rectTable[(slot << 1) + 27 + 1];
         drawDigitsInRect(graphics, mp + "/" + maxMp, currentRect, 4, 1);
      }
   }

   /**
    * Draws one frame at the fixed point (104, 144). Returns true on the call that shows the last
    * frame, when fxIndex wraps to 0.
    */
   public static boolean playFirstEffect(Graphics graphics, int x, int y) {
      drawSprite(graphics, idFxA + fxIndex, 104, 144);
      if ((fxIndex = ++fxIndex % getFrameCount(idFxA)) == 0) {
         return true;
      }

      return false;
   }

   /**
    * Same as playFirstEffect but with another sprite row. It wraps at idFxA's frame count.
    */
   public static boolean playSecondEffect(Graphics graphics, int x, int y) {
      drawSprite(graphics, idFxB + fxIndex, 104, 144);
      if ((fxIndex = ++fxIndex % getFrameCount(idFxA)) == 0) {
         return true;
      }

      return false;
   }

   /**
    * Same as playFirstEffect with a third sprite row, also wrapping at idFxA's frame count.
    */
   public static boolean playThirdEffect(Graphics graphics, int x, int y) {
      drawSprite(graphics, idFxC + fxIndex, 104, 144);
      if ((fxIndex = ++fxIndex % getFrameCount(idFxA)) == 0) {
         return true;
      }

      return false;
   }

   /**
    * Opens the battle command grid; its opening animation starts at frame 0.
    */
   public static void openCommandGrid() {
      pushScreen(5);
   }

   /**
    * The grid background is always frame 0, while the cell rectangles come from frame gridFrame,
    * so the cells move as the opening animation runs. The selected cell gets an animated frame and
    * icon i + 4; the others get a plain frame and icon i.
    */
   private static void drawCommandGrid(Graphics graphics) {
      int cx = (currentRect = (rectTable = getSpriteRects(idDetailBase))[25])[1] + currentRect[3] / 2;
      int cy = currentRect[2] + currentRect[4] / 2;
      drawSprite(graphics, idGridBase, cx, cy);
      rectTable = getShiftedRects(idGridBase + gridFrame, cx, cy);
      int[][] rects = new int[][]{rectTable[0], rectTable[1], rectTable[2], rectTable[3]};
      for(int i = 0; i < rects.length; ++i) {
         currentRect = rects[i];
         if (gridCursor[0] == i) {
            drawSpriteAt(graphics, idSpriteA + gridSpin++ % getFrameCount(idSpriteA), currentRect);
            drawSpriteAt(graphics, idSpriteC + i + 4, currentRect);
         } else {
            drawSpriteAt(graphics, idSpriteB, currentRect);
            drawSpriteAt(graphics, idSpriteC + i, currentRect);
         }
      }
   }

   /**
    * Confirmation box: [0] frame, [1] and [2] the two buttons, with the one under the cursor in
    * red.
    */
   private static void drawConfirmDialog(Graphics graphics) {
      drawScreenSprite(graphics, idConfirmPanel);
      currentRect = (rectTable = getSpriteRects(idConfirmPanel))[0];
      drawRectFilled(graphics, currentRect, 0);
      drawRectOutline(graphics, currentRect, 16777215);
      graphics.setColor(16777215);
      graphics.drawString("确定吗？", currentRect[1] + currentRect[3] / 2, currentRect[2] - (currentRect[4] - graphics.getFont().getHeight()) / 2, 20);
      for(int i = 0; i < 2; ++i) {
         currentRect = rectTable[i + 1];
         drawRectFilled(graphics, currentRect, 0);
         drawRectOutline(graphics, currentRect, 16777215);
         int color = 16777215;
         if (i == confirmCursor[0]) {
            color = 16711680;
         }

         graphics.setColor(color);
         graphics.drawString(confirmLabels[i], currentRect[1] + currentRect[3] / 2, currentRect[2] + (currentRect[4] - graphics.getFont().getHeight()) / 2, 17);
      }
   }

   /**
    * Option label 1 shows the live sound state. Help and the exit confirmation are drawn over the
    * list when open.
    */
   private static void drawOptions(Graphics graphics) {
      GameCanvas.fillScreen(graphics, 9076836);
      drawScreenSprite(graphics, idOptionsPanel);
      rectTable = getSpriteRects(idOptionsPanel);
      for(int i = 0; i < optionLabels.length; ++i) {
         if (i == optionCursor[0]) {
            graphics.setColor(16776960);
         } else {
            graphics.setColor(0);
         }

         currentRect = rectTable[i];
         String label = optionLabels[i];
         if (i == 1) {
            label = SoundManager.isEnabled() ? "声音 开" : "声音 关";
         }

         graphics.drawString(label, currentRect[1] + currentRect[3] / 2, currentRect[2] + (currentRect[4] - graphics.getFont().getHeight()) / 2, 17);
      }

      if (showHelp) {
         drawHelpScreen(graphics, "帮助", "\u3010\u5267\u60c5\u6897\u6982\u3011&\u7eb7\u4e71\u7684\u6b66\u4fa0\u4e16\u754c\u91cc\uff0c\u5c11\u5973\u67f3\u6b46\u7476\u4ece\u5c0f\u906d\u9047\u5bb6\u95e8\u60e8\u5267\uff0c\u5168\u5bb6\u88ab\u9b54\u95e8\u4e03\u7edd\u5b97\u5c3d\u8bdb\uff0c\u81ea\u5df1\u5219\u8eb2\u5728\u74e6\u783e\u4e4b\u4e0b\u4fa5\u5e78\u8eb2\u8fc7\u3002\u540e\u88ab\u6b63\u6d3e\u6653\u695a\u7476\u6c60\u5251\u6d3e\u79e6\u638c\u95e8\u6536\u4e3a\u5f1f\u5b50\uff0c\u7814\u4e60\u7476\u6c60\u5251\u6cd5\u3002\u4e00\u6643\u516d\u5e74\u8fc7\u53bb\uff0c\u67f3\u6b46\u7476\u5df2\u6210\u957f\u4e3a\u4ead\u4ead\u7389\u7acb\u7684\u4fa0\u5973\u3002\u4e3a\u62a5\u706d\u95e8\u4e4b\u4ec7\uff0c\u67f3\u6b46\u7476\u4ea6\u7136\u51b3\u5b9a\u53c2\u52a0\u95e8\u6d3e\u8bd5\u7ec3\uff0c\u4ee5\u83b7\u5f97\u53c2\u52a0\u6b66\u6797\u5927\u6218\u7684\u8d44\u683c\u3002&\u3010\u57fa\u672c\u64cd\u4f5c\u3011&\u79fb\u52a8&  \u5bfc\u822a\u952e\u6216\u8005\u6570\u5b57\u952e2/4/6/8\u3002&\u653b\u51fb&  \u5bfc\u822a\u4e2d\u95f4\u952e\u6216\u8005\u6570\u5b575\u952e\u3002&\u5176\u5b83&  \u5de6\u8f6f\u952e\u786e\u8ba4\uff0c\u53f3\u8f6f\u952e\u53d6\u6d88\u3002&\u6e38\u620f\u4e2d\u5de6\u8f6f\u952e\u8c03\u51fa\u7cfb\u7edf\u83dc\u5355\uff0c\u53f3\u8f6f\u952e\u8c03\u51fa\u6e38\u620f\u83dc\u5355\u3002", 20);
      }

      if (showExitConfirm) {
         GameCanvas.fillScreen(graphics, 9076836);
         graphics.setColor(0);
         graphics.drawString("确认返回主菜单吗？", 120, 160, 65);
         graphics.drawString("未保存的进度将丢失！", 120, 160, 17);
         graphics.drawString("确定", 0, 320, 36);
         graphics.drawString("返回", 240, 320, 40);
      }
   }

   /**
    * Puts the grid on its last opening frame so update reads keys at once.
    */
   public static void finishGridIntro() {
      gridFrame = getFrameCount(idGridBase) - 1;
   }

   /**
    * Same effect as finishGridIntro.
    */
   public static void skipGridIntro() {
      gridFrame = getFrameCount(idGridBase) - 1;
   }

   /**
    * Must be set before pushing screens that act on a member from outside the party screen.
    */
   public static void setActiveMember(Role member) {
      activeMember = member;
   }

   /**
    * Type 0 to 2 picks the icon row. The frame comes from a shared counter that advances on every
    * call, whatever the type.
    */
   public static void drawStatusIcon(Graphics graphics, byte type, int x, int y) {
      int iconId = -1;
      switch (type) {
         case 0:
            iconId = idIconA;
            break;
         case 1:
            iconId = idIconB;
            break;
         case 2:
            iconId = idIconC;
            break;
         default:
            break;
      }

      drawSprite(graphics, iconId + fxRound++ % getFrameCount(iconId), x, y);
   }

   public static void resetSpin() {
      fxTick = 0;
   }

   /**
    * Draws one frame per call at the first rectangle of frame fxTick. Once every frame has been
    * shown it returns true and draws nothing; resetSpin restarts it.
    */
   public static boolean drawSpin(Graphics graphics, boolean alternate) {
      if (fxTick >= getFrameCount(idFxFrames)) {
         return true;
      }

      currentRect = getSpriteRects(idFxFrames + fxTick)[0];
      int spriteId = idFxSpinB;
      if (alternate) {
         spriteId = idFxSpinA;
      }

      drawSpriteAt(graphics, spriteId, currentRect);
      ++fxTick;
      return false;
   }

   /**
    * Starts the banners in their opening phase; fxTick is shared with drawSpin.
    */
   public static void startBanners() {
      fxTick = 0;
      openingActive = true;
      closingActive = false;
   }

   // slides the banners in, holds them for a while, then slides them out
   public static boolean drawRoleBanners(Graphics graphics, int[] portraits, String[][] texts) {
      // Opening steps through idFxOpenA's frames and stops on the last one. Holding lasts until
      // idleTick passes 10, which is 11 frames. Closing steps through idFxOpenB and returns true,
      // without drawing, once fxTick reaches its count - 1. Banner i is centred on rectangle i of
      // the current frame, so frames need at least portraits.length rectangles.
      int[][] frames;
      if (openingActive) {
         frames = getSpriteRects(idFxOpenA + fxTick);
         if (++fxTick >= getFrameCount(idFxOpenA)) {
            fxTick = getFrameCount(idFxOpenA) - 1;
            idleTick = 0;
            openingActive = false;
         }
      } else if (closingActive) {
         frames = getSpriteRects(idFxOpenB + fxTick);
         if (++fxTick >= getFrameCount(idFxOpenB) - 1) {
            closingActive = false;
            return true;
         }
      } else {
         frames = getSpriteRects(idFxIdle);
         if (++idleTick > 10) {
            fxTick = 0;
            closingActive = true;
         }
      }

      for(int i = 0; i < portraits.length; ++i) {
         int[] slot = frames[i];
         int portrait = portraits[i];
         String title = texts[i][0];
         String text = texts[i][1];
         int[][] rects;
         // Banner rectangles: [0] background, [1] portrait, [2] title and [3] text. Null texts are
         // skipped.
         int[] frame = (rects = getShiftedRects(idFxIdleB, slot[1] + slot[3] / 2, slot[2] + slot[4] / 2))[0];
         drawRectFilled(graphics, frame, 16050123);
         drawSpriteAt(graphics, idFxIdleB, frame);
         int[] iconRect = rects[1];
         drawSpriteAt(graphics, idPortrait + portrait, iconRect);
         int[] titleRect = rects[2];
         if (title != null) {
            drawTextAligned(graphics, title, titleRect, 20);
         }

         int[] textRect = rects[3];
         if (text != null) {
            drawTextAligned(graphics, text, textRect, 20);
         }
      }

      return false;
   }

   public static void resetGlow() {
      glowFrame = 0;
   }

   /**
    * Draws the glow at the first rectangle of frame glowFrame. Returns true on the call that shows
    * the last frame, when the counter wraps to 0.
    */
   public static boolean drawGlow(Graphics graphics, boolean alternate) {
      int[][] rects = getSpriteRects(idFxGlowA + glowFrame++);
      drawSpriteAt(graphics, alternate ? idFxGlowC : idFxGlowB, rects[0]);
      if ((glowFrame %= getFrameCount(idFxGlowA)) == 0) {
         return true;
      }

      return false;
   }

   public static void resetMessage() {
      msgTimer = 0;
   }

   /**
    * Shows the message centred in its panel. msgTimer counts calls, so after resetMessage it
    * returns true on the twelfth call.
    */
   public static boolean drawMessage(Graphics graphics, String text, int limit) {
      drawScreenSprite(graphics, idMsgPanel);
      currentRect = getSpriteRects(idMsgPanel)[0];
      DrawUtil.drawOutlinedText(graphics, text, currentRect[1] + currentRect[3] / 2, currentRect[2] + currentRect[4] / 2 - graphics.getFont().getHeight() / 2, 17, 16777215, 0);
      if (msgTimer++ > 10) {
         return true;
      }

      return false;
   }

   /**
    * Title layout: rectangles 0 and 1 hold the two title sprites.
    */
   public static void drawTitle(Graphics graphics) {
      drawScreenSprite(graphics, idTitleA);
      int[][] rects;
      currentRect = (rects = getSpriteRects(idTitleA))[0];
      drawSpriteAt(graphics, idTitleB, currentRect);
      currentRect = rects[1];
      drawSpriteAt(graphics, idTitleC, currentRect);
   }

   // draws digits and '/', '+', '-' with sprite glyphs; other characters fall back to the font
   public static final void drawDigits(Graphics graphics, String text, int x, int y, int font) {
      // Each character advances the pen by its font's width, even when drawn as a fallback, so a
      // 5-character string such as "12/30" in font 0 spans 35 pixels. Characters not in glyphChars
      // are drawn with drawChar in red. font must be 0 to 6.
      int length = text.length();
      int drawX = x;
      for(int i = 0; i < length; ++i) {
         char ch = text.charAt(i);
         int glyph = -1;
         for(int g = 0; g < glyphChars.length; ++g) {
            if (ch == glyphChars[g]) {
               switch (font) {
                  case 0:
                     glyph = glyphBase0 + g;
                     break;
                  case 1:
                     glyph = glyphBase1 + g;
                     break;
                  case 2:
                     glyph = glyphBase2 + g;
                     break;
                  case 3:
                     glyph = glyphBase3 + g;
                     break;
                  case 4:
                     glyph = glyphBase4 + g;
                     break;
                  case 5:
                     glyph = glyphBase5 + g;
                     break;
                  case 6:
                     glyph = glyphBase6 + g;
                     break;
                  default:
                     break;
               }
            }
         }

         if (glyph >= 0) {
            drawSprite(graphics, glyph, drawX, y);
         } else {
            graphics.setColor(16711680);
            graphics.drawChar(ch, drawX, y, 17);
         }

         drawX += glyphSizes[font][0];
      }
   }

   /**
    * Centred by default: "120" in font 0 (7 pixels wide) in a rectangle at x 10 with width 50
    * starts at 10 + (50 - 21) / 2 = 24. Align 1 starts at the left edge, and align 2 ends at the
    * right edge (39 here). Those two cases read currentRect, which every caller here passes as
    * rect.
    */
   private static void drawDigitsInRect(Graphics graphics, String text, int[] rect, int font, int align) {
      int length = text.length();
      int y = rect[2] + (rect[4] - glyphSizes[font][1]) / 2;
      int x = rect[1] + (rect[3] - length * glyphSizes[font][0]) / 2;
      switch (align) {
         case 1:
            x = currentRect[1];
            break;
         case 2:
            x = currentRect[1] + currentRect[3] - length * glyphSizes[font][0];
            break;
         default:
            break;
      }

      drawDigits(graphics, text, x, y, font);
   }

   /**
    * Loads the rows of group 0 that hold the menu icons, the two marks and the intro;
    * unloadTitleImages releases the same rows.
    */
   public static void loadTitleImages() {
      preloadImages(0, 2, -1);
      preloadImages(0, 4, -1);
      preloadImages(0, 5, -1);
      preloadImages(0, 6, -1);
   }

   /**
    * Releases the same rows of group 0 that loadTitleImages loads.
    */
   public static void unloadTitleImages() {
      unloadImageGroup(0, 2, -1);
      unloadImageGroup(0, 4, -1);
      unloadImageGroup(0, 5, -1);
      unloadImageGroup(0, 6, -1);
   }

   /**
    * Loads rows 8 and 9 of group 0; row 9 holds the loading bar sprites.
    */
   public static void loadProgressImages() {
      preloadImages(0, 8, -1);
      preloadImages(0, 9, -1);
   }

   /**
    * Releases the same two rows loaded by loadProgressImages.
    */
   public static void unloadProgressImages() {
      unloadImageGroup(0, 8, -1);
      unloadImageGroup(0, 9, -1);
   }
}
