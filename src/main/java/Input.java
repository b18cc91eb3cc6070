/**
 * Key state shared by the event thread and the game loop: press and release change held at once,
 * while presses wait in waiting until update moves them into pressed, which clear empties.
 */
public final class Input {
   private static int held;
   private static int waiting;
   private static int pressed;

   private Input() {
   }

   public static synchronized void press(int mask) {
      held |= mask;
      waiting |= mask;
   }

   public static synchronized void release(int mask) {
      held &= ~mask;
   }

   // takes the presses that came since the last frame
   public static synchronized void update() {
      pressed |= waiting;
      waiting = 0;
   }

   public static boolean isPressed(int mask) {
      return (pressed & mask) != 0;
   }

   public static boolean isHeld(int mask) {
      return (held & mask) != 0;
   }

   public static void clear() {
      pressed = 0;
   }
}
