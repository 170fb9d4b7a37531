/*
 * Checks that boot properties setting trackingEnabled=false keep the start message out of the play
 * output.
 */
package com.lormevio.bdlive;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class TrackingOffTest
{
   @Test
   public void startIsNotLoggedWhenBootPropertiesTurnTrackingOff() throws Exception
   {
      Bench.insertDisc("trackingEnabled=false\n");
      assertFalse(Bench.play().contains("Bootloader started"));
   }
}
