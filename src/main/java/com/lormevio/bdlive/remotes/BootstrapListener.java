package com.lormevio.bdlive.remotes;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * A runtime interface used by the bootloader to proxy information back to the menu
 * regarding the status of the bootloader.
 */
public interface BootstrapListener extends Remote
{
   /**
    * A callback that the bootloader invokes when it is ready to provide new state
    * information back to the menu.
    * @param state The state passed back to the menu that represents the bootloaders internal
    * state.
    * @throws RemoteException Thrown if the remote call fails.
    */
   public void onBootloaderState(int state) throws RemoteException;
}
