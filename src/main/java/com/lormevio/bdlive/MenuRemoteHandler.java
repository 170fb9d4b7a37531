package com.lormevio.bdlive;

import com.lormevio.bdlive.remotes.MenuBootloaderRemote;

import java.rmi.RemoteException;

import org.bluray.vfs.PreparingFailedException;

/**
 * An RMI Remote object that acts as an interface for the menu to the bootloader.
 */
class MenuRemoteHandler implements MenuBootloaderRemote
{
   private final DisneyBootstrapXlet xlet;

   /**
    * Instantiate the MenuRemoteHandler with a reference to the bootloader so it is able to proxy bootloader methods only when
    * the menu tells it to.
    * @param xlet A reference to the bootloader calling this interface.
    */
   MenuRemoteHandler(DisneyBootstrapXlet xlet)
   {
      this.xlet = xlet;
   }

   public void createAndStartBootloader() throws RemoteException {
      xlet.listener = xlet.lookupBootstrapListener();
      xlet.started = xlet.listener != null;

      if (xlet.started)
      {
         xlet.checkForUpdate();
      }
      else
      {
         xlet.notifyBootloaderState(DisneyBootloaderStatus.NOT_CONNECTED);
      }
   }

   public void installUpdate() throws RemoteException {
      try
      {
         xlet.updateSession.install();
         xlet.notifyBootloaderState(DisneyBootloaderStatus.VFS_UPDATE_COMPLETE);
      }
      catch (PreparingFailedException e)
      {
         e.printStackTrace();
         xlet.notifyBootloaderState(DisneyBootloaderStatus.PREPARING_FAILED_EXCEPTION);
      }
   }

   public void stopBootloader() throws RemoteException {
      if (xlet.updateSession != null && xlet.started)
      {
         try
         {
            xlet.updateSession.stop();
         }
         catch (Throwable t)
         {
            t.printStackTrace();
         }
         xlet.notifyBootloaderState(DisneyBootloaderStatus.BOOTLOADER_STOPPED);
      }
   }
}
