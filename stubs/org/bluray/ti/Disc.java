// Stand-in for the player's BD-J runtime (a device, not rebuilt): the disc ID, read as a player
// does from CERTIFICATE/id.bdmv under the disc root (bluray.vfs.root).
package org.bluray.ti;

import java.io.File;
import java.io.RandomAccessFile;

public class Disc
{
   public String getId()
   {
      try
      {
         RandomAccessFile file = new RandomAccessFile(new File(System.getProperty("bluray.vfs.root"), "CERTIFICATE/id.bdmv"), "r");
         try
         {
            byte[] id = new byte[16];
            file.seek(44);
            file.readFully(id);
            StringBuffer hex = new StringBuffer();
            for (int i = 0; i < id.length; i++)
            {
               hex.append(Integer.toHexString((id[i] & 0xFF) | 0x100).substring(1));
            }
            return hex.toString();
         }
         finally
         {
            file.close();
         }
      }
      catch (Exception e)
      {
         return null;
      }
   }
}
