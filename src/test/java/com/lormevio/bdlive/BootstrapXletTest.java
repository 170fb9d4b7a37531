/*
 * Plays a disc with null boot properties through the Bench harness and checks three things: the
 * bootloader's start log, a stop or start with no menu listener bound, and that destroyXlet
 * unbinds it.
 */
package com.lormevio.bdlive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.rmi.NotBoundException;

import org.dvb.io.ixc.IxcRegistry;
import org.junit.Test;

public class BootstrapXletTest
{
   @Test
   public void startBindsTheMenuRemoteAndLogsTheStartUntilDestroyed() throws Exception
   {
      Bench.insertDisc(null);
      assertTrue(Bench.play().contains("Bootloader started"));

      // a stop before any start does nothing
      Bench.bootloader.stopBootloader();
      assertEquals(0, Bench.menu.states.size());

      // without a menu listener the bootloader does not ask for an update
      IxcRegistry.unbind(Bench.menuContext, BootloaderAppIDs.BOOTSTRAP_LISTENER_NAME);
      Bench.bootloader.createAndStartBootloader();
      assertEquals(0, Bench.updateRequests.size());

      // After destroy, the lookup must throw NotBoundException. Returning normally falls through
      // to fail.
      Bench.xlet.destroyXlet(true);
      try
      {
         Bench.lookupBootloader();
         fail("the bootloader stays bound after destroyXlet");
      }
      catch (NotBoundException expected)
      {
      }
   }
}
