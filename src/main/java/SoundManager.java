/*
 * Loads audio clips from the application's resources into MIDP players and plays background music
 * and short effects. loadEffects builds the effect players once, while each playMusic closes the
 * current music player and builds a new one. Every start goes through startPlayer, which does
 * nothing while sound is disabled and logs each step to DebugLog.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class SoundManager {
   private static Player[] effectPlayers;
   public static Player bgmPlayer;
   private static String[] musicFiles = new String[]{"migong1.mid", "yewai.mid", "city.mid", "piantou.mid", "zhandou.mid", "win.mid", "fail.mid", "shandongmigong2.mid", "baiyunzhen.mid", "eagle01.mid", "ernvqingchang.mid", "ernvqingchang2.mid", "jingzjuqing.mid", "juqing.mid", "shandongmigong.mid"};
   private static String[] effectFiles = new String[]{"quantou.mp3", "jian.wav"};
   /**
    * Index into musicFiles of the track set by playMusic; stopMusic sets it back to -1.
    */
   private static int currentMusic = -1;
   /**
    * Sound starts disabled, so no player starts until enableSound is called.
    */
   private static boolean enabled = false;

   public static void loadEffects() {
      effectPlayers = new Player[effectFiles.length];

      for(int i = 0; i < effectFiles.length; ++i) {
         effectPlayers[i] = createPlayer(effectFiles[i]);
      }

   }

   /**
    * A loop count of -1 repeats the track indefinitely and 1 plays it once, as the MIDP Player
    * loop count defines.
    */
   public static void playMusic(int music, boolean loop) {
      stopMusic();
      currentMusic = music;
      bgmPlayer = createPlayer(musicFiles[music]);
      if (loop) {
         startPlayer(bgmPlayer, -1);
      } else {
         startPlayer(bgmPlayer, 1);
      }

   }

   public static void stopMusic() {
      stopPlayer(bgmPlayer);
      if (bgmPlayer != null) {
         bgmPlayer.close();
      }

      bgmPlayer = null;
      currentMusic = -1;
   }

   public static void pauseMusic() {
      stopPlayer(bgmPlayer);
   }

   /**
    * Works on the existing music player and restarts it looping, whatever loop choice playMusic
    * was given.
    */
   public static void prepareMusic() {
      try {
         bgmPlayer.realize();
         bgmPlayer.prefetch();
      } catch (Exception e) {
         e.printStackTrace();
      }

      startPlayer(bgmPlayer, -1);
   }

   public static void playEffect(int effect) {
      startPlayer(effectPlayers[effect], 1);
   }

   public static void enableSound() {
      enabled = true;
   }

   public static void disableSound() {
      enabled = false;
   }

   public static boolean isEnabled() {
      return enabled;
   }

   /**
    * Brings playback in line with the enabled flag: restarts the music looping when enabled,
    * otherwise stops it without closing it so a later resume can continue.
    */
   public static void resumeMusic() {
      if (enabled) {
         startPlayer(bgmPlayer, -1);
      } else {
         stopPlayer(bgmPlayer);
      }
   }

   private static void startPlayer(Player player, int loopCount) {
      if (enabled && player != null) {
         try {
            DebugLog.appendSeparated("playSound start");
            player.setLoopCount(loopCount);
            DebugLog.appendSeparated("begin");
            player.start();
            // If the first start left the player still prefetched, it is started once more.
            if (player.getState() == Player.PREFETCHED) {
               player.start();
            }

            DebugLog.appendSeparated("start");
         } catch (MediaException e) {
            DebugLog.appendSeparated(e.toString());
         }
      } else {
         DebugLog.appendSeparated("player is null");
      }
   }

   private static void stopPlayer(Player player) {
      if (player != null) {
         try {
            player.stop();
         } catch (MediaException e) {
            e.printStackTrace();
         }

      }
   }

   private static final Player createPlayer(String fileName) {
      Player player = null;
      // The leading slash makes the path absolute, so files are read from the resource root.
      InputStream stream = "mig".getClass().getResourceAsStream(new StringBuffer().append("/").append(fileName).toString());

      try {
         String contentType;
         // The content type comes from the file extension. Realize and prefetch are done here so
         // later starts have less to load. A failure is printed, and the player is returned as far
         // as it got, or null if creation failed, which startPlayer then skips.
         if (fileName.endsWith("amr")) {
            contentType = "audio/amr";
         } else if (fileName.endsWith("mid")) {
            contentType = "audio/midi";
         } else if (fileName.endsWith("wav")) {
            contentType = "audio/x-wav";
         } else if (fileName.endsWith("aac")) {
            contentType = "audio/3gp";
         } else {
            contentType = "";
         }

         player = Manager.createPlayer(stream, contentType);
         player.realize();
         player.prefetch();
      } catch (Exception e) {
         e.printStackTrace();
      }

      return player;
   }
}
