// Stand-in for the player's BD-J runtime (a device, not rebuilt): accepts a virtual file system
// update when its manifest and signature files are there; a player would rebuild the VFS.
package org.bluray.vfs;

import java.io.File;

public class VFSManager
{
   private static final VFSManager instance = new VFSManager();

   public static VFSManager getInstance()
   {
      return instance;
   }

   public void requestUpdating(String manifestFile, String signatureFile, boolean initBackupRegs) throws PreparingFailedException
   {
      if (!new File(manifestFile).isFile() || !new File(signatureFile).isFile())
      {
         throw new PreparingFailedException();
      }
   }
}
