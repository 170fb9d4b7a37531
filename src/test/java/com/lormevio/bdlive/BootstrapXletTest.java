package com.lormevio.bdlive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.rmi.NotBoundException;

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
