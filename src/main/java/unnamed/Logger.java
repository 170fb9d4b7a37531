/*
 * Prints to standard output the messages whose level is within the set threshold, and runs
 * tracking actions only when boot.properties allows it.
 */
package unnamed;

public class Logger
{
   // 200 warning, 300 info, 400 detail
   private static int logLevel = 300;

   public static void setLogLevel(int level)
   {
      logLevel = level;
   }

   public static void log(String message, int level)
   {
      // Lower numbers are more important: at the default threshold of 300, warnings (200) and info
      // (300) print, and details (400) don't.
      if (level <= logLevel)
      {
         System.out.println(message);
      }
   }

   public static void logException(Exception e)
   {
      logException(e, true);
   }

   public static void logException(Exception e, boolean printStackTrace)
   {
      log(e.toString(), 200);
      if (printStackTrace)
      {
         e.printStackTrace();
      }
   }

   /**
    * Runs a tracking action, unless boot.properties turns tracking off.
    */
   public static void execute(Runnable action)
   {
      if (BootProperties.getInstance().isTrackingEnabled())
      {
         action.run();
      }
   }
}
