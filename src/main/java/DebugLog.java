/**
 * Accumulates debug text in one static string; appendSeparated ends each piece with an ampersand
 * so entries stay distinguishable.
 */
public final class DebugLog {
   private static String buffer = "";

   public static void append(String text) {
      buffer = new StringBuffer().append(buffer).append(text).toString();
   }

   public static void appendSeparated(String text) {
      buffer = new StringBuffer().append(buffer).append(text).append("&").toString();
   }
}
