package com.lormevio.bdlive.remotes;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * A runtime interface used by the menu to command the bootloader which actions
 * to perform as well as when to perform them.
 */
public interface MenuBootloaderRemote extends Remote
{
   /**
    * Instantiates all the bootloaders internal components to prepare for initiating
    * the title update.
    * @throws RemoteException Thrown if the remote call fails.
    */
   public void createAndStartBootloader() throws RemoteException;

   /**
    * Installs the requested update to run on the next disc boot.
    * @throws RemoteException Thrown if the remote call fails.
    */
   public void installUpdate() throws RemoteException;

   /**
    * Stops the bootloader from checking the network for updates or proxying any more
    * status information back to the menu.
    * @throws RemoteException Thrown if the remote call fails.
    */
   public void stopBootloader() throws RemoteException;
}
