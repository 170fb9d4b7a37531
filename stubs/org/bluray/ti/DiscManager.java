// Stand-in for the player's BD-J runtime (a device, not rebuilt): the disc in the drive.
package org.bluray.ti;

public class DiscManager
{
   private static final DiscManager instance = new DiscManager();

   public static DiscManager getDiscManager()
   {
      return instance;
   }

   public Disc getCurrentDisc()
   {
      return new Disc();
   }
}
