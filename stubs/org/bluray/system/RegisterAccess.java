// Stand-in for the player's BD-J runtime (a device, not rebuilt): the player status registers,
// holding what a player playing the first title in English would.
package org.bluray.system;

public class RegisterAccess
{
   private static final RegisterAccess instance = new RegisterAccess();

   private final int[] psr = new int[128];

   private RegisterAccess()
   {
      psr[4] = 1; // title number
      psr[18] = ('e' << 16) | ('n' << 8) | 'g'; // menu language, ISO 639-2
   }

   public static RegisterAccess getInstance()
   {
      return instance;
   }

   public int getPSR(int num)
   {
      return psr[num];
   }
}
