// Stand-in for the player's AACS online API (a device, not rebuilt): a player without AACS answers null.
package com.aacsla.bluray.online;

public class MediaAttribute
{
   public byte[] getVolumeID()
   {
      return null;
   }

   public byte[] getPMSN()
   {
      return null;
   }
}
