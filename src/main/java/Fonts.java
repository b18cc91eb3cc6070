/*
 * One shared medium system font and the offset from a text line's middle to its baseline.
 */
import javax.microedition.lcdui.Font;

public final class Fonts {
   public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
   public static int baselineOffset = font.getBaselinePosition() - font.getHeight() / 2;

   private Fonts() {
   }
}
