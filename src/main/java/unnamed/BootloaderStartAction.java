package unnamed;

/**
 * The tracking action executed when the bootloader starts.
 */
public class BootloaderStartAction implements Runnable
{
   public void run()
   {
      Logger.log("Bootloader started", 300);
   }
}
